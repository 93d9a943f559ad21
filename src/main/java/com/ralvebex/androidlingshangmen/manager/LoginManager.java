/*
 * Keeps the login session, an upload token and a register token in one private SharedPreferences
 * file named Session, behind a single shared instance. The session is also cached in a field:
 * getLoginSession fills that field from preferences only while it is empty, and isLogin is true
 * exactly when the result is non-empty. saveLoginSession and deleteLoginSession update the field
 * and the file together so the two stay equal.
 */
package com.ralvebex.androidlingshangmen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginManager {
    private static LoginManager instance;

    private static SharedPreferences preferences;

    private static final String KEY_UPLOAD_TOKEN = "UploadToken";
    private static final String KEY_SESSION = "Session";
    private final static String KEY_REGISTER_TOKEN = "RegisterToken";

    private String session;

    // 构造函数
    private LoginManager(Context context) {
        preferences = context.getSharedPreferences(KEY_SESSION,
                Context.MODE_PRIVATE);
    }

    /**
     * 返回LoginManager单例对象
     *
     * @param context 上下文
     * @return LoginManager单例对象
     */
    public static LoginManager getInstance(Context context) {
        synchronized (LoginManager.class) {
            if (instance == null) {
                synchronized (LoginManager.class) {
                    // getApplicationContext keeps the long-lived instance from holding on to an
                    // Activity passed in by the caller.
                    instance = new LoginManager(context.getApplicationContext());
                }
            }
        }
        return instance;

    }

    /**
     * 获取LoginSession
     *
     * @return 返回LoginSession
     */
    public String getLoginSession() {
        if (TextUtils.isEmpty(session)) {
            session = preferences.getString(KEY_SESSION, "");
        }
        return session;
    }


    /**
     * 删除登录token
     */
    public void deleteLoginSession() {
        // The field is cleared as well; otherwise getLoginSession would keep returning the cached
        // value after the key is removed.
        session = null;
        preferences.edit().remove(KEY_SESSION).apply();
    }


    /**
     * 保存LoginSession
     *
     * @param token LoginSession
     */
    public void saveLoginSession(String token) {
        // Empty tokens are ignored, and a token equal to the cached one skips the write, so saving
        // the same session twice writes only once.
        if (!TextUtils.isEmpty(token) && !token.equals(session)) {
            session = token;
            preferences.edit().putString(KEY_SESSION, token).apply();
        }
    }


    /**
     * 保存上传Token
     *
     * @param token token
     */
    public void saveUploadToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            preferences.edit().putString(KEY_UPLOAD_TOKEN, token).apply();
        }
    }

    /**
     * 获取上传Token
     *
     * @return 返回上传Token
     */
    public String getUploadToken() {
        return preferences.getString(KEY_UPLOAD_TOKEN, "");
    }

    /**
     * 获取注册Token
     *
     * @return 返回注册Token
     */
    public String getRegisterToken() {
        return preferences.getString(KEY_REGISTER_TOKEN, "");
    }


    /**
     * 保存注册Token
     *
     * @param token 注册Token
     */
    public void saveRegisterToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            preferences.edit().putString(KEY_REGISTER_TOKEN, token).apply();
        }
    }



    /**
     * 是否登录
     *
     * @return 是否登录
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getLoginSession());
    }
}
