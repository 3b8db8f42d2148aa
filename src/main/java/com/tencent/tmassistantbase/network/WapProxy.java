package com.tencent.tmassistantbase.network;

/**
 * HTTP proxies of the carriers' WAP access points.
 */
class WapProxy {
    static final String CMWAP_HOST = "10.0.0.172";
    static final String CTWAP_HOST = "10.0.0.200";
    /**
     * Both proxies use this one port.
     */
    static final int PORT = 80;
}
