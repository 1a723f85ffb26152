/*
 * Screen for changing the password. On confirm it sends the old and new password through
 * User.UserPswEdit and shows the server's ReturnCode as a toast. On success it clears the stored
 * password and closes; otherwise it stays open.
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
import cn.ralrotra.client155051.api.User;

public class ChangePasswordActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.cpwd);
		
		final EditText oldpwd = (EditText) findViewById(R.id.oldpwd);
    	final EditText newpwd = (EditText) findViewById(R.id.newpwd);
		
		Button mpwdconfirm = (Button) findViewById(R.id.mpwdconfirm);
		
		mpwdconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String _oldpwd=oldpwd.getText().toString();
					String _newpwd=newpwd.getText().toString();
					// Called directly inside the click handler, so the request runs on the UI
					// thread.
					Model.APIStatus status=User.UserPswEdit(ChangePasswordActivity.this, _oldpwd, _newpwd);
					String Msg = status.Status.ReturnCode;
					Toast.makeText(ChangePasswordActivity.this, Msg, Toast.LENGTH_LONG).show();
					if (status.Status.Status==true){
		            	// Only "password" in the "login" preferences is blanked. loginstr and
		            	// username stay, so the stored login string is still used.
		            	SharedPreferences preferences=ChangePasswordActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
		            	SharedPreferences.Editor editor = preferences.edit();
		            	editor.putString("password","");
		            	editor.commit();
		            	ChangePasswordActivity.this.finish();
					}
				}
				catch (Exception e)  
	            {
				    // Any exception, including a failed request, shows its message and leaves the
				    // form open for another try.
				    Toast.makeText(ChangePasswordActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
	            }
			}
		});
	}
}
