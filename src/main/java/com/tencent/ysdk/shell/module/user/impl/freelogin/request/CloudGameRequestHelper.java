/*
 * Builds cloud-game request URLs from a command name, the current time in milliseconds and a
 * g_token checksum computed from that same time.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import java.util.ArrayList;

public class CloudGameRequestHelper {
    private final static String BASE_URL = "https://ysdk.example/cmd/%s?timestamp=%d&g_token=%d";
    private final static String TEST_BASE_URL = "http://cloudgame-test.example/cmd/%s?timestamp=%d&g_token=%d";

    /**
     * 生成请求链接
     *
     * @param cmd 接口名
     */
    public static String genReqUrl(String cmd) {
        long time = System.currentTimeMillis();
        int g_token = getHashTokenValue(time);

        return String.format(BASE_URL, cmd, time, g_token);
    }

    /**
     * 获取hash token
     */
    public static int getHashTokenValue(long time) {
        // Decimal digits are collected most significant first by inserting each at index 0. A time
        // of zero or less gives an empty list and a hash of 5381.
        ArrayList<Short> digits = new ArrayList<Short>();
        while (time > 0) {
            long digit = time % 10;
            time = time / 10;
            digits.add(0, (short) digit);
        }

        int i, hash = 5381;
        for (i = 0; i < digits.size(); ++i) {
            // (hash << 5) + hash makes this hash = 33 * hash + (digit - 48). For time 12: 33*5381
            // - 47 = 177526, then 33*177526 - 46 = 5858312. Int overflow wraps around on long
            // timestamps.
            hash += (hash << 5) + (digits.get(i) - 48);
        }
        // Clearing the sign bit keeps the token non-negative after overflow.
        return (hash & 0x7fffffff);
    }
}
