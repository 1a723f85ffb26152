/*
 * The platform's default binding sets an ImageView only from a resource id or a URI string; this
 * adapter also takes Bitmaps fetched at run time.
 */
package cn.ralrotra.client155051;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * android.widget.SimpleAdapter that also binds a Bitmap value to an ImageView.
 */
public class SimpleAdapter extends android.widget.SimpleAdapter {
	public SimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// True marks the view as bound; false hands every other pair, such as text for a
				// TextView, to the default binding.
				if(view instanceof ImageView && data instanceof Bitmap){
					((ImageView)view).setImageBitmap((Bitmap)data);
					return true;
				}
				return false;
			}
		});
	}
}
