/*
 * Builds a form in code: a text box of at least three lines and a submit button, titled with the
 * "ActionItem" extra's name. Each click hands a fresh copy of that item to
 * ActionHandle.GetOpenIntent, with the typed text as the extra parameter string; for example "a b"
 * is sent as "&Content=a+b".
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralrotra.client155051.api.Model;

import java.net.URLEncoder;

/**
 * The form of an internal action: the text typed is posted as the "ActionItem" extra's type 4
 * action, with "&Content=" and the URL-encoded text as PlusParams.
 */
public class ActionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// The extra is required here: without it actionitem is null and setTitle's argument
		// throws.
		final Model.ActionItem actionitem = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		setTitle(actionitem.ActionName);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText content = new EditText(this);
		content.setMinLines(3);
		layout.addView(content);
		Button submit = new Button(this);
		submit.setText("提交");
		layout.addView(submit);
		setContentView(layout);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The copy is changed, so the held item keeps the ActionType it came with and
				// every click starts from it again.
				Model.ActionItem post = actionitem.clone();
				post.ActionType = 4;
				ActionHandle.GetOpenIntent(ActionActivity.this, post, "&Content="+URLEncoder.encode(content.getText().toString()), null);
			}
		});
	}
}
