/*
 * Declares the two sides of the picture viewer: the View owns the pager and window and passes
 * showPic to its Presenter, which builds the pages and adapter and hands them back through
 * setAdapter and setCurrentView.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.content.Context;

import com.tencent.ysdk.shell.framework.mvp.BasePresenter;
import com.tencent.ysdk.shell.framework.mvp.BaseView;

import java.util.ArrayList;

public interface FullScreenPicContract {

    interface View extends BaseView<Presenter> {
        void setCurrentView(int pos);

        void setAdapter(FullScreenPicPresenter.FullPicAdapter adapter);

        void showPic(ArrayList<String> picUrls, int index);

        void close();

        Context getContext();
    }

    interface Presenter extends BasePresenter {

        void showPic(View view, ArrayList<String> picUrls, int index);

        void close();
    }
}
