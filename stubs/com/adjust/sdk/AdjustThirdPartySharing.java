// Stand-in for the Adjust SDK's third-party sharing setting: on/off and the granular options per partner.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {

    /** Null leaves sharing as it was and sends only the options. */
    public final Boolean isEnabled;
    /** partner name -> (key -> value) */
    public final Map<String, Map<String, String>> granularOptions = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * A null partner, key or value is stored here, whereas Adjust logs an error and adds nothing.
     */
    public void addGranularOption(String partnerName, String key, String value) {
        Map<String, String> options = granularOptions.get(partnerName);
        if (options == null) {
            options = new LinkedHashMap<>();
            granularOptions.put(partnerName, options);
        }
        options.put(key, value);
    }
}
