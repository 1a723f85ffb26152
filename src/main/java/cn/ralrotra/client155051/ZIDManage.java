package cn.ralrotra.client155051;

import android.os.Bundle;

import cn.ralrotra.client155051.api.Model;

/**
 * Channel management: the server's list of every channel with its subscribe or unsubscribe
 * action. It answers RESULT_OK, so main reloads its channels when it closes.
 */
public class ZIDManage extends CListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Model.ActionItem actionitem = new Model.ActionItem();
		actionitem.ActionID = 300;
		actionitem.ActionName = "更多频道";
		getIntent().putExtra("ActionItem", actionitem);
		setResult(RESULT_OK);
		super.onCreate(savedInstanceState);
	}
}
