package com.zennolix.bundles;

/**
 * One picture row of BundleAdapter; its prefix names the drawable "b" + prefix.
 */
public class BundleItem {
    private String prefix;

    public String getPrefix() {
        return prefix;
    }
}
