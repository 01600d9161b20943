/*
 * Checks StartActivity. On setup it shows its image and creates the default notification channel.
 * A timer then opens SplashActivity for result with code 9824 and finishes the start screen. A tap
 * on the image opens SplashActivity at once, and after that the timer never fires.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.t.shirt.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The start screen shows its image, makes the notification channel and opens the home
 * screen after 1000 ms, or at once on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void timedStartOpensHomeAfterOneSecondAndFinishes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(((ImageView) start.findViewById(R.id.img_splash_start)).getDrawable());
        NotificationManager manager = start.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(start.getString(R.string.default_notification_channel_id)));

        ShadowActivity shadow = shadowOf(start);
        // 900 ms is short of the 1000 ms delay, so nothing has started yet; 200 ms more passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The timed start is a for-result start with code 9824, and the start screen finishes
        // itself afterwards.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(9824, next.requestCode);
        assertTrue(start.isFinishing());
    }

    @Test
    public void tapOpensHomeAtOnceAndCancelsTheTimer() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.img_splash_start).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the timed path, a tap leaves the start screen unfinished.
        assertFalse(start.isFinishing());

        // Idling 2000 ms, twice the delay, must start nothing more, which shows the tap cancelled
        // the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
