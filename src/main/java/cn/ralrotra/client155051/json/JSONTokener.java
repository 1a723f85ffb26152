package cn.ralrotra.client155051.json;

/**
 * Android's own org.json tokener, under the name the client's code imports.
 */
public class JSONTokener extends org.json.JSONTokener {
	public JSONTokener(String in){
		super(in);
	}
}
