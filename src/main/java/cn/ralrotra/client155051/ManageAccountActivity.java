package cn.ralrotra.client155051;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The account entries: account info, change password, change user name and switch account. A
 * logout (RESULT_FIRST_USER) or a new login (RESULT_OK) is handed back to the screen that started it.
 */
public class ManageAccountActivity extends Activity {
	static final Class<?>[] screens = {UserInfoActivity.class, ChangePasswordActivity.class, ChangeUsernameActivity.class, LoginActivity.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] {"账户信息", "修改密码", "修改用户名", "切换账户"}));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				startActivityForResult(new Intent(ManageAccountActivity.this, screens[position]), position);
			}
		});
		setContentView(list);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_FIRST_USER || resultCode==RESULT_OK){
			setResult(resultCode);
			finish();
		}
	}
}
