/*
 * Exercises the web screen under Robolectric: WebActivity's bottom bar, back/forward history,
 * "more" popup, JavaScript events, URL overrides and error toast, plus its title inside a
 * ContentActivityGroup tab, and the video screen. Each test drives a real WebActivity through the
 * shadow WebView's client and JavaScript interface, then checks the started intents, result code,
 * finishing state and shadow invocation counters.
 */
package cn.ralrotra.client155051;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.URLParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

public class WebTest extends AppTest {
	/**
	 * Opens a WebActivity on an item that the ChannelTest helpers build with the page p1.
	 */
	static WebActivity web() throws Exception {
		return ChannelTest.open(ChannelTest.item(10, 0, "http://127.0.0.1/p1"));
	}

	/**
	 * Grid item 4 opens the "more" popup; the latest popup window's content view holds its entries
	 * as children.
	 */
	static ViewGroup more(WebActivity web) {
		web.gridview.performItemClick(web.gridview.getChildAt(4), 4, 0);
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void bottomBarWalksHistoryAndMoreMenu() throws Exception {
		WebActivity web = web();
		// GridView creates its children only during layout, so it is measured and laid out before
		// getChildAt is used.
		web.gridview.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		web.gridview.layout(0, 0, 480, 100);
		assertEquals(View.GONE, web.gridview.getChildAt(2).getVisibility());
		assertNotNull(((ImageView) web.gridview.getChildAt(0).findViewById(R.id.ItemImage)).getDrawable());
		WebViewClient client = shadowOf(web.webView).getWebViewClient();
		client.doUpdateVisitedHistory(web.webView, "http://127.0.0.1/p1", false);
		// Three visits are reported but two history entries are expected, so the Jump.aspx address
		// under APIURL is not recorded.
		client.doUpdateVisitedHistory(web.webView, URLParam.APIURL(web) + "Jump.aspx?to=p2", false);
		client.doUpdateVisitedHistory(web.webView, "http://127.0.0.1/p2", false);
		assertEquals(2, web.historyback.size());
		// Gives the shadow WebView a history, so the back (item 1) and forward (item 3) clicks
		// have entries to move through.
		shadowOf(web.webView).pushEntryToHistory("http://127.0.0.1/p1");
		shadowOf(web.webView).pushEntryToHistory("http://127.0.0.1/p2");
		web.gridview.performItemClick(null, 1, 0);
		client.doUpdateVisitedHistory(web.webView, "http://127.0.0.1/p1", false);
		// Moving back reports p1 through doUpdateVisitedHistory, so web.url follows it, and goBack
		// runs exactly once.
		assertEquals("http://127.0.0.1/p1 1", web.url + " " + shadowOf(web.webView).getGoBackInvocations());
		web.gridview.performItemClick(null, 3, 0);
		client.doUpdateVisitedHistory(web.webView, "http://127.0.0.1/p2", false);
		assertEquals("http://127.0.0.1/p2 1", web.url + " " + shadowOf(web.webView).getGoForwardInvocations());
		ViewGroup more = more(web);
		// The three popup entries read "refresh", "open in browser" and "back to home", in that
		// order.
		assertEquals("刷新用浏览器打开返回首页", "" + ((TextView) more.getChildAt(0)).getText() + ((TextView) more.getChildAt(1)).getText() + ((TextView) more.getChildAt(2)).getText());
		more.getChildAt(0).performClick();
		assertEquals(1, shadowOf(web.webView).getReloadInvocations());
		more(web).getChildAt(1).performClick();
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/p2", browser.getAction() + " " + browser.getDataString());
		more(web).getChildAt(2).performClick();
		// "Back to home" brings an existing screen forward with FLAG_ACTIVITY_REORDER_TO_FRONT
		// instead of creating a new one.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(web).getNextStartedActivity().getFlags());
		web.gridview.performItemClick(null, 0, 0);
		assertTrue(web.isFinishing());
	}

	@Test
	public void pageEventsLinksErrorsAndGroupTitle() throws Exception {
		WebActivity web = web();
		// The interface is known only as an Object, so webevent(int) is found and called by
		// reflection.
		Object events = shadowOf(web.webView).getJavascriptInterface("zhuievent");
		java.lang.reflect.Method event = events.getClass().getMethod("webevent", int.class);
		WebViewClient client = shadowOf(web.webView).getWebViewClient();
		client.doUpdateVisitedHistory(web.webView, "http://127.0.0.1/p1", false);
		event.invoke(events, 1);
		assertFalse(web.isFinishing());
		// Event 2 is sent after moving to a page under APIURL, and it leads to one reload.
		client.doUpdateVisitedHistory(web.webView, URLParam.APIURL(web) + "p", false);
		event.invoke(events, 2);
		assertEquals(1, shadowOf(web.webView).getReloadInvocations());
		event.invoke(events, 7);
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(web).getNextStartedActivity().getFlags());
		event.invoke(events, 8);
		assertTrue(shadowOf(web).getNextStartedActivity().getBooleanExtra("RELOAD", false));
		// Event 6 sets result code 2 and finishes the activity, so it comes after every other
		// event in this test.
		event.invoke(events, 6);
		assertEquals(2, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
		// An rtsp link is taken out of the WebView (true) and passed on in a started intent's
		// data.
		assertTrue(client.shouldOverrideUrlLoading(web.webView, "rtsp://127.0.0.1/live"));
		assertEquals("rtsp://127.0.0.1/live", shadowOf(web).getNextStartedActivity().getDataString());
		client.onReceivedError(web.webView, -2, "无法连接", "http://127.0.0.1/p1");
		// The error toast is shown through the main looper, so the looper is idled before toast()
		// reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("出错了: 无法连接", toast());
		Model.ZIDInfo channel = pictureChannel();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivityGroup.class).putExtra("zidinfo", channel);
		// The host check that ShadowSdkSandboxActivityAuthority answers lets LocalActivityManager
		// start the group's child activities.
		ContentActivityGroup group = Robolectric.buildActivity(ContentActivityGroup.class, intent).setup().get();
		group.ShowTab(1);
		WebActivity tab = (WebActivity) group.getLocalActivityManager().getCurrentActivity();
		shadowOf(tab.webView).getWebViewClient().onPageFinished(tab.webView, "http://127.0.0.1/p1");
		// When a page finishes in the tab, the title becomes the channel's name ("picture")
		// followed by a dash.
		assertTrue(tab.getTitle().toString().startsWith("图片-"));
	}

	/** The channel with a list and a web page, as the home screen loads it. */
	Model.ZIDInfo pictureChannel() {
		// launch() loads the home screen, which fills URLParam.ZIDInfos; entry 1 is the picture
		// channel.
		launch();
		return URLParam.ZIDInfos.get(1);
	}

	@Test
	public void videoScreenShowsAndPlaysItsUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewerActivity.class).putExtra("url", "http://127.0.0.1/v.mp4");
		VideoViewerActivity video = Robolectric.buildActivity(VideoViewerActivity.class, intent).setup().get();
		// The VideoView must be attached, have the "url" extra as its URI and be in the START
		// state once setup() returns.
		ShadowVideoView shown = shadowOf(video.vv);
		assertTrue(video.vv.isAttachedToWindow());
		assertEquals("http://127.0.0.1/v.mp4", shown.getVideoURIString());
		assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
	}
}
