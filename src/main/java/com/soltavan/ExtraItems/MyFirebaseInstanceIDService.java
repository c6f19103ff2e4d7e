package com.soltavan.ExtraItems;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.soltavan.MainActivity;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService
{
	@Override
	public void onNewToken(String s)
	{
	}

	// Subscribes to each topic in turn and records success once the last one is done
	public static void subscribeToTopics(final Context context)
	{
		// Subscribes to topics in a fixed order: notice_board, then branch_session, then
		// branch_all, then all_session. For example, branch X and session Y give X_Y, X_all and
		// all_Y. Each step starts only when the previous task is successful, so the flag is written
		// only after all four succeed.
		final SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);

		FirebaseMessaging.getInstance().subscribeToTopic("notice_board").addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				if(task.isSuccessful())
				{
					FirebaseMessaging.getInstance().subscribeToTopic(MainActivity.branch + "_" + MainActivity.studySession).addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>()
					{
						@Override
						public void onComplete(Task<Void> task)
						{
							if(task.isSuccessful())
							{
								FirebaseMessaging.getInstance().subscribeToTopic(MainActivity.branch + "_all").addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>()
								{
									@Override
									public void onComplete(Task<Void> task)
									{
										if(task.isSuccessful())
										{
											FirebaseMessaging.getInstance().subscribeToTopic("all_" + MainActivity.studySession).addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>()
											{
												@Override
												public void onComplete(Task<Void> task)
												{
													if(task.isSuccessful())
													{
														SharedPreferences.Editor editor = prefs.edit();
														editor.putBoolean("subscribedToTopics", true);
														// apply writes the preference in the background
														// without blocking the callback.
														editor.apply();
													}
												}
											});
										}
									}
								});
							}
						}
					});
				}
			}
		});
	}
}
