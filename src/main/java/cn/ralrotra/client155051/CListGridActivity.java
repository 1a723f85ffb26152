package cn.ralrotra.client155051;

import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The rows of CListActivity as a grid of icons with their names.
 */
public class CListGridActivity extends CListActivity {
	@Override
	AdapterView CreateView(){
		rowLayout = R.layout.griditem;
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		return grid;
	}
}
