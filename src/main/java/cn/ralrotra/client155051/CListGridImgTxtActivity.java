package cn.ralrotra.client155051;

import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The rows of CListActivity as a grid of image and text cells.
 */
public class CListGridImgTxtActivity extends CListActivity {
	@Override
	AdapterView CreateView(){
		GridView grid = new GridView(this);
		grid.setNumColumns(2);
		return grid;
	}
}
