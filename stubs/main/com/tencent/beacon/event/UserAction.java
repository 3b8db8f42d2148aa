// Stands in for the analytics SDK's UserAction (com.tencent.beacon): holds the events it is given, bounded, for a run to read back.
package com.tencent.beacon.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Takes events once initialised; refuses them before that or without a name. The last
 * {@link #MAX_EVENTS} events are kept, the oldest dropped first.
 */
public class UserAction {
    public static final int MAX_EVENTS = 200;

    /** One event as it was handed over. */
    public static class Event {
        public final String appKey;
        public final String name;
        public final boolean succeed;
        public final long elapse;
        public final long size;
        public final Map<String, String> params;
        /** Real-time upload asked for and allowed by the strategy. */
        public final boolean realTime;

        Event(String appKey, String name, boolean succeed, long elapse, long size, Map<String, String> params,
              boolean realTime) {
            this.appKey = appKey;
            this.name = name;
            this.succeed = succeed;
            this.elapse = elapse;
            this.size = size;
            this.params = params;
            this.realTime = realTime;
        }
    }

    private static final LinkedList<Event> EVENTS = new LinkedList<Event>();
    private static Context sContext;
    private static boolean sStrategyOn = true;

    public static synchronized void initUserAction(Context context) {
        sContext = context;
    }

    /** With the strategy off, every event waits for the next batch instead of going at once. */
    public static synchronized void setStrategyOn(boolean on) {
        sStrategyOn = on;
    }

    public static boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size,
                                       Map<String, String> params, boolean isRealTime) {
        return onUserActionToTunnel(null, eventName, isSucceed, elapse, size, params, isRealTime, false);
    }

    public static synchronized boolean onUserActionToTunnel(String appKey, String eventName, boolean isSucceed,
                                                            long elapse, long size, Map<String, String> params,
                                                            boolean isRealTime, boolean isImmediatelyUpload) {
        if (sContext == null || eventName == null || eventName.trim().isEmpty()) {
            return false;
        }
        Map<String, String> copy = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        EVENTS.add(new Event(appKey, eventName, isSucceed, elapse, size, Collections.unmodifiableMap(copy),
                (isRealTime || isImmediatelyUpload) && sStrategyOn));
        while (EVENTS.size() > MAX_EVENTS) {
            EVENTS.removeFirst();
        }
        return true;
    }

    /** The events held, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<Event>(EVENTS);
    }
}
