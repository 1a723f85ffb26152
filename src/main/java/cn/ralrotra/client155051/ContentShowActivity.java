/*
 * Fills the htmlshow layout with the title and HTML that Content.Show returns, and with a bottom
 * grid of one cell per returned action, each cell showing an icon from ActionICON and the action's
 * name. Load makes the server call and refills everything. It runs in onCreate and again on a
 * reload result. A tap hands the matching WActionItems entry to ActionHandle.GetOpenIntent, so
 * that list and btnImageItem must keep the same order.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.ralrotra.client155051.api.Content;
import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.URLParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the title and HTML that Content.Show returns for the "ActionItem" extra, with its actions
 * in the bottom bar. Result 2 from an action's screen reloads the content.
 */
public class ContentShowActivity extends Activity {
	Model.ActionItem actionitem;
	/**
	 * Replaced, not refilled, on each Load; the click handler reads it by position.
	 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	WebView webView;
	GridView gridview;
	SimpleAdapter saImageItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.htmlshow);
		actionitem = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		webView = (WebView) findViewById(R.id.contentwebview);
		gridview = (GridView) findViewById(R.id.BottomBar);
		saImageItems = new SimpleAdapter(this, btnImageItem, R.layout.bottom_griditem_img,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ActionHandle.GetOpenIntent(ContentShowActivity.this, WActionItems.get(position));
			}
		});
		Load();
	}
	void Load(){
		try{
			Model.ContentInfo content = Content.Show(this, actionitem.ZID, actionitem.ActionID, actionitem.SourceID, actionitem.ActionParam);
			// A failed status only shows its ReturnCode; the title, page and actions are still set
			// from the answer.
			if(!content.Status.Status){
				Toast.makeText(this, content.Status.ReturnCode, Toast.LENGTH_LONG).show();
			}
			setTitle(content.Title);
			// The server's base URL resolves relative links and images in the HTML.
			webView.loadDataWithBaseURL(URLParam.APIURL(this), content.HTML, "text/html", "utf-8", null);
			WActionItems = content.ActionItems;
			btnImageItem.clear();
			for(Model.ActionItem ai:WActionItems){
				HashMap<String, Object> map = new HashMap<String, Object>();
				btnImageItem.add(map);
				// The resource is cast to BitmapDrawable, so every icon GetICONRes returns must be
				// a bitmap; the Bitmap is what SimpleAdapter's binder sets on the ImageView.
				map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
						ActionICON.GetICONRes(ai.ActionType, ai.ActionID, ai.ActionName))).getBitmap());
				map.put("ItemText", ai.ActionName);
			}
			// One column per action keeps all buttons in one row: 3 actions give 3 columns, and 0
			// actions give 1, since the count may not be 0.
			gridview.setNumColumns(Math.max(1, WActionItems.size()));
			saImageItems.notifyDataSetChanged();
			// Reached only when nothing above threw.
			findViewById(R.id.listHeader).setVisibility(View.GONE);
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==ActionHandle.ActionResultType.RELOAD){
			Load();
		}
	}
}
