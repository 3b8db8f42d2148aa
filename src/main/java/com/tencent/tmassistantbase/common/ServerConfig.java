package com.tencent.tmassistantbase.common;

/**
 * The assistant server's URL is a setting: the system property tmassistantbase.server.url.
 */
public class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getServerUrl() {
        // Read on every call, so a change applies to the next request; null when unset.
        return System.getProperty("tmassistantbase.server.url");
    }
}
