// Stand-in for the consent SDK's AdProvider (the SDK is not served here): a provider's name and
// privacy policy address.
package com.google.ads.consent;

public class AdProvider {
    private final String name;
    private final String privacyPolicyUrlString;

    /**
     * Takes no id, unlike the consent SDK's AdProvider, which also carries one.
     */
    public AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
