/*
 * Turns a JSON push payload into an Android notification. The constructor parses the payload, runs
 * type-specific side effects and builds the notification, unless the push is a chat message for
 * the room that is already open; showNotification then posts whatever was built. Type 5 is handled
 * as a chat message keyed by room id. Every other type links to a route, to the onboarding flow or
 * to a checkin's comments. mCheckinId is shared state: viewAction sets it, and the icon choice,
 * the god check and the comment action read it.
 */
package me.welretor.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.image.Utils;
import me.welretor.model.Payload;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.channels.MessagingActivity;

import org.apache.commons.lang3.StringUtils;

public class PushNotificationHelper {

	/**
	 * Pushes that have a checkin share NOTIFY_ME_ID, so each one replaces the previous one. Pushes
	 * with no checkin share GOD_NOTIFY_ME_ID instead.
	 */
	private static final int NOTIFY_ME_ID=2601;
	private static final int GOD_NOTIFY_ME_ID=2602;
	private Context mContext;
	private NotificationCompat.Builder mBuilder;
	private Payload mPayload;
	/**
	 * Null until viewAction runs. After that it holds the payload's checkin id as a string, or the
	 * activity id derived from it.
	 */
	private String mCheckinId; 
	
	
	public PushNotificationHelper(Context context,String payLoad){
		mContext=context;
		Gson gson=Utils.createGsonParser();
        // When Gson yields null, for example for an empty payload string, every later step is
        // skipped and mBuilder stays null.
        mPayload=gson.fromJson(payLoad,new TypeToken<Payload>(){}.getType());
        handleProcessingForNotificationType();
		
	}
	
	/**
	 * Returns null when no payload was parsed or when the message's chat room is already open.
	 */
	public NotificationCompat.Builder getmBuilder(){
		return mBuilder;
	}
	
