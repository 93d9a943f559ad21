/*
 * Displays one review: its text, formatted creation time, star rating, author name or an anonymous
 * marker, and a horizontal strip of its pictures. setData stores the comment, which the inner
 * PictureAdapter reads directly for its count and image URLs, so the adapter is refreshed after
 * each store. Tapping a picture opens PhotoViewActivity with the full image list and the tapped
 * index. Each constructor inflates view_comment, looks up the children, attaches the adapter and
 * then the click listener, in that order.
 */
package com.ralvebex.androidlingshangmen.component;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Comment;
import com.ralvebex.androidlingshangmen.util.AndroidUtil;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import uk.co.senab.photoview.sample.PhotoViewActivity;

public class CommentView extends RelativeLayout {

    private HorizontalListView lvPicture;
    private PictureAdapter adapter;
    private TextView tvComment;
    private TextView tvPhone;
    private TextView tvDate;
    private RatingBar rbGrade;
    /**
     * Shared by PictureAdapter and showImages, so both always reflect whichever comment setData
     * stored last.
     */
    private Comment comment;

    public CommentView(Context context) {
        super(context);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = ((LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_comment, this);
        findView(view);
        setUp();
        registerListener();
    }

    private void findView(View view) {
        lvPicture = (HorizontalListView) view.findViewById(R.id.lvPicture);
        tvComment = (TextView) view.findViewById(R.id.tvComment);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        rbGrade = (RatingBar) view.findViewById(R.id.rbGrade);
    }

    private void setUp() {
        adapter = new PictureAdapter();
        lvPicture.setAdapter(adapter);
    }

    private void registerListener() {
        lvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // The position indexes comment.img in the same order the adapter shows the
                // pictures.
                showImages(position);

            }
        });
    }

    private void showImages(int position) {
        Context ctxt = getContext();
        Intent i = new Intent(ctxt, PhotoViewActivity.class);
        i.putExtra("EXTRA_PHOTO_PATHS", comment.img);
        i.putExtra("EXTRA_POSITION", position);
        ctxt.startActivity(i);
    }

    public void setData(Comment comment) {
        if (comment != null) {
            this.comment = comment;
            tvComment.setText(comment.content);
            tvDate.setText(StringUtil.processTime(comment.createdAt,
                    "yyyy-MM-dd HH:mm:ss"));
            rbGrade.setRating(comment.star);
            // Has to follow the assignment above, because getCount reads this.comment.
            adapter.notifyDataSetChanged();
            // A null or empty img list gives a count of 0 and hides the strip.
            if (adapter.getCount() <= 0) {
                lvPicture.setVisibility(GONE);
            } else {
                lvPicture.setVisibility(VISIBLE);
            }
            if (comment.isAnonymous) {
                // Anonymous comments show "匿名" (anonymous) instead of the profile name.
                tvPhone.setText("匿名");
            } else {
                // A non-anonymous comment with no profile leaves whatever name the view showed
                // before.
                if (comment.profile != null)
                    tvPhone.setText(comment.profile.name);
            }
        }
    }

    class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null is treated as no pictures, so the strip can show nothing without an image list.
            return comment.img == null ? 0 : comment.img.size();
        }

        @Override
        public String getItem(int position) {
            return comment.img.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is; a new one is 90 dp wide and full height, with 10
            // dp of right padding as the gap between pictures, converted to pixels by dip2px.
            ImageView view = null;
            if (convertView == null) {
                view = new ImageView(parent.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        AndroidUtil.dip2px(getContext(), 90),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                view.setPadding(0, 0,
                        AndroidUtil.dip2px(getContext(), 10), 0);
            } else {
                view = (ImageView) convertView;
            }
            // The image is loaded on every bind, replacing whatever a recycled view showed before.
            PicassoUtils.loadToImageView(parent.getContext(), getItem(position),
                    view);
            return view;
        }
    }
}
