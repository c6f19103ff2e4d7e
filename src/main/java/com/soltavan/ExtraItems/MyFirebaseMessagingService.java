package com.soltavan.ExtraItems;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltavan.Inbox.Inbox;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * Static counter starting at 1001. Each notification takes a new id, so earlier ones are not
	 * replaced. The count restarts with the process.
	 */
	public static int notificationId = 1001;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Messages whose getData() is null are ignored. title and content may still be null.
		if(remoteMessage.getData() != null)
		{
			try
			{
				Map<String,String> messageData = remoteMessage.getData();
				String title = messageData.get("title");
				String content = messageData.get("content");

				NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Channels exist only from API 26. Creating the channel again with the same id on
				// every message keeps it registered before notify.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
				{
					try
					{
						int importance = NotificationManager.IMPORTANCE_HIGH;
						// This id must match the channel id passed to the builder below, or the
						// notification has no channel on API 26 and up.
						String channel_id = "Important_Notification";
						CharSequence channel_name = "Notification";
						String description = "Student App notification";
						NotificationChannel mChannel = new NotificationChannel(channel_id, channel_name, importance);

						mChannel.setDescription(description);
						mChannel.enableLights(true);
						mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
						mChannel.enableVibration(true);
						mNotifyManager.createNotificationChannel(mChannel);
					}
					catch (Exception e02)
					{
						MainActivity.appDatabase.logError(e02.getMessage() + " generateNotification2", "MyFirebaseMessagingService");
					}
				}

				// Exact title match starts an inbox fetch and a toast. The literal sits on the
				// left so a null title is simply false. Messages may arrive on a worker thread,
				// so the toast is posted to the main thread.
				if("You have new Message".equals(title))
				{
					Inbox.FetchInboxTask fetchInboxTask =
							new Inbox.FetchInboxTask("MyFirebaseMessagingService", getApplicationContext());
					fetchInboxTask.execute();

					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), title, Toast.LENGTH_LONG).show();
						}
					});
				}

				Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// FLAG_ONE_SHOT lets the pending intent be used only once. Every notification
				// opens MainActivity with CLEAR_TOP, through a pending intent of its own: its id
				// is the request code.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						MyFirebaseMessagingService.this,
						notificationId, intent,
						PendingIntent.FLAG_ONE_SHOT
				);

				final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "Important_Notification");
				mBuilder.setSmallIcon(R.drawable.ic_launcher);
				mBuilder.setSound(defaultSoundUri);
				mBuilder.setPriority(Notification.PRIORITY_MAX);
				mBuilder.setContentTitle(title);
				mBuilder.setVibrate(new long[]{0, 1000, 500, 1000});
				mBuilder.setContentText(content);
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(pendingIntent);

				// Post-increment posts with the current id, then advances it for the next message.
				mNotifyManager.notify(notificationId++, mBuilder.build());
			}
			catch(Exception e01)
			{
				MainActivity.appDatabase.logError(e01.getMessage() + " generateNotification1", "MyFirebaseMessagingService");
			}
		}
	}
}
