package cn.ralrotra.client155051;

import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The rows of CListActivity as a gallery that scrolls sideways.
 */
public class CListGalleryActivity extends CListActivity {
	@Override
	AdapterView CreateView(){
		rowLayout = R.layout.griditem;
		return new Gallery(this);
	}
}
