/*
 * Parses JSON text into a JSONObject through a JSONTokener, passing any parse exception on to the
 * caller.
 */
package cn.ralrotra.client155051;

import cn.ralrotra.client155051.json.JSONObject;
import cn.ralrotra.client155051.json.JSONTokener;

public class CacheHandle {
	public static JSONObject GetJSONText(String jsontext) throws Exception{
		JSONTokener jsonTokener = new JSONTokener(jsontext);
		JSONObject jsonObject = new JSONObject(jsonTokener);
		return jsonObject;
	}
	public static void GetJSON(){
		
	}
}
