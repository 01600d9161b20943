package com.android.snapTextView;

/**
 * Told when the snap text bar is tapped or long pressed (a drag is neither).
 */
public interface SnapTextListener {

    void onSnapTextClick(SnapTextView textView);

    void onSnapTextLongClick(SnapTextView textView);
}
