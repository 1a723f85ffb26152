/*
 * Checks the home screen that main builds from the server's load answer. The server's data decides
 * between a grid, a list or a web page. The answer's menu items come before the fixed last two
 * entries of the bottom bar, and the channel list is cached to ZIDLIST.BIN for a launch with
 * GOHOME. The tests also check the retry dialog after a failed load, the notice and update
 * dialogs, and the confirmation before exit. labels reads the "ItemText" entry of each adapter
 * row, and ChannelTest uses it as well.
 */
package cn.ralrotra.client155051;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.ralrotra.client155051.api.URLParam;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {
	static String labels(AdapterView<?> view) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < view.getCount(); i++) s.append(((Map<?, ?>) view.getItemAtPosition(i)).get("ItemText")).append(',');
		return s.toString();
	}

	@Test
	public void homeShowsChannelsAndBottomBar() {
		main home = launch();
		assertEquals(View.VISIBLE, home.gridview.getVisibility());
		assertEquals("要闻,图片,生活,", labels(home.gridview));
		// Channel icons are downloaded and stored in the row as Bitmaps, not as URLs.
		assertTrue(((Map<?, ?>) home.gridview.getItemAtPosition(0)).get("ItemImage") instanceof android.graphics.Bitmap);
		assertEquals("最新,收藏,软件管理,更多频道,", labels(home.bottomgrid));
		assertEquals(3, URLParam.ZIDInfos.size());
		assertTrue(home.getFileStreamPath("ZIDLIST.BIN").length() > 0);
		// A GOHOME launch is checked straight after setup with no wait. The channels, and even the
		// third icon, must therefore come from the cache that the first launch wrote.
		main cached = org.robolectric.Robolectric.buildActivity(main.class, new Intent().putExtra("GOHOME", true)).setup().get();
		assertEquals("要闻,图片,生活,", labels(cached.gridview));
		assertTrue(((Map<?, ?>) cached.gridview.getItemAtPosition(2)).get("ItemImage") instanceof android.graphics.Bitmap);
	}

	@Test
	public void homeShowsListOrPageAsTheServerSays() throws Exception {
		// UIControl 1 swaps the channel grid for the list view.
		server.data.put("UIControl", 1);
		org.json.JSONArray menu = server.data.getJSONArray("MenuActionItems");
		// Appending the first two menu items twice shows that server items come before the fixed
		// last two entries.
		menu.put(menu.get(0)).put(menu.get(1));
		main home = launch();
		assertEquals("最新,收藏,最新,收藏,软件管理,更多频道,", labels(home.bottomgrid));
		assertEquals(View.VISIBLE, home.listview.getVisibility());
		assertEquals(View.GONE, home.gridview.getVisibility());
		assertEquals("要闻,图片,生活,", labels(home.listview));
		server.data.put("OrgHTML", "<a href='action:0'>最新</a>");
		main page = launch();
		assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("action:0"));
	}

	@Test
	public void failedLoadAsksToRetry() throws Exception {
		// Stopping the server first makes the first load fail, so home shows the retry dialog.
		server.stop();
		main home = launch();
		AlertDialog failed = dialog();
		assertTrue(message(failed).startsWith("连接服务器失败"));
		server = stub.ContentServer.start();
		click(failed, DialogInterface.BUTTON_POSITIVE);
		// The footer turning visible marks that the retried load has finished.
		waitFor(() -> home.findViewById(R.id.footerList).getVisibility() == View.VISIBLE);
		assertEquals("要闻,图片,生活,", labels(home.gridview));
	}

	@Test
	public void newNoticeShowsOnceAndUpdateOpensItsUrl() throws Exception {
		// A saved login string is set so this launch shows the notice instead of the first-load
		// offer.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("loginstr", "saved").commit();
		launch();
		AlertDialog notice = dialog();
		assertEquals("欢迎使用资讯客户端。", message(notice));
		click(notice, DialogInterface.BUTTON_POSITIVE);
		// Confirming stores the shown notice's ID, so the same notice does not show again.
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString("NotifyLastID", ""));
		assertEquals(null, dialog());
		server.data.getJSONArray("Notices").put(new JSONObject().put("NotifyID", 2).put("NotifyTxt", "新版本").put("DownURL", "http://127.0.0.1/new.apk"));
		// Clearing the last check date forces the next launch to check notices again.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("NotifyLastCheckDate", "").commit();
		main home = launch();
		AlertDialog update = dialog();
		// A notice with a DownURL gets an update button, which opens that URL.
		assertEquals("更新软件", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(update, DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals("http://127.0.0.1/new.apk", browser.getDataString());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		main home = launch();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确认要退出程序？", message(dialog()));
	}
}
