/*
 * On init, binds a handler to YSDK looper 0 and registers itself as the inner login listener. Each
 * later login notification then posts an icon show or hide to that handler. A successful login
 * also sends a feature request carrying the platform, open id and a token. A good response posts
 * the returned items into the shared FloatMenu and then refreshes the icon's red point.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.os.Handler;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureRequest;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

/**
 * The "icon" module: after each successful login it shows the floating icon and loads the float
 * menu's items; a failed login notification hides the icon.
 */
public class IconModule extends Module implements UserInnerLoginListener {
    private static final String TAG = "YSDK ICON";
    private static final String ICON_DEFAULT_VERSION = "YSDK_1";

    private Handler mUiHandler;

    public IconModule() {
        name = "icon";
    }

    @Override
    public void init() {
        super.init();
        // Created before the listener is registered on the next line, because OnLoginNotify posts
        // to this handler and would dereference a null field otherwise.
        mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));
        UserApi.setUserInnerLoginListener(this);
    }

    public String getIconVersion() {
        return ICON_DEFAULT_VERSION;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        if (ret == null) {
            return;
        }
        // Both ret and flag must be 0 for success. Any other pair, e.g. ret 0 with flag 1, only
        // hides the icon and sends no feature request.
        if (ret.ret != 0 || ret.flag != 0) {
            Logger.d(TAG, "login fail, hide icon");
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    IconManager.getInstance().hideIconWindow();
                }
            });
            return;
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                IconManager.getInstance().showIconWindow(null);
            }
        });
        // 游客登录时使用支付token
        String token = ePlatform.Guest.val() == ret.platform ? ret.getPayToken() : ret.getAccessToken();
        YSDKServer.getInstance().doRequest(new GetFeatureRequest(ePlatform.getEnum(ret.platform), ret.open_id, token,
                new HttpResponseHandler<GetFeatureResponse>() {
                    @Override
                    public void onResponse(final GetFeatureResponse rsp) {
                        // A non-zero ret leaves FloatMenu's previous items and the red point as
                        // they were.
                        if (rsp.ret != 0) {
                            Logger.w(TAG, "get menu bad response");
                            return;
                        }
                        // Posted to the same looper as show and hide. setFeatureItems runs first
                        // because it recomputes FloatMenu's new-item flag before the icon's red
                        // point is refreshed.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FloatMenu.getMenuInstance().setFeatureItems(rsp.featureItems);
                                IconManager.getInstance().updateIconViewRedPoint();
                            }
                        });
                    }
                }));
    }
}
