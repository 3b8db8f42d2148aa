package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.ArrayList;

/**
 * Login result handed to the game. Token types: 1 access token, 3 WeChat access token, 5 pay
 * token, 6 free-login token.
 */
public class UserLoginRet extends BaseRet {
    public String open_id = "";
    public String nick_name = "";
    public String pf = "";
    public String pf_key = "";
    public long create_timestamp = 0;
    public long update_timestamp = 0;
    public int errorCode = 0;
    /**
     * Never null after construction; copy replaces it with a fresh list.
     */
    public ArrayList<UserToken> token = new ArrayList<UserToken>();

    private int loginType = 0;
    private int userType = 0;
    private String regChannel = "";

    public UserLoginRet() {
    }

    /**
     * Copies other; a null other leaves an empty default record.
     */
    public UserLoginRet(UserLoginRet other) {
        copy(other);
    }

    /**
     * Copies every field, tokens included, from other; a null other changes nothing.
     */
    public void copy(UserLoginRet other) {
        if (other == null) {
            return;
        }
        ret = other.ret;
        flag = other.flag;
        msg = other.msg;
        platform = other.platform;
        open_id = other.open_id;
        nick_name = other.nick_name;
        pf = other.pf;
        pf_key = other.pf_key;
        create_timestamp = other.create_timestamp;
        update_timestamp = other.update_timestamp;
        errorCode = other.errorCode;
        loginType = other.loginType;
        userType = other.userType;
        regChannel = other.regChannel;
        // Tokens are copied, not shared, so changing a copy's token leaves the source as it was.
        token = new ArrayList<UserToken>();
        for (UserToken t : other.token) {
            UserToken copy = new UserToken();
            copy.type = t.type;
            copy.value = t.value;
            token.add(copy);
        }
    }

    /**
     * The token of that type, or an empty one (not kept in the list) when there is none.
     */
    public UserToken getTokenByType(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t;
            }
        }
        // A typed empty token lets callers read value without a null check; for example, with no
        // type 5 token, getPayToken returns "".
        UserToken empty = new UserToken();
        empty.type = type;
        return empty;
    }

    public String getAccessToken() {
        // WeChat logins keep the access token as type 3, every other platform as type 1.
        return getTokenByType(platform == ePlatform.WX.val() ? 3 : 1).value;
    }

    public String getPayToken() {
        return getTokenByType(5).value;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    @Override
    public String toString() {
        // Tokens print through UserToken.toString, so each type and value appears in full.
        return "ret : " + ret + "\nflag : " + flag + "\nmsg : " + msg + "\nplatform : " + platform
                + "\nopen_id : " + open_id + "\npf : " + pf + "\npf_key : " + pf_key
                + "\ntoken : " + token + "\n";
    }
}
