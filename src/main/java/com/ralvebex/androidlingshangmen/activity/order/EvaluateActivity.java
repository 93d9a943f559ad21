/*
 * Collects a review for one order passed in the intent: a star rating starting at five, trimmed
 * text with a live length counter, an anonymous toggle, and images chosen and uploaded one at a
 * time. Each chosen image is shown at once and gets an upload key in imageKeys at the same index.
 * uploadedKeys gains that key only when the upload finishes. A DelEvent received over EventBus
 * between onStart and onStop removes the image and its key from both lists. Submit sends only the
 * finished keys; on success it posts an OrderStatus event for the order and closes.
 */
package com.ralvebex.androidlingshangmen.activity.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnenix.imagechooser.manager.ImageChooserManager;
import com.ralvebex.androidlingshangmen.Constants;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.HorizontalListAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.component.HorizontalListView;
import com.ralvebex.androidlingshangmen.component.MultGoodView;
import com.ralvebex.androidlingshangmen.event.DelEvent;
import com.ralvebex.androidlingshangmen.event.OrderStatus;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.pojo.Comment;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.util.MD5;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 评价
 */

public class EvaluateActivity extends BaseActivity {

    private ImageChooserManager imageChooserManager;
    private HorizontalListView horizontalListView;
    private HorizontalListAdapter horizontalListAdapter;

    /**
     * Path of the most recently chosen image, set in onActivityResult and read right after by
     * uploadImageToQiniu.
     */
    private String imagePath;
    /**
     * The adapter is given this same list, so adding or removing items here shows up after
     * notifyDataSetChanged.
     */
    private ArrayList<String> listImage = new ArrayList<>();
    /**
     * Keys whose upload succeeded, in completion order; submit sends this list as img.
     */
    private ArrayList<String> uploadedKeys = new ArrayList<>();
    /** The upload key of each image in listImage, at the image's index. */
    private ArrayList<String> imageKeys = new ArrayList<>();

    private GoodView llGoodView;
    private EditText edtContent;
    private TextView tvAnonymous;
    private RatingBar rbGrade;
    private MultGoodView llMult;
    private TextView tvField;
    private Order order;
    private UploadManager uploadManager;

