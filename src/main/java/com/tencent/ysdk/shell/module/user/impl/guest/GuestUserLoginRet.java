/*
 * Guest-platform login result that adds a pay token to UserLoginRet and fills its own fields from
 * a guest login server response.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

public class GuestUserLoginRet
        extends UserLoginRet {
    public String pay_token;

    public GuestUserLoginRet() {
        // Starts empty rather than null, so a record that was never filled from a response still
        // has a usable pay token.
        pay_token = "";

        this.platform = ePlatform.Guest.val();
    }

    protected void parseGuestLoginResponse(GuestUserLoginResponse response) {
        this.ret = response.ret;
        // The flag is forced to 0 whatever the response holds, while ret and msg are copied from
        // it.
        this.flag = 0;
        this.msg = response.msg;
        this.platform = ePlatform.Guest.val();
        open_id = response.openid;
        pay_token = response.pay_token;
        pf = response.pf;
        pf_key = response.pfKey;
        setRegChannel(response.regChannel);
        setUserType(response.first);
    }

}
