package com.tencent.ysdk.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqdownloader.pay.api.ApiHolder;
import com.tencent.qqdownloader.pay.api.AuthListener;
import com.tencent.qqdownloader.pay.api.QQDownloaderApiFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.share.ShareApi;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.report.ReportApi;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.util.HashMap;

/** The game's Activity: starts the SDK and hands intents and activity results on to it. */
public class ExampleGameActivity extends Activity {

    /**
     * The listener fields are declared below onCreate but are assigned in the constructor, so none
     * of them is null when they are registered here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started with this Activity before any listener or capturer is handed to it.
        YSDKApi.init(this);
        UserApi.getInstance().setUserListener(mUserListener);
        AntiAddictionApi.getInstance().setAntiAddictListener(mAntiAddictListener);
        ImmersiveIconApiImpl.getInstance().regOnStateChangeListener(mRedPointListener);
        BuglyApi.getInstance().setBuglyListener(mBuglyListener);
        ShareApi.getInstance().regShareCallBack(mShareCallBack);
        ShareApi.getInstance().setScreenCapturer(mScreenCapturer);
    }

    /** The game draws its own icon menu: red points of its items. */
    private final OnStateChangeListener mRedPointListener = new OnStateChangeListener() {
        @Override
        public void onStateChange(String tag, boolean hasNew) {
            // hasNew true prints "on", false prints "off", once for each tag reported.
            System.out.println("== red point: " + tag + " " + (hasNew ? "on" : "off"));
        }
    };

    /** The game's own icon menu: the item with this tag was tapped. */
    public void openImmersiveIconItem(String tag, HashMap<String, String> extraData) {
        // The run passes null extraData for both the "gift" and the "store" item.
        ImmersiveIconApiImpl.getInstance().performImmersiveIconAction(tag, extraData);
    }

