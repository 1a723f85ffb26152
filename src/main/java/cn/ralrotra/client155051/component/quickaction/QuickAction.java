/*
 * Builds a PopupWindow around a horizontal LinearLayout that holds one TextView per added item,
 * with the item's icon drawn above its title. addActionItem keeps the item list and the row of
 * views in step, so the position a click reports is also the index that getActionItem takes. The
 * listener is read at click time, so it can be set before or after items are added.
 */
package cn.ralrotra.client155051.component.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A pop-up row of titled, iconed items shown at an anchor view. A click closes it and reports the
 * item's position.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}
	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private ArrayList<QuickActionItem> actionItems = new ArrayList<QuickActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context){
		this.context=context;
		track = new LinearLayout(context);
		track.setBackgroundColor(0xFF37474F);
		// The popup is focusable. Together with the background drawable and outside-touchable flag
		// set below, a touch outside the popup closes it.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}
	public void addActionItem(QuickActionItem item){
		// The size is read before the add, so the first item gets position 0 and matches its index
		// in actionItems.
		final int pos = actionItems.size();
		actionItems.add(item);
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		// These padding values are raw pixels, not density-scaled units.
		view.setPadding(12, 8, 12, 8);
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup closes before the listener runs, and it closes even when no listener
				// is set.
				window.dismiss();
				if(listener!=null){
					listener.onItemClick(pos);
				}
			}
		});
		track.addView(view);
	}
	public QuickActionItem getActionItem(int pos){
		return actionItems.get(pos);
	}
	public void setOnActionItemClickListener(OnActionItemClickListener listener){
		this.listener=listener;
	}
	public void show(View anchor){
		// The popup opens just below the anchor view.
		window.showAsDropDown(anchor);
	}
}
