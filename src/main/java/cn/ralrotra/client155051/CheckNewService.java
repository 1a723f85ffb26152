/*
 * Polls the server on a Timer and raises a notification when the first row of the list changes.
 * onCreate schedules Check to run at once and then every PERIOD, and onDestroy cancels the timer.
 * Check runs on the timer's thread, does nothing while URLParam.LoginStr is empty, and keeps only
 * the last seen row key in memory.
 */
package cn.ralrotra.client155051;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.ralrotra.client155051.api.Content;
import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.URLParam;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While running and logged in, polls the newest rows of the subscribed channels and posts a
 * notification, which opens that list, when the newest row is not the one seen last.
 */
public class CheckNewService extends Service {
	/**
	 * 10 × 60 × 1000 = 600000 ms, ten minutes.
	 */
	static final long PERIOD = 10 * 60 * 1000;
	Timer timer;
	String LastRow;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Check();
			}
		}, 0, PERIOD);
	}
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	synchronized void Check(){
		if(URLParam.LoginStr.equals("")){
			return;
		}
		try{
			// Zero ids and empty strings; the item put in the notification below keeps the same
			// defaults, so the list it opens asks for these same rows.
			Model.ActionResult result = Content.List(this, 0, 0, "", "");
			if(result.ActionItems.size()==0){
				return;
			}
			Model.ActionItem newest = result.ActionItems.get(0);
			String row = newest.ZID+":"+newest.SourceID;
			// LastRow is null on the first successful check, so rows already present then only set
			// it and raise no notice.
			if(LastRow!=null && !row.equals(LastRow)){
				Model.ActionItem actionitem = new Model.ActionItem();
				actionitem.ActionName = getString(R.string.dznewlistname);
				Intent intent = new Intent(this, CListActivity.class);
				intent.putExtra("ActionItem", actionitem);
				PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Id 1 is fixed, so a newer notice replaces an unread older one instead of adding
				// another.
				Notification notification = new Notification.Builder(this)
						.setSmallIcon(R.drawable.icon32x32)
						.setContentTitle(getString(R.string.app_name)+"：新内容")
						.setContentText(newest.ActionName)
						.setContentIntent(pending)
						.setAutoCancel(true)
						.build();
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
			}
			// Stored even when nothing was posted, so each new row key is announced once.
			LastRow = row;
		}catch(Exception e){
			Log.d("CheckNewService", String.valueOf(e.getMessage()));
		}
	}
}
