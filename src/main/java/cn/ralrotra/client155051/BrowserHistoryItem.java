/*
 * Holds one browser history entry: a URL and two flags, all set through the constructor.
 */
package cn.ralrotra.client155051;

public class BrowserHistoryItem {
	public BrowserHistoryItem(String Url,boolean IsFirst,boolean IsOrgURL){
		this.Url=Url;
		this.IsFirst=IsFirst;
		this.IsOrgURL=IsOrgURL;
	}
	public String Url="";
	public boolean IsFirst=false;
	public boolean IsOrgURL=false;
}
