package com.selvarel.webrtc.sdk.entity;

/**
 * The SIP account the SDK registers with the gateway: the auth user (country code + phone), the
 * registration proxy (a bare host) and the secret.
 */
public class SipConfigInfo {
    private String authuser;
    private String proxy;
    private String secret;
    private String outboundProxy;

    public String getAuthuser() {
        return authuser;
    }

    public void setAuthuser(String authuser) {
        this.authuser = authuser;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /** The SIP identity sent as the register's username: sip:authuser@proxy. */
    public String getSipUser() {
        return "sip:" + authuser + "@" + proxy;
    }

    /** A bare host, or null when no outbound proxy is used. */
    public String getOutboundProxy() {
        return outboundProxy;
    }
}
