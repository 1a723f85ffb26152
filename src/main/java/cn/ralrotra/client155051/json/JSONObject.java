package cn.ralrotra.client155051.json;

import org.json.JSONException;

/**
 * Android's own org.json object, under the name the client's code imports.
 */
public class JSONObject extends org.json.JSONObject {
	public JSONObject(String json) throws JSONException{
		super(json);
	}
	public JSONObject(JSONTokener x) throws JSONException{
		super(x);
	}
}
