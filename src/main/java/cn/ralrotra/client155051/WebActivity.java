/*
 * Shows a web page in a WebView with a five-button bottom bar and a popup menu, and keeps its own
 * back and forward stacks alongside the WebView's history. onCreate reads the start address and
 * options from the intent extras, builds the bar and the menu, configures the WebView and loads
 * the page. The WebViewClient records each newly visited address in historyback, and the back and
 * forward buttons move entries between the two stacks. Pages under the API address can call the
 * "zhuievent" JavaScript object to close the screen, reload it, or bring the main screen forward.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.URLParam;
import cn.ralrotra.client155051.component.quickaction.QuickAction;
import cn.ralrotra.client155051.component.quickaction.QuickActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class WebActivity extends Activity {
	String NavID = "";
	String Refresh = "";
	String SourceID = "";
	String url;
	/**
	 * Holds the last address reported by doUpdateVisitedHistory; the JavaScript interface checks
	 * it to decide whether the current page may send events.
	 */
	String webUrl;
	int ZID = 0;
	int ActionID = 0;
	String ActionParam = "";
	String OrgTitle = "";
	WebView webView;
	
	Handler mHandler = new Handler();
	int CurrentPage = 1;
	boolean loading = false;
	QuickAction quickAction;
	AlertDialog dialog;
	GridView gridview;

	/**
	 * When true, the screen runs inside a parent activity, so progress and titles are sent to
	 * getParent(), with innerBasicTitle as the title prefix.
	 */
	boolean innerGroup = false;
	String innerBasicTitle = "";

	/**
	 * historyback holds visited pages with the current page on top; historyforward holds pages
	 * stepped back from, most recent on top. Any new navigation clears historyforward.
	 */
	Stack<BrowserHistoryItem> historyback = new Stack<BrowserHistoryItem>();
	Stack<BrowserHistoryItem> historyforward = new Stack<BrowserHistoryItem>();

	/**
	 * Holds the actions offered by the middle bar button; only the first entry is ever opened.
	 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

	StringBuilder webcontent = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);
		
		NavID = "";

		this.getWindow().requestFeature(
				android.view.Window.FEATURE_PROGRESS);

		setContentView(R.layout.htmlshow);		
		setTitle("载入内容");

		ZID = this.getIntent().getExtras().getInt("ZID");

		ActionID = this.getIntent().getExtras().getInt("ActionID");

		SourceID = this.getIntent().getExtras().getString("SourceID");

		ActionParam = this.getIntent().getExtras().getString("ActionParam");

		innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");

		innerBasicTitle = this.getIntent().getExtras().getString(
				"innerBasicTitle");

		// The SourceID extra is the start address, loaded at the end of onCreate.
		url = SourceID;

		quickAction = new QuickAction(this);

		gridview = (GridView) findViewById(R.id.BottomBar);

		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);

		// The order in which the maps are added fixes the positions handled in onItemClick: 0
		// close, 1 back, 2 action, 3 forward, 4 more.
		btnImageItem.clear();

		HashMap<String, Object> mapback = new HashMap<String, Object>();
		btnImageItem.add(mapback);
		mapback.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_back)).getBitmap());
		mapback.put("ItemText", "");

		HashMap<String, Object> mapbroback = new HashMap<String, Object>();
		btnImageItem.add(mapbroback);
		mapbroback
				.put("ItemImage",
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.button_icon_browserback))
								.getBitmap());
		mapbroback.put("ItemText", "");

		HashMap<String, Object> mapaction = new HashMap<String, Object>();
		btnImageItem.add(mapaction);
		mapaction.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.icon32x32)).getBitmap());
		mapaction.put("ItemText", "");

		HashMap<String, Object> mapforward = new HashMap<String, Object>();
		btnImageItem.add(mapforward);
		mapforward.put("ItemImage", ((BitmapDrawable) getResources()
				.getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
		mapforward.put("ItemText", "");

		HashMap<String, Object> mapmore = new HashMap<String, Object>();
		btnImageItem.add(mapmore);
		mapmore.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_more)).getBitmap());
		mapmore.put("ItemText", "");

		SimpleAdapter saImageItems = new SimpleAdapter(this, btnImageItem,

		R.layout.bottom_griditem_img, new String[] { "ItemImage", "ItemText" },

		new int[] { R.id.ItemImage, R.id.ItemText });

		gridview.setAdapter(saImageItems);

		gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			public void onChildViewAdded(View parent, View child) {
				// the middle button stays hidden
				if (gridview.getChildCount() == 5) {
					gridview.getChildAt(2).setVisibility(View.GONE);
				}

			}

			public void onChildViewRemoved(View parent, View child) {
				
			}

		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (position == 0) {
					finish();
				} else if (position == 1) {					
					// Back needs at least two entries, because the top one is the page being
					// shown. For example, with [A, B], B moves to historyforward and A becomes the
					// top; webView.goBack then loads A, and doUpdateVisitedHistory finds A already
					// on top, so it neither pushes A again nor clears historyforward.
					if(WebActivity.this.historyback.size()>1){						
						BrowserHistoryItem popitem=WebActivity.this.historyback.pop();
						WebActivity.this.historyforward.push(popitem);
						popitem=WebActivity.this.historyback.peek();
						url=popitem.Url;
						// Only entries flagged IsOrgURL make the WebView itself step back; other
						// entries just update url.
						if(popitem.IsOrgURL){
							WebActivity.this.webView.goBack();
						}						
					}
				} else if (position == 2) {
					if(WActionItems.size()>0){
						Model.ActionItem ai=WActionItems.get(0);
						ActionHandle.GetOpenIntent(WebActivity.this,ai);	
					}
				} else if (position == 3) {
					// Forward moves the top of historyforward back onto historyback before
					// goForward runs, so the address the WebView then reports matches the top and
					// is not pushed twice.
					if(WebActivity.this.historyforward.size()>0){
						BrowserHistoryItem popitem=WebActivity.this.historyforward.pop();
						WebActivity.this.historyback.push(popitem);
						url=popitem.Url;
						if(popitem.IsOrgURL){
							WebActivity.this.webView.goForward();
						}						
					}
					
				} else if (position == 4) {
					// Opens the popup menu anchored to the tapped button.
					quickAction.show(v);
				}
			}
		});

		QuickActionItem refreshItem = new QuickActionItem();

		refreshItem.setTitle("刷新");
		refreshItem.setTag("refresh");
		refreshItem.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
		quickAction.addActionItem(refreshItem);
		
		QuickActionItem browserItem = new QuickActionItem();
		browserItem.setTitle("用浏览器打开");
		browserItem.setTag("openbrowser");
		browserItem.setIcon(getResources().getDrawable(R.drawable.button_icon_view));
		quickAction.addActionItem(browserItem);

		QuickActionItem homeItem = new QuickActionItem();
		homeItem.setTitle("返回首页");
		homeItem.setTag("backhome");
		homeItem.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
		quickAction.addActionItem(homeItem);

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(int pos) {
						// Items are matched by the tags set above, not by their position in the
						// menu.
						String tag = quickAction.getActionItem(pos).getTag();						
						if(tag.equals("backhome")){
							Intent i = new Intent(WebActivity.this, main.class);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(i);
						}else if(tag.equals("openbrowser")){
							Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							// Opens the WebView's current address, not url, in an outside app able
							// to view it.
							browserIntent.setData(Uri.parse(WebActivity.this.webView.getUrl()));
							startActivity(browserIntent);
						}else if(tag.equals("refresh")){
							WebActivity.this.webView.reload();
						}						
					}
				});

		webView = (WebView) this.findViewById(R.id.contentwebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);

		webView.getSettings().setSupportZoom(false); 
		webView.setScrollBarStyle(
				
		View.SCROLLBARS_INSIDE_OVERLAY);

		webView.requestFocus(
		android.view.View.FOCUS_DOWN);

		// Requests focus again on touch down and touch up so tapped form fields can take keyboard
		// input; returning false leaves the touch to the WebView's own handling.
		webView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}

				return false;
			}
		});

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// Exposed to page scripts as the global object "zhuievent". Each event code is compared
		// with the ActionHandle.ActionResultType constants, and codes that match none are ignored.
		webView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void webevent(int event) {
				// only pages of the API may drive the app
				if (webUrl == null || !webUrl.startsWith(URLParam.APIURL(WebActivity.this))) {
					return;
				}
				if (event == ActionHandle.ActionResultType.BACK) {
					WebActivity.this.finish();
				} else if (event == ActionHandle.ActionResultType.RELOAD) {
					WebActivity.this.webView.reload();
				} else if (event == ActionHandle.ActionResultType.BACKRELOAD) {
					// Sets the RELOAD code as the activity result so the caller can reload itself
					// after this screen closes.
					WebActivity.this.setResult(ActionHandle.ActionResultType.RELOAD);
					WebActivity.this.finish();
				} else if (event == ActionHandle.ActionResultType.BACKMAIN) {
					Intent i = new Intent(WebActivity.this, main.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
				} else if (event == ActionHandle.ActionResultType.BACKMAINRELOAD) {

					// CLEAR_TOP finishes the activities above the main screen, and the RELOAD
					// extra lets it refresh, whereas BACKMAIN only reorders the existing main
					// screen to the front.
					Intent i = new Intent(WebActivity.this, main.class);
					i
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("RELOAD", true );
					startActivity(i);
				}
			}
		}, "zhuievent");
		
		final Activity activity=this;

		webView.setWebChromeClient(new WebChromeClient() {
			// WebChromeClient reports progress from 0 to 100, while Activity.setProgress takes 0
			// to 10000, hence the factor of 100; 45 percent passes 4500.
			public void onProgressChanged(WebView view, int progress) {
				if(innerGroup){
					// Without a parent, getParent() returns null and the resulting exception is
					// dropped, so progress is simply not shown.
					try{
						WebActivity.this.getParent().setProgress(progress * 100);
					}catch(Exception ex)
					{
						
					}
				}else{
					activity.setProgress(progress * 100);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The toast is posted through mHandler, which was created with the activity, so it
				// runs on that thread.
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(WebActivity.this,
								"出错了: " + description, Toast.LENGTH_LONG).show();
					}
				});
			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				// This is set before the history check, so reloads also refresh the address that
				// the JavaScript interface checks.
				webUrl = url;
				// a back or forward step lands on the page already on top of historyback
				if(!isReload && (historyback.isEmpty() || !historyback.peek().Url.equals(url))){
					historyforward.clear();
					// jump pages of the API are not recorded
					if(url.indexOf("Jump.aspx?")>-1&&url.startsWith(URLParam.APIURL(view.getContext()))){
					}else{
						historyback.push(new BrowserHistoryItem(url,false,true));
					}					
				}
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Images were blocked before the first load so the page text arrives first; they
				// are let through once the page finishes.
				view.getSettings().setBlockNetworkImage(false);
				// The list header is hidden once the first page has finished loading.
				findViewById(R.id.listHeader).setVisibility(View.GONE);
				if(innerGroup){
					try{
						// If the parent cannot take the title, it is set on this activity instead,
						// still prefixed with innerBasicTitle.
						WebActivity.this.getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+view.getTitle()));
					}catch(Exception ex){
						WebActivity.this.setTitle(Html.fromHtml(innerBasicTitle+"-"+view.getTitle()));
					}
					
				}else{
					WebActivity.this.setTitle(view.getTitle());
				}    	
				// onResume reuses OrgTitle to build the parent's title.
				OrgTitle=view.getTitle();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {                
                boolean ret = false;	                
                // rtsp streams go to an outside viewer, and returning true stops the WebView from
                // loading them. Any other address returns false, so the WebView loads it itself.
                if (url.toLowerCase().startsWith("rtsp://")) {  
                    Uri uri = Uri.parse(url);  
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);  	                        
                    ret = true;  	                        
                }else{
                	super.shouldOverrideUrlLoading(view, url);
                }
                
                return ret;
            }
			
		});
		
		// Network images stay blocked until onPageFinished turns them back on.
		webView.getSettings().setBlockNetworkImage(true);
		webView.loadUrl(url);
		Log.d("CheckNewService", url);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	@Override
	protected void onResume() {
		super.onResume();		
		try{
			// Sets the parent's title back to the app name and the last page title when the screen
			// returns. OrgTitle is empty until a page has finished, and without a parent the
			// exception is ignored.
			this.getParent().setTitle(Html.fromHtml(this.getString(R.string.app_name)+"-"+OrgTitle));
		}catch(Exception ex){
			
		}
		
	}

}
