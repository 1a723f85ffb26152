/*
 * Picks a button icon for an action. It checks the ActionID first, then text inside ActionName,
 * and returns the first match in order, with a basic icon as fallback.
 */
package cn.ralrotra.client155051;

public class ActionICON {
	public static int GetICONRes(int ActionType,int ActionID,String ActionName){
		// Order matters: ID 401 wins regardless of name. "分享到微博" is tested before "分享" and "回复所有人"
		// before "回复", so an ID 500 name "回复所有人" gets the reply-all icon. ActionName is read
		// unless ActionID is 401 or 800.
		if (ActionID==401){
			return R.drawable.button_icon_dz;
		}else if(ActionType==5 && ActionID==1 && ActionName.indexOf("附件")!=-1){
			return R.drawable.button_icon_attach;
		}else if(ActionID==500 && ActionName.indexOf("分享到微博")!=-1){ //分享
			return R.drawable.button_icon_twitter;
		}else if(ActionID==500 && ActionName.indexOf("分享")!=-1){ //分享
			return R.drawable.button_icon_fenxiang;
		}else if(ActionID==800){ //收藏到我的最爱
			return R.drawable.button_icon_fav;
		}else if(ActionID==500 && ActionName.indexOf("回复所有人")!=-1){ //留言
			return R.drawable.button_icon_replyall;
		}else if(ActionID==500 && ActionName.indexOf("回复")!=-1){ //留言
			return R.drawable.button_icon_reply;
		}else if(ActionID==500 && ActionName.indexOf("转发")!=-1){ //转发
			return R.drawable.button_icon_fw;
		}else if(ActionName.indexOf("购买")!=-1 || ActionName.indexOf("参团")!=-1){ //购买或参团
			return R.drawable.button_icon_buy;
		}else if(ActionName.indexOf("评价")!=-1){ //评价
			return R.drawable.button_icon_pingjia;
		}else if(ActionName.indexOf("旺旺")!=-1){ //旺旺
			return R.drawable.button_icon_wangwang;
		}else if(ActionName.indexOf("店铺")!=-1){ //店铺
			return R.drawable.button_icon_view;
		}else if(ActionID==500){ //留言
			return R.drawable.button_icon_write;
		}
		return R.drawable.button_icon_basic;
	}
}
