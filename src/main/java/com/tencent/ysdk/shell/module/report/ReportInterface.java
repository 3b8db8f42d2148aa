package com.tencent.ysdk.shell.module.report;

/**
 * 上报的功能接口。 YSDK。
 */

public interface ReportInterface
{
    /**
     * 实时上报接口
     * @param iCmdId 接口路由id
     * @param timeStart 接口调用时间
     * @param sendSize 请求数据包大小
     * @param receivedSize 请求返回数据包大小
     * @param retcode 返回码
     */
     void reportCgiRealTime(String iCmdId, long timeStart
            , long sendSize, long receivedSize, int retcode);
}
