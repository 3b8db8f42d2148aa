/*
 * A login result for the free-login platform, filled from a cloud-game free-login response.
 * parseFreeLoginResponse copies ret. If the FreeLoginUserApiImpl singleton reports valid login
 * info, open_id and access_token come from that singleton and pf and pf_key come from the
 * response's data JSON. Otherwise ret becomes 1 and flag 103102. Both the constructor and the
 * parse set platform to the FreeLogin value.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginResponse;

/**
 * 免登錄的登錄返回信息
 */
public class FreeLoginRet extends UserLoginRet {
    public String access_token = "";

    public FreeLoginRet() {
        this.platform = ePlatform.FreeLogin.val();
    }

    public void parseFreeLoginResponse(CloudGameFreeloginResponse cloudGameFreeloginResponse) {
        this.ret = cloudGameFreeloginResponse.ret;
        // Success leaves flag at 0; only the invalid branch overwrites it, together with ret and
        // msg.
        this.flag = 0;
        // open_id, access_token, pf and pf_key are filled only when the stored login info is valid
        // for platform 8; otherwise the login fails with the invalid-info flag.
        if (FreeLoginUserApiImpl.getInstance().isLoginInfoValid(platform)) {
            this.open_id = FreeLoginUserApiImpl.getInstance().getgOpenID();
            this.access_token = FreeLoginUserApiImpl.getInstance().getToken();
            // optString returns an empty string for a missing key, so pf and pf_key are set to ""
            // rather than null when the keys are absent.
            this.pf = cloudGameFreeloginResponse.mDataJson.optString("pf");
            this.pf_key = cloudGameFreeloginResponse.mDataJson.optString("pfkey");
            this.msg = "free login succ!";
        } else {
            this.ret = 1;
            this.flag = 103102;
            this.msg = "login info is inValid";
        }
        // Set again after parsing, so the result carries the FreeLogin platform whatever the field
        // held before.
        this.platform = ePlatform.FreeLogin.val();
    }

    @Override
    public String toString() {
        return "FreeLoginRet{" +
                "access_token='" + access_token + '\'' +
                ", platform=" + platform +
                ", open_id='" + open_id + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", pf='" + pf + '\'' +
                ", pf_key='" + pf_key + '\'' +
                ", create_timestamp=" + create_timestamp +
                ", update_timestamp=" + update_timestamp +
                ", token=" + token +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
