/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: it shows no ad. */
package com.amazon.device.ads;

public class AdRegistration {

    /** There is no ad server to register the key with. */
    public static void setAppKey(String appKey) {
    }
}
