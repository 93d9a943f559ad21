/*
 * Collects a merchant's join application, lets the user attach four groups of images, and sends
 * the form to the server as a new shop or as an edit of an existing one. onCreate binds the views,
 * and then setUp reads the intent. With a ShopModel, it picks the adapter modes from the model's
 * status and copies the model into the fields; without one, it binds empty image lists. Each text
 * field is edited in a child activity started with its own request code, and onActivityResult uses
 * that code to route the returned value back to its field. Picked images are shown at once and
 * uploaded in the background, DelEvent messages from the EventBus remove them again, and field
 * values and image lists survive recreation through the saved-instance bundle.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenix.imagechooser.manager.ImageChooserManager;
import com.ralvebex.androidlingshangmen.Constants;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.HorizontalListAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.HorizontalListView;
import com.ralvebex.androidlingshangmen.event.DelEvent;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.ShopModel;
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
 * @Hint 加盟信息
 */
public class JoinActivity extends BaseActivity {
    /**
     * Four image strips for the cover, license, legal and other groups; in each strip the last
     * item acts as the button that opens the image chooser.
     */
    private HorizontalListView horLicense;
    private HorizontalListView horCover;
    private HorizontalListView horLegal;
    private HorizontalListView horOther;
    private EditText edtDetail;
    private LinearLayout llName;
    private LinearLayout llCompany;
    private LinearLayout llCall;
    private LinearLayout llShopType;
    private LinearLayout llAbout;
    private LinearLayout llAddress;
    private LinearLayout llOver;
    private LinearLayout llSite;
    private LinearLayout llAppName;
    private LinearLayout llServiceNum;
    private LinearLayout llMaster;
    private LinearLayout llEmail;
    private LinearLayout llQQ;
    private LinearLayout llWeChat;
    private LinearLayout llAccount;
    private LinearLayout llBank;
    private LinearLayout llPerson;
    private TextView tvDelivery;
    private TextView tvSubmit, tvName, tvType, tvCall, tvAbout, tvOver, tvAppName, tvSite, tvServiceNum;
    private TextView tvMaster, tvEmail, tvQQ, tvWeChat, tvCompany, tvAccount, tvBank, tvPerson;
    /**
     * Created in setUp or initView, and bound again by setData whenever the path lists are
     * replaced with new objects.
     */
    private HorizontalListAdapter licenseAdapter, coverAdapter, otherAdapter, legalAdapter;
    private ImageChooserManager imageChooserManager;
    /**
     * Display text for the chosen categories. initData adds a full-width comma after each name,
     * and only the last comma is stripped before the text is shown.
     */
    private String typeName = "";
    /**
     * Sub-category ids, sent as "categories" for service shops. onResume replaces this list with
     * SettingsManager.getService(), so submit sees whatever SettingsManager held at the last
     * resume.
     */
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Each image group keeps two lists. The path list (coverPath, licensePath, legalPath, otherPath)
     * is what the adapter shows, and it grows as soon as an image is picked. The key list
     * (listCover, listLicense, listLegal, listOther) grows only when that image's upload succeeds. Only
     * the key lists go into the submit body. keys gives the key each uploaded path got, so a
     * deleted image takes its own key along.
     */
    private ArrayList<String> coverPath = new ArrayList<>();
    private ArrayList<String> listCover = new ArrayList<>();
    private ArrayList<String> licensePath = new ArrayList<>();
    private ArrayList<String> listLicense = new ArrayList<>();
    private ArrayList<String> legalPath = new ArrayList<>();
    private ArrayList<String> listLegal = new ArrayList<>();
    private ArrayList<String> otherPath = new ArrayList<>();
    private ArrayList<String> listOther = new ArrayList<>();
    private HashMap<String, String> keys = new HashMap<>();
    /**
     * Null for a new application. It is set from the intent when an existing shop is shown, and
     * that also switches submit from addShop to editShop.
     */
    private ShopModel shopModel; // 商户信息
    private UploadManager uploadManager;
    /**
     * Path most recently returned by the chooser. uploadImageToQiniu reads it when called, and the
     * upload keeps its own copy before a later pick can change it.
     */
    private String imagePath;
    private View view;
    /**
     * Comes from the intent, or from the model when a ShopModel is given. The code compares it to
     * "store" and "service", so it must be non-null by the end of setUp.
     */
    private String type; // 店铺类型
    /**
     * Read from the intent, but initData replaces it with the model's code; submit sends it as
     * "code" only when it is non-empty.
     */
    private String validate;

