/*
 * Shows the login layout and, on each click, sends the name and password through Submit. Every
 * answer's ReturnCode is shown as a toast. Only a true Status puts the login string in
 * URLParam.LoginStr for later calls, saves it with the name in the private "login" preferences,
 * and closes the screen. An exception is shown as a toast and leaves the screen open for another
 * try.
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

/**
 * Logs in with a name and password through one server call in the click handler. On success the
 * login string and name are saved and the screen closes with RESULT_OK.
 */
public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		Button loginconfirm = (Button) findViewById(R.id.loginconfirm);
		// The button takes the screen's title, so a subclass with another label needs no change
		// here.
		loginconfirm.setText(getTitle());
		loginconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String _username=username.getText().toString();
					Model.LoginStatusInfo loginstatusinfo=Submit(_username, password.getText().toString());
					Toast.makeText(LoginActivity.this, loginstatusinfo.Status.ReturnCode, Toast.LENGTH_LONG).show();
					if (loginstatusinfo.Status.Status==true){
						URLParam.LoginStr=loginstatusinfo.LoginStr;
						SharedPreferences preferences=LoginActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("loginstr",loginstatusinfo.LoginStr);
						editor.putString("username",_username);
						// the password is kept only for an auto-registered user
						editor.putString("password","");
						editor.commit();
						setResult(RESULT_OK);
						finish();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * The only server call in this screen; RegActivity overrides it, and the rest of the click
	 * flow stays the same.
	 */
	Model.LoginStatusInfo Submit(String UserName, String PassWord) throws Exception{
		return User.UserLogin(this, UserName, PassWord);
	}
}
