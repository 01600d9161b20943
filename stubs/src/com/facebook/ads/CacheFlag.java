// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not available here.
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's CacheFlag. Nothing is cached here; the flag
 * is only accepted.
 */
public enum CacheFlag {
    VIDEO
}
