package cn.ralrotra.client155051.api;

import android.content.Context;

import cn.ralrotra.client155051.CacheHandle;

public class Action {
	/** Posts an action; the answer's ActionItems are its follow-up actions. */
	public static Model.ActionResult Result(Context context, int ZID, int ActionID, String SourceID, String ActionParam) throws Exception{
		return Result(context, ZID, ActionID, SourceID, ActionParam, null);
	}
	/** The same, sending the files as multipart/form-data. */
	public static Model.ActionResult Result(Context context, int ZID, int ActionID, String SourceID, String ActionParam, FormFile[] files) throws Exception{
		return new Model.ActionResult(CacheHandle.GetJSONText(WebIF.Post(context, "Action", files, Content.Fields(ZID, ActionID, SourceID, ActionParam))));
	}
}
