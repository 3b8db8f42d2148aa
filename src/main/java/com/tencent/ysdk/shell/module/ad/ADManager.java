/*
 * Fetches an ad description from the server, keeps it once it has both an action and a picture
 * URL, and shows it after a later successful login. initAD sends the request, and its handler
 * stores the ad in the shared info field. The same handler creates ADLoginListener, which
 * registers itself with UserApi. On a successful login of type 0 that listener passes
 * FloatingWindowManager a command, which moves to the activity's UI thread and calls showAD.
 * showAD shows an ADView and reports a show event when the current time is inside the ad's
 * start/end window; otherwise it reports a cache event.
 */
package com.tencent.ysdk.shell.module.ad;

import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.floatingwindow.IShowFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.ad.request.ADInfo;
import com.tencent.ysdk.shell.module.ad.request.GetADInfoRequest;
import com.tencent.ysdk.shell.module.ad.request.GetADinfoResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Map;

public class ADManager {

    private static final String TAG = "AD_Module";
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first callers all get the
     * same object.
     */
    private static ADManager instance = null;

    /**
     * Last ad from a successful response that had both URLs set; each later valid response
     * replaces it, and showAD reads it at display time.
     */
    private ADInfo info;

    /**
     * Created on the first valid response only, so the listener registers with UserApi once
     * however often initAD succeeds.
     */
    private ADLoginListener adLoginListener;

    private ADManager() {
    }

    public static synchronized ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }

        return instance;
    }

    /**
     * Constructing this registers it with UserApi, so creating it is what links the stored ad to
     * later login notifications.
     */
    class ADLoginListener implements UserInnerLoginListener {

        ADLoginListener() {
            UserApi.setUserInnerLoginListener(this);
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret != null) {
                // ret and flag both 0 count as success; any other pair only logs a failure, and a
                // null result is ignored.
                if (ret.ret == 0 && ret.flag == 0) {
                    Logger.d(TAG, "ADinfo login Type" + ret.getLoginType());

                    // Only login type 0 leads to the ad; other types do nothing here.
                    if (ret.getLoginType() == 0) {

                        // The type value 3 is passed to FloatingWindowManager as is; execute only
                        // schedules the ad display and never touches the view directly.
                        IShowFloatingWindowCommand showFloatingWindowCommand = new IShowFloatingWindowCommand() {

                            @Override
                            public int getFloatingWindowType() {
                                return 3;
                            }

                            @Override
                            public void execute() {
                                showADOnUiThread();
                            }
                        };
                        FloatingWindowManager.getInstance().addCommand(showFloatingWindowCommand);
                    }
                } else {
                    Logger.e(TAG, "ADinfo login Fail");
                }
            }
        }
    }

    /**
     * 获取AD
     */
    public void initAD() {
        Logger.d(TAG, "load ADinfo ");

        GetADInfoRequest getADInfoRequest = new GetADInfoRequest(new HttpResponseHandler<GetADinfoResponse>() {

            @Override
            public void onResponse(GetADinfoResponse res) {

                Logger.d(res.toString());

                if (res.ret == 0) {
                    ADInfo info = res.adInfo;
                    // An incomplete ad is dropped, and any ad stored from an earlier response
                    // stays in place.
                    if (info == null || TextUtils.isEmpty(info.getAction()) || TextUtils.isEmpty(info.getPicUrl())) {
                        Logger.e(TAG, "load ad get null response, can't show ad");
                        return;
                    }
                    // Qualified with ADManager.this because the local variable named info shadows
                    // the field.
                    ADManager.this.info = info;

                    // A listener that already exists is kept, and it will show whatever ad the
                    // field holds when the login arrives.
                    if (ADManager.this.adLoginListener == null) {
                        ADManager.this.adLoginListener = new ADLoginListener();
                    }
                } else {
                    Logger.w(TAG, "load ad get bad response, don't show ad");
                }
            }
        });

        YSDKServer.getInstance().doRequest(getADInfoRequest);
    }

    public void showAD() {
        // Read once into a local so that the checks and the display all use the same ad even if a
        // new response replaces the field meanwhile.
        ADInfo adInfo = info;
        if (adInfo == null || TextUtils.isEmpty(adInfo.getPicUrl()) || TextUtils.isEmpty(adInfo.getAction())) {
            Logger.e(TAG, "ADinfo not find");
            return;
        }

        long now = System.currentTimeMillis();

        // Both bounds are strict, compared against System.currentTimeMillis(): with start 1000 and
        // end 2000, a time of 1500 shows the ad, while exactly 1000 or 2000 falls to the cache
        // branch.
        if (now > adInfo.getStartTime()
                && now < adInfo.getEndTime()) {
            new ADView(adInfo.getPicUrl(), adInfo.getAction()).show();

            Map<String, String> map = new HashMap<String, String>();
            map.put(ADManagerStat.PARAM_AD_ACTION_URL, adInfo.getAction());
            map.put(ADManagerStat.PARAM_AD_IMAGE_URL, adInfo.getPicUrl());
            ADManagerStat.reportADBasicEvent(ADManagerStat.EVENT_AD_SHOW, 0, "", map);
            Logger.d(TAG, "show ADinfo ");
        } else {
            // Outside the window no view is created; the same two URLs are reported under the
            // cache event instead.
            Map<String, String> map = new HashMap<String, String>();
            map.put(ADManagerStat.PARAM_AD_ACTION_URL, adInfo.getAction());
            map.put(ADManagerStat.PARAM_AD_IMAGE_URL, adInfo.getPicUrl());
            ADManagerStat.reportADBasicEvent(ADManagerStat.EVENT_AD_CACHE, 0, "", map);
            Logger.d(TAG, "cache ADinfo ");
        }
    }

    /**
     * ADView adds views through WindowManager, so the display is posted to the activity's UI
     * thread whatever thread execute is called on.
     */
    private void showADOnUiThread() {
        YSDKSystem.getInstance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showAD();
            }
        });
    }
}
