/*
 * Shows the logged-in user's name and stored password from the private "login" preferences, and
 * offers a logout button. Logout asks for confirmation first. Confirming wipes the in-memory login
 * string and the three saved login entries, returns RESULT_FIRST_USER to the caller and closes the
 * screen.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrotra.client155051.api.URLParam;

public class UserInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.cuser);
	
		SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
		String usname=settings.getString("username", "");
		String pswrd=settings.getString("password", "");
		TextView loginusername=(TextView) this.findViewById(R.id.cusertxt);
		loginusername.setText("当前用户："+usname);	
		TextView cpswtxt=(TextView) this.findViewById(R.id.cpswtxt);
		// An empty stored password is shown as a fixed placeholder text instead of a blank value.
		cpswtxt.setText("当前密码："+(( "".equals(pswrd))?"保密（仅自动注册会显示）":pswrd));	
		
		Button userlogout=(Button)this.findViewById(R.id.userlogout);
		userlogout.setOnClickListener(new View.OnClickListener()  {
			
			public void onClick(View v) {
				 new AlertDialog.Builder(UserInfoActivity.this)
				 .setIcon(R.drawable.icon32x32)
				 .setTitle("提示")
				 .setMessage("您试图退出登录，如果您遗忘您的账号将无法再次使用，确认退出吗？")
				 .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	// Both the static URLParam.LoginStr and the saved "loginstr" entry are
				    	// cleared, so neither the running process nor a later launch keeps the
				    	// session.
				    	URLParam.LoginStr="";
				    	SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
				    	SharedPreferences.Editor editor = settings.edit();
						editor.putString("loginstr", "");
						editor.putString("username", "");
						editor.putString("password", "");
						// commit writes synchronously, so the cleared values are stored before the
						// activity finishes.
						editor.commit();
						
						// RESULT_FIRST_USER lets the starting activity tell a logout apart from a
						// plain back press, which yields RESULT_CANCELED.
						setResult(RESULT_FIRST_USER);
						finish();
				      }
				   })
				   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				     return;
				    }
				   })
				   .show();
			}			
		});
	}

}
