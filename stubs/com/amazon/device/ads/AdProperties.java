/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: it shows no ad. */
package com.amazon.device.ads;

public interface AdProperties {
    String getAdType();
}
