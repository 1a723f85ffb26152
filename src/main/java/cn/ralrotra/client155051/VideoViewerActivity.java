/*
 * Plays the media address passed in the "url" intent extra in a full-screen VideoView, which is
 * added on top of the video layout and started at once.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.VideoView;

public class VideoViewerActivity extends Activity {
	
	String url;
	
	VideoView vv;

	
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		this.getWindow().requestFeature(
				android.view.Window.FEATURE_PROGRESS);

		setContentView(R.layout.video);		
		setTitle("载入内容");
		
		// The intent must carry extras with a "url" string; without extras getExtras returns null
		// and this line throws.
		url=this.getIntent().getExtras().getString("url");

		vv = new VideoView(this);
		vv.setVideoURI(Uri.parse(url));
		addContentView(vv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// This is called before the stream is prepared; VideoView keeps the start request and
		// begins playback once preparation completes.
		vv.start();
		Log.d("CheckNewService", url);
	}
	
	 StringBuilder webcontent = new StringBuilder();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
 
}
