package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * Contract of the "immersiveIcon" module, for games that draw their own icon.
 */
public interface ImmersiveIconInterface {

    /**
     * Does nothing when the module is unusable.
     */
    void performImmersiveIconAction(String tag);

    void performImmersiveIconAction(String tag, HashMap<String, String> extraData);

    String getImmersiveIconVersion();

    /**
     * Has no effect while the module is unusable.
     */
    void regOnStateChangeListener(OnStateChangeListener listener);

    /** tag is the item's inner icon id; the game hears the item's desc. */
    void notifyStateChange(String tag, boolean hasNewState);
}
