/*
 * Builds the preference screen in code, holding one check box that is stored under
 * "bgnotification" in the default shared preferences.
 */
package cn.ralrotra.client155051;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The local settings: one check box, key "bgnotification", for the background new-content check.
 */
public class LocalSettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		CheckBoxPreference bgnotification = new CheckBoxPreference(this);
		bgnotification.setKey("bgnotification");
		bgnotification.setTitle("后台新内容通知");
		bgnotification.setSummary("开机后在后台检测订阅的新内容");
		// Until the user changes it, the box is checked only when the BackgroundNotification
		// string resource is exactly "1".
		bgnotification.setDefaultValue(getString(R.string.BackgroundNotification).equals("1"));
		screen.addPreference(bgnotification);
		setPreferenceScreen(screen);
	}
}
