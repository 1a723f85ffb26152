/*
 * Screen for changing the account name, confirmed with the current password. On success it takes
 * the new login string returned by the server into the global URLParam and the "login"
 * preferences, stores the new username, and closes. Any other status or an exception only shows a
 * toast.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.URLParam;
import cn.ralrotra.client155051.api.User;

public class ChangeUsernameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.cname);
		final EditText cpwd = (EditText) findViewById(R.id.cpwd);
    	final EditText newname = (EditText) findViewById(R.id.newname);
		
		Button mnameconfirm = (Button) findViewById(R.id.mnameconfirm);
		
		mnameconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String _cpwd=cpwd.getText().toString();
					String _newname=newname.getText().toString();
					Model.LoginStatusInfo loginstatusinfo=User.UserNameEdit(ChangeUsernameActivity.this, _cpwd, _newname);
					String Msg = loginstatusinfo.Status.ReturnCode;
					Toast.makeText(ChangeUsernameActivity.this, Msg, Toast.LENGTH_LONG).show();
					if (loginstatusinfo.Status.Status==true){
						// Later requests in this process use the new login string from here on.
						URLParam.LoginStr=loginstatusinfo.LoginStr; //更新全局密钥
		            	SharedPreferences preferences=ChangeUsernameActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
		            	SharedPreferences.Editor editor = preferences.edit();
		            	// Persisted because BootReceiver reads "loginstr" from these preferences
		            	// to decide whether to start the check service.
		            	editor.putString("loginstr",loginstatusinfo.LoginStr);
		            	// GetIntent in ActionHandle substitutes this stored username for "{0}" in
		            	// browser URLs, so it must match the new name.
		            	editor.putString("username",_newname); //记住帐号
		            	editor.commit();
		            	ChangeUsernameActivity.this.finish();
					}
				}
				catch (Exception e)  
	            {
				    // Nothing is saved on an exception, so the old login string and username stay
				    // in place.
				    Toast.makeText(ChangeUsernameActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
	            }
			}
		});
		
	}
	
}
