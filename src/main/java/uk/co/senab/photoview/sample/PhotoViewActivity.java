/*
 * Shows a swipeable, full-screen gallery of the image paths passed in the launching Intent, with a
 * "current/total" title and a menu action that saves the current picture as a JPEG in the public
 * Pictures folder. SamplePagerAdapter builds one page per path, using PhotoView loaded by Picasso
 * for paths beginning with "http" and SubsamplingScaleImageView for the rest. Tapping any image
 * toggles the action bar and system bars through a pair of delayed runnables on one main-thread
 * Handler. The Save item shows only for positions in loadedPosition, which Picasso's success
 * callback fills and onPageSelected, onPrepareOptionsMenu and that callback re-check.
 */
package uk.co.senab.photoview.sample;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends AppCompatActivity {
    public static final String EXTRA_PHOTO_PATHS = "EXTRA_PHOTO_PATHS";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    private ViewPager mViewPager;
    private boolean mToolbarVisible;
    /**
     * Main-thread handler that runs every delayed toolbar change and the post-save media scan and
     * toast, so removing a pending runnable from it can cancel that change.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Pager positions whose PhotoView image Picasso has finished loading; only these may show the
     * Save item.
     */
    private HashSet<Integer> loadedPosition = new HashSet<>();

    /**
     * Delay before showing or hiding the system UI, in milliseconds.
     */
    private static final long UI_ANIMATION_DELAY = 300;

    /**
     * Paths from EXTRA_PHOTO_PATHS; null makes onCreate finish, and every method that reads it
     * first checks for null.
     */
    private ArrayList<String> imagePaths;
    /**
     * Zero-based index of the shown page, first taken from EXTRA_POSITION and then kept current by
     * onPageSelected.
     */
    private int currentPosition;
    /**
     * Menu kept from the options-menu callbacks, so updateSaveButton can reach the Save item
     * later; it stays null until the menu is created.
     */
    private Menu optionsMenu;
    /**
     * Picasso holds a target only weakly, so the target of the last save is kept here.
     */
    private Target saveTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        Intent intent = getIntent();
        imagePaths = intent.getStringArrayListExtra(EXTRA_PHOTO_PATHS);
        currentPosition = intent.getIntExtra(EXTRA_POSITION, 0);

        // Without paths there is nothing to page through, so the activity shows a toast and
        // closes; return skips the rest of setup.
        if (imagePaths == null) {
            Toast.makeText(this, "empty data", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The title starts at "1/n"; onPageSelected keeps it current after that.
        setMyTitle(0, imagePaths.size());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        mViewPager = findViewById(R.id.view_pager);
        setContentView(mViewPager);

        final SamplePagerAdapter adapter = new SamplePagerAdapter(imagePaths);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each page change updates the title and re-checks whether the new page's image is
            // loaded enough to be saved.
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                setMyTitle(currentPosition, adapter.getCount());
                updateSaveButton();
            }
        });
    }

    /**
     * Does nothing before the menu exists or when the position is out of range; otherwise Save is
     * visible only once Picasso has loaded this page's image.
     */
    private void updateSaveButton() {
        if (optionsMenu == null || imagePaths == null || currentPosition < 0 || currentPosition >= imagePaths.size())
            return;

        MenuItem item = optionsMenu.findItem(R.id.menuSave);
        item.setVisible(loadedPosition.contains(currentPosition));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            // The bounds check keeps a stale or out-of-range position from reaching
            // imagePaths.get.
            case R.id.menuSave:
                if (imagePaths != null && currentPosition >= 0 && currentPosition < imagePaths.size())
                    save(imagePaths.get(currentPosition));

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Loads the path again through Picasso into saveTarget, and onBitmapLoaded writes the decoded
     * bitmap to disk. If the image is cached this can be quick, but the write runs in that
     * callback, on the thread Picasso delivers to.
     */
    private void save(String imagePath) {
        final PhotoViewActivity activity = this;
        saveTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                final File savePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                // The name is the package name, an underscore, the current time in milliseconds
                // and ".jpg"; for example, 12345 ms gives "<package>_12345.jpg", so saves made at
                // different milliseconds do not overwrite each other.
                final String fileName = activity.getPackageName() + "_" + System.currentTimeMillis() + ".jpg";
                OutputStream stream = null;
                try {
                    // Creates the Pictures folder if it is missing; the result is not checked, so
                    // a failure only shows up when the stream is opened.
                    savePath.mkdirs();
                    final File file = new File(savePath, fileName);
                    stream = FileUtils.openOutputStream(file);
                    // The bitmap stays Picasso's: it may be the one a page shows, so it is not
                    // recycled here.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    // The scan and toast go through uiHandler so they run on the main thread;
                    // scanning lets the media store and gallery apps index the new file.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                } finally {
                    IOUtils.closeQuietly(stream);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(this).load(imagePath).into(saveTarget);
    }

    /**
     * Turns the zero-based position into a one-based counter: position 2 of 5 gives "3/5".
     */
    private void setMyTitle(int position, int count) {
        setTitle((position + 1) + "/" + count);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The gallery opens in full-screen mode, with the action bar hidden at once and the system
        // bars hidden after the delay.
        hideToolbar();
        if (imagePaths == null || currentPosition < 0 || currentPosition >= imagePaths.size())
            return;

        // The jump to the requested page has no animation, and it happens after onCreate has set
        // the adapter.
        mViewPager.setCurrentItem(currentPosition, false);
    }

    /**
     * mToolbarVisible records the last request, not whether the delayed change has run yet.
     */
    private void toggleToolbar() {
        if (mToolbarVisible) hideToolbar();
        else showToolbar();
    }

    private final Runnable hideToolbarRunnable = new Runnable() {
        @SuppressWarnings("deprecation")
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe reveal them for
            // a moment without ending full-screen mode, and the LAYOUT flags keep the content from
            // moving.
            mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    private final Runnable showToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    private void showToolbar() {
        // Clears the hide and full-screen flags but keeps the layout flags, so the bars come back
        // over the image without resizing the pager.
        mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mToolbarVisible = true;

        // Schedule a runnable to display UI elements after a delay
        uiHandler.removeCallbacks(hideToolbarRunnable);
        // Cancelling the pending hide first means that after quick repeated taps only the latest
        // request takes effect.
        uiHandler.postDelayed(showToolbarRunnable, UI_ANIMATION_DELAY);
    }

    /**
     * Schedules a call to hideToolbar() in delay milliseconds.
     */
    private void delayedHide(int delayMillis) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideToolbar();
            }
        }, delayMillis);
    }

    /**
     * The action bar hides at once, and the system bars follow after UI_ANIMATION_DELAY unless
     * showToolbar cancels that first.
     */
    private void hideToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mToolbarVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        uiHandler.removeCallbacks(showToolbarRunnable);
        uiHandler.postDelayed(hideToolbarRunnable, UI_ANIMATION_DELAY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reference is saved before inflating, so updateSaveButton can find the Save item once
        // it exists.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.viewpager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so Save's visibility is set again from
        // loadedPosition before the menu is drawn.
        optionsMenu = menu;
        updateSaveButton();
        return super.onPrepareOptionsMenu(menu);
    }

    class SamplePagerAdapter extends PagerAdapter {

        /**
         * The same list the activity holds, so count and items always match the activity's paths.
         */
        final ArrayList<String> imagePaths;

        public SamplePagerAdapter(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View view = null;
            String path = imagePaths.get(position);
            Context context = container.getContext();
            if (!TextUtils.isEmpty(path)) {
                boolean isHttpPath = path.startsWith("http");
                if (isHttpPath) {
                    view = createPhotoView(context, position);
                } else {
                    view = createSubsamplingScaleImageView(context, position);
                }
            }
            if (view == null) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.img_default);
                view = imageView;
            }
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return view;
        }

        private View createSubsamplingScaleImageView(Context context, int position) {
            // 使用 SubsamplingScaleImageView 显示
            // 默认高清图显示
            SubsamplingScaleImageView view = new SubsamplingScaleImageView(context);
            String path = getItem(position);
            // ImageSource.uri takes the path as given; pages built here never add to
            // loadedPosition, so Save stays hidden for them.
            view.setImage(ImageSource.uri(path));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleToolbar();
                }
            });
            return view;
        }

        private PhotoView createPhotoView(Context context, final int position) {
            // 使用 PhotoView 显示
            PhotoView photoView = new PhotoView(context);
            // Both the view-tap and photo-tap listeners toggle the toolbar, so a tap works whether
            // or not it hits the picture.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleToolbar();
                }
            });
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    toggleToolbar();
                }
            });
            String path = getItem(position);
            if (path.startsWith("/")) {
                path = "file://" + path;
            }
            RequestCreator creator = Picasso.with(context).load(path);
            creator.placeholder(R.drawable.img_default);
            // On success the position is recorded and Save is refreshed, which matters when this
            // page is already showing. On error nothing is recorded, so Save stays hidden for that
            // page.
            creator.into(photoView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    loadedPosition.add(position);
                    updateSaveButton();
                }

                @Override
                public void onError() {
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, so an identity check is enough.
            return view == object;
        }

        public String getItem(int position) {
            return imagePaths.get(position);
        }

    }
}
