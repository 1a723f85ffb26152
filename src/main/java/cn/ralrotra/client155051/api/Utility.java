/*
 * Asks for the notices after LastID and wraps them as NotifyInfo, whose list is empty when none
 * come back.
 */
package cn.ralrotra.client155051.api;

import android.content.Context;

import cn.ralrotra.client155051.CacheHandle;

public class Utility {
	/** The notices newer than LastID. */
	public static Model.NotifyInfo Notify(Context context, String LastID) throws Exception{
		return new Model.NotifyInfo(CacheHandle.GetJSONText(WebIF.Post(context, "Notify", null, "LastID", LastID)));
	}
}