    private boolean isAnonymous = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        findView();
        setUp();
        setData();
        initImageChooser();
        registerListener();
    }

    private void findView() {
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
        llGoodView = (GoodView) findViewById(R.id.llGoodView);
        edtContent = (EditText) findViewById(R.id.edtContent);
        tvAnonymous = (TextView) findViewById(R.id.tvAnonymous);
        rbGrade = (RatingBar) findViewById(R.id.rbGrade);
        llMult = (MultGoodView) findViewById(R.id.llMult);
        tvField = (TextView) findViewById(R.id.tvField);
    }

    private void setUp() {
        setTitle("评价");
        // May be null; setData then sets no goods view, and submit sends no request.
        order = (Order) getIntent().getSerializableExtra("SP_KEY_ORDER");

        horizontalListAdapter = new HorizontalListAdapter(1, 0);
        horizontalListAdapter.setData(listImage);
        horizontalListView.setAdapter(horizontalListAdapter);

        setRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        llMult.hideCount();

        rbGrade.setRating(5);

        uploadManager = APIManager.buildUploadManager();

        // Draws the initial unchecked icon, since isAnonymous starts false.
        setResource();
    }

    private void setData() {
        if (order != null && order.goods != null) {
            // More than one good uses the multi-good view; exactly one good, or an empty list,
            // uses the single-good view with the whole order.
            if (order.goods.size() > 1) {
                llGoodView.setVisibility(View.GONE);
                llMult.setVisibility(View.VISIBLE);
                llMult.setData(order.goods, 0);
            } else {
                llGoodView.setVisibility(View.VISIBLE);
                llMult.setVisibility(View.GONE);
                llGoodView.setData(order, 0);
            }
        }

    }

    private void initImageChooser() {
        imageChooserManager = ImageChooserManager.getInstance();

        imageChooserManager.settings().setShape(10).setChooseMode(0);
    }

    private void registerListener() {
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int count = parent.getAdapter().getCount();

                //表示最后一个，加号
                if (position == count-1 && listImage.size() != Constants.CHOOSE_IMAGE_NUM) {
                    // Request code 100 is the one onActivityResult checks; no chooser opens once
                    // listImage holds Constants.CHOOSE_IMAGE_NUM images.
                    imageChooserManager.startChooseImage(EvaluateActivity.this, "选择图片", 100);
                }
            }
        });
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays the length, so 12 characters show "12/500"; the text itself is not
                // cut here.
                tvField.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvAnonymous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and redraws the left icon to match; submit sends the flag with
                // the review.
                isAnonymous = !isAnonymous;
                setResource();
            }
        });
    }

    private void setResource() {
        int resourceId = isAnonymous ? R.drawable.ic_select_sl : R.drawable.ic_select_no;
        Drawable drawable = getResources().getDrawable(resourceId);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvAnonymous.setCompoundDrawables(drawable, null, null, null);
    }

    private void submit() {
        // Text made only of whitespace trims to empty and stops the submit.
        String content = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(EvaluateActivity.this, "请输入评价内容");
            return;
        }

        if (order != null) {
            HashMap<String, Object> body = new HashMap<String, Object>();
            body.put("orderId", order.id);
            // getRating returns a float, so the default rating is sent as 5.0.
            body.put("star", rbGrade.getRating());
            // Images still uploading, or whose upload failed, are left out, because only completed
            // keys are in this list.
            body.put("img", uploadedKeys);
            body.put("content", content);
            body.put("isAnonymous", isAnonymous);

            showLoading();
            APIManager.buildAPI(EvaluateActivity.this).addComments(body, new Callback<RequestResult<Comment>>() {
                @Override
                public void success(RequestResult<Comment> commentRequestResult, Response response) {
                    hideLoading();
                    if (!hasError(commentRequestResult)) {
                        // A result without data hides the loading indicator but keeps the screen
                        // open with no message.
                        if (commentRequestResult.data != null) {
                            ToastUtil.show(EvaluateActivity.this, "评价成功");
                            // Tells EventBus subscribers that this order was evaluated, before the
                            // screen closes.
                            EventBus.getDefault().post(new OrderStatus(order.id, "evaluate"));
                            finish();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoading();
                    showError(error);
                }
            });
        }
    }

    private void uploadImageToQiniu() {
        // The upload key is the MD5 of the current time in milliseconds, so no file name or
        // content goes into it.
        String key = MD5.encode(System.currentTimeMillis() + "");

        String token = LoginManager.getInstance(this).getUploadToken();
        // Recorded before the upload starts, whatever its outcome, so even a failed image has a
        // key at its index when it is deleted.
        imageKeys.add(key);

        // The last argument passes no upload options; the key given to the callback is the one
        // sent here.
        uploadManager.put(imagePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // On any other status no key is added, though the image is already in listImage;
                // the user is told, and can delete it.
                if (info.statusCode == 200) {
                    ToastUtil.show(EvaluateActivity.this, "上传成功");
                    // An image deleted while it was uploading stays out of the review.
                    if (imageKeys.contains(key)) {
                        uploadedKeys.add(key);
                    }
                } else {
                    ToastUtil.show(EvaluateActivity.this, "上传失败");
                }
            }
        }, null);
    }

    /**
     * Removes the image at that index and its key: uploadedKeys holds keys in upload completion order,
     * so the key is found through imageKeys, which is index-aligned with listImage.
     */
    public void onEvent(DelEvent delEvent) {
        listImage.remove(delEvent.position);
        // imageKeys.remove(int) returns the removed key, and uploadedKeys.remove(Object) drops
        // that key by value; if the upload has not finished yet nothing is removed here, and the
        // later completion check keeps the key out.
        uploadedKeys.remove(imageKeys.remove(delEvent.position));
        horizontalListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is started, so a DelEvent posted while it is stopped
        // does not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser closed without a result intent leaves the images unchanged.
        if (data == null)
            return;

        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                imagePath = data.getStringExtra("path");

                // The thumbnail appears at once; its key reaches uploadedKeys only when the upload
                // finishes.
                listImage.add(imagePath);

                // Must follow listImage.add, so the key added inside lands at the new image's
                // index.
                uploadImageToQiniu();

                horizontalListAdapter.notifyDataSetChanged();
            }
        }
    }
}
