/*
 * Receives push messages through the GCM library's callbacks and shows each non-empty one as a
 * notification that opens MainActivity. The library calls onRegistered with the device token,
 * which is handed to SixtiApplication, and calls onMessage for each push. notify then builds the
 * notification with the API call that suits the running Android version.
 */
package it.rvs.sixti;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import it.rvs.sixti.activity.MainActivity;

import java.util.Locale;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String EXTRA_MESSAGE = "msg";
	
	/**
	 * All notifications share this id, so a new message replaces the one still shown instead of
	 * adding another.
	 */
	private static final int NOTIF_ID = 150;	
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.w("GCMBaseIntentService", String.format("GCM Error [%s]", errorId));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		
		Log.d("GCMBaseIntentService", String.format(Locale.ITALIAN, "Received push message [%s] (%s)", intent, message));
		
		// A push without a "msg" extra, or with an empty one, is logged but shows nothing.
		if(!TextUtils.isEmpty(message)) {
			notify(
					getString(R.string.app_name),
					message);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("GCMBaseIntentService", String.format("Token Register [%s]", registrationId));
		SixtiApplication.getInstance().registerGCMToken(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

    private void notify(String title, String message) {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_CANCEL_CURRENT cancels any earlier matching pending intent before making a new one,
        // so only the latest notification's intent stays valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder( getApplicationContext());
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        Notification not = build(builder);
        nm.notify(NOTIF_ID, not);
    }
    
    @SuppressWarnings("deprecation")
	private Notification build(Notification.Builder builder) {
        // Notification.Builder.build() exists only from API 16, so on API 15 and below the older
        // getNotification() is used instead.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? buildICS(builder) : buildJB(builder);
    }

    @TargetApi(16)
	private Notification buildJB(Notification.Builder builder) {
        return builder.build();
    }

    @SuppressWarnings("deprecation")
	private Notification buildICS(Notification.Builder builder) {
        return builder.getNotification();
    }    
}
