/*
 * Turns a server-defined action item into navigation and runs it. GetIntent maps ActionType, and
 * UIControl for lists, to an Intent: an activity of this app that receives the item as extras, or
 * a dialer, browser or external-app intent without them. GetOpenIntent starts that intent for a
 * result. For type 4 it instead submits to the server on a worker thread and posts the outcome
 * through the shared static updateHandler. Several returned actions go to GetActionDialog's
 * chooser, exactly one is opened by calling GetOpenIntent again, and none shows the status
 * message.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cn.ralrotra.client155051.api.Action;
import cn.ralrotra.client155051.api.FormFile;
import cn.ralrotra.client155051.api.Model;

import java.util.ArrayList;
import java.util.List;

public class ActionHandle {
	/**
	 * Request code used by every startActivityForResult call in this class.
	 */
	public final static int ACTIVITY_RETURNCODE = 60234;
	/**
	 * Set as the whole flag word on intents built without the ActionItem extras, meaning the dial,
	 * browser and external-app cases.
	 */
	public final static int IS_OUT_INTENT = 10239;
	/**
	 * Created when the class is initialized; the worker thread in GetOpenIntent posts every dialog
	 * and navigation step through it instead of touching the UI directly.
	 */
	static Handler updateHandler=new Handler();
	/**
	 * After a type 4 submit these codes are read from the item's UIControl. Only BACK, BACKRELOAD,
	 * BACKMAIN and BACKMAINRELOAD are acted on, and RELOAD is passed back to the previous activity
	 * through setResult.
	 */
	static class ActionResultType {
		public static final int NONE=0; //直接完成
		public static final int BACK=1; //返回
		public static final int RELOAD=2; //刷新当前页面
		public static final int RELOADALL=3; //刷新当前页面及上一页
		public static final int DELCURRENT=4; //删除该列表中的当前行
		public static final int HIDEBUTTON=5; //删除当前按钮
		public static final int BACKRELOAD=6; //返回并刷新上一页
		public static final int BACKMAIN=7; //返回主页
		public static final int BACKMAINRELOAD=8; //返回主页并刷新
		public static final int BACKMAINRELOADALL=9; //返回主页并刷新所有页
	}
	/**
	 * Returns null for type 4 and for any type not listed here. begin stays true only for
	 * activities of this app that should receive the item as extras.
	 */
	public static Intent GetIntent(final Activity activity, final Model.ActionItem actionitem,String PlusParams){
		Intent intent=null;
		boolean begin = true;
		if(actionitem.ActionType==1){ //进入内部列表
			// UIControl picks the list layout; 5 uses CListActivity with the BIGICON extra, and
			// any other value uses plain CListActivity.
			switch(actionitem.UIControl){
			case 1:
				intent = new Intent(activity.getBaseContext(),CListGridActivity.class);
				break;
			case 2:
				intent = new Intent(activity.getBaseContext(),CListGalleryActivity.class);
				break;
			case 3:
				intent = new Intent(activity.getBaseContext(),CListGridImgTxtActivity.class);
				break;
			case 4:
				intent = new Intent(activity.getBaseContext(),CListFullActivity.class);
				break;
			case 5:
				intent = new Intent(activity.getBaseContext(),CListActivity.class);
				intent.putExtra("BIGICON", true);
				break;
			default:
				intent = new Intent(activity.getBaseContext(),CListActivity.class);
			}
		}else if(actionitem.ActionType==2){ //展现内容
			intent = new Intent(activity.getBaseContext(),ContentShowActivity.class);
		}else if(actionitem.ActionType==3){ //进入内部动作
			intent = new Intent(activity.getBaseContext(),ActionActivity.class);
		}else if(actionitem.ActionType==10){ //调用内置浏览器
			intent = new Intent(activity.getBaseContext(),WebActivity.class);
			// For example, SourceID "u={0}" with stored username "ann" becomes "u=ann"; with no
			// stored username it becomes "u=". The replacement is written into the caller's item
			// itself.
			if(actionitem.SourceID.indexOf("{0}")>=0){
				SharedPreferences preference = activity.getBaseContext().getSharedPreferences("login", Context.MODE_PRIVATE);
				String username = preference.getString("username", "");
				actionitem.SourceID=actionitem.SourceID.replace("{0}", username);
			}
		}else if(actionitem.ActionType==14){ //调用外部其它APP
			// For example, "&PackageID=com.x.y" becomes "com.x.y".
			String targetpackagename=actionitem.ActionParam.replace("&PackageID=", "");
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			Log.d("CheckNewService",targetpackagename);
			String targetclassname="";
		    // Only launcher activities are searched, and the first one whose package matches
		    // supplies the class name.
		    List<ResolveInfo> appList = activity.getBaseContext().getPackageManager().queryIntentActivities(mainIntent, 0);
		    for(int i=0;i<appList.size();i++){
		    	Log.d("CheckNewService",appList.get(i).activityInfo.packageName);
		    	if(appList.get(i).activityInfo.packageName.equals(targetpackagename)){
		    		targetclassname=appList.get(i).activityInfo.name;
		    		break;
		    	}
		    }
		    // With no launcher activity found for the package, the app falls back to its own
		    // ContentShowActivity, which receives the normal extras.
		    if(targetclassname.equals("")){
		    	intent = new Intent(activity.getBaseContext(),ContentShowActivity.class);
		    }else{
		    	intent=new Intent();  
		    	intent.setClassName(targetpackagename, targetclassname);
				begin=false;
			}
		}else if(actionitem.ActionType==11){ //调用通用图片浏览器
			intent = new Intent(activity.getBaseContext(),ImageViewerActivity.class);
		}else if(actionitem.ActionType==100){ //调用android电话拨打功能
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Uri telUri = Uri.parse("tel:"+ actionitem.SourceID);
			intent = new Intent(Intent.ACTION_DIAL, telUri);
			begin = false;
		}else if(actionitem.ActionType==101 || actionitem.ActionType==102){ //调用android浏览器
			intent=new Intent("android.intent.action.VIEW");
			Uri content_url = Uri.parse(actionitem.SourceID); 
		    intent.setData(content_url);
		    begin = false;
		}

		if(intent!=null && begin==true){
			// The clone keeps PlusParams from being appended to the caller's item. The
			// "ActionItem" extra carries the appended ActionParam, while the "ActionParam" extra
			// below keeps the original value.
			Model.ActionItem ain=actionitem.clone(); //复制一份，避免修改原对象
			ain.ActionParam=ain.ActionParam+PlusParams; 
			intent.putExtra("ActionItem", ain);
			intent.putExtra("ZID", actionitem.ZID);
			intent.putExtra("ActionID", actionitem.ActionID);
			intent.putExtra("SourceID", actionitem.SourceID);
			intent.putExtra("ActionParam", actionitem.ActionParam);
			// UIBack false means the opened activity is not kept in the back stack.
			if(!actionitem.UIBack){
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
		}else if(intent!=null){
			intent.setFlags(IS_OUT_INTENT);
		}
		return intent;
	}
	public static int GetOpenIntent(final Activity activity, final Model.ActionItem actionitem){
		return GetOpenIntent(activity,actionitem,"",null);
	}
	/**
	 * Always returns 0. For type 4 the submit runs asynchronously, so this returns before the
	 * server answers; files selects the overload of Action.Result that also sends the file array.
	 */
	public static int GetOpenIntent(final Activity activity, final Model.ActionItem actionitem,final String PlusParams,final FormFile[] files){
		Intent intent = null;
		if(actionitem.ActionType!=4){ //Get获取
			intent=GetIntent(activity,actionitem,PlusParams);
		}else if(actionitem.ActionType==4){ //Post提交
			// Indeterminate dialog that blocks the screen while the worker thread submits.
			final ProgressDialog progressDialog = ProgressDialog.show(activity, "", "正在提交服务器，请稍后……", true);
			new Thread() 
	        {  
	            public void run() 
	            {
	            	try  
	                {
	            		Model.ActionResult result;
	            		if(files==null){
	            			result=Action.Result(activity.getBaseContext(), actionitem.ZID, actionitem.ActionID, actionitem.SourceID, actionitem.ActionParam+PlusParams);
	            		}else{
	            			result=Action.Result(activity.getBaseContext(), actionitem.ZID, actionitem.ActionID, actionitem.SourceID, actionitem.ActionParam+PlusParams, files);
	            		}
	            		progressDialog.dismiss();
	            		// The count of returned actions decides the next step: more than one opens
	            		// a chooser, exactly one opens directly, and zero shows the status text.
	            		if (result.ActionItems.size()>1){
	            			final Model.ActionResult _result=result;
		            		updateHandler.post(new Runnable() 
		    		        {  
		    		            public void run()  
		    		            {
		    		            	GetActionDialog(activity,_result.ActionItems);
		    		            }
		    		        });
	            		}else if (result.ActionItems.size()==1){ //只有一个Action，那么直接调用
	            			final Model.ActionItem DefaultAction=result.ActionItems.get(0);
		            		updateHandler.post(new Runnable() 
		    		        {  
		    		            public void run()  
		    		            {
		    		            	// Re-enters with empty PlusParams and no files; if that action
		    		            	// is itself type 4, another submit starts.
		    		            	GetOpenIntent(activity,DefaultAction);
		    		            }
		    		        });
	            		}else{
	                	final Model.ActionResult _result = result;
		            	updateHandler.post(new Runnable() 
		    		        {  
		    		            public void run()  
		    		            {
		    		            	new AlertDialog.Builder(activity)   
		    		                .setIcon(R.drawable.icon32x32)   
		    		                .setTitle("提示")   
		    		                .setMessage(_result.Status.ReturnCode)   
		    		                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {   
		    		                    public void onClick(DialogInterface dialog, int which) {
		    		                    	// Navigation happens only on a successful status; on
		    		                    	// failure closing the dialog just dismisses it.
		    		                    	if (_result.Status.Status==true){
		    		                    		switch(actionitem.UIControl){
		    		                    		case ActionResultType.BACK:
		    		                    			activity.finish();
		    		                    			break;
		    		                    		case ActionResultType.BACKRELOAD:
		    		                    			activity.setResult(ActionResultType.RELOAD); //刷新
		    		                    			activity.finish();
		    		                    			break;
		    		                    		case ActionResultType.BACKMAIN:
		    		                    			Intent tointent=new Intent(activity,main.class);
		    		                    			// REORDER_TO_FRONT brings an existing main activity
		    		                    			// forward without recreating it, while the
		    		                    			// BACKMAINRELOAD case uses CLEAR_TOP plus a RELOAD
		    		                    			// extra.
		    		                    			tointent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    		                    			activity.startActivity(tointent);
		    		                    			break;
		    		                    		case ActionResultType.BACKMAINRELOAD:
		    		                    			Intent reloadintent=new Intent(activity,main.class);
		    		                    			reloadintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		                    			reloadintent.putExtra("RELOAD", true);
		    		                    			activity.startActivity(reloadintent);
		    		                    			break;
		    		                    		default:
		    		                    			break;
		    		                    		}
		    		                    	}
		    		                    }   
		    		                })   
		    		                .show();
		    		            }
		    		        });
	            		}
	                }   
	                catch (Exception e)  
	                { 
	                	// Any exception from the submit or result handling is reported to the user
	                	// with its message.
	                	progressDialog.dismiss();
	                	final Exception _e = e;
	                	updateHandler.post(new Runnable() 
	    		        {  
	    		            public void run()  
	    		            {
	    		            	new AlertDialog.Builder(activity)   
	    		                .setIcon(R.drawable.icon32x32)   
	    		                .setTitle("提示")   
	    		                .setMessage(_e.getMessage())   
	    		                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {   
	    		                    public void onClick(DialogInterface dialog, int which) {   
	    		                    }   
	    		                })   
	    		                .show();
	    		            }
	    		        });
	                }
	            	progressDialog.dismiss();
	            }  
	        }.start();
		} //提交完成
		// intent is null for type 4 and for unknown types, so nothing is started then.
		if (intent!=null){
			activity.startActivityForResult(intent, ACTIVITY_RETURNCODE);
		}
		return 0;
	}
	public static void GetActionDialog(final Activity activity,final ArrayList<Model.ActionItem> ActionItems){
		// One extra slot holds the cancel entry. For example, two actions give ["A","B","取消"], and
		// which == 2 means cancel.
		final CharSequence[] items = new CharSequence[ActionItems.size()+1];
		for(int i=0;i<ActionItems.size();i++){
			items[i]=ActionItems.get(i).ActionName;
		}
		items[items.length-1]="取消";
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择操作");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if(which<(items.length-1)) //排除取消选项
		    		GetOpenIntent(activity,ActionItems.get(which));
		    }
		});
		// Exceptions from creating or showing the dialog are caught and ignored, so the caller
		// continues either way.
		try{
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception ee){
			
		}
	}
}