	public void buildNotificationBuilder(){
		mBuilder= new NotificationCompat.Builder(mContext);
		if(mPayload!=null) {
			mBuilder.setContentTitle(getNotificationTitle()).setDefaults(Notification.DEFAULT_ALL)
			.setLargeIcon(UIUtils.getAppIconAsBitmap(mContext))
			.setSmallIcon(getIconForPushMessage())
				.setColor(UIUtils.getPrimaryColor(mContext))	
			.setContentText(mPayload.getAps()).setAutoCancel(true)
			.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(getNotificationContentString()));
			
						// Must come after the builder is created, since viewAction sets the
						// content intent on mBuilder. viewAction is also where mCheckinId gets its
						// value, so the icon's god check is made again once it is set.
						viewAction();
						mBuilder.setSmallIcon(getIconForPushMessage());
		}



	}


	/**
	 * Both methods need buildNotificationBuilder to have run first, because they add to mBuilder.
	 * The viewAction call here replaces the content intent that was set during the build.
	 */
	public void notifyComment(){
		commentAction(); 
		viewAction();
	}

	public void notifyLike(){
		viewAction();
		
	}

	
	/**
	 * Show platform notification 
	 */
	public void showNotification(){
		NotificationManager notificationManager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if(mBuilder!=null){
			if(isGodNotification()){
				notificationManager.notify(GOD_NOTIFY_ME_ID,mBuilder.build());
			}
			else{
				
				// Chat messages use the parsed room id as the notification id, so each room keeps
				// one notification that its next message replaces; room "42" posts under id 42.
				// The new-message flag is set only on this branch.
				notificationManager.notify(mPayload.getPushNotificationType()==5 ? Integer.parseInt(mPayload.getRoomId()) : NOTIFY_ME_ID,mBuilder.build());
				ChannelStateManager.setNewMessageReceive(mContext, true);
				}

		}		
	}

	
	
	/** checks for push type and returns the appropriate string **/
	private String getNotificationTitle(){
		// For type 5, a sender name N gives N, a space and the sent_a_message text, and no name
		// gives new_message. Other types use the payload title and fall back to the app name.
		return mPayload.getPushNotificationType()==5 
				? (mPayload.getFromUserName()==null ? mContext.getString(R.string.new_message) : mPayload.getFromUserName()+" "+mContext.getString(R.string.sent_a_message))
				: (mPayload.getTitle()==null ? mContext.getString(R.string.app_name) : mPayload.getTitle());
	}
	
	/** constructs the content string using aps and details keys **/
	private String getNotificationContentString(){
		String contentString;
		// Example: aps "New update posted" with details "Hall B" gives "New update posted\nHall
		// B", and blank details leave aps unchanged. Chat messages show only the sender name.
		if(mPayload.getPushNotificationType()==5){
			contentString= mPayload.getFromUserName();
		}
		else{
			String details=mPayload.getDetails();
			contentString=mPayload.getAps();
			if(StringUtils.isNotBlank(details)){
				contentString=contentString+"\n"+details;
					
			}
		}
		return contentString;
	}
	
	@DrawableRes
	private int getIconForPushMessage(){
		// The checks run in order: chat icon, then the alert titles, then the god icon, then the
		// default. So a titled alert never gets the god icon, even when it has no checkin.
		return mPayload.getPushNotificationType()==5 ? R.drawable.channel_chat_white : ("Mention Alert".equals(mPayload.getTitle()) || "Update Alert".equals(mPayload.getTitle()) ? R.drawable.ic_stat_follow_checkin : "Like Alert".equals(mPayload.getTitle()) ? R.drawable.ic_stat_like : "Comment Alert".equals(mPayload.getTitle()) ? R.drawable.ic_stat_comment :  isGodNotification() ? R.drawable.ic_stat_godnotification : R.drawable.notifications_icon);

	}
	
	private boolean isGodNotification(){
		// Any non-message push with no checkin id (null, empty, or "0" as viewAction sets it) counts
		// as a god notification.
		return (StringUtils.isEmpty(mCheckinId) || "0".equals(mCheckinId)) && mPayload.getPushNotificationType()!=5;
	}




	private void viewAction(){
        PendingIntent pI;
        Intent intent;
        if (mPayload.getPushNotificationType() == 5) {
            intent = MessagingActivity.createIntentForPush(mContext, mPayload.getRoomId(), mPayload.getFromUserId());
            // The room id doubles as the request code, so each room's PendingIntent stays
            // distinct, and FLAG_CANCEL_CURRENT replaces an older one for the same room.
            pI = PendingIntent.getActivity(mContext.getApplicationContext(), Integer.parseInt(mPayload.getRoomId()), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            mCheckinId = String.valueOf(mPayload.getCheckinId());
            intent = null;
            // A route that resolves to an intent takes priority. In that case mCheckinId keeps the
            // raw checkin id and no Comment action is added.
            if (StringUtils.isNotBlank(mPayload.getRoute()))
                intent = RouteHelper.getIntentFromRoute(mPayload.getRoute(), mContext, null);
            if (intent == null)
                if ("0".equals(mCheckinId)) {
                    intent = OnboardingFlowActivity.createIntent(mContext);
                } else {
                    // The id is converted before commentAction runs, because commentAction reads
                    // mCheckinId; this way the action opens the same item as the content intent.
                    mCheckinId = ActivityFeedItem.createActivityIdFromCheckinId(mCheckinId);
                    intent = CheckinCommentsFragment.createIntent(mContext, mCheckinId, null);
                    commentAction();
                }
            // Request code 0 differs from the Comment action's code 1, so creating one
            // PendingIntent with FLAG_CANCEL_CURRENT does not cancel the other.
            pI = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        mBuilder.setContentIntent(pI);
    }

	private void commentAction(){
	
		// The Comment intent carries NOTIFY_ME_ID, the id under which pushes that have a checkin
		// are posted.
		Intent intent = CheckinCommentsFragment.createIntent(mContext, mCheckinId, null, true, NOTIFY_ME_ID);
		
		PendingIntent pI = PendingIntent.getActivity(mContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.addAction(R.drawable.comment, "Comment", pI);
	}
	

	private void handleProcessingForNotificationType(){
		if(mPayload!=null){
			  
				 	//for waitlist push notification
					if(mPayload.getPushNotificationType()==4){
						// Waitlist pushes force a user dump fetch and record a checkpoint, then
						// still go on to build a notification.
						doUserSync(true);
						trackWaitlistCheckpoint();
					}
					if(mPayload.getPushNotificationType()==5){
						String activeRoomId=ChannelStateManager.getCurrentActiveRoom(WelreTorApplication.getInstance());
						// Returning here leaves mBuilder null, so showNotification posts nothing
						// for the room the user is viewing.
						if(StringUtils.isNotBlank(activeRoomId) && activeRoomId.equals(mPayload.getRoomId()))
							return;
					}
			buildNotificationBuilder();

		}
	}

	/**
	 * triggers dump fetcher
	 */
	private  void doUserSync(boolean forceSync) {
		UserDumpFetcher.fetchDump(null, forceSync);
	}

	/**
	 * tracks checkpoint for wait list push
	 */
	private void trackWaitlistCheckpoint(){

		if(mPayload.getRoute()!=null){
			// The item id is the last path segment: "waitlist/session/77" gives "77". split drops
			// trailing empty strings, so a route made only of slashes yields no parts and nothing
			// is tracked.
			String[] routeParts=mPayload.getRoute().split("/");
			if(routeParts.length>0) {
				String itemId = routeParts[routeParts.length - 1];
				MetricBuilder.create().setMetricType("checkpoint").setIdentifier("waitListSessionAdded").addMetadata("ItemId", itemId).track();
			}
		}
	}
}
