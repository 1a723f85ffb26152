/*
 * Drives the account screens with Robolectric against the content server that AppTest starts
 * before each test. Tests register, log in, change the password and the username, and log out.
 * They check the stored "login" preferences, the LoginStr sent with every post, and the options
 * menu. A logged-out user sees three menu entries, and a logged-in user sees the six in LOGGED_IN.
 * The static helpers submit and autoRegistered are also used by ChannelTest and ServiceTest to
 * reach a logged-in state.
 */
package cn.ralrotra.client155051;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.TextView;

import cn.ralrotra.client155051.api.URLParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {
	/**
	 * This is the order of menu titles as titles() joins them. Menu.FIRST + n picks entry n, so +4
	 * is the account entry and +5 the software-info entry.
	 */
	static final String LOGGED_IN = "订阅更新,订阅管理,绑定通知,通知设置,追信账户,软件信息,";

	static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
	}

	/**
	 * Fills the username and password fields and presses confirm. The caller checks isFinishing
	 * and the toast to tell success from refusal.
	 */
	static <T extends LoginActivity> T submit(Class<T> type, String name, String password) {
		T screen = Robolectric.buildActivity(type).setup().get();
		type(screen, R.id.username, name);
		type(screen, R.id.password, password);
		screen.findViewById(R.id.loginconfirm).performClick();
		return screen;
	}

	/** Launches main logged out and takes the first load's offer to register automatically. */
	static main autoRegistered() {
		main home = launch();
		click(dialog(), BUTTON_NEGATIVE);
		return home;
	}

	@Test
	public void firstLoadOffersAccountsAndAutoRegisterLogsIn() {
		main home = launch();
		AlertDialog ask = dialog();
		assertEquals(home.getString(R.string.FirstStr), message(ask));
		// The three button texts, positive, neutral and negative, are joined with no separator:
		// log in, manual register, auto register.
		assertEquals("登录手动注册自动注册", "" + ask.getButton(BUTTON_POSITIVE).getText() + ask.getButton(BUTTON_NEUTRAL).getText() + ask.getButton(BUTTON_NEGATIVE).getText());
		assertEquals("登录,注册,自动注册,", titles(menu(home)));
		click(ask, BUTTON_NEGATIVE);
		// Auto-registration shows the generated user name and the generated password, and the
		// password also appears in the saved preferences.
		assertTrue(message(dialog()).startsWith("自动注册：\n\n用户名：user1 密码：" + login().getString("password", "?")));
		assertEquals("user1", login().getString("username", ""));
		// The stored login string must equal the one now sent with posts, so a later launch
		// resumes the same session.
		assertEquals(URLParam.LoginStr, login().getString("loginstr", ""));
		assertEquals(LOGGED_IN, titles(menu(home)));
	}

	@Test
	public void registerThenLogIn() {
		main home = launch();
		// Entry 1 of the logged-out menu is register.
		menu(home).performIdentifierAction(Menu.FIRST + 1, 0);
		RegActivity reg = next(home, RegActivity.class);
		type(reg, R.id.username, "alice");
		type(reg, R.id.password, "pw1");
		reg.findViewById(R.id.loginconfirm).performClick();
		assertEquals("注册成功", toast());
		// The menu only turns to the logged-in list once the register screen's result is passed
		// back to home.
		handBack(reg, home);
		assertEquals(LOGGED_IN, titles(menu(home)));
		// Clearing LoginStr makes the following login fetch a fresh one, which must then be
		// stored.
		URLParam.LoginStr = "";
		LoginActivity again = submit(LoginActivity.class, "alice", "pw1");
		assertTrue(again.isFinishing());
		assertEquals("登录成功", toast());
		assertEquals("alice", login().getString("username", ""));
		assertEquals(URLParam.LoginStr, login().getString("loginstr", ""));
	}

	@Test
	public void refusalsShowTheServersTextAndKeepTheScreen() {
		submit(RegActivity.class, "alice", "pw1");
		// A second registration with a taken name is refused, and the screen does not finish.
		assertFalse(submit(RegActivity.class, "alice", "pw2").isFinishing());
		assertEquals("用户名已被使用", toast());
		assertFalse(submit(LoginActivity.class, "alice", "bad").isFinishing());
		assertEquals("用户名或密码错误", toast());
		ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(password, R.id.oldpwd, "bad");
		type(password, R.id.newpwd, "pw2");
		password.findViewById(R.id.mpwdconfirm).performClick();
		assertEquals("原密码错误", toast());
		assertFalse(password.isFinishing());
		submit(RegActivity.class, "bob", "pw3");
		ChangeUsernameActivity name = Robolectric.buildActivity(ChangeUsernameActivity.class).setup().get();
		type(name, R.id.cpwd, "pw3");
		type(name, R.id.newname, "alice");
		name.findViewById(R.id.mnameconfirm).performClick();
		assertEquals("用户名已被使用", toast());
		// A refused rename leaves the stored user name unchanged.
		assertEquals("bob", login().getString("username", ""));
	}

	@Test
	public void accountEntryChangesAndLogsOut() {
		main home = autoRegistered();
		String password = login().getString("password", "");
		menu(home).performIdentifierAction(Menu.FIRST + 4, 0);
		ManageAccountActivity manage = next(home, ManageAccountActivity.class);
		// The account list's rows are user info at 0, change password at 1 and rename at 2.
		list(manage).performItemClick(null, 0, 0);
		UserInfoActivity info = next(manage, UserInfoActivity.class);
		assertEquals("当前用户：user1", ((TextView) info.findViewById(R.id.cusertxt)).getText().toString());
		assertEquals("当前密码：" + password, ((TextView) info.findViewById(R.id.cpswtxt)).getText().toString());
		list(manage).performItemClick(null, 1, 0);
		ChangePasswordActivity change = next(manage, ChangePasswordActivity.class);
		type(change, R.id.oldpwd, password);
		type(change, R.id.newpwd, "new1");
		change.findViewById(R.id.mpwdconfirm).performClick();
		assertEquals("密码修改成功", toast());
		assertTrue(change.isFinishing());
		list(manage).performItemClick(null, 2, 0);
		ChangeUsernameActivity rename = next(manage, ChangeUsernameActivity.class);
		type(rename, R.id.cpwd, "new1");
		type(rename, R.id.newname, "carol");
		rename.findViewById(R.id.mnameconfirm).performClick();
		assertEquals("用户名修改成功", toast());
		list(manage).performItemClick(null, 0, 0);
		info = next(manage, UserInfoActivity.class);
		assertEquals("当前用户：carol", ((TextView) info.findViewById(R.id.cusertxt)).getText().toString());
		// After a rename the password is no longer shown. Only auto-registered accounts display
		// it.
		assertEquals("当前密码：保密（仅自动注册会显示）", ((TextView) info.findViewById(R.id.cpswtxt)).getText().toString());
		info.findViewById(R.id.userlogout).performClick();
		click(dialog(), BUTTON_POSITIVE);
		// Logout must be handed back through both screens before home rebuilds its menu, which is
		// why there are two handBack calls.
		handBack(info, manage);
		handBack(manage, home);
		assertFalse(main.loggedin);
		assertEquals("登录,注册,自动注册,", titles(menu(home)));
		// Logout stores an empty login string rather than removing the key, so the default "?" is
		// not returned.
		assertEquals("", login().getString("loginstr", "?"));
	}

	@Test
	public void aboutBoxShowsVersion() {
		main home = autoRegistered();
		menu(home).performIdentifierAction(Menu.FIRST + 5, 0);
		// Only the start of the message is compared, covering the version line and the release
		// line.
		assertTrue(message(dialog()).startsWith("当前版本：1.0\n发布时间：2026-12-16"));
	}
}
