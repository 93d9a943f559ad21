/*
 * Static accessors for app settings, kept in two stores: scalar values in the private
 * SharedPreferences file Settings.sp, and serializable objects and id lists in cache files written
 * through FileUtil. init must run first, since the SharedPreferences accessors and the push alias
 * calls use the static fields it sets; destroy clears those fields again. The list getters never
 * return null and hand back a new empty list when no cache exists, so callers can read a list,
 * change it and write it back with the matching setter. Saving the login user registers a push
 * alias, and destroyLogin deletes the login caches and clears the alias.
 */
package com.ralvebex.androidlingshangmen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralvebex.androidlingshangmen.pojo.Configures;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.util.FileUtil;
import com.ralvebex.androidlingshangmen.util.Log;
import com.ralvebex.androidlingshangmen.util.MD5;

import java.util.ArrayList;
import java.util.Set;

/**
 * SharedPreferences方式的设置项管理,必须在App初始化之后生成对象
 * <p/>
 * 采用单例模式
 */
public final class SettingsManager {

    private static Context mContext;
    private static SharedPreferences sharedPreferences;
    private static SettingsManager instance;

    private SettingsManager(final Context context) {
        mContext = context.getApplicationContext();
        sharedPreferences = mContext.getSharedPreferences("Settings.sp",
                Context.MODE_PRIVATE);
    }

    public static void init(final Context context) {
        // A second init while already set up is ignored. Otherwise any partial state is cleared
        // before a new instance is built.
        if (instance != null && mContext != null) return;
        destroy();
        instance = new SettingsManager(context);
    }


    public static void destroy() {
        if (instance != null) {
            mContext = null;
            sharedPreferences = null;
            instance = null;
        }
    }

    public static SettingsManager getInstance() {
        return instance;
    }


    public static void setLatitude(double latitude) {
        sharedPreferences.edit().putString("LOCATION_LATITUDE", String.valueOf(latitude)).apply();
    }

    public static double getLatitude() {
        // SharedPreferences has no double type, so coordinates are stored as text and parsed back;
        // with nothing stored, the default "0" parses to 0.0.
        String strLat = sharedPreferences.getString("LOCATION_LATITUDE", "0");
        return Double.parseDouble(strLat);
    }

    public static void setLongitude(double longitude) {
        // The key is spelled LOCATION_LONGTITUDE, and getLongitude must read the same spelling.
        sharedPreferences.edit().putString("LOCATION_LONGTITUDE", String.valueOf(longitude)).apply();
    }

    public static double getLongitude() {
        String strLng = sharedPreferences.getString("LOCATION_LONGTITUDE", "0");
        return Double.parseDouble(strLng);
    }

    /**
     * 获取极光推送信息ID
     *
     * @return 返回极光推送信息ID
     */
    public static int getPushId() {
        return sharedPreferences.getInt("EXTRA_KEY_PUSH_ID", 0);
    }

    /**
     * 保存极光推送信息Id
     *
     * @param pushId 推送信息ID
     */
    public static void setPushId(int pushId) {
        sharedPreferences.edit().putInt("EXTRA_KEY_PUSH_ID", pushId).apply();
    }


    /**
     * 本地城市
     *
     * @param name 定位的城市
     */
    public static void setCityName(String name) {
        sharedPreferences.edit().putString("city", name).apply();
    }

    /**
     * 本地城市
     */
    public static String getCityName() {
        return sharedPreferences.getString("city", "");
    }

    /**
     * 首次启动
     */
    public static void setFirstLaunchDone() {
        sharedPreferences.edit().putBoolean("SP_KEY_FIRST_LAUNCH", false).apply();
    }

    /**
     * 首次启动
     *
     * @return 返回是否首次启动
     */
    public static boolean isFirstLaunch() {
        // Defaults to true, so it stays true until setFirstLaunchDone stores false.
        return sharedPreferences.getBoolean("SP_KEY_FIRST_LAUNCH", true);
    }

    /**
     * 保存登录用户信息
     *
     * @param profile 用户信息
     */
    public static void saveLoginUser(Profile profile) {
        FileUtil.writeSerializableForDefaultPath("Profile.cache", profile);
        // The profile file is written before the alias call. That call reads
        // profile.profile.userId, so profile.profile must not be null.
        registerJpushAlias(profile.profile);
    }

    /**
     * 获取登录用户信息
     *
     * @return 返回登录用户信息
     */
    public static Profile getLoginUser() {
        return (Profile) FileUtil.readSerializableFromDefaultPath("Profile.cache");
    }

    /**
     * 保存微信Code
     *
     * @param code 微信Code
     */
    public static void setWXCode(String code) {
        // commit writes synchronously and returns whether it succeeded, unlike the apply used by
        // the other setters.
        sharedPreferences.edit().putString("WXCode", code).commit();
    }

