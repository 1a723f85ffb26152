package cn.ralrotra.client155051;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrotra.client155051.api.Content;
import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.WebIF;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows that Content.List returns for the "ActionItem" extra; a tap opens a row through
 * ActionHandle, and result 2 from the screen it opened reloads the rows. Subclasses only choose
 * another view and row layout.
 */
public class CListActivity extends Activity {
	Model.ActionItem actionitem;
	ArrayList<Model.ActionItem> rows = new ArrayList<Model.ActionItem>();
	ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter adapter;
	int rowLayout = R.layout.mainlistitem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		actionitem = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		if(!actionitem.ActionName.equals("")){
			setTitle(actionitem.ActionName);
		}
		AdapterView listview = CreateView();
		// One adapter serves every row layout: the ids that a layout lacks are passed over.
		adapter = new SimpleAdapter(this, listItems, rowLayout,
				new String[] {"ItemImage","ItemText","ItemComment","ItemImage","ItemText","ItemText","ItemComment"},
				new int[] {R.id.listicon,R.id.title,R.id.summary,R.id.ItemImage,R.id.ItemText,android.R.id.text1,android.R.id.text2});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ActionHandle.GetOpenIntent(CListActivity.this, rows.get(position));
			}
		});
		setContentView(listview);
		Load();
	}
	/** The view that shows the rows, with rowLayout set for it. */
	AdapterView CreateView(){
		return new ListView(this);
	}
	void Load(){
		try{
			Model.ActionResult result = Content.List(this, actionitem.ZID, actionitem.ActionID, actionitem.SourceID, actionitem.ActionParam);
			if(!result.Status.Status){
				Toast.makeText(this, result.Status.ReturnCode, Toast.LENGTH_LONG).show();
			}
			rows = result.ActionItems;
			listItems.clear();
			String size = getIntent().getBooleanExtra("BIGICON", false) ? "128x128" : "64x64";
			for(Model.ActionItem row:rows){
				HashMap<String, Object> map = new HashMap<String, Object>();
				listItems.add(map);
				map.put("ItemText", row.ActionName);
				map.put("ItemComment", row.Description);
				try{
					if(!row.IMG.equals("")){
						map.put("ItemImage", WebIF.ImageShow(row.IMG.replace("{0}", size)));
					}
				}catch(Exception e){
					// a row whose image fails is shown without it
				}
			}
			adapter.notifyDataSetChanged();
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
