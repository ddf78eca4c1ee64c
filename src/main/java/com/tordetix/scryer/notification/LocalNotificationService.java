/*
 * Schedules delayed or repeating local notifications as AlarmManager broadcasts aimed at this
 * receiver, and keeps a copy of each request in a static list saved to notification.dat in the
 * app's files directory. The public send and cancel methods act on the alarm first, then update
 * the list through addRequest or a removal, and every change is written back by save. The list is
 * loaded lazily on first use. On boot or power-connected broadcasts the list is reloaded and every
 * stored request is re-armed, while ordinary alarm broadcasts build and post the notification
 * unless Platform.isActive is set.
 */
package com.tordetix.scryer.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.tordetix.scryer.Platform;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Vector;

//本地推送消息
public class LocalNotificationService extends BroadcastReceiver
{
	/**
	 * One scheduled notification as stored on disk; firstTime is a wall-clock time in
	 * milliseconds, and interval is the repeat period in milliseconds, or -1 for a one-shot
	 * request.
	 */
	protected static class NotificationRequest
	{
		public int messageID;
		public String messageContent;
		public int badge;
		public long firstTime;
		public long interval;
		public NotificationRequest(
				int messageID
				,String messageContent
				,int badge
				,long firstTime
				,long interval)
		{
			this.messageID = messageID;
			this.messageContent = messageContent;
			this.badge = badge;
			this.firstTime = firstTime;
			this.interval = interval;
		}
	}