    /**
     * Current value of each form field. Only initData, onActivityResult and state restore write
     * these, except detail, which submit reads again from edtDetail.
     */
    private String name, company, detail, phone, introduction, over, appName, serviceNum, site, master, email, qq, wechat,
            account, bank, person;
    /**
     * Chosen location. Its name is shown and sent as location, and its city must be non-empty to
     * submit and is sent as area.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        // Views must be bound before setUp, because initData ends in setData, which writes to
        // these views and attaches the adapters.
        findView();
        setUp();

        initImageChooser();
        registerListener();
    }

    private void findView() {
        horLicense = (HorizontalListView) findViewById(R.id.horLicense);
        horCover = (HorizontalListView) findViewById(R.id.horCover);
        horLegal = (HorizontalListView) findViewById(R.id.horLegal);
        horOther = (HorizontalListView) findViewById(R.id.horOther);
        llName = (LinearLayout) findViewById(R.id.llName);
        llCompany = (LinearLayout) findViewById(R.id.llCompany);
        llCall = (LinearLayout) findViewById(R.id.llCall);
        llShopType = (LinearLayout) findViewById(R.id.llShopType);
        llAbout = (LinearLayout) findViewById(R.id.llAbout);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llOver = (LinearLayout) findViewById(R.id.llOver);
        llSite = (LinearLayout) findViewById(R.id.llSite);
        llAppName = (LinearLayout) findViewById(R.id.llAppName);
        llServiceNum = (LinearLayout) findViewById(R.id.llServiceNum);
        llMaster = (LinearLayout) findViewById(R.id.llMaster);
        llEmail = (LinearLayout) findViewById(R.id.llEmail);
        llQQ = (LinearLayout) findViewById(R.id.llQQ);
        llWeChat = (LinearLayout) findViewById(R.id.llWeChat);
        llAccount = (LinearLayout) findViewById(R.id.llAccount);
        llPerson = (LinearLayout) findViewById(R.id.llPerson);
        llBank = (LinearLayout) findViewById(R.id.llBank);
        edtDetail = (EditText) findViewById(R.id.edtDetail);
        tvDelivery = (TextView) findViewById(R.id.tvDelivery);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvAbout = (TextView) findViewById(R.id.tvAbout);
        tvType = (TextView) findViewById(R.id.tvType);
        tvCall = (TextView) findViewById(R.id.tvCall);
        tvName = (TextView) findViewById(R.id.tvName);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvOver = (TextView) findViewById(R.id.tvOver);
        tvSite = (TextView) findViewById(R.id.tvSite);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvServiceNum = (TextView) findViewById(R.id.tvServiceNum);
        tvMaster = (TextView) findViewById(R.id.tvMaster);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvQQ = (TextView) findViewById(R.id.tvQQ);
        tvWeChat = (TextView) findViewById(R.id.tvWeChat);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        tvBank = (TextView) findViewById(R.id.tvBank);
        tvPerson = (TextView) findViewById(R.id.tvPerson);
        view = findViewById(R.id.view);
    }

    /**
     * Reads the intent, picks new or existing mode, and shows or hides the service-only rows. With
     * a model, initView must run before initData, because initData's closing setData call binds
     * the adapters that initView creates.
     */
    private void setUp() {
        setTitle("加盟信息");
        // Registering lets onEvent receive DelEvent messages; onDestroy unregisters.
        EventBus.getDefault().register(this);

        uploadManager = APIManager.buildUploadManager();

        type = getIntent().getStringExtra("EXTRA_KEY_SHOP_TYPE");
        shopModel = (ShopModel) getIntent().getSerializableExtra("EXTRA_KEY_VALUE");
        validate = getIntent().getStringExtra("validate");

        if (shopModel != null) {
            initView();
            initData();
        } else {
            // New application: every adapter gets mode 2 and its empty path list. The second
            // argument, 1 to 4, follows the same group order as the delEvent.type checks in
            // onEvent.
            coverAdapter = new HorizontalListAdapter(2, 1);
            coverAdapter.setData(coverPath);
            horCover.setAdapter(coverAdapter);

            licenseAdapter = new HorizontalListAdapter(2, 2);
            licenseAdapter.setData(licensePath);
            horLicense.setAdapter(licenseAdapter);

            legalAdapter = new HorizontalListAdapter(2, 3);
            legalAdapter.setData(legalPath);
            horLegal.setAdapter(legalAdapter);

            otherAdapter = new HorizontalListAdapter(2, 4);
            otherAdapter.setData(otherPath);
            horOther.setAdapter(otherAdapter);
        }

        // The shop-type and coverage-city rows are hidden for "store". Submit checks categories
        // and city only when the type is "service".
        llShopType.setVisibility(type.equals("store") ? View.GONE : View.VISIBLE);
        llOver.setVisibility(type.equals("store") ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the model into the fields and seeds SettingsManager. Example: selected categories A
     * and B produce typeName "A，B，", types [idA, idB], and categories holding every sub-category
     * id of both; setData then shows "A，B".
     */
    private void initData() {
        validate = shopModel.code;
        type = shopModel.type;
        name = shopModel.name;
        over = shopModel.city;
        company = shopModel.company;
        address = new Address();
        address.name = shopModel.location;
        address.longitude = shopModel.longitude;
        address.latitude = shopModel.latitude;
        // The model's area becomes address.city, which submit requires and sends back as area.
        address.city = shopModel.area;
        detail = shopModel.detail;
        introduction = shopModel.introduction;

        // A stored image goes into both the path list and the key list as the same string, which
        // is why keyOf can fall back to the path itself.
        if (shopModel.cover != null) {
            listCover.add(shopModel.cover);
            coverPath.add(shopModel.cover);
        }

        if (shopModel.papers != null) {
            listLicense.addAll(shopModel.papers);
            licensePath.addAll(shopModel.papers);
        }

        if (shopModel.legalPerson != null) {
            listLegal.addAll(shopModel.legalPerson);
            legalPath.addAll(shopModel.legalPerson);
        }

        if (shopModel.others != null) {
            listOther.addAll(shopModel.others);
            otherPath.addAll(shopModel.others);
        }

        site = shopModel.website;
        appName = shopModel.wechatMpNum;
        serviceNum = shopModel.serviceNum;
        phone = shopModel.mobile;
        master = shopModel.webMaster;
        email = shopModel.email;
        wechat = shopModel.wechatNum;
        qq = shopModel.qq;
        account = shopModel.bankAccount;
        bank = shopModel.bankName;
        person = shopModel.bankPerson;

        ArrayList<Category> list = shopModel.selectedCategories;
        ArrayList<String> types = new ArrayList<>();

        if (list != null) {
            for (Category category : list) {
                typeName += category.name + "，";
                types.add(category.id);

                for (Category cate : category.sub) {
                    categories.add(cate.id);
                }
            }
        }
        // onResume runs after onCreate and replaces categories with SettingsManager.getService(),
        // so the ids stored here are the ones that path reads.
        SettingsManager.setService(categories);
        SettingsManager.setType(types);
        setData();
    }

    /**
     * A rejected shop stays editable: the submit button reads 修改 and the adapters use mode 2, as
     * for a new one. Any other status hides submit and uses mode 3. This method only creates the
     * adapters; the later setData call binds them to lists.
     */
    private void initView() {
        if (shopModel.status.equals("reject")) {
            tvSubmit.setText("修改");
            view.setVisibility(View.INVISIBLE);
            coverAdapter = new HorizontalListAdapter(2, 1);
            licenseAdapter = new HorizontalListAdapter(2, 2);
            legalAdapter = new HorizontalListAdapter(2, 3);
            otherAdapter = new HorizontalListAdapter(2, 4);
        } else {
            tvSubmit.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            coverAdapter = new HorizontalListAdapter(3, 1);
            licenseAdapter = new HorizontalListAdapter(3, 2);
            legalAdapter = new HorizontalListAdapter(3, 3);
            otherAdapter = new HorizontalListAdapter(3, 4);
        }
    }

    private void initImageChooser() {
        // The four strips share one chooser instance, so each click sets the choose mode again
        // before starting it.
        imageChooserManager = ImageChooserManager.getInstance();
        imageChooserManager.settings().setShape(10);
    }

    private void registerListener() {

        horCover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only a tap on the last adapter position opens the chooser. Picking stops once
                // the path list holds Constants.CHOOSE_IMAGE_NUM entries, and that count includes
                // images still uploading or whose upload failed.
                int count = adapterView.getAdapter().getCount();
                if (position == count - 1) {
                    if (coverPath.size() == Constants.CHOOSE_IMAGE_NUM) {
                        return;
                    }
                    imageChooserManager.settings().setChooseMode(0);
                    // Request code 99 routes the result to the cover group; the license, legal and
                    // other strips use 100, 98 and 97.
                    imageChooserManager.startChooseImage(JoinActivity.this, "选择图片", 99);
                }
            }
        });

