package com.zennolix.utils;

/**
 * The common part of every reply of the web service: errcode ("0" is success) and errmsg.
 */
public class ResponseEntity {

    public String errcode;
    public String errmsg;
    /** The session that a sign-in reply hands out. */
    public String sessionId;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
