/*
 * Holds app-wide constants: SharedPreferences keys, Intent extra and broadcast keys, SDK
 * credentials, image request settings, and a few mutable static values. init sets the mutable
 * values from the running Application. It reads whether the build is debuggable and picks a files
 * directory, falling back to internal storage when external storage gives none. MyApplication
 * calls init first in onCreate, so PATH_SD_DIR and DEBUG_MODE hold real values only after that
 * call.
 */
package com.ralvebex.androidlingshangmen;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class Constants {
    /**
     * Starts as true and keeps that value until init replaces it with the manifest's debuggable
     * flag; MyApplication passes its negation to the WeChat API factory.
     */
    public static boolean DEBUG_MODE = true;

    /**
     * Stays null until init runs; it holds an absolute directory path, either external or internal
     * app files.
     */
    public static String PATH_SD_DIR;//应用的sd卡目录

    public static String PATH_IMAGE_TEMP_FOLDER = "/files/fooduser/temp";

    public static final String IMAGECHOOSER_EXTRA = "path";
    /**
     * Request code handed to startActivityForResult-style calls, so the result handler can tell
     * the image-choose/crop flow apart from other results.
     */
    public static final int CHOOSE_IMAGE_CROP_IMAGE_REQUEST_CODE = 2000;
    public static int IMAGE_SIZE_AVATAR = 300;//头像尺寸
    public static int IMAGE_SIZE_UPLOAD = 800;//上传图片尺寸

    public static final int CHOOSE_IMAGE_NUM = 6;


    public static final String KEY_SINA = "YOUR_SINA_APP_KEY";
    public static final String SECRET_SINA = "YOUR_SINA_APP_SECRET";
    public static final String KEY_QQ = "YOUR_QQ_APP_ID";
    public static final String SECRET_QQ = "YOUR_QQ_APP_SECRET";
    /**
     * SharedPreferences key, as the SP_ prefix group below, so each stored value is read and
     * written under the same string.
     */
    public static final String SP_KEY_WXCODE = "WXCode";
    public static final String APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET_WEIXIN = "YOUR_WEIXIN_APP_SECRET";
    public static final String UM_KEY = "YOUR_UMENG_APP_KEY";

    public static final String LOCATION_LATITUDE = "LOCATION_LATITUDE";
    public static final String LOCATION_LONGITUDE = "LOCATION_LONGTITUDE";

    public static final String REGISTER_OR_FORGET = "REGISTER_OR_FORGET";
    public static final String NO_LOGIN_MESSAGE = "NO_LOGIN_MESSAGE";

    public static final String SP_KEY_FIRST_LAUNCH = "SP_KEY_FIRST_LAUNCH";

    public static final String SP_KEY_ORDER = "SP_KEY_ORDER";
    public static final String SP_KEY_BUY_AGAIN = "SP_KEY_BUY_AGAIN";
    public static final String SP_KEY_PUSH = "SP_KEY_PUSH";
    public static final String SP_KEY_KEYWORD = "SP_KEY_KEYWORD";
    public static final String SP_KEY_CONDITION = "SP_KEY_CONDITION";
    public static final String SP_KEY_SEARCH_TYPE = "SP_KEY_SEARCH_TYPE";
    public static final String SP_KEY_SHOP_CART = "SP_KEY_SHOP_CART";


    /**
     * Intent extra keys: sender and receiver must use the same constant for a value to arrive.
     */
    public static final String EXTRA_KEY_PUSH_ID = "EXTRA_KEY_PUSH_ID";

    public static final String EXTRA_KEY_SHOP = "EXTRA_KEY_SHOP";
    public static final String EXTRA_KEY_PRODUCT = "EXTRA_KEY_PRODUCT";
    public static final String EXTRA_KEY_COUPON = "EXTRA_KEY_COUPON";
    public static final String EXTRA_KEY_NEW = "EXTRA_KEY_NEW";
    public static final String EXTRA_KEY_BOOLEAN = "EXTRA_KEY_BOOLEAN";
    public static final String EXTRA_KEY_SHOP_TYPE = "EXTRA_KEY_SHOP_TYPE";
    public static final String EXTRA_KEY_VALIDATE = "EXTRA_KEY_VALIDATE";
    public static final String EXTRA_KEY_CATEGORY = "EXTRA_KEY_CATEGORY";
    public static final String EXTRA_KEY_CONDITION = "EXTRA_KEY_CONDITION";
    public static final String EXTRA_KEY_MONEY = "EXTRA_KEY_MONEY";
    public static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    public static final String EXTRA_KEY_LEVEL = "EXTRA_KEY_LEVEL";
    public static final String EXTRA_KEY_VALUE = "EXTRA_KEY_VALUE";
    public static final String EXTRA_KEY_ADDRESS = "EXTRA_KEY_ADDRESS";
    public static final String EXTRA_KEY_STORE = "EXTRA_KEY_STORE";
    public static final String EXTRA_KEY_SERVICE = "EXTRA_KEY_SERVICE";
    public static final String EXTRA_KEY_INT = "EXTRA_KEY_INT";
    public static final String EXTRA_KEY_REMARK = "EXTRA_KEY_REMARK";
    public static final String EXTRA_KEY_FORTUNE = "EXTRA_KEY_FORTUNE";
    public static final String EXTRA_KEY_PHONE = "EXTRA_KEY_PHONE";
    public static final String EXTRA_KEY_TIME = "EXTRA_KEY_TIME";
    public static final String EXTRA_KEY_DATE = "EXTRA_KEY_DATE";
    public static final String EXTRA_KEY_PACKAGE = "EXTRA_KEY_PACKAGE";

    public static final String EXTRA_KEY_BIND_WECHAT_FROM = "EXTRA_KEY_BIND_WECHAT_FROM";

    public static final String EXTRA_KEY_JPUSHACTION = "EXTRA_KEY_JPUSHACTION";
    public static final String EXTRA_KEY_JPUSHACTION_TITLE = "EXTRA_KEY_JPUSHACTIONTITLE";

    /**
     * Action strings for broadcasts, matched by receivers registered elsewhere.
     */
    public static final String RECEIVER_JPUSHACTION = "RECEIVER_JPUSHACTION";
    public static final String RECEIVER_NO_LOGIN = "RECEIVER_NO_LOGIN";

    public static void init(Application app) {
        // Masks the FLAG_DEBUGGABLE bit out of the flags word, so any nonzero result means a
        // debuggable build and gives true.
        DEBUG_MODE = (0 != (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is used instead, which keeps PATH_SD_DIR non-null.
        File extDir = app.getExternalFilesDir(null);
        if (extDir == null) {
            extDir = app.getFilesDir();
        }
        initFilesDir(extDir);
    }

    /**
     * Only records the absolute path; it creates no directory, and the temp folder is not made
     * here.
     */
    private static void initFilesDir(File extDir) {
        PATH_SD_DIR = extDir.getAbsolutePath();
    }
}