        horLicense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int count = adapterView.getAdapter().getCount();
                if (position == count - 1) {
                    if (licensePath.size() == Constants.CHOOSE_IMAGE_NUM) {
                        return;
                    }
                    imageChooserManager.settings().setChooseMode(2);
                    imageChooserManager.startChooseImage(JoinActivity.this, "选择图片", 100);
                }
            }
        });

        horLegal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int count = adapterView.getAdapter().getCount();
                if (position == count - 1) {
                    if (legalPath.size() == Constants.CHOOSE_IMAGE_NUM) {
                        return;
                    }
                    imageChooserManager.settings().setChooseMode(2);
                    imageChooserManager.startChooseImage(JoinActivity.this, "选择图片", 98);
                }
            }
        });

        horOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int count = adapterView.getAdapter().getCount();
                if (position == count - 1) {
                    if (otherPath.size() == Constants.CHOOSE_IMAGE_NUM) {
                        return;
                    }
                    imageChooserManager.settings().setChooseMode(2);
                    imageChooserManager.startChooseImage(JoinActivity.this, "选择图片", 97);
                }
            }
        });

        // One listener serves every row. Each edit row passes its request code and current value
        // to gotoEdit, and the same code picks the field in onActivityResult. Code 4 belongs to
        // the shop-type screen and 101 to the address screen, so the codes 1 to 16 and 97 to 101
        // must all stay distinct.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == llName) {
                    gotoEdit(1, name);
                } else if (v == llCall) {
                    gotoEdit(2, phone);
                } else if (v == llAbout) {
                    gotoEdit(3, introduction);
                } else if (v == llOver) {
                    gotoEdit(5, over);
                } else if (v == llSite) {
                    gotoEdit(6, site);
                } else if (v == llAppName) {
                    gotoEdit(7, appName);
                } else if (v == llServiceNum) {
                    gotoEdit(8, serviceNum);
                } else if (v == llMaster) {
                    gotoEdit(9, master);
                } else if (v == llEmail) {
                    gotoEdit(10, email);
                } else if (v == llQQ) {
                    gotoEdit(11, qq);
                } else if (v == llWeChat) {
                    gotoEdit(12, wechat);
                } else if (v == llAccount) {
                    gotoEdit(13, account);
                } else if (v == llBank) {
                    gotoEdit(14, bank);
                } else if (v == llPerson) {
                    gotoEdit(15, person);
                } else if (v == llCompany) {
                    gotoEdit(16, company);
                } else if (v == llShopType) {
                    gotoShopType();
                } else if (v == llAddress) {
                    gotoAddress();
                } else if (v == tvSubmit) {
                    submit();
                }
            }
        };

        llCompany.setOnClickListener(listener);
        llName.setOnClickListener(listener);
        llCall.setOnClickListener(listener);
        llShopType.setOnClickListener(listener);
        llAddress.setOnClickListener(listener);
        llAbout.setOnClickListener(listener);
        llOver.setOnClickListener(listener);
        llSite.setOnClickListener(listener);
        llAppName.setOnClickListener(listener);
        llAccount.setOnClickListener(listener);
        llServiceNum.setOnClickListener(listener);
        llQQ.setOnClickListener(listener);
        llWeChat.setOnClickListener(listener);
        llMaster.setOnClickListener(listener);
        llEmail.setOnClickListener(listener);
        tvSubmit.setOnClickListener(listener);
        llBank.setOnClickListener(listener);
        llPerson.setOnClickListener(listener);
    }

    /**
     * type doubles as the request code, so the editor's result comes back to the matching branch
     * of onActivityResult. content pre-fills the editor and may be null.
     */
    private void gotoEdit(int type, String content) {
        Intent intent = new Intent(this, EditNameActivity.class);
        intent.putExtra("EXTRA_KEY_INT", type);
        intent.putExtra("EXTRA_KEY_VALUE", content);
        startActivityForResult(intent, type);
    }

    /**
     * Passes the current address, if there is one, under "address"; the result is read back under
     * a different key, EXTRA_KEY_ADDRESS.
     */
    private void gotoAddress() {
        Intent intent = new Intent(JoinActivity.this, AddressMapActivity.class);
        if (address != null) {
            intent.putExtra("address", address);
        }
        startActivityForResult(intent, 101);
    }

    private void gotoShopType() {
        Intent intent = new Intent(this, ShopTypeActivity.class);
        // No current selection goes into this intent. The label comes back as the typeName extra,
        // and the category ids are read from SettingsManager in onResume.
        startActivityForResult(intent, 4);
    }

    /**
     * Checks in a fixed order and shows a toast only for the first missing item. The image checks
     * use the key lists, so an image still uploading or whose upload failed does not count.
     * Website and app name are never checked and can be sent as null. Once every check passes, it
     * builds the body and calls addShop or editShop.
     */
    private void submit() {
        // detail is the only field read straight from a view. Trimming makes an entry of only
        // blanks fail the check below.
        detail = edtDetail.getText().toString().trim();

        if (listCover.size() == 0) {
            ToastUtil.show(this, "请上传封面图");
        } else if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, "请输入品牌名称");
        } else if (listLicense.size() == 0) {
            ToastUtil.show(this, "请上传营业执照");
        } else if (type.equals("service") && categories.size() == 0) {
            ToastUtil.show(this, "请选择服务项目");
        } else if (type.equals("service") && TextUtils.isEmpty(over)) {
            ToastUtil.show(this, "请输入服务覆盖城市");
        } else if (TextUtils.isEmpty(company)) {
            ToastUtil.show(this, "请输入公司名称");
        } else if (TextUtils.isEmpty(serviceNum)) {
            ToastUtil.show(this, "请输入公司客服电话");
        } else if (TextUtils.isEmpty(master)) {
            ToastUtil.show(this, "请输入运营负责人");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入联系人电话");
        } else if (TextUtils.isEmpty(email)) {
            ToastUtil.show(this, "请输入联系人邮箱");
        } else if (TextUtils.isEmpty(qq)) {
            ToastUtil.show(this, "请输入QQ号码");
        } else if (TextUtils.isEmpty(wechat)) {
            ToastUtil.show(this, "请输入微信号");
        } else if (TextUtils.isEmpty(bank)) {
            ToastUtil.show(this, "请输入开户银行");
        } else if (TextUtils.isEmpty(person)) {
            ToastUtil.show(this, "请输入开户人");
        } else if (TextUtils.isEmpty(account)) {
            ToastUtil.show(this, "请输入指定收款账户");
        }  else if (address == null) {
            ToastUtil.show(this, "请输入地址信息");
        } else if (TextUtils.isEmpty(address.city)) {
            ToastUtil.show(this, "请重新选择地址");
        } else if (TextUtils.isEmpty(detail)) {
            ToastUtil.show(this, "请输入详细地址");
        } else if (TextUtils.isEmpty(introduction)) {
            ToastUtil.show(this, "请输入简介");
        } else {
            HashMap<String, Object> body = new HashMap<>();

            // Only the first cover key is sent.
            body.put("cover", listCover.get(0));
            body.put("type", type);
            body.put("company", company);
            body.put("location", address.name);
            body.put("detail", detail);
            body.put("longitude", address.longitude);
            body.put("latitude", address.latitude);
            // The key lists go in as they are, so their order is the order in which uploads
            // finished, not the order shown in the strip.
            body.put("papers", listLicense);
            body.put("introduction", introduction);
            body.put("legalPerson", listLegal);
            body.put("others", listOther);
            body.put("name", name);
            body.put("website", site);
            body.put("wechatMpNum", appName);
            body.put("serviceNum", serviceNum);
            body.put("webMaster", master);
            body.put("email", email);
            body.put("qq", qq);
            body.put("wechatNum", wechat);
            body.put("bankAccount", account);
            body.put("bankName", bank);
            body.put("bankPerson", person);
            body.put("mobile", phone);
            body.put("area", address.city);

            // An empty validate leaves the "code" key out of the body entirely.
            if (!TextUtils.isEmpty(validate)) {
                body.put("code", validate);
            }

            if (type.equals("service")) {
                body.put("categories", categories);
                body.put("city", over);
            }

            // Both branches hide the loading indicator shown before the call. A result that
            // hasError flags stops there; otherwise only a non-null data field counts as success
            // and leads to the main screen.
            Callback<RequestResult<BaseModel>> callback = new Callback<RequestResult<BaseModel>>() {
                @Override
                public void success(RequestResult<BaseModel> requestResult, Response response) {
                    hideLoading();
                    if (hasError(requestResult))
                        return;
                    if (requestResult.data != null) {
                        ToastUtil.show(JoinActivity.this, "申请入驻成功");
                        gotoMain();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoading();
                    showError(error);
                }
            };

            showLoading();
            // Without a model this is a new application; with one, the same body edits the
            // existing shop.
            if (shopModel == null) {
                APIManager.buildAPI(this).addShop(body, callback);
            } else {
                APIManager.buildAPI(this).editShop(body, callback);
            }
        }
    }

    /**
     * Routes each returned value to its field by request code, and a cancelled screen or a result
     * without data changes nothing. For image codes the path is added and shown before its upload
     * finishes, so the strip can show an image that never gets a key.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 1) {
                name = data.getStringExtra("EXTRA_KEY_VALUE");
                tvName.setText(name);
            } else if (requestCode == 2) {
                phone = data.getStringExtra("EXTRA_KEY_VALUE");
                tvCall.setText(phone);
            } else if (requestCode == 3) {
                introduction = data.getStringExtra("EXTRA_KEY_VALUE");
                tvAbout.setText(introduction);
            } else if (requestCode == 4) {
                // Only the label comes back here. The category ids are read from SettingsManager
                // in onResume, which runs after this callback.
                typeName = data.getStringExtra("typeName");
                if (typeName.endsWith("，")) {
                    typeName = typeName.substring(0, typeName.length() - 1);
                }
                tvType.setText(typeName);
            } else if (requestCode == 5) {
                over = data.getStringExtra("EXTRA_KEY_VALUE");
                tvOver.setText(over);
            } else if (requestCode == 6) {
                site = data.getStringExtra("EXTRA_KEY_VALUE");
                tvSite.setText(site);
            } else if (requestCode == 7) {
                appName = data.getStringExtra("EXTRA_KEY_VALUE");
                tvAppName.setText(appName);
            } else if (requestCode == 8) {
                serviceNum = data.getStringExtra("EXTRA_KEY_VALUE");
                tvServiceNum.setText(serviceNum);
            } else if (requestCode == 9) {
                master = data.getStringExtra("EXTRA_KEY_VALUE");
                tvMaster.setText(master);
            } else if (requestCode == 10) {
                email = data.getStringExtra("EXTRA_KEY_VALUE");
                tvEmail.setText(email);
            } else if (requestCode == 11) {
                qq = data.getStringExtra("EXTRA_KEY_VALUE");
                tvQQ.setText(qq);
            } else if (requestCode == 12) {
                wechat = data.getStringExtra("EXTRA_KEY_VALUE");
                tvWeChat.setText(wechat);
            } else if (requestCode == 13) {
                account = data.getStringExtra("EXTRA_KEY_VALUE");
                tvAccount.setText(account);
            } else if (requestCode == 14) {
                bank = data.getStringExtra("EXTRA_KEY_VALUE");
                tvBank.setText(bank);
            } else if (requestCode == 15) {
                person = data.getStringExtra("EXTRA_KEY_VALUE");
                tvPerson.setText(person);
            } else if(requestCode == 16) {
                company = data.getStringExtra("EXTRA_KEY_VALUE");
                tvCompany.setText(company);
            } else if (requestCode == 101) {
                // The returned address replaces the old one even when it is null, but the label
                // changes only for a non-null one.
                address = (Address) data.getSerializableExtra("EXTRA_KEY_ADDRESS");
                if (address != null) {
                    tvDelivery.setText(address.name);
                }
            } else if (requestCode == 100) {
                // imagePath must be set before the upload call, because uploadImageToQiniu reads
                // the field rather than taking a parameter.
                imagePath = data.getStringExtra("path");
                licensePath.add(imagePath);
                uploadImageToQiniu(requestCode);
                licenseAdapter.notifyDataSetChanged();
            } else if (requestCode == 99) {
                imagePath = data.getStringExtra("path");
                coverPath.add(imagePath);
                uploadImageToQiniu(requestCode);
                coverAdapter.notifyDataSetChanged();
            } else if (requestCode == 98) {
                imagePath = data.getStringExtra("path");
                legalPath.add(imagePath);
                uploadImageToQiniu(requestCode);
                legalAdapter.notifyDataSetChanged();
            } else if (requestCode == 97) {
                imagePath = data.getStringExtra("path");
                otherPath.add(imagePath);
                uploadImageToQiniu(requestCode);
                otherAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uploads the image at imagePath under a fresh key and, on success, adds the key to the group
     * named by code: 99 cover, 100 license, 98 legal, 97 other.
     */
    private void uploadImageToQiniu(final int code) {
        // The key is the MD5 of the current time in milliseconds, so each pick is stored under a
        // new name instead of its file name.
        String key = MD5.encode("" + System.currentTimeMillis());
        String token = LoginManager.getInstance(this).getUploadToken();
        // Captured so the callback checks and maps the path this upload started with, not a later
        // pick.
        final String path = imagePath;
        uploadManager.put(imagePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                // Only status 200 records the returned key, and only while its image is still
                // shown. On any other status the picked path stays displayed with no key beside
                // it, and the user is told. code is captured so the callback knows which group
                // to fill.
                if (responseInfo.statusCode == 200) {
                    ToastUtil.show(JoinActivity.this, "上传成功");
                    // The map entry is written even when the image was deleted during the upload,
                    // so keyOf can map the path while no key list gains an entry.
                    keys.put(path, key);
                    if (code == 100 && licensePath.contains(path)) {
                        listLicense.add(key);
                    } else if (code == 99 && coverPath.contains(path)) {
                        listCover.add(key);
                    } else if (code == 98 && legalPath.contains(path)) {
                        listLegal.add(key);
                    } else if (code == 97 && otherPath.contains(path)) {
                        listOther.add(key);
                    }
                } else {
                    ToastUtil.show(JoinActivity.this, "上传失败");
                }
            }
        }, null);
    }

    /**
     * Removes a deleted image from the lists of the matching image group.
     *
     * @param delEvent
     */
    public void onEvent(DelEvent delEvent) {
        // The position indexes the path list of the group. The key list holds only finished
        // uploads, in the order they finished, so the image's own key is removed, if it has one.
        if (delEvent.type == 1) {
            // Example: coverPath is ["a.jpg"] and its upload returned k1, so keys maps a.jpg to k1
            // and listCover is [k1]. Deleting position 0 removes "a.jpg", keyOf gives k1, and
            // listCover becomes [].
            listCover.remove(keyOf(coverPath.remove(delEvent.position)));
            coverAdapter.notifyDataSetChanged();
        } else if (delEvent.type == 2) {
            listLicense.remove(keyOf(licensePath.remove(delEvent.position)));
            licenseAdapter.notifyDataSetChanged();
        } else if (delEvent.type == 3) {
            listLegal.remove(keyOf(legalPath.remove(delEvent.position)));
            legalAdapter.notifyDataSetChanged();
        } else if (delEvent.type == 4) {
            listOther.remove(keyOf(otherPath.remove(delEvent.position)));
            otherAdapter.notifyDataSetChanged();
        }
    }

    /** The uploaded key of a shown image; a stored image's path is its own key. */
    private String keyOf(String path) {
        // An image whose upload is still pending or has failed has no entry, so its path comes
        // back unchanged; removing that from a key list then finds nothing.
        return keys.containsKey(path) ? keys.get(path) : path;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, after state restore and after each child screen returns,
        // so categories ends up as SettingsManager's current list, replacing any restored one.
        categories = SettingsManager.getService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in setUp, so the bus stops delivering DelEvent to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        SettingsManager.setService(null);
        SettingsManager.setType(null);
        super.finish();
    }

    /**
     * Saves every field, all eight image lists and the path-to-key map. type, validate and
     * shopModel are not saved, because onCreate reads them from the intent again. These bundle
     * keys must match the reads in onRestoreInstanceState, including the license lists stored
     * under listImage and heads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("name", name);
        outState.putString("company", company);
        outState.putSerializable("address", address);
        outState.putString("detail", detail);
        outState.putString("phone", phone);
        outState.putString("introduction", introduction);
        outState.putString("typeName", typeName);
        outState.putStringArrayList("categories", categories);
        outState.putString("over", over);
        outState.putString("site", site);
        outState.putString("appName", appName);
        outState.putString("serviceNum", serviceNum);
        outState.putString("master", master);
        outState.putString("email", email);
        outState.putString("qq", qq);
        outState.putString("wechat", wechat);
        outState.putString("account", account);
        outState.putString("bank", bank);
        outState.putString("person", person);
        outState.putStringArrayList("listImage", licensePath);
        outState.putStringArrayList("heads", listLicense);
        outState.putStringArrayList("coverPath", coverPath);
        outState.putStringArrayList("listCover", listCover);
        outState.putStringArrayList("legalPath", legalPath);
        outState.putStringArrayList("listLegal", listLegal);
        outState.putStringArrayList("otherPath", otherPath);
        outState.putStringArrayList("listOther", listOther);
        // HashMap is Serializable, so the path-to-key map fits in the bundle as it is.
        outState.putSerializable("keys", keys);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate has built the adapters from the intent, and replaces every field and
     * list with the saved values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
            company = savedInstanceState.getString("company");
            address = (Address) savedInstanceState.getSerializable("address");
            detail = savedInstanceState.getString("detail");
            phone = savedInstanceState.getString("phone");
            introduction = savedInstanceState.getString("introduction");
            typeName = savedInstanceState.getString("typeName");
            over = savedInstanceState.getString("over");
            site = savedInstanceState.getString("site");
            appName = savedInstanceState.getString("appName");
            serviceNum = savedInstanceState.getString("serviceNum");
            master = savedInstanceState.getString("master");
            email = savedInstanceState.getString("email");
            qq = savedInstanceState.getString("qq");
            wechat = savedInstanceState.getString("wechat");
            account = savedInstanceState.getString("account");
            bank = savedInstanceState.getString("bank");
            person = savedInstanceState.getString("person");
            // onResume, which follows restore, replaces this list again with SettingsManager's
            // list.
            categories = savedInstanceState.getStringArrayList("categories");
            licensePath = savedInstanceState.getStringArrayList("listImage");
            listLicense = savedInstanceState.getStringArrayList("heads");
            coverPath = savedInstanceState.getStringArrayList("coverPath");
            listCover = savedInstanceState.getStringArrayList("listCover");
            legalPath = savedInstanceState.getStringArrayList("legalPath");
            listLegal = savedInstanceState.getStringArrayList("listLegal");
            otherPath = savedInstanceState.getStringArrayList("otherPath");
            listOther = savedInstanceState.getStringArrayList("listOther");
            keys = (HashMap<String, String>) savedInstanceState.getSerializable("keys");

            // setData must follow, because the adapters still point at the lists created in
            // onCreate; it binds them to the restored list objects.
            setData();
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Writes every field into its view and binds each adapter to the current path list. It is
     * called after initData and after restore, and both times the adapters already exist.
     */
    private void setData() {
        tvName.setText(name);
        tvCompany.setText(company);
        edtDetail.setText(detail);
        if (address != null) {
            tvDelivery.setText(address.name);
        }
        tvCall.setText(phone);
        tvAbout.setText(introduction);
        tvOver.setText(over);
        tvSite.setText(site);
        tvAppName.setText(appName);
        tvServiceNum.setText(serviceNum);
        // Strips only one trailing full-width comma, so "A，B，" is shown as "A，B".
        if (typeName.endsWith("，")) {
            typeName = typeName.substring(0, typeName.length() - 1);
        }
        tvType.setText(typeName);
        tvMaster.setText(master);
        tvEmail.setText(email);
        tvQQ.setText(qq);
        tvWeChat.setText(wechat);
        tvAccount.setText(account);
        tvBank.setText(bank);
        tvPerson.setText(person);

        // setData plus setAdapter makes the strip use the current list object, which matters after
        // restore has replaced it.
        licenseAdapter.setData(licensePath);
        horLicense.setAdapter(licenseAdapter);
        licenseAdapter.notifyDataSetChanged();

        coverAdapter.setData(coverPath);
        horCover.setAdapter(coverAdapter);
        coverAdapter.notifyDataSetChanged();

        legalAdapter.setData(legalPath);
        horLegal.setAdapter(legalAdapter);
        legalAdapter.notifyDataSetChanged();

        otherAdapter.setData(otherPath);
        horOther.setAdapter(otherAdapter);
        otherAdapter.notifyDataSetChanged();
    }
}
