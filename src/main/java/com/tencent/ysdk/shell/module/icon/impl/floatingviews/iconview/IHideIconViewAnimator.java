package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/**
 * Idle animation of the icon: after a while it fades and slides half behind its edge.
 */
public interface IHideIconViewAnimator {

    /** fullShow: the icon stays fully shown for the idle delay first; otherwise it hides at once. */
    void startHideAnimator(IconViewInterface iconView, boolean fullShow);

    /** Stops both animations and shows the view fully opaque again. */
    void clearAnimator(View view);
}
