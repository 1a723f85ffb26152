/*
 * Wrappers for the account calls: each posts an action name and key-value pairs through
 * WebIF.Post, reads the JSON with CacheHandle.GetJSONText and wraps it in that answer's model. Any
 * failure reaches the caller as an exception.
 */
package cn.ralrotra.client155051.api;

import android.content.Context;

import cn.ralrotra.client155051.CacheHandle;

public class User {
	public static Model.LoginStatusInfo UserLogin(Context context, String UserName, String PassWord) throws Exception{
		return new Model.LoginStatusInfo(CacheHandle.GetJSONText(WebIF.Post(context, "Login", null, "UserName", UserName, "PassWord", PassWord)));
	}
	public static Model.LoginStatusInfo UserReg(Context context, String UserName, String PassWord) throws Exception{
		return new Model.LoginStatusInfo(CacheHandle.GetJSONText(WebIF.Post(context, "Reg", null, "UserName", UserName, "PassWord", PassWord)));
	}
	/** The server makes up a new user; the answer carries its name and password. */
	public static Model.AutoRegStatusInfo UserAutoReg(Context context) throws Exception{
		// Only the action name is sent, with no fields.
		return new Model.AutoRegStatusInfo(CacheHandle.GetJSONText(WebIF.Post(context, "AutoReg", null)));
	}
	public static Model.APIStatus UserPswEdit(Context context, String OldPassWord, String NewPassWord) throws Exception{
		// The answer is only a status; the login string is left as it was.
		return new Model.APIStatus(CacheHandle.GetJSONText(WebIF.Post(context, "PswEdit", null, "OldPassWord", OldPassWord, "NewPassWord", NewPassWord)));
	}
	/** On success the answer carries the new LoginStr. */
	public static Model.LoginStatusInfo UserNameEdit(Context context, String PassWord, String UserName) throws Exception{
		return new Model.LoginStatusInfo(CacheHandle.GetJSONText(WebIF.Post(context, "NameEdit", null, "PassWord", PassWord, "UserName", UserName)));
	}
}
