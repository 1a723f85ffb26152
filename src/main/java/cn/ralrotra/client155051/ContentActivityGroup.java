/*
 * Shows one channel, the "zidinfo" extra, as a row of buttons above a frame that fills the rest of
 * the screen. Each button belongs to one of the channel's actions and calls ShowTab with its
 * index. ShowTab starts that action's screen inside this group and puts its window's view in the
 * frame, and the first tab is shown as soon as the screen is built.
 */
package cn.ralrotra.client155051;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralrotra.client155051.api.Model;

/**
 * A tab for each action of the "zidinfo" extra's channel. A tab shows the screen of its action,
 * embedded through the LocalActivityManager, told by "innerGroup" and "innerBasicTitle" that it is.
 */
public class ContentActivityGroup extends ActivityGroup {
	Model.ZIDInfo zidinfo;
	FrameLayout tabcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		zidinfo = (Model.ZIDInfo) getIntent().getSerializableExtra("zidinfo");
		setTitle(zidinfo.ZName);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(this);
		for(int i=0;i<zidinfo.ActionItems.size();i++){
			final int index = i;
			Button tab = new Button(this);
			tab.setText(zidinfo.ActionItems.get(i).ActionName);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShowTab(index);
				}
			});
			// Width 0 and weight 1 share the row equally; with 4 actions, each button gets a
			// quarter.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(tabs);
		tabcontent = new FrameLayout(this);
		layout.addView(tabcontent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(layout);
		// The channel needs at least one action: with none, get(0) in ShowTab throws.
		ShowTab(0);
	}
	void ShowTab(int index){
		Intent intent = ActionHandle.GetIntent(this, zidinfo.ActionItems.get(index), "");
		intent.putExtra("innerGroup", true);
		intent.putExtra("innerBasicTitle", zidinfo.ZName);
		// Emptied first, so the frame shows only the chosen tab's view.
		tabcontent.removeAllViews();
		tabcontent.addView(getLocalActivityManager().startActivity("tab"+index, intent).getDecorView());
	}
}
