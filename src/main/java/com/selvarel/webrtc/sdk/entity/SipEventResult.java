/*
 * A plain holder with public fields and getters. The nested result carries the event name, the
 * status code and reason as strings, the call id and the display name. Parsing the gateway's
 * plugin data fills it; nothing here checks the values.
 */
package com.selvarel.webrtc.sdk.entity;

/** A SIP plugin event, {"sip":"event","result":{...}}, as fastjson binds it. */
public class SipEventResult {
    public String sip;
    public Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        public String event;
        public String code;
        public String reason;
        public String callid;
        public String displayname;

        public String getEvent() {
            return event;
        }

        public String getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }

        public String getCallid() {
            return callid;
        }

        public String getDisplayname() {
            return displayname;
        }
    }
}
