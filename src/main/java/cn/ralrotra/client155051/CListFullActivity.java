package cn.ralrotra.client155051;

import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The rows of CListActivity as a full-width list of names and descriptions.
 */
public class CListFullActivity extends CListActivity {
	@Override
	AdapterView CreateView(){
		rowLayout = android.R.layout.simple_list_item_2;
		return new ListView(this);
	}
}
