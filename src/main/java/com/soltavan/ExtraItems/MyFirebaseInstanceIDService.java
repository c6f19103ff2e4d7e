package com.soltavan.ExtraItems;

import android.content.Context;
import android.content.SharedPreferences;

import b.b.a.b.l.c_2;
import b.b.a.b.l.d0;
import b.b.a.b.l.h;
import b.b.a.b.l.j;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.soltavan.MainActivity;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService
{
	@Override
	public void a(String s)
	{
	}

	// Subscribes to each topic in turn and records success once the last one is done
	public static void subscribeToTopics(final Context context)
	{
		// Subscribes to topics in a fixed order: notice_board, then branch_session, then
		// branch_all, then all_session. For example, branch X and session Y give X_Y, X_all and
		// all_Y. Each step starts only when the previous task.d() is true, so the flag is written
		// only after all four succeed.
		final SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);

		((d0<Void>) FirebaseMessaging.a().a("notice_board")).a(j.a, new c_2<Void>()
		{
			@Override
			public void a(h<Void> task)
			{
				if(task.d())
				{
					((d0<Void>) FirebaseMessaging.a().a(MainActivity.branch + "_" + MainActivity.studySession)).a(j.a, new c_2<Void>()
					{
						@Override
						public void a(h<Void> task)
						{
							if(task.d())
							{
								((d0<Void>) FirebaseMessaging.a().a(MainActivity.branch + "_all")).a(j.a, new c_2<Void>()
								{
									@Override
									public void a(h<Void> task)
									{
										if(task.d())
										{
											((d0<Void>) FirebaseMessaging.a().a("all_" + MainActivity.studySession)).a(j.a, new c_2<Void>()
											{
												@Override
												public void a(h<Void> task)
												{
													if(task.d())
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
