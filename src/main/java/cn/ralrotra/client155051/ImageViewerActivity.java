/*
 * Fetches the image at the "SourceID" extra's URL into a plain ImageView; if the fetch fails, the
 * view stays empty and the error shows as a toast.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ralrotra.client155051.api.WebIF;

/**
 * Shows the image at the "SourceID" extra's URL.
 */
public class ImageViewerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setTitle("查看图片");
		ImageView image = new ImageView(this);
		setContentView(image);
		try{
			image.setImageBitmap(WebIF.ImageShow(getIntent().getStringExtra("SourceID")));
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
