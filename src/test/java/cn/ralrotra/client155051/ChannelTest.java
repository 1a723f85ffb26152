/*
 * Exercises channels, content pages and their actions through ActionHandle and the home screen.
 * Action items are built directly, turned into intents with ActionHandle.GetIntent, and started
 * with Robolectric as the system would start them. Posting items (ActionType 4) run in the
 * background, so tests wait on the main looper for the answer's dialog. The tests cover the list
 * layouts each UIControl picks, reply, upload and favourite round trips, how the success dialog
 * closes a screen, and the home page's link schemes. They also cover the logged-in menu lists.
 */
package cn.ralrotra.client155051;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.ralrotra.client155051.api.FormFile;
import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.URLParam;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChannelTest extends AppTest {
	static Model.ActionItem item(int type, int actionID, String sourceID) {
		Model.ActionItem item = new Model.ActionItem();
		item.ActionType = type;
		item.ActionID = actionID;
		item.SourceID = sourceID;
		return item;
	}

	static Activity plain() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * GetIntent is given a bare activity, and the intent's component class decides which screen is
	 * built. That is how a test checks which screen an action type and UIControl map to.
	 */
	static <T extends Activity> T open(Model.ActionItem item) throws Exception {
		Intent intent = ActionHandle.GetIntent(plain(), item, "");
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Posts a type 4 item as the screen would and waits for the dialog that the answer brings. */
	static AlertDialog post(Activity activity, Model.ActionItem item, String plus, FormFile[] files) {
		AlertDialog before = dialog();
		ActionHandle.GetOpenIntent(activity, item, plus, files);
		// A ProgressDialog appears while the post is running, so the wait skips it. It also skips
		// the dialog that was showing before, and holds until the answer's own dialog shows.
		waitFor(() -> dialog() != null && dialog() != before && !(dialog() instanceof ProgressDialog));
		return dialog();
	}

	static String html(ContentShowActivity show) {
		return shadowOf(show.webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeOpensChannelsActionsAndChannelManagement() {
		main home = AccountTest.autoRegistered();
		home.gridview.performItemClick(null, 0, 0);
		assertEquals(CListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.gridview.performItemClick(null, 1, 0);
		ContentActivityGroup group = next(home, ContentActivityGroup.class);
		// The group's first child is its tab bar, which holds two tabs.
		assertEquals(2, ((ViewGroup) ((ViewGroup) content(group)).getChildAt(0)).getChildCount());
		Activity tab = group.getLocalActivityManager().getCurrentActivity();
		// A channel opened inside the group gets the innerGroup extra and the basic title, so it
		// can tell it is shown as a tab.
		assertTrue(tab instanceof CListGridActivity && tab.getIntent().getBooleanExtra("innerGroup", false));
		assertEquals("图片", tab.getIntent().getStringExtra("innerBasicTitle"));
		home.bottomgrid.performItemClick(null, 0, 0);
		assertEquals(CListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Bottom item 2 opens the options menu instead of starting a screen.
		home.bottomgrid.performItemClick(null, 2, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(home).getOptionsMenu());
		home.bottomgrid.performItemClick(null, 3, 0);
		ZIDManage manage = next(home, ZIDManage.class);
		assertEquals("订阅：体育", ((Model.ActionItem) manage.rows.get(3)).ActionName);
		list(manage).performItemClick(null, 3, 0);
		waitFor(() -> dialog() != null && message(dialog()).equals("已订阅：体育"));
		click(dialog(), BUTTON_NEGATIVE);
		android.widget.ListAdapter shown = home.gridview.getAdapter();
		handBack(manage, home);
		// Passing the management screen's result back makes home reload its channels; the reload
		// is asynchronous.
		waitFor(() -> home.gridview.getCount() == 4);
		assertEquals(3, shown.getCount());
		assertEquals("要闻,图片,生活,体育,", HomeTest.labels(home.gridview));
	}

	@Test
	public void listFormsShowRowsThatOpenTheirContent() throws Exception {
		Class<?>[] forms = {CListActivity.class, CListGridActivity.class, CListGalleryActivity.class, CListGridImgTxtActivity.class, CListFullActivity.class, CListActivity.class};
		for (int ui = 0; ui <= 5; ui++) {
			Model.ActionItem channel = item(1, 0, "");
			channel.ZID = 1;
			channel.UIControl = ui;
			CListActivity list = open(channel);
			assertEquals(forms[ui], list.getClass());
			assertEquals(ui == 5, list.getIntent().getBooleanExtra("BIGICON", false));
			assertEquals(2, list(list).getCount());
		}
		// An item with no ZID still opens the default list, and its first row opens the content
		// page.
		CListActivity list = open(item(1, 0, ""));
		list(list).performItemClick(null, 0, 0);
		ContentShowActivity show = next(list, ContentShowActivity.class);
		assertEquals("图书馆延长开放时间", show.getTitle().toString());
		assertTrue(html(show).contains("周末开放到晚上九点。"));
		assertEquals("回复,收藏到我的最爱,分享,", HomeTest.labels(show.gridview));
	}

	@Test
	public void replyFavouriteAndTheirResults() throws Exception {
		AccountTest.submit(RegActivity.class, "alice", "pw1");
		ContentShowActivity show = open(item(2, 1, "5"));
		show.gridview.performItemClick(null, 0, 0);
		ActionActivity reply = next(show, ActionActivity.class);
		ViewGroup form = content(reply);
		// The form's child 0 is the text field and child 1 the submit button. Submitting with no
		// text is refused with a dialog before anything is saved.
		form.getChildAt(1).performClick();
		waitFor(() -> dialog() != null && message(dialog()).equals("内容不能为空"));
		click(dialog(), BUTTON_NEGATIVE);
		((android.widget.EditText) form.getChildAt(0)).setText("好消息");
		form.getChildAt(1).performClick();
		waitFor(() -> dialog() != null && message(dialog()).equals("回复成功"));
		click(dialog(), BUTTON_NEGATIVE);
		// Passing the reply screen's result back reloads the page, so the new reply shows as the
		// user name and the text.
		handBack(reply, show);
		assertTrue(html(show).contains("alice：好消息"));
		Model.ActionItem upload = show.WActionItems.get(0).clone();
		upload.ActionType = 4;
		// The clone turns the reply action into a direct post with a one-file multipart body.
		// After Load, the reply shows the file name and its size of 5 bytes, the length of
		// "hello".
		post(show, upload, "&Content=see", new FormFile[] {new FormFile("file", "a.txt", "hello".getBytes(), "text/plain")});
		show.Load();
		assertTrue(html(show).contains("alice：see [附件 a.txt (5字节)]"));
		assertEquals("已收藏", message(post(show, show.WActionItems.get(1), "", null)));
		assertEquals("图书馆延长开放时间", ((CListActivity) open(item(1, 800, ""))).rows.get(0).ActionName);
		// The two-argument form starts the favourites list instead of posting; the start happens
		// in the background, hence the wait.
		ActionHandle.GetOpenIntent(show, show.WActionItems.get(1));
		waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
		assertEquals(800, ((Model.ActionItem) shadowOf(show).getNextStartedActivity().getSerializableExtra("ActionItem")).ActionID);
		ActionHandle.GetOpenIntent(show, show.WActionItems.get(2));
		waitFor(() -> dialog() != null && "选择操作".equals(shadowOf(dialog()).getTitle()));
		assertEquals("转发", shadowOf(dialog()).getItems()[1]);
		server.stop();
		// With the server gone, the post's connection failure is shown as the dialog text.
		assertTrue(message(post(show, show.WActionItems.get(1), "", null)).startsWith("连接服务器失败"));
	}

	@Test
	public void successDialogClosesAsUIControlSays() {
		AccountTest.submit(RegActivity.class, "alice", "pw1");
		// After the success dialog is dismissed, UIControl decides what happens. Values 1 and 6
		// finish the screen, and 6 also sets result code 2 while the others leave 0. Value 7
		// brings an existing screen to the front. Value 8 restarts the target with RELOAD and
		// CLEAR_TOP.
		for (int ui : new int[] {1, 6, 7, 8}) {
			Activity screen = plain();
			Model.ActionItem subscribe = item(4, 401, "4");
			subscribe.UIControl = ui;
			click(post(screen, subscribe, "", null), BUTTON_NEGATIVE);
			Intent started = shadowOf(screen).getNextStartedActivity();
			if (ui < 7) assertEquals(ui == 6 ? 2 : 0, shadowOf(screen).getResultCode());
			assertEquals(ui < 7, screen.isFinishing());
			if (ui == 7) assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
			if (ui == 8) assertTrue(started.getBooleanExtra("RELOAD", false) && started.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		URLParam.LoginStr = "";
		// With no login string, the post answers with the log-in-first dialog.
		assertEquals("请先登录", message(post(plain(), item(4, 401, "4"), "", null)));
	}

	@Test
	public void actionTypesGiveTheirIntents() throws Exception {
		Activity screen = plain();
		screen.getSharedPreferences("login", 0).edit().putString("username", "alice").commit();
		Model.ActionItem web = item(10, 0, "http://127.0.0.1/u/{0}");
		// Type 10 fills {0} with the stored user name and also writes the result back into the
		// item's SourceID, as the next line checks.
		assertEquals("http://127.0.0.1/u/alice", ActionHandle.GetIntent(screen, web, "").getStringExtra("SourceID"));
		assertEquals("http://127.0.0.1/u/alice", web.SourceID);
		ImageViewerActivity image = open(item(11, 0, "http://127.0.0.1:18155/img/a_20x20.png"));
		assertNotNull(((ImageView) content(image)).getDrawable());
		Model.ActionItem app = item(14, 0, "");
		app.ActionParam = "&PackageID=no.such.app";
		// When the package named in ActionParam is not installed, type 14 falls back to the
		// content page.
		assertEquals(ContentShowActivity.class.getName(), ActionHandle.GetIntent(screen, app, "").getComponent().getClassName());
		Intent dial = ActionHandle.GetIntent(screen, item(100, 0, "12345"), "");
		assertEquals(Intent.ACTION_DIAL + " tel:12345 " + ActionHandle.IS_OUT_INTENT, dial.getAction() + " " + dial.getDataString() + " " + dial.getFlags());
		Intent browser = ActionHandle.GetIntent(screen, item(102, 0, "http://127.0.0.1/"), "");
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/", browser.getAction() + " " + browser.getDataString());
		// Type 99 gives no intent, so the caller gets null.
		assertEquals(null, ActionHandle.GetIntent(screen, item(99, 0, ""), ""));
	}

	@Test
	public void homePageLinksDoWhatMainSays() throws Exception {
		// Setting OrgHTML makes home show a web page, and its WebViewClient handles the link
		// schemes below.
		server.data.put("OrgHTML", "<a href='action:1'>收藏</a>");
		main home = launch();
		WebViewClient page = shadowOf(home.webView).getWebViewClient();
		String[][] links = {{"action:1", CListActivity.class.getName()}, {"actiongroup:2", ContentActivityGroup.class.getName()},
				{"actiongroup:1", CListActivity.class.getName()}, {"img:http://127.0.0.1/a.png", ImageViewerActivity.class.getName()},
				{"actionitem:" + URLEncoder.encode("{\"ActionType\":11,\"SourceID\":\"x\"}", "UTF-8"), ImageViewerActivity.class.getName()}};
		for (String[] link : links) {
			assertTrue(page.shouldOverrideUrlLoading(home.webView, link[0]));
			assertEquals(link[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// JSON that cannot be parsed is not started. A toast shows instead, and here its text is
		// "bad".
		page.shouldOverrideUrlLoading(home.webView, "actionitem:bad");
		assertEquals("bad", toast());
		page.shouldOverrideUrlLoading(home.webView, "video:http://127.0.0.1/v.mp4");
		assertEquals("video/*", shadowOf(home).getNextStartedActivity().getType());
		page.shouldOverrideUrlLoading(home.webView, "playaudio:http://127.0.0.1/a.mp3");
		assertEquals("http://127.0.0.1/a.mp3", shadowOf(home).getNextStartedActivity().getDataString());
		// down: asks first, and only the positive button opens the browser on the file URL.
		page.shouldOverrideUrlLoading(home.webView, "down:http://127.0.0.1/f.zip");
		assertEquals("即将打开手机浏览器下载目标文件？", message(dialog()));
		click(dialog(), BUTTON_POSITIVE);
		assertEquals("http://127.0.0.1/f.zip", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void loggedInMenuListsOpenWithTheServersRows() {
		main home = AccountTest.autoRegistered();
		String[] firsts = {"图书馆延长开放时间", "退订：要闻", "开启通知：要闻"};
		for (int i = 0; i < 3; i++) {
			// Logged-in menu entries 0 to 2 each open a list whose first row comes from the
			// server.
			menu(home).performIdentifierAction(Menu.FIRST + i, 0);
			CListActivity list = next(home, CListActivity.class);
			assertEquals(firsts[i], list.rows.get(0).ActionName);
		}
	}
}
