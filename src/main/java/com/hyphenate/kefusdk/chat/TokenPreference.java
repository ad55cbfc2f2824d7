/*
 * Keeps login session data in a private preferences file through one shared instance. init must
 * run first: each getter and setter uses the static preferences and editor it creates, and without
 * them throws NullPointerException. The token string is stored together with the time it was
 * saved. Writes via commit are synchronous, while saveTenantInfo and the clears in removeAll use
 * the asynchronous apply. removeAll also wipes two other preference files entirely.
 */
package com.hyphenate.kefusdk.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class TokenPreference {

    /**
     * Static and reassigned on each init call, so every caller of getInstance sees the latest file
     * handle.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;
    private static String PREFERENCE_NAME = "tokeninfo";
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static TokenPreference instance = new TokenPreference();
    /**
     * Keeps the last non-null context passed to init.
     */
    private Context mContext;
    /**
     * The password is kept in memory only, for a relogin in this process, and never in the
     * preferences file.
     */
    private String password;
    private static final String SHARED_KEY_USERNAME = "username";
    /**
     * Never written by this class; saveUsernameAndPwd and removeAll delete any value stored under
     * it.
     */
    private static final String SHARED_KEY_PASSWORD = "password";
    private static final String SHARED_KEY_IM_APPKEY = "im_appkey";
    private static final String SHARED_KEY_TOKEN_TIME = "token_time";
    private static final String SHARED_KEY_LOGINUSER = "shared_loginuser";
    private static final String SHARED_KEY_LOGINLOCATION = "login_location";
    private static final String SHARED_KEY_ALL_TOKEN = "all_session";
    private static final String SHARED_KEY_TENANT_INFO = "tenant_info";

    private TokenPreference() {

    }

    public  static TokenPreference getInstance() {
        return instance;
    }

    /**
     * A null argument reuses the earlier context. If there is none, getSharedPreferences throws
     * NullPointerException.
     */
    public void init(Context mContext) {
        if (mContext != null) {
            this.mContext = mContext;
        }
        mSharedPreferences = this.mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Returns null when no username has been saved.
     */
    public synchronized String getUserName() {
        return mSharedPreferences.getString(SHARED_KEY_USERNAME, null);
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized String getAllToken() {
        return mSharedPreferences.getString(SHARED_KEY_ALL_TOKEN, null);
    }

    /**
     * Returns 0 when no token has been saved, otherwise the epoch milliseconds recorded by
     * saveAllToken.
     */
    public synchronized long getTokenTime() {
        return mSharedPreferences.getLong(SHARED_KEY_TOKEN_TIME, 0);
    }

    /**
     * Only the username reaches disk; the password stays in the field.
     */
    public synchronized void saveUsernameAndPwd(String uname, String upwd) {
        editor.putString(SHARED_KEY_USERNAME, uname);
        editor.remove(SHARED_KEY_PASSWORD);
        editor.commit();
        password = upwd;
    }

    public synchronized void saveAllToken(String allToken) {
        editor.putString(SHARED_KEY_ALL_TOKEN, allToken);
        // The timestamp is taken at save time, so getTokenTime reports when this token was stored.
        editor.putLong(SHARED_KEY_TOKEN_TIME, System.currentTimeMillis());
        editor.commit();
    }

    public void setIMAppkey(String appKey) {
        editor.putString(SHARED_KEY_IM_APPKEY, appKey);
        editor.commit();
    }

    /**
     * A null or empty location leaves any previously stored location unchanged.
     */
    public void setIMAppkeyAndLoginLocation(String appKey, String loginLocation) {
        editor.putString(SHARED_KEY_IM_APPKEY, appKey);
        if (!TextUtils.isEmpty(loginLocation)){
            editor.putString(SHARED_KEY_LOGINLOCATION, loginLocation);
        }
        editor.commit();
    }

    public String getIMAppkey() {
        return mSharedPreferences.getString(SHARED_KEY_IM_APPKEY, null);
    }

    public String getLoginLocation() {
        return mSharedPreferences.getString(SHARED_KEY_LOGINLOCATION, null);
    }

    public void saveLoginUser(String loginUser) {
        editor.putString(SHARED_KEY_LOGINUSER, loginUser);
        editor.commit();
    }

    public String getLoginUser() {
        return mSharedPreferences.getString(SHARED_KEY_LOGINUSER, null);
    }

    public String getSharedKeyTenantInfo() {
        return mSharedPreferences.getString(SHARED_KEY_TENANT_INFO, null);
    }

    public void saveTenantInfo(String tenantInfo) {
        // apply returns before the write reaches disk.
        editor.putString(SHARED_KEY_TENANT_INFO, tenantInfo).apply();
    }

    public synchronized void removeAll() {
        editor.remove(SHARED_KEY_USERNAME);
        editor.remove(SHARED_KEY_PASSWORD);
        editor.remove(SHARED_KEY_LOGINUSER);
        editor.remove(SHARED_KEY_IM_APPKEY);
        editor.remove(SHARED_KEY_LOGINLOCATION);
        editor.remove(SHARED_KEY_TOKEN_TIME);
        editor.remove(SHARED_KEY_ALL_TOKEN);
        editor.remove(SHARED_KEY_TENANT_INFO);
        editor.commit();
        // Clears the in-memory password as well, so getPassword returns null afterwards.
        password = null;

        // Clears every key in these two files, not just listed ones, asynchronously.
        mContext.getSharedPreferences("ticketScreening", Context.MODE_PRIVATE).edit().clear().apply();
        mContext.getSharedPreferences("screeningCount", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