	/**
	 * Shared cache of pending requests; null means not yet loaded, so methods that read it call
	 * load first.
	 */
	protected static Vector<NotificationRequest> activeRequests = null;
	/**
	 * Replaces the cache with an empty list, then reads a count followed by that many records, in
	 * the same field order save writes them. Any failure, such as the file not existing yet, is
	 * logged and keeps the records read before it. checkTimeout then drops or advances past-due
	 * entries.
	 */
	protected static void load(Context context)
	{
		activeRequests = new Vector<NotificationRequest>();
        try{
        	File file = new File(context.getFilesDir(),"notification.dat");
        	FileInputStream fs = new FileInputStream(file);
        	DataInputStream ds = new DataInputStream(fs);

        	// The count prefix decides how many records are read; a file shorter than it ends in
        	// an exception caught below.
        	int count = ds.readInt();
        	
        	for(int index = 0; index < count; ++index)
        	{
        		NotificationRequest request = new NotificationRequest(
        				ds.readInt()
        				,ds.readUTF()
        				,ds.readInt()
        				,ds.readLong()
        				,ds.readLong());
        		activeRequests.add(request);
        	}
        	ds.close();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        checkTimeout();
	}
	/**
	 * Does nothing before the cache has been loaded, so an unloaded cache never overwrites the
	 * file with an empty list.
	 */
	protected static void save(Context context)
	{
		if(activeRequests == null)
			return;
		
		// Pruning first keeps expired one-shot requests out of the file.
		checkTimeout();
		
        try{
        	File file = new File(context.getFilesDir(),"notification.dat");	
        	FileOutputStream fs = new FileOutputStream(file);
        	DataOutputStream ds = new DataOutputStream(fs);
        	
        	// A snapshot array makes the count written equal the number of records written after
        	// it.
        	Object[] objects = activeRequests.toArray();
        	ds.writeInt(objects.length);
        	
        	for(int index = 0; index < objects.length; ++index)
        	{
        		NotificationRequest request = (NotificationRequest)objects[index];
        		ds.writeInt(request.messageID);
        		ds.writeUTF(request.messageContent);
        		ds.writeInt(request.badge);
        		ds.writeLong(request.firstTime);
        		ds.writeLong(request.interval);
        	}
        	ds.close();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}

	/**
	 * A request whose messageID is already stored replaces that entry in place, so the list holds
	 * at most one entry per ID, just as the alarm for that ID is replaced.
	 */
	protected static void addRequest(Context context,NotificationRequest request)
	{
		if(activeRequests == null)
			load(context);
		
		for(int index = 0; index < activeRequests.size(); ++index)
		{
			if(activeRequests.get(index).messageID == request.messageID)
			{
				activeRequests.set(index, request);
				save(context);
				return;
			}
		}
		activeRequests.add(request);
		save(context);
	}
	/**
	 * Entries whose firstTime is still in the future are kept unchanged. Past-due one-shot entries
	 * (interval -1) are removed, and past-due repeating entries step firstTime forward by whole
	 * intervals until it passes now. Example: firstTime 1000, interval 300, now 1700 steps through
	 * 1300 and 1600 to 1900.
	 */
	protected static void checkTimeout()
	{
		if(activeRequests == null)
		{
			return;
		}
		
		Iterator<NotificationRequest> it = activeRequests.iterator();
		
		long now = System.currentTimeMillis();
		while(it.hasNext())
		{
			NotificationRequest request = it.next();
			if(request.firstTime > now)
				continue;
			
			if(request.interval == -1)
				it.remove();
			else
			{
				while(request.firstTime <= now)
				{
					request.firstTime += request.interval;
				}
			}
		}
	}
	/**
	 * Only IDs 0 to 99 are cancelled, so requests using any other ID stay scheduled and stored.
	 */
	public static void cancelAllNotifications(Context context)
	{
		for(int i = 0;i<100;i++)
			cancelNotification(context,i);
	}
	public static void cancelNotification(Context context,int messageID) //取消单个通知
	{
		// The alarm is cancelled even when no stored request has this ID.
		cancelNotificationImpl(context,messageID);
		if(activeRequests == null)
			load(context);
		
		Iterator<NotificationRequest> it = activeRequests.iterator();

		while(it.hasNext())
		{
			NotificationRequest request = it.next();
			// Removing only the first match is enough because addRequest keeps IDs unique.
			if(request.messageID == messageID)
			{
				it.remove();
				save(context);
				return;
			}
		}	
	}
	protected static void cancelNotificationImpl(Context context,int messageID)
	{
		// To cancel, the intent must match the one used when scheduling (same component; extras
		// don't count for matching) and the request code must be the messageID, so AlarmManager
		// finds the same PendingIntent.
		Intent it = new Intent(context,LocalNotificationService.class);
	       
		PendingIntent sender = PendingIntent.getBroadcast(
				context, 
	    		messageID, 
	    		it,
	    		PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		am.cancel(sender);
	}

	/**
	 * 向系统发出一条延时通知
	 * @param context 
	 * @param messageID 消息标识号
	 * @param messageContent 消息内容
	 * @param badge 消息在图标上的角标
	 * @param delayTime 距离现在 多少毫秒以后触发
	 */
	public static void sendNotification(
			Context context
			,int messageID
			,String messageContent
			,int badge
			,long delayTime)
	{
		sendNotificationImpl(context,messageID,messageContent,badge,delayTime);
		// The stored time is wall-clock while the alarm uses elapsed realtime, so the stored
		// absolute time still holds after a reboot resets elapsed realtime; -1 marks the request
		// one-shot.
		addRequest(context,new NotificationRequest(messageID,messageContent,badge,delayTime + System.currentTimeMillis(),-1));
	}
	
	/**
	 * 向系统发出一条延时通知
	 * @param context 
	 * @param messageID 消息标识号
	 * @param messageContent 消息内容
	 * @param badge 消息在图标上的角标
	 * @param delayTime 距离现在 多少毫秒以后触发
	 * @param repeatInterval 重复间隔 毫秒为单位
	 */
	public static void sendNotification(
			Context context
			,int messageID
			,String messageContent
			,int badge
			,long delayTime
			,long repeatInterval)
	{
		sendNotificationImpl(context,messageID,messageContent,badge,delayTime,repeatInterval);
		addRequest(context,new NotificationRequest(messageID,messageContent,badge,delayTime + System.currentTimeMillis(),repeatInterval));
	}
	protected static void sendNotificationImpl(
			Context context
			,int messageID
			,String messageContent
			,int badge
			,long delayTime)
	{
        Intent it = new Intent(context,LocalNotificationService.class);
        it.putExtra("MessageID", messageID);
        it.putExtra("MessageContent", messageContent);
        it.putExtra("MessageBadge", badge);
       
        // Using messageID as the request code gives each ID its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so sending the same ID again
        // replaces its content.
        PendingIntent sender = PendingIntent.getBroadcast(
        		context,
        		messageID,
        		it,
        		PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; a negative delayTime
        // gives a trigger time in the past, which AlarmManager fires right away.
        long firstTime = SystemClock.elapsedRealtime();
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + delayTime, sender);
	}

	protected static void sendNotificationImpl(
			Context context
			,int messageID
			,String messageContent
			,int badge
			,long delayTime
			,long repeatInterval)
	{
        Intent it = new Intent(context,LocalNotificationService.class);
        it.putExtra("MessageID", messageID);
        it.putExtra("MessageContent", messageContent);
        it.putExtra("MessageBadge", badge);
       
        PendingIntent sender = PendingIntent.getBroadcast(
        		context,
        		messageID,
        		it,
        		PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long firstTime = SystemClock.elapsedRealtime();
        // Same scheduling as the one-shot version, except the alarm repeats every repeatInterval
        // milliseconds after the first trigger.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + delayTime, repeatInterval, sender); 
	}
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("scryer","cancelLocalNotification onReceive");
        // While Platform.isActive is true the broadcast is ignored entirely, including the boot
        // and power re-registration below.
        if(Platform.isActive)
        	return;
        try{
            String action = intent.getAction();
            if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action) || Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(action))
            {
            	//开机或接通电源后重新注册所有未过期的通知
            	load(context);
            	// load has already pruned and advanced times, so each delay is firstTime minus
            	// now; a request due 5000 ms from now gets delayTime 5000. Cancelling first drops
            	// any alarm still registered for that ID.
            	for(NotificationRequest request : activeRequests )
            	{
            		if(request.interval == -1)
            		{
                		cancelNotificationImpl(context,request.messageID);
            			sendNotificationImpl(context, request.messageID, request.messageContent, request.badge, request.firstTime - System.currentTimeMillis());
            		}
            		else
            		{
                		cancelNotificationImpl(context,request.messageID);
            			sendNotificationImpl(context, request.messageID, request.messageContent, request.badge, request.firstTime - System.currentTimeMillis(), request.interval);
            		}
            	}
            }
            else
            {
	            // Missing extras default to ID 0 and badge 1.
	            int messageID = intent.getIntExtra("MessageID", 0);
	            String messageContent = intent.getStringExtra("MessageContent");
	            int badge = intent.getIntExtra("MessageBadge", 1);
	
	            ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
	            // The application's label resource ID is read as a string for the notification
	            // title.
	            String appName = context.getResources().getString(appInfo.labelRes);
	            int iconID = appInfo.icon;
	            
	            PackageManager packageManager = context.getPackageManager();
	            String packageName = appInfo.packageName;
	            Class<?> activityClass;
	            try
	            {
	            	//以清单中的第一个Activity作为点击通知后打开的界面
	            	PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	            	// A name starting with "." is relative to the package, so the package name is
	            	// prefixed; any failure here returns without showing a notification.
	            	String activityName = packageInfo.activities[0].name;
	            	if(activityName.startsWith(".")){
	            		activityName = packageName + activityName;
	            	}
	            	activityClass = Class.forName(activityName);
	            }
	            catch(Exception e)
	            {
	            	return;
	            }
	            Intent launchIntent = new Intent(context,activityClass);
	            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            // Request code 0 is shared by every notification, so all of them use one
	            // PendingIntent to the same Activity.
	            PendingIntent pending = PendingIntent.getActivity(context,0,launchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	            
	            Notification notification = new Notification.Builder(context)
	            	.setSmallIcon(iconID)
	            	.setContentText(messageContent)
	            	.setWhen(System.currentTimeMillis())
	            	.setDefaults(Notification.DEFAULT_ALL)
	            	.setNumber(badge)
	            	.setContentTitle(appName)
	            	.setContentIntent(pending)
	            	.setAutoCancel(true)
	            	.build();
	
	            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	            
	            // Posting under messageID replaces a notification with the same ID that is still
	            // shown.
	            manager.notify(messageID, notification);
            }
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
}
