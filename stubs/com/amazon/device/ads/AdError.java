/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: it shows no ad. */
package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode {
        NO_FILL
    }

    private final ErrorCode code;

    public AdError(ErrorCode code) {
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
