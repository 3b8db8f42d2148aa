package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

/**
 * A QQ login: the tokens the QQ app gave (expiry in Unix seconds) and what the server's check added.
 */
public class QQUserLoginRet extends UserLoginRet {
    public String access_token = "";
    public String pay_token = "";
    /**
     * Absolute Unix seconds; 0 when unknown.
     */
    public long access_token_expire = 0;

    public QQUserLoginRet() {
        platform = ePlatform.QQ.val();
    }

    /**
     * Copies the server's check into this record. flag is reset to 0 and platform set to QQ. The
     * tokens and open_id are left as they were.
     */
    protected void parseQQUserCheckResponse(QQUserCheckResponse response) {
        ret = response.ret;
        flag = 0;
        msg = "qq login succ";
        platform = ePlatform.QQ.val();
        pf = response.pf;
        pf_key = response.pfKey;
        nick_name = response.nick_name;
        setRegChannel(response.regChannel);
        setUserType(response.first);
    }
}
