package cn.ralrotra.client155051;

import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.User;

/**
 * Registers a new name and password, then is logged in as LoginActivity would be.
 */
public class RegActivity extends LoginActivity {
	@Override
	Model.LoginStatusInfo Submit(String UserName, String PassWord) throws Exception{
		return User.UserReg(this, UserName, PassWord);
	}
}
