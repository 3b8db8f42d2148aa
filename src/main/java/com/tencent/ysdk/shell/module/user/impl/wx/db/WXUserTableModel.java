package com.tencent.ysdk.shell.module.user.impl.wx.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.BaseUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;

/**
 * The wx_user_info table (created by WXUserDBHelper): one row per openid; tokens, pf and pf_key are
 * stored enciphered.
 */
public class WXUserTableModel extends BaseUserTableModel {
    public static final String TABLE_NAME = "wx_user_info";

    /**
     * Upsert keyed on open_id; update_at is now, which readLastUserLoginRet sorts on.
     */
    public static boolean saveUserLoginRet(WXUserLoginRet ret) {
        // open_id is the row key, so a null record or an empty openid is refused before anything
        // is written.
        if (ret == null || YSDKTextUtils.ckIsEmpty(ret.open_id)) {
            return false;
        }
        ContentValues values = loginValues(ret);
        // Tokens go through putEnValues and are stored enciphered; the expiry times are stored as
        // they are.
        putEnValues(values, "access_token", ret.access_token);
        putValues(values, "access_token_expire", ret.access_token_expire);
        putEnValues(values, "refresh_token", ret.refresh_token);
        putValues(values, "refresh_token_expire", ret.refresh_token_expire);
        return saveRow(WXUserDBHelper.getInstance(), TABLE_NAME, values, ret.open_id);
    }

    /**
     * The most recently saved record; an empty one (ret 1) when there is none or it was logged out.
     */
    public static WXUserLoginRet readLastUserLoginRet() {
        Cursor cursor = queryLastRow(WXUserDBHelper.getInstance(), TABLE_NAME);
        WXUserLoginRet ret = new WXUserLoginRet();
        // ret starts at 1, so a null cursor, no row or a read error all give the empty record.
        ret.ret = 1;
        if (cursor == null) {
            return ret;
        }
        try {
            if (cursor.moveToFirst()) {
                readLoginValues(cursor, ret);
                ret.access_token = emptyIfNull(getDesStringByName(cursor, "access_token"));
                ret.access_token_expire = getLongByName(cursor, "access_token_expire");
                ret.refresh_token = emptyIfNull(getDesStringByName(cursor, "refresh_token"));
                ret.refresh_token_expire = getLongByName(cursor, "refresh_token_expire");
                // A row cleared by logout has an empty access token and reads as ret 1; flag
                // always equals ret here.
                ret.ret = YSDKTextUtils.ckIsEmpty(ret.access_token) ? 1 : 0;
                ret.flag = ret.ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, including after a read error.
            cursor.close();
        }
        return ret;
    }

    /**
     * Logout: every row loses its tokens and is marked inactive; the profile stays.
     */
    public static int clearUserLoginRet() {
        return clearTokens(WXUserDBHelper.getInstance(), TABLE_NAME, "refresh_token", "WXUserTableModel");
    }

    /**
     * Stores the profile in the row of its openid; false when that openid has no row.
     */
    public static boolean savePersonInfo(UserInnerPersonInfo info) {
        return updatePersonInfo(WXUserDBHelper.getInstance(), TABLE_NAME, info);
    }
}
