package cn.ralrotra.client155051;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralrotra.client155051.api.URLParam;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ContentServer;

/** Each test gets a freshly seeded server stand-in and a logged-out app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ContentServer server;

	@Before
	public void startServer() throws Exception {
		server = ContentServer.start();
		main.loggedin = false;
		URLParam.LoginStr = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, while background threads work. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Launches main as the launcher does and waits until its home screen or a dialog shows. */
	static main launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		AlertDialog before = dialog();
		main home = Robolectric.buildActivity(main.class, intent).setup().get();
		waitFor(() -> home.bottomgrid.getAdapter() != null || (dialog() != null && dialog() != before));
		return home;
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Clicks a dialog's button and lets the click reach its listener. */
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts what activity started next, as the system would, and hands back the new screen. */
	static <T extends Activity> T next(Activity activity, Class<T> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void handBack(Activity started, Activity starter) {
		assertTrue(started.isFinishing());
		shadowOf(starter).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** The options menu, opened as the menu key would open it the first time. */
	static Menu menu(Activity activity) {
		if (shadowOf(activity).getOptionsMenu() == null) {
			activity.openOptionsMenu();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(activity).getOptionsMenu();
	}

	static String titles(Menu menu) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) s.append(menu.getItem(i).getTitle()).append(',');
		return s.toString();
	}

	/** The view that an activity set as its whole content. */
	@SuppressWarnings("unchecked")
	static <T extends View> T content(Activity activity) {
		return (T) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static AdapterView<?> list(Activity activity) {
		return content(activity);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
