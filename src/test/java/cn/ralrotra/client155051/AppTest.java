package cn.ralrotra.client155051;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

	/** Starts what activity started last, as the system would, and hands back the new screen. */
	static <T extends Activity> T next(Activity activity, Class<T> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
