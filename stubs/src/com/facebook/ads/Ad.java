// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not available here.
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad interface (com.facebook.ads.Ad). The app
 * only receives it in listener callbacks, so it declares nothing.
 */
public interface Ad {
}
