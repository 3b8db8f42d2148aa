/*
 * Builds the common touch strategy with the application context and two notch interceptors. The
 * Android P interceptor is added before the device interceptor. correctLocation stops at the first
 * interceptor that reports a correction, so this order decides which one wins when both could
 * apply.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.AndroidPIconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.DeviceIconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

/**
 * 工厂模式提供控制策略
 */
public class IconViewTouchStrategyFactory {

    private IconViewTouchStrategyFactory() {
        //不需要创建实例
    }

    /**
     * 获取触点处理策略,处理刘海屏手机的坐标修正
     *
     * @param callback 触摸回调
     * @return 触摸处理策略
     */
    public static IconViewTouchStrategy getCommonTouchStrategy(YSDKSystem system, IconViewTouchStrategy.IconViewTouchCallback callback) {
        // The application context is what judgeEdge later uses to look up the screen width and
        // height.
        IconViewTouchStrategy strategy = new IconViewCommonTouchStrategy(system.getApplicationContext(), callback);
        IconViewInterceptor pInterceptor = new AndroidPIconViewInterceptor(system);
        IconViewInterceptor deviceInterceptor = new DeviceIconViewInterceptor(system);
        // The order of these two calls sets the order in which the interceptors are tried.
        strategy.addInterceptor(pInterceptor);
        strategy.addInterceptor(deviceInterceptor);
        return strategy;
    }
}
