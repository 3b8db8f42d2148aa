/*
 * Converts a real-name registration reply into the codes callers see. After the base fields are
 * parsed, a ret of 1 maps the server's flag onto this class's constants or onto two fixed codes,
 * and appends the new flag to msg; any other ret sets flag to 0.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * 实名注册请求的返回处理
 */
public class RegisterRealNameResponse extends HttpResponse {
    /**
     * These public codes reuse small numbers that mean other things as server codes (3 here is an
     * ID-card format error, 3 from the server is a frequency limit), so flag must be read only
     * after parseJson has mapped it.
     */
    public final static int REG_ALREADY = 1;//已经注册过了
    public final static int INVALID_ID_CARD = 3;//身份证格式错误
    public final static int INVALID_BIRTH = 4;//身份证下的生日错误
    public final static int INVALID_CN_NAME = 5;//身份证下的名称错误
    public final static int INVALID_PARA = 6;//请求参数错误
    public final static int CERT_BIND_COUNT_LIMIT = 2;//证书绑定个数达到上限

    /**
     * 解析返回，并将服务端错误码转换为对外错误码。
     */
    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        super.parseBaseJson(jsonObject);
        if (1 == ret) {
            Logger.w("YSDK_RealName", jsonObject.toString());
            switch (flag) {

                case RegisterRealNameResponseErrorCode.RET_CERT_BIND_COUNT_LIMIT:
                    flag = CERT_BIND_COUNT_LIMIT;
                    break;

                case RegisterRealNameResponseErrorCode.RET_REG_ALREADY:
                    flag = REG_ALREADY;
                    break;
                case RegisterRealNameResponseErrorCode.RET_INVALID_ID_CARD:
                    flag = INVALID_ID_CARD;
                    break;
                case RegisterRealNameResponseErrorCode.RET_INVALID_BIRTH:
                    flag = INVALID_BIRTH;
                    break;
                case RegisterRealNameResponseErrorCode.RET_INVALID_CN_NAME:
                    flag = INVALID_CN_NAME;
                    break;
                case RegisterRealNameResponseErrorCode.RET_INVALID_PARAM:
                    flag = INVALID_PARA;
                    break;

                // 登录态过期
                case RegisterRealNameResponseErrorCode.RET_EXPIRE_ACCESS_TOKEN:
                case RegisterRealNameResponseErrorCode.RET_EXPIRE_WX_ACCESS_TOKEN:
                    // Both expired-token codes, the general one (104) and
                    // RET_EXPIRE_WX_ACCESS_TOKEN (32), collapse into 103001.
                    flag = 103001;
                    break;

                // 其余均按系统错误处理
                case RegisterRealNameResponseErrorCode.RET_NO_AUTH:
                case RegisterRealNameResponseErrorCode.RET_FREQ_LIMIT:
                case RegisterRealNameResponseErrorCode.RET_SYS_ERR:
                case RegisterRealNameResponseErrorCode.RET_USER_NO_REG:
                default:
                    flag = 100105;
                    break;
            }
            // For example, msg "error" with server flag 101 becomes flag 3 and msg "error3".
            msg = msg.toString() + flag;
        } else {
            flag = 0;
        }
    }
}
