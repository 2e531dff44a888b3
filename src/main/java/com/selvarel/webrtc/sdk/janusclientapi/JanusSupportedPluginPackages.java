package com.selvarel.webrtc.sdk.janusclientapi;

/** The gateway plugins this client attaches, by their package names. */
public enum JanusSupportedPluginPackages {
    JANUS_SIP("janus.plugin.sip");

    private final String name;

    JanusSupportedPluginPackages(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
