/*
 * Thin static wrappers over StatHelper that stamp each report with System.currentTimeMillis() and
 * pass true in the same flag position. The basic event goes through the device-info report. The
 * event variant adds an event type and target. The page variant reads every value from an
 * IconEventParams filled in beforehand through its setters.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

/**
 * Stat events of the floating icon, its menu and the share panel; platform and open id come from
 * the current login record at report time.
 */
public class IconModuleStat {

    public static void reportIconBasicEvent(String eventName, int ret, String retDetail, Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(eventName, ret, retDetail, params, System.currentTimeMillis(), true);
    }

    public static void reportIconEvent(String eventName, int ret, String retDetail, Map<String, String> params,
                                       StatConstants.EventType eventType, String eventTarget) {
        StatHelper.reportEventData(eventName, ret, retDetail, params, System.currentTimeMillis(), true,
                eventType, eventTarget);
    }

    /**
     * p must not be null. Any field never set is passed as null, or 0 for flag, and the params map
     * is always null for page events.
     */
    public static void reportIconPageEvent(IconEventParams p) {
        StatHelper.reportPageData(p.eventName, p.flag, p.retDetail, null, System.currentTimeMillis(), true,
                p.pageType, p.pageId, p.pvId, p.eventType, p.eventTarget);
    }

    /** The values of one page event. */
    public static class IconEventParams {
        /**
         * Only the setters write these fields. reportIconPageEvent reads them directly, which
         * works because the class is nested.
         */
        private String eventName;
        /**
         * Passed to StatHelper in the position where the other two reports pass ret.
         */
        private int flag;
        private String retDetail;
        private StatConstants.PageType pageType;
        private String pageId;
        private String pvId;
        private StatConstants.EventType eventType;
        private String eventTarget;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setRetDetail(String retDetail) {
            this.retDetail = retDetail;
        }

        public void setPageType(StatConstants.PageType pageType) {
            this.pageType = pageType;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPvId(String pvId) {
            this.pvId = pvId;
        }

        public void setEventType(StatConstants.EventType eventType) {
            this.eventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            this.eventTarget = eventTarget;
        }
    }
}
