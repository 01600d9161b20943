package com.hd.fashion.util;

/**
 * Called when an ad step is over. status tells whether an ad was shown or skipped on purpose
 * (true), or whether the caller should schedule its own ad check (false).
 */
public interface AdCallback {
    void onComplete(boolean status);
}
