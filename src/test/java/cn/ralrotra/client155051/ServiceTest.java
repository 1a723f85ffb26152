/*
 * Checks the background service that watches for new content, and what starts and stops it.
 * BootReceiver starts the service after boot only when a login string is saved and the
 * bgnotification setting is on. Otherwise it kills its own process. main starts the service after
 * a login and stops it after logout when the ActivityManager lists it as running. Check posts a
 * notification only when the server has a row it has not yet seen.
 */
package cn.ralrotra.client155051;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.view.Menu;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

public class ServiceTest extends AppTest {
	static final String SERVICE = "cn.ralrotra.client155051.CheckNewService";
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears the record of killed processes and started services first, so the result shows only
	 * what this boot did. A null result means nothing was started.
	 */
	Intent boot(String loginstr) {
		app.getSharedPreferences("login", 0).edit().putString("loginstr", loginstr).commit();
		ShadowProcess.clearKilledProcesses();
		shadowOf(app).clearStartedServices();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsTheCheckOnlyWhenOnAndLoggedIn() {
		Intent started = boot("saved");
		// The service is started by action name, with the package set to this app.
		assertEquals(SERVICE + " " + app.getPackageName(), started.getAction() + " " + started.getPackage());
		assertEquals(app.getString(R.string.app_name) + "已启动新内容通知检测", toast());
		// An empty login string starts nothing and makes the receiver kill its own process.
		assertNull(boot(""));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void settingOffStopsTheBootStart() {
		app.getSharedPreferences("login", 0).edit().putString("loginstr", "saved").commit();
		main home = launch();
		// Entry 3 of the logged-in menu is the local settings screen.
		menu(home).performIdentifierAction(Menu.FIRST + 3, 0);
		LocalSettingsActivity settings = next(home, LocalSettingsActivity.class);
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("bgnotification");
		// The background-notification setting defaults to on.
		assertTrue(box.isChecked());
		box.setChecked(false);
		assertNull(boot("saved"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void mainStartsTheCheckAfterLoginAndStopsItAfterLogout() {
		main home = launch();
		// The first-load dialog's neutral button is manual registration.
		click(dialog(), BUTTON_NEUTRAL);
		RegActivity reg = next(home, RegActivity.class);
		type(reg, R.id.username, "alice");
		type(reg, R.id.password, "pw1");
		reg.findViewById(R.id.loginconfirm).performClick();
		handBack(reg, home);
		assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, SERVICE);
		// The service is listed as running so that logout has a running service to stop.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		menu(home).performIdentifierAction(Menu.FIRST + 4, 0);
		// Result code 1 from the account screen is what home takes as a logout.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 1, null);
		assertFalse(main.loggedin);
		assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void checkNotifiesANewRowThatOpensTheList() throws Exception {
		AccountTest.submit(RegActivity.class, "alice", "pw1");
		ServiceController<CheckNewService> controller = Robolectric.buildService(CheckNewService.class).create();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.get().Check();
		// Two checks with no new rows must post nothing, so the first check only records what
		// exists.
		controller.get().Check();
		assertEquals(0, shadowOf(notifications).size());
		server.addRow(2, "冬天的湖边", "湖面结冰了。");
		controller.get().Check();
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("冬天的湖边", shadowOf(posted).getContentText().toString());
		// The notification's PendingIntent opens the list, and the new row comes first.
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		CListActivity list = Robolectric.buildActivity(CListActivity.class, open).setup().get();
		assertEquals("冬天的湖边", list.rows.get(0).ActionName);
		// Destroying the service ends its lifecycle within the test.
		controller.destroy();
	}
}
