/*
 * Runs when its broadcast arrives. If background notification is enabled, by preference or else by
 * the BackgroundNotification string resource equalling "1", and a login string is stored, it sets
 * the global login string and starts the new-content check service. Otherwise it kills its own
 * process.
 */
package cn.ralrotra.client155051;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.ralrotra.client155051.api.URLParam;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CheckNewService","program start");
		final SharedPreferences preferences=context.getSharedPreferences("cn.ralrotra.client155051_preferences", Context.MODE_PRIVATE);
		final SharedPreferences loginpreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		Boolean IsBackgroundNotification=preferences.getBoolean("bgnotification", context.getString(R.string.BackgroundNotification).equals("1"));
		if(IsBackgroundNotification){
			String loginstr=loginpreferences.getString("loginstr", "");
			if (!loginstr.equals("")){
				Log.d("CheckNewService","user has login");
				// The service started next relies on this global value, so it is set before
				// startService.
				URLParam.LoginStr=loginstr;
				// The service is addressed by action name, and setPackage limits the match to this
				// app.
				context.startService(new Intent("cn.ralrotra.client155051.CheckNewService").setPackage(context.getPackageName()));
				Toast.makeText(context, context.getString(R.string.app_name)+"已启动新内容通知检测", Toast.LENGTH_LONG).show();
			}else{
				Log.d("CheckNewService","user has no login");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}else{
			Log.d("CheckNewService","bgnotification is false");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
