// Stand-in for the Adjust SDK's attribution: the network the install is credited to.
package com.adjust.sdk;

public class AdjustAttribution {

    /**
     * Only network is kept here; Adjust's attribution also carries tracker, campaign, adgroup and
     * creative fields.
     */
    public String network;

    public AdjustAttribution(String network) {
        this.network = network;
    }
}
