/*
 * Lets a presenter be attached to the view it drives.
 */
package com.tencent.ysdk.shell.framework.mvp;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
