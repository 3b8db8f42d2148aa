/*
 * Base type for feature modules: a registry key plus an init hook and a self-check hook.
 */
package com.tencent.ysdk.shell.module;

/**
 * SDK 功能模块调用需要实现Module接口
 *
 */
public abstract class Module {
    public String name = null;

    /**
     * 模块SDK初始化
     */
    public void init() {

    }

    /**
     * 模块自检
     */
    protected void selfCheck() {

    }
}
