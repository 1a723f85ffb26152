/*
 * Turns the server's JSON answers into plain objects, each field read from the key of the same
 * name. The status models form a chain: APIStatus reads the nested "Status" object, and
 * LoginStatusInfo, AutoRegStatusInfo, ActionResult and ContentInfo each add their own keys on top.
 * Fields are read with opt methods, so a missing key gives 0, false or "" rather than an error.
 * Only a missing "Status" object, or an array entry that is not an object, throws JSONException.
 */
package cn.ralrotra.client155051.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's answers. Each model reads the JSON keys named as its fields.
 */
public class Model {
	/**
	 * A missing key, or one that is not an array, gives an empty list rather than null, so callers
	 * can call size() or loop at once.
	 */
	static ArrayList<ActionItem> ActionItems(JSONObject json, String key) throws JSONException{
		ArrayList<ActionItem> items = new ArrayList<ActionItem>();
		JSONArray array = json.optJSONArray(key);
		for(int i=0;array!=null && i<array.length();i++){
			items.add(new ActionItem(array.getJSONObject(i)));
		}
		return items;
	}
	public static class StatusInfo implements Serializable {
		public boolean Status = false;
		public String ReturnCode = "";
		/**
		 * True only for JSON true or the string "true" in any case; anything else, or no key,
		 * counts as failure.
		 */
		public StatusInfo(JSONObject json){
			Status = json.optBoolean("Status");
			ReturnCode = json.optString("ReturnCode");
		}
	}
	public static class APIStatus implements Serializable {
		public StatusInfo Status;
		public APIStatus(JSONObject json) throws JSONException{
			// An answer with no "Status" object throws here, and no model is built.
			Status = new StatusInfo(json.getJSONObject("Status"));
		}
	}
	public static class LoginStatusInfo extends APIStatus {
		public String LoginStr;
		public LoginStatusInfo(JSONObject json) throws JSONException{
			super(json);
			LoginStr = json.optString("LoginStr");
		}
	}
	public static class AutoRegStatusInfo extends LoginStatusInfo {
		public String UserName;
		public String PassWord;
		public AutoRegStatusInfo(JSONObject json) throws JSONException{
			super(json);
			UserName = json.optString("UserName");
			PassWord = json.optString("PassWord");
		}
	}
	/**
	 * Serializable, so screens pass it as the "ActionItem" extra. The defaults of 0, false and ""
	 * let an item made with the no-argument constructor be used as it is, as CheckNewService and
	 * ZIDManage do.
	 */
	public static class ActionItem implements Serializable, Cloneable {
		public int ZID = 0;
		public int ActionID = 0;
		public int ActionType = 0;
		public int UIControl = 0;
		public String SourceID = "";
		public String ActionParam = "";
		public String ActionName = "";
		public String Description = "";
		public String IMG = "";
		public boolean UIBack = false;
		public boolean UIWindows = false;
		public ActionItem(){
		}
		public ActionItem(JSONObject json){
			ZID = json.optInt("ZID");
			ActionID = json.optInt("ActionID");
			ActionType = json.optInt("ActionType");
			UIControl = json.optInt("UIControl");
			SourceID = json.optString("SourceID");
			ActionParam = json.optString("ActionParam");
			ActionName = json.optString("ActionName");
			Description = json.optString("Description");
			IMG = json.optString("IMG");
			UIBack = json.optBoolean("UIBack");
			UIWindows = json.optBoolean("UIWindows");
		}
		@Override
		public ActionItem clone(){
			try{
				return (ActionItem) super.clone();
			}catch(CloneNotSupportedException e){
				throw new RuntimeException(e);
			}
		}
	}
	/** Also the answer of Content.List. */
	public static class ActionResult extends APIStatus {
		public ArrayList<ActionItem> ActionItems;
		public ActionResult(JSONObject json) throws JSONException{
			super(json);
			ActionItems = Model.ActionItems(json, "ActionItems");
		}
	}
	public static class ContentInfo extends ActionResult {
		public String Title;
		public String HTML;
		public ContentInfo(JSONObject json) throws JSONException{
			super(json);
			Title = json.optString("Title");
			HTML = json.optString("HTML");
		}
	}
	public static class ZIDInfo implements Serializable {
		public int ZID;
		public String ZName;
		public String ZComment;
		public String ZIMG;
		public String ImgVer;
		public ArrayList<ActionItem> ActionItems;
		/**
		 * Not an APIStatus: a channel entry carries no "Status" of its own.
		 */
		public ZIDInfo(JSONObject json) throws JSONException{
			ZID = json.optInt("ZID");
			ZName = json.optString("ZName");
			ZComment = json.optString("ZComment");
			ZIMG = json.optString("ZIMG");
			ImgVer = json.optString("ImgVer");
			ActionItems = Model.ActionItems(json, "ActionItems");
		}
	}
	public static class ZIDList extends APIStatus {
		/**
		 * Both lists end up non-null: this one from its initialiser, MenuActionItems from
		 * ActionItems, each empty when its key is absent.
		 */
		public ArrayList<ZIDInfo> ZIDInfos = new ArrayList<ZIDInfo>();
		public ArrayList<ActionItem> MenuActionItems;
		public String OrgHTML;
		public int UIControl;
		public ZIDList(JSONObject json) throws JSONException{
			super(json);
			JSONArray array = json.optJSONArray("ZIDInfos");
			for(int i=0;array!=null && i<array.length();i++){
				ZIDInfos.add(new ZIDInfo(array.getJSONObject(i)));
			}
			MenuActionItems = Model.ActionItems(json, "MenuActionItems");
			OrgHTML = json.optString("OrgHTML");
			UIControl = json.optInt("UIControl");
		}
	}
	public static class NotifyItem implements Serializable {
		public int NotifyID;
		public String NotifyTxt;
		public String DownURL;
		public NotifyItem(JSONObject json){
			NotifyID = json.optInt("NotifyID");
			NotifyTxt = json.optString("NotifyTxt");
			DownURL = json.optString("DownURL");
		}
	}
	public static class NotifyInfo extends APIStatus {
		public ArrayList<NotifyItem> NotifyItems = new ArrayList<NotifyItem>();
		public NotifyInfo(JSONObject json) throws JSONException{
			super(json);
			JSONArray array = json.optJSONArray("NotifyItems");
			for(int i=0;array!=null && i<array.length();i++){
				NotifyItems.add(new NotifyItem(array.getJSONObject(i)));
			}
		}
	}
}
