/*
 * Wraps one SharedPreferences file, user_info, behind a process-wide singleton, and also holds a
 * banner list kept only in memory. Every setter writes with apply(), which updates memory at once
 * and saves to disk asynchronously, so a read right after a write already sees the new value. The
 * three login writers each store the uid together with the account, the openid or the visitor
 * state.
 */
package com.lanritro.libchannel;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanritro.libchannel.banner.BannerResponse;

import java.util.List;
import java.util.UUID;

/**
 * The logged-in user, the device UUID and first-launch state, kept in SharedPreferences. init must
 * run first; the Application does it.
 */
public class InitUtil {

    private static final InitUtil INSTANCE = new InitUtil();
    /**
     * Null until init runs, so every preference accessor depends on init having run first; the
     * banner pair does not use it.
     */
    private SharedPreferences sp;
    /**
     * Never persisted, so it is lost when the process ends; null until set.
     */
    private List<BannerResponse.Banner> bannerList;

    public static InitUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * -1 when no user is stored.
     */
    public long getUid() {
        return sp.getLong("uid", -1);
    }

    public void setUid(long uid) {
        sp.edit().putLong("uid", uid).apply();
    }

    public void initUserInfo(String account, long uid) {
        // Leaves any stored wxOpenId in place, so a phone binding and a WeChat binding can both be
        // stored at once.
        sp.edit().putString("account", account).putLong("uid", uid).apply();
    }

    public void initWxUserInfo(String openid, long uid) {
        sp.edit().putString("wxOpenId", openid).putLong("uid", uid).apply();
    }

    public void initVisitorUserInfo(long uid) {
        // Drops both bindings, so a visitor login never shows a previous user's phone or openid.
        sp.edit().remove("account").remove("wxOpenId").putLong("uid", uid).apply();
    }

    public String getAccount() {
        return sp.getString("account", null);
    }

    public String getWxOpenId() {
        return sp.getString("wxOpenId", null);
    }

    /**
     * The device UUID stays.
     */
    public void clearUserInfo() {
        // Removing loginType also resets getLoginType to its default 0.
        sp.edit().remove("uid").remove("account").remove("wxOpenId").remove("loginType").apply();
    }

    /**
     * Made on first use and kept from then on.
     */
    public String getUUID() {
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public void setLoginType(int loginType) {
        sp.edit().putInt("loginType", loginType).apply();
    }

    public int getLoginType() {
        return sp.getInt("loginType", 0);
    }

    /**
     * True only the first time it is asked.
     */
    public boolean isOpenFirst() {
        boolean openFirst = sp.getBoolean("openFirst", true);
        // The flag is cleared on every call, so a second call in the same launch already returns
        // false.
        sp.edit().putBoolean("openFirst", false).apply();
        return openFirst;
    }

    public List<BannerResponse.Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerResponse.Banner> bannerList) {
        this.bannerList = bannerList;
    }
}
