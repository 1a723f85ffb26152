package cn.ralrotra.client155051.api;

import android.content.Context;

import cn.ralrotra.client155051.R;

import java.util.ArrayList;

public class URLParam {
	/** The logged-in user's key, sent with every call; "" when nobody is logged in. */
	public static String LoginStr = "";
	/** The channels of the last home screen load. */
	public static ArrayList<Model.ZIDInfo> ZIDInfos = new ArrayList<Model.ZIDInfo>();

	/** The server's base URL, ending in "/". */
	public static String APIURL(Context context){
		return context.getString(R.string.APIURL);
	}
}
