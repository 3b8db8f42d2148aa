package com.tencent.ysdk.module.user;

/**
 * One token of a login record, told apart by type.
 */
public class UserToken {
    /**
     * Compared with the UserLoginRet token types 1, 3, 5 and 6.
     */
    public int type;
    public String value = "";

    @Override
    public String toString() {
        return "UserToken{type=" + type + ", value='" + value + "'}";
    }
}