    /** The game's login listener: prints what came back. */
    private final UserListener mUserListener = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            System.out.println("== login: ret=" + ret.ret + " flag=" + ret.flag + " errorCode=" + ret.errorCode
                    + " platform=" + ret.platform + " open_id=" + ret.open_id + " pf=" + ret.pf + " msg=" + ret.msg);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            System.out.println("== wake-up: ret=" + ret.ret + " platform=" + ret.platform + " messageExt=" + ret.messageExt);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            // Only the first person is printed, and only when the list is not empty; persons
            // itself is dereferenced, so it must not be null.
            System.out.println("== user info: ret=" + ret.ret + " platform=" + ret.platform
                    + (ret.persons.isEmpty() ? "" : " nickName=" + ret.persons.get(0).nickName + " city=" + ret.persons.get(0).city));
        }
    };

    /** The game's pay listener: prints what came back. */
    private final PayListener mPayListener = new PayListener() {
        @Override
        public void OnPayNotify(PayRet ret) {
            System.out.println("== pay: ret=" + ret.ret + " flag=" + ret.flag + " payState=" + ret.payState
                    + " realSaveNum=" + ret.realSaveNum + " msg=" + ret.msg);
        }
    };

    /** The shop, after login: a recharge and the three ways to buy goods. */
    public void pay() {
        // All four calls below use the same offer id, sign and listener, so their results all
        // arrive at OnPayNotify and are told apart only by what the PayRet carries.
        String offerId = "1000000001";
        byte[] sign = "game-sign".getBytes();
        PayItem gems = new PayItem();
        gems.id = "gem";
        gems.name = "Gems";
        gems.price = 6;
        gems.num = 10;
        // The parameter object repeats the third call's values: the same offer, zone "1", gem item
        // and sign.
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.offerId = offerId;
        para.zoneId = "1";
        para.payItem = gems;
        para.sign = sign;
        PayApi.getInstance().recharge(offerId, "1", true, sign, "first recharge", mPayListener);
        PayApi.getInstance().bugGoods(offerId, "1", false, sign, "gift pack", mPayListener);
        // This reads the login record's open_id, so pay() needs a finished login, as its Javadoc
        // says.
        PayApi.getInstance().buyGoods(UserApi.getInstance().getLoginRecord().open_id, gems, offerId, sign, false,
                "", "", mPayListener);
        PayApi.getInstance().buyGoods(para, mPayListener);
    }

    /** The game's anti-addiction listener: shows the instruction (here: prints it) and reports it done. */
    private final AntiAddictListener mAntiAddictListener = new AntiAddictListener() {
        @Override
        public void onInstructionNotify(AntiAddictRet ret) {
            System.out.println("== anti-addiction instruction: type=" + ret.type + " title=" + ret.title + " msg=" + ret.msg);
            // Every instruction is reported as carried out with 0 right after it is printed;
            // nothing is shown to the player.
            AntiAddictionApi.getInstance().reportExecuteInstruction(ret, 0);
        }
    };

    /** Play begins (after login); the time counts while the game is in the foreground. */
    public void startPlaying() {
        AntiAddictionApi.getInstance().setGameStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is told the game is back in the foreground and that it is playing again.
        // Together with onPause, only foreground time counts.
        AntiAddictionApi.getInstance().resetGameStartFromBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super runs first, then the SDK is told the game has gone to the background.
        AntiAddictionApi.getInstance().setGameBackground();
    }

    /** The real-name registration button, for the logged-in user. */
    public void registerRealName() {
        // The login record supplies the platform, open_id, pay token and nick name, so a login has
        // to come first.
        UserLoginRet login = UserApi.getInstance().getLoginRecord();
        RealNameApi.getInstance().showRegisterPage(ePlatform.getEnum(login.platform), login.open_id, login.getPayToken(),
                login.nick_name, new RealNameInnerListener() {
                    @Override
                    public void OnRegisterRealNameNotify(BaseRet ret) {
                        System.out.println("== real name: ret=" + ret.ret + " flag=" + ret.flag + " msg=" + ret.msg);
                    }
                });
    }

    /** The game's extras for a crash report. */
    private final BuglyListener mBuglyListener = new BuglyListener() {
        @Override
        public String OnCrashExtMessageNotify() {
            return "scene=battle level=3";
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            // getBytes() uses the platform's default charset. For this ASCII text the bytes are
            // the same in every charset.
            return "last input: jump".getBytes();
        }
    };

    /** The game's share listener: prints what came back. */
    private final ShareCallBack mShareCallBack = new ShareCallBack() {
        @Override
        public void onSuccess(ShareRet ret) {
            System.out.println("== share success: " + ret.shareType + " " + ret.retMsg);
        }

        @Override
        public void onError(ShareRet ret) {
            System.out.println("== share error: " + ret.shareType + " " + ret.retCode + " " + ret.retMsg);
        }

        @Override
        public void onCancel(ShareRet ret) {
            System.out.println("== share cancelled: " + ret.shareType + " " + ret.retMsg);
        }
    };

    /** The game draws its screen into a picture for a screenshot share. */
    private final IScreenImageCapturer mScreenCapturer = new IScreenImageCapturer() {
        @Override
        public Bitmap captureImage() {
            View screen = getWindow().getDecorView();
            // The bitmap matches the decor view's size at 4 bytes a pixel; a 1080 x 1920 screen
            // needs 8,294,400 bytes. Before layout the width and height are 0, and createBitmap
            // then throws IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the whole window, the SDK's views inside it included, on the UI thread's
            // current state.
            screen.draw(new Canvas(bitmap));
            return bitmap;
        }
    };

    /** The share buttons: the panel, WeChat friend, QQ friend, and the screenshot button. */
    public void share(Bitmap picture) {
        // The four share buttons use the same title, text and last argument "score", and differ
        // only in the target.
        ShareApi.getInstance().share(picture, "My best score", "Beat it!", "score");
    }

    public void shareToWeChatFriend(Bitmap picture) {
        ShareApi.getInstance().shareToWXFriend(picture, "My best score", "Beat it!", "score");
    }

    public void shareToQQFriend(Bitmap picture) {
        ShareApi.getInstance().shareToQQFriend(picture, "My best score", "Beat it!", "score");
    }

    public void shareScreenshot() {
        ShareApi.getInstance().captureScreen();
    }

    /** The guest login button. */
    public void loginAsGuest() {
        GuestUserApi.getInstance().login();
    }

    /** The WeChat login button (a QR code shows when WeChat is not installed). */
    public void loginWithWeChat() {
        WXUserApi.getInstance().login();
    }

    /** The QQ login button. */
    public void loginWithQQ() {
        QQUserApi.getInstance().login();
    }

    /** The player's profile, for the platform logged in with. */
    public void queryUserInfo() {
        // Any platform other than QQ, including a guest login, takes the WeChat branch.
        if (UserApi.getInstance().getLoginPlatform() == ePlatform.QQ) {
            QQUserApi.getInstance().queryUserInfo(null);
        } else {
            WXUserApi.getInstance().queryUserInfo(null);
        }
    }

    /** Cloud-game free login, after the host app handed over its login info. */
    public void freeLogin() {
        FreeLoginUserApiImpl api = FreeLoginUserApiImpl.getInstance();
        // The platform comes from the login info the host app handed over; in the run,
        // FreeLoginInfoActivity has received it before this is called.
        api.login(api.getLoginPlatformFormInfo());
    }

    /** The game reports how one of its own server calls went (speed report). */
    public void reportCall(String cmd, long startTime, long sentSize, long receivedSize, int ret) {
        // The run passes startTime as the current time in milliseconds less the call's duration,
        // for example 120 ms before now.
        ReportApi.getInstance().reportCgiRealTime(cmd, startTime, sentSize, receivedSize, ret);
    }

    /** Copyright authorisation through the app-store app: the game goes on only once it is granted. */
    public void checkLicence() {
        QQDownloaderApiFactory.createApi(this).auth(new AuthListener() {
            @Override
            public void onAuthSuceed() {
                System.out.println("== licence granted");
            }
        });
    }

    /** The debug build's ball: a tap opens the SDK's debug panel. */
    public void showDebugBall() {
        DebugViewManager.getInstance().showDebugIconView(this);
    }

    /** WeChat's requests and answers reach the SDK through its own entry Activity, not through here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // the app-store app's reply to the authorisation
        ApiHolder.getInstance().dispatchIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both receivers unfiltered, first the module manager, then QQ login;
        // QQ's login and share answers come back this way.
        ModuleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        QQUserApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
