/*
 * Numeric flag values the registration service returns; RegisterRealNameResponse.parseJson
 * translates them into public codes.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

public class RegisterRealNameResponseErrorCode
{
    public static final int RET_SYS_ERR = 1;//服务端错误
    public static final int RET_NO_AUTH = 2;//没有授权
    public static final int RET_FREQ_LIMIT = 3;//频控限制
    /**
     * No case in parseJson names this value, so a flag of 4 falls to the default branch and
     * becomes 100105.
     */
    public static final int RET_NO_RECORD = 4;//用户无记录
    public static final int RET_REG_ALREADY = 5;//已经注册过了
    public static final int RET_CERT_BIND_COUNT_LIMIT = 6;//证书绑定个数达到上限
    public static final int RET_USER_NO_REG = 7;//用户没注册过
    public static final int RET_INVALID_PARAM = 100;//请求参数错误
    public static final int RET_INVALID_ID_CARD = 101;//身份证格式错误
    public static final int RET_INVALID_BIRTH = 102;//身份证下的生日错误
    public static final int RET_INVALID_CN_NAME = 103;//身份证下的名称错误
	public static final int RET_EXPIRE_ACCESS_TOKEN = 104; //过期的ACCESS_TOKEN

    //微信请求错误码
    public static final int RET_EXPIRE_WX_ACCESS_TOKEN = 32;                 //过期 access_token
}
