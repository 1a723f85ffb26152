package cn.ralrotra.client155051.component.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One titled, iconed item of a QuickAction, with a tag that tells the items apart.
 */
public class QuickActionItem {
	private String title;
	private String tag;
	private Drawable icon;

	public void setTitle(String title){
		this.title=title;
	}
	public String getTitle(){
		return title;
	}
	public void setTag(String tag){
		this.tag=tag;
	}
	public String getTag(){
		return tag;
	}
	public void setIcon(Drawable icon){
		this.icon=icon;
	}
	public Drawable getIcon(){
		return icon;
	}
}
