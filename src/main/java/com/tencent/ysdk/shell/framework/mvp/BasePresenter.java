package com.tencent.ysdk.shell.framework.mvp;

/**
 * The presenter half; BaseView.setPresenter hands it to its view.
 */
public interface BasePresenter {
    /** Called by the view right after setPresenter. */
    void start();
}
