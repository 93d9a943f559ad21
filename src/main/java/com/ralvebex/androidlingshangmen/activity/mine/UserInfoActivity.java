/*
 * Shows and edits the signed-in user's profile: nickname, sex, birthday and avatar, with mobile
 * and grade shown read-only. Fields start from the profile cached by SettingsManager and are
 * changed locally. The nickname is edited in EditNameActivity (request 101), sex in a dialog, the
 * birthday in a date picker, and the avatar through an image chooser (request 100) whose file is
 * uploaded straight away with the Qiniu UploadManager. Nothing reaches the profile API until the
 * confirm button, which posts name, birthday, gender and, after a successful upload, the upload
 * key, then finishes.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenix.imagechooser.manager.ImageChooserManager;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.CircleImageView;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.util.DialogUtil;
import com.ralvebex.androidlingshangmen.util.MD5;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserInfoActivity extends BaseActivity {
    private CircleImageView civAvatar;
    private LinearLayout llSex, llBirth, llAvatar, llNickName;
    private TextView tvMobile, tvGrade, tvConfirm;
    private TextView tvBirth, tvSex, tvNickName;
    /**
     * Working copies of the edited values; updateInfo sends these, except name, which it re-reads
     * from the nickname view first. headId is the key of the last successful avatar upload and
     * stays null until one succeeds.
     */
    private String name, sex, birthDay, headId, grade, avatarPath;
    private UploadManager uploadManager;
    /**
     * Taken from storage once, when the activity object is built, and not reloaded afterwards.
     */
    private Profile profile = SettingsManager.getLoginUser();
    private ImageChooserManager imageChooserManager;
    /**
     * Index last picked in the sex dialog, passed back to it as the checked item; it starts at 0
     * and is not set from the stored gender.
     */
    private int sexItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        findView();
        setUp();
        setData();
        registerListener();
        initImageChooser();
    }

    private void setUp() {
        setTitle("个人资料");
        // The grade text comes from the caller's "EXTRA_KEY_LEVEL" extra, not from the profile.
        grade = getIntent().getStringExtra("EXTRA_KEY_LEVEL");
        tvGrade.setText(grade);
    }

    private void findView() {
        llSex = (LinearLayout) findViewById(R.id.llSex);
        llBirth = (LinearLayout) findViewById(R.id.llBirth);
        llAvatar = (LinearLayout) findViewById(R.id.llAvatar);
        llNickName = (LinearLayout) findViewById(R.id.llNickName);
        civAvatar = (CircleImageView) findViewById(R.id.civAvatar);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvBirth = (TextView) findViewById(R.id.tvBirth);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);

        uploadManager = APIManager.buildUploadManager();
    }

    private void initImageChooser() {
        imageChooserManager = ImageChooserManager.getInstance();
        imageChooserManager.settings()
                .setShape(10)
                .setChooseMode(0);
    }


    private void setData() {
        // Without a cached profile every field is left as the layout has it, and sex and birthDay
        // stay null.
        if (profile == null || profile.profile == null) return;
        User user = profile.profile;
        name = user.name;
        tvNickName.setText(name);

        birthDay = user.birthday;
        tvBirth.setText(birthDay);

        if (!TextUtils.isEmpty(user.mobile)) {
            tvMobile.setText(StringUtil.null2EmptyString(user.mobile));
        }
        // The raw gender value is kept for the request, while the shown label comes from getSex.
        sex = user.gender;
        tvSex.setText(user.getSex());

        if (!TextUtils.isEmpty(user.avatar)) {
            Picasso.with(this)
                    .load(user.avatar)
                    .placeholder(R.drawable.ic_default_header).error(R.drawable.ic_default_header)
                    .into(civAvatar);
        }
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == llNickName) {
                    gotoNickName();
                } else if (v == llSex) {
                    chooseSex();
                } else if (v == llBirth) {
                    chooseBirth();
                } else if (v == tvConfirm) {
                    updateInfo();
                } else if (v == llAvatar) {
                    // Request code 100 marks the chooser's result in onActivityResult.
                    imageChooserManager.startChooseImage(UserInfoActivity.this, "修改头像", 100);
                }
            }
        };
        llSex.setOnClickListener(listener);
        llBirth.setOnClickListener(listener);
        llAvatar.setOnClickListener(listener);
        llNickName.setOnClickListener(listener);
        tvConfirm.setOnClickListener(listener);
    }

    private void gotoNickName() {
        if (profile == null || profile.profile == null) return;
        User user = profile.profile;
        Intent intent = new Intent(this, EditNameActivity.class);
        intent.putExtra("EXTRA_KEY_INT", 0);
        // The current name goes to the editor, and the edited value comes back under the same key
        // with request 101.
        intent.putExtra("EXTRA_KEY_VALUE", user.name);
        startActivityForResult(intent, 101);
    }

    private void chooseSex() {
        DialogUtil.chooseSex(this, sexItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Picking an item updates sex at once; the second listener only refreshes the
                // label, showing 男 for "male" and 女 for anything else.
                sexItem = item;
                sex = sexItem == 0 ? "male" : "female";
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvSex.setText(sex.equals("male") ? "男" : "女");
            }
        }, "请选择性别", R.array.sex);

    }

    private void chooseBirth() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked date keeps the current time of day, so today is accepted while any
                // later day is rejected with a toast and birthDay keeps its earlier value.
                calendar.set(year, monthOfYear, dayOfMonth);
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    ToastUtil.show(UserInfoActivity.this, "生日不能超过当前时间");
                } else {
                    String selectTime = String.valueOf(calendar.getTimeInMillis());
                    // The time is passed to processTime as a string of milliseconds and comes back
                    // formatted as yyyy-MM-dd.
                    birthDay = StringUtil.processTime(selectTime, "yyyy-MM-dd");
                    tvBirth.setText(birthDay);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.show();

    }


    private void updateInfo() {
        // Read from the view because the nickname editor's result updates only the view, not the
        // name field.
        name = tvNickName.getText().toString();
        // Checks run in order, and the first empty value stops the request with its own toast.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, "请输入昵称");
        } else if (TextUtils.isEmpty(sex)) {
            ToastUtil.show(this, "请选择性别");
        } else if (TextUtils.isEmpty(birthDay)) {
            ToastUtil.show(this, "请选择生日");
        } else {
            HashMap<String, String> body = new HashMap<>();
            body.put("name", name);
            body.put("birthday", birthDay);
            // The avatar key is added only after an upload has succeeded; otherwise the body has
            // no avatar entry.
            if (!TextUtils.isEmpty(headId)) {
                body.put("avatar", headId);
            }
            body.put("gender", sex);
            showLoading();
            APIManager.buildAPI(this).addOrUpdateProfile(body, new Callback<RequestResult<User>>() {
                @Override
                public void success(RequestResult<User> userRequestResult, Response response) {
                    hideLoading();
                    if (!hasError(userRequestResult) && userRequestResult.data != null) {
                        ToastUtil.show(UserInfoActivity.this, "修改资料成功");
                        // Only a successful save with data closes the screen; an error result
                        // leaves it open for another try.
                        finish();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (data == null || resultCode != RESULT_OK) return;
        // 101 is the nickname editor and 100 the image chooser.
        if (requestCode == 101) {
            String name = data.getStringExtra("EXTRA_KEY_VALUE");
            tvNickName.setText(name);
        } else if (requestCode == 100) {
            avatarPath = data.getStringExtra("path");
            // The chosen file is shown locally at once, before the upload completes; updateInfo
            // sends the new avatar only once the upload handler has stored the key.
            PicassoUtils.loadNativeUserHeader(this, avatarPath, civAvatar);
            uploadImageToQiniu();
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every close, including the back button, so the caller gets it
        // whether or not anything was saved.
        setResult(RESULT_OK);
        super.finish();
    }

    private void uploadImageToQiniu() {
        // Upload key is derived from the current time
        String key = MD5.encode(System.currentTimeMillis() + "");
        // The upload is authorised with the token that LoginManager holds for this user.
        String token = LoginManager.getInstance(this).getUploadToken();
        // The handler runs when the upload ends; the final null passes no extra upload options.
        uploadManager.put(avatarPath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only status 200 stores the key. Otherwise headId keeps its previous value, and
                // the user is told.
                if (info.statusCode == 200) {
                    ToastUtil.show(UserInfoActivity.this, "上传头像成功");
                    headId = key;
                } else {
                    ToastUtil.show(UserInfoActivity.this, "上传头像失败");
                }
            }
        }, null);
    }
}
