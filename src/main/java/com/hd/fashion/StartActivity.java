/*
 * Start screen that sets up notifications and then hands over to SplashActivity. On Android O and
 * later it creates a low-importance notification channel, and it logs every extra in the launching
 * intent. A one-second delayed runnable then opens SplashActivity and finishes; tapping the image
 * opens it at once. Both launches use clear-top and single-top flags and request code 9824. Tap,
 * back and destroy each remove the pending runnable, so a later timer cannot launch again.
 */
package com.hd.fashion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hd.fashion.util.AppLogger;
import com.t.shirt.photo.editor.R;

public class StartActivity extends LocalBaseActivity
{
	private String logTag = getClass().getSimpleName();

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		setupNotifications();
		// Removing before posting leaves at most one pending launch, even if onCreate runs again
		// on the same handler.
		handler.removeCallbacks(splashRunnable);
		handler.postDelayed(splashRunnable, 1000);

		ImageView imageView = (ImageView) findViewById(R.id.img_splash_start);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// Cancels the timer so the tap and the timer cannot both start SplashActivity.
				// Unlike the timer path, this one does not finish the activity.
				handler.removeCallbacks(splashRunnable);
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 9824);
			}
		});
	}

	private void setupNotifications()
	{
		// NotificationChannel and createNotificationChannel exist only from API 26, so older
		// versions skip the channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Create channel to show notifications.
			String channelId = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null)
			{
				notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
			}
		}

		// Log any data passed along with the launching intent.
		if (getIntent().getExtras() != null)
		{
			for (String key : getIntent().getExtras().keySet())
			{
				Object value = getIntent().getExtras().get(key);
				AppLogger.logInfo(logTag, "Key: " + key + " Value: " + value);
			}
		}
	}

	Runnable splashRunnable = new Runnable()
	{
		@Override public void run()
		{
			handler.removeCallbacks(splashRunnable);
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 9824);

			finish();
		}
	};

	@Override public void onBackPressed()
	{
		// Stops the timer so leaving with back does not start SplashActivity a second later.
		handler.removeCallbacks(splashRunnable);
		super.onBackPressed();
	}

	@Override public void onDestroy()
	{
		handler.removeCallbacks(splashRunnable);
		super.onDestroy();
	}
}
