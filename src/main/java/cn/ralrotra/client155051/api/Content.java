package cn.ralrotra.client155051.api;

import android.content.Context;

import cn.ralrotra.client155051.CacheHandle;

public class Content {
	/** The channels, menu actions and home page of the home screen. */
	public static Model.ZIDList ZIDList(Context context, int ZID, int ScreenWidth) throws Exception{
		return new Model.ZIDList(CacheHandle.GetJSONText(WebIF.Post(context, "ZIDList", null, "ZID", String.valueOf(ZID), "ScreenWidth", String.valueOf(ScreenWidth))));
	}
	/** The rows of a list, each an ActionItem. */
	public static Model.ActionResult List(Context context, int ZID, int ActionID, String SourceID, String ActionParam) throws Exception{
		return new Model.ActionResult(CacheHandle.GetJSONText(WebIF.Post(context, "List", null, Fields(ZID, ActionID, SourceID, ActionParam))));
	}
	/** One content: its title, HTML and actions. */
	public static Model.ContentInfo Show(Context context, int ZID, int ActionID, String SourceID, String ActionParam) throws Exception{
		return new Model.ContentInfo(CacheHandle.GetJSONText(WebIF.Post(context, "Show", null, Fields(ZID, ActionID, SourceID, ActionParam))));
	}
	static String[] Fields(int ZID, int ActionID, String SourceID, String ActionParam){
		return new String[]{"ZID", String.valueOf(ZID), "ActionID", String.valueOf(ActionID), "SourceID", SourceID, "ActionParam", ActionParam};
	}
}
