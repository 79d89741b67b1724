// Stand-in for the Branch referral service's link properties.
package io.branch.referral.util;

public class LinkProperties {
    private String feature;

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public String getFeature() {
        return feature;
    }
}
