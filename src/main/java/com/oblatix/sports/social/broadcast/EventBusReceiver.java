/*
 * Turns four app-defined broadcast actions into EventBusUtils posts: a relationship change, a
 * comment, a view and a praise. onReceive matches the action string, reads that action's extras
 * and forwards them only when they pass its checks; otherwise it returns without posting. Actions
 * that match none of the four are ignored.
 */
package com.oblatix.sports.social.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblatix.sports.common.Logger;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;

public class EventBusReceiver extends BroadcastReceiver {

	private static final String TAG = Logger.tagFor(EventBusReceiver.class);
		
	private static final String CONNECTIVITY_TAG = Logger
			.tagFor(EventBusReceiver.class);
	
	@Override
	 public void onReceive(Context context, Intent intent) {
		Logger.info(CONNECTIVITY_TAG,
				"ConnectivityReceiver.onReceive()...");
        Logger.info(TAG,
                "ConnectivityReceiver.onReceive()...");
		// Relationship updates need a non-empty userId and a relationship of 0 or more; the extra
		// defaults to -1, so a broadcast without it is dropped.
		if (intent.getAction().equals("com.oblatix.sports.social.broadcast.EventBusReceiver.attention"))
		{
			String userId=intent.getStringExtra("userId");
			int relationShip=intent.getIntExtra("relationship", -1);
			if(TextUtils.isEmpty(userId))
			{
				return;
			}
			else
			{
				if(relationShip<0)
				{
					return;
				}
				EventBusUtils.postRelationShip(context, userId, relationShip);
			}
		}
		else if(intent.getAction().equals("com.oblatix.sports.social.broadcast.EventBusReceiver.comment"))
		{
			String videoId=intent.getStringExtra("videoId");
			// Only a true flag is forwarded, so postCommentStatus is only called with true; a
			// missing extra defaults to false and the broadcast is dropped.
			boolean isCommented=intent.getBooleanExtra("iscomment", false);
			if(TextUtils.isEmpty(videoId))
			{
				return;
			}
			else
			{
				if(!isCommented)
				{
					return;
				}
				EventBusUtils.postCommentStatus(context, videoId, isCommented);
			}
		}
		else if(intent.getAction().equals("com.oblatix.sports.social.broadcast.EventBusReceiver.view"))
		{
			String videoId=intent.getStringExtra("videoId");
			boolean isViewed=intent.getBooleanExtra("isview", false);
			if(TextUtils.isEmpty(videoId))
			{
				return;
			}
			else
			{
				if(!isViewed)
				{
					return;
				}
				EventBusUtils.postVideoView(context, videoId, isViewed);
			}
		}
		else if(intent.getAction().equals("com.oblatix.sports.social.broadcast.EventBusReceiver.praise"))
		{
			String videoId=intent.getStringExtra("videoId");
			boolean isPraised=intent.getBooleanExtra("ispraise", false);
			// userId is read but not checked, so it may reach postVideoPraise null or empty; only
			// videoId and the flag decide whether the post happens.
			String userId=intent.getStringExtra("userId");
			if(TextUtils.isEmpty(videoId))
			{
				return ;
			}
			else
			{
				if(!isPraised)
				{
					return;
				}
				EventBusUtils.postVideoPraise(context, videoId,userId, isPraised);
			}
		}
	}
	
}