    /**
     * 获取微信Code
     *
     * @return 返回微信Code
     */
    public static String getWXCode() {
        return sharedPreferences.getString("WXCode", "");
    }

    /**
     * 保存全局配置
     *
     * @param configure 配置
     */
    public static void saveConfigures(Configures configure) {
        FileUtil.writeSerializableForDefaultPath("configure.cache", configure);
    }

    /**
     * 获取全局配置
     *
     * @return 配置
     */
    public static Configures getConfigures() {
        return (Configures) FileUtil.readSerializableFromDefaultPath("configure.cache");
    }

    /**
     * 保存手机号
     *
     * @param phone 手机号
     */
    public static void savePhone(String phone) {
        sharedPreferences.edit().putString("phone", phone).apply();
    }

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    public static String getPhone() {
        return sharedPreferences.getString("phone", "");
    }

    // 设置选中商品
    public static void setSelectProduct(ArrayList<String> ids) {
        // Stores the whole list as one serialized file, replacing the previous selection.
        FileUtil.writeSerializableForDefaultPath("ProductId.cache", ids);
    }

    public static ArrayList<String> getSelectProduct() {
        ArrayList<String> ids = (ArrayList<String>) FileUtil.readSerializableFromDefaultPath("ProductId.cache");
        // A missing cache yields a fresh empty list, so callers can add to the result without a
        // null check.
        if (ids == null) {
            ids = new ArrayList<String>();
        }
        return ids;
    }

    // 设置选中服务
    public static void setService(ArrayList<String> service) {
        FileUtil.writeSerializableForDefaultPath("service.cache", service);
    }

    public static ArrayList<String> getService() {
        ArrayList<String> service = (ArrayList<String>) FileUtil.readSerializableFromDefaultPath("service.cache");
        if (service == null) {
            service = new ArrayList<String>();
        }
        return service;
    }

    // 设置类型
    public static void setType(ArrayList<String> types) {
        FileUtil.writeSerializableForDefaultPath("type.cache", types);
    }

    public static ArrayList<String> getType() {
        ArrayList<String> types = (ArrayList<String>) FileUtil.readSerializableFromDefaultPath("type.cache");
        if (types == null) {
            types = new ArrayList<String>();
        }
        return types;
    }

    // 设置已读消息
    public static void setReadedMessage(ArrayList<String> ids) {
        FileUtil.writeSerializableForDefaultPath("MessageId.cache", ids);
    }

    public static ArrayList<String> getReadedMessage() {
        ArrayList<String> ids = (ArrayList<String>) FileUtil.readSerializableFromDefaultPath("MessageId.cache");
        if (ids == null) {
            ids = new ArrayList<String>();
        }
        return ids;
    }

    /**
     * 保存地址Id
     *
     * @param addressId 地址Id
     */
    public static void setAddress(String addressId) {
        sharedPreferences.edit().putString("address", addressId).apply();
    }

    /**
     * 获取地址Id
     *
     * @return 地址ID
     */
    public static String getAddress() {
        return sharedPreferences.getString("address", "");
    }

    /**
     * 保存优惠券码
     *
     * @param coupon 优惠券码
     */
    public static void setTempCoupon(String coupon) {
        sharedPreferences.edit().putString("TempCoupon", coupon).apply();
    }

    /**
     * 获取保存的优惠券码
     *
     * @return 优惠券码
     */
    public static String getTempCoupon() {
        return sharedPreferences.getString("TempCoupon", "");
    }

    public static void setOrder(Order order) {
        FileUtil.writeSerializableForDefaultPath("order.cache", order);
    }


    public static Order getOrder() {
        return (Order) FileUtil.readSerializableFromDefaultPath("order.cache");
    }


    public static void destroyLogin() {
        // Only the two login cache files and the push alias are cleared; Settings.sp values such
        // as phone and address remain.
        FileUtil.deleteSerializableFileForDefaultPath("Profile.cache");
        FileUtil.deleteSerializableFileForDefaultPath("WXUser.cache");
        unRegisterJpushAlias();
    }

    //推送注册，失败码6002时重试
    public static void registerJpushAlias(final User user) {
        // The alias is MD5.encode of the user id, not the raw id.
        String alias = MD5.encode(user.userId);
        JPushInterface.setAlias(mContext, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // On result code 6002 the same registration is sent again from inside the
                // callback; for other codes only the log line follows.
                if (code == 6002) {
                    registerJpushAlias(user);
                }
                Log.d("", "registrationID:" + JPushInterface.getRegistrationID(mContext));
            }
        });
    }

    //推送取消
    public static void unRegisterJpushAlias() {
        // Result code 6002 repeats this call, the same way registration does.
        JPushInterface.setAlias(mContext, "", new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code == 6002) {
                    unRegisterJpushAlias();
                }
            }
        });
    }
}
