// Stand-in for the ads SDK's AdError (the SDK is not served here): holds the error's message.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Takes only a message, unlike the SDK's AdError, which also holds a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
