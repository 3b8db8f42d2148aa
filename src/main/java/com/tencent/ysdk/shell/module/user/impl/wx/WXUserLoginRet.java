/*
 * Holds a wx login result, adding the wx code, the access and refresh tokens and their expiry
 * times to the common login record, and fills these fields from a server login response.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

public class WXUserLoginRet extends UserLoginRet {
    public String wx_code = "";
    public String access_token = "";//wx accessToken
    public long access_token_expire = 0;//wx accessTokenExpire
    public String refresh_token = "";
    public long refresh_token_expire = 0;

    public WXUserLoginRet() {
        platform = ePlatform.WX.val();
    }

    /**
     * Copies a login response into this record, with expiry times as absolute seconds since the
     * epoch. For example, at curTime 1000 a response expired of 7200 gives access_token_expire
     * 8200, and 0 or a negative value falls back to two hours, which also gives 8200.
     */
    protected void parseWXLoginResponse(WXUserLoginResponse response) {
        ret = response.ret;
        flag = 0;
        msg = "wx first login succ, get login info!";
        platform = ePlatform.WX.val();

        access_token = response.accessToken;
        long curTime = System.currentTimeMillis() / 1000L;
        if (response.expired > 0) {
            access_token_expire = response.expired + curTime;
        } else {
            access_token_expire = 2 * 60 * 60 + curTime;//默认两个小时
        }
        open_id = response.openid;
        pf = response.pf;
        pf_key = response.pfKey;
        nick_name = response.nick_name;
        refresh_token = response.refreshToken;
        // Only a record whose refresh expiry is still 0 gets the 30-day default of 2592000 seconds
        // from now; an expiry that is already set is kept.
        if (refresh_token_expire == 0) {
            refresh_token_expire = curTime + 60 * 60 * 24 * 30;
        }
        setRegChannel(response.regChannel);
        setUserType(response.first);
    }

    @Override
    public String toString() {
        String info = "wx_code : " + wx_code + "\n";
        info = info + "access_token : " + access_token + "\n";
        info = info + "access_token_expire : " + access_token_expire + "\n";
        info = info + "nick_name :" + nick_name + "\n";
        info = info + "refresh_token :" + refresh_token + "\n";
        info = info + "refresh_token_expire" + refresh_token_expire + "\n";
        return "WXUserLoginRet : \n" + super.toString() + info;
    }
}
