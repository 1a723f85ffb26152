/*
 * Serves as the launcher screen. It fetches a channel list from the server on a background thread
 * and caches it in the private file ZIDLIST.BIN, with icons cached as separate PNG files. The list
 * is shown as HTML in a WebView, as an icon grid or as a text list, with a bottom bar of menu
 * actions. The loadContent runnable does network and file work off the UI thread and posts every
 * view change through loadHandler; onCreate can instead rebuild from memory or from a cache under
 * an hour old. Login state lives in the static loggedin flag, URLParam.LoginStr and the "login"
 * preferences, and the options menu is rebuilt whenever that state changes.
 */
package cn.ralrotra.client155051;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client155051.api.Content;
import cn.ralrotra.client155051.api.Func;
import cn.ralrotra.client155051.api.Model;
import cn.ralrotra.client155051.api.URLParam;
import cn.ralrotra.client155051.api.User;
import cn.ralrotra.client155051.api.Utility;
import cn.ralrotra.client155051.api.WebIF;
import cn.ralrotra.client155051.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class main extends Activity {
    
	/**
	 * Request code for the login, registration and account screens; onActivityResult maps
	 * RESULT_OK to logged in and RESULT_FIRST_USER to logged out.
	 */
	static final int REQUEST_LOGIN = 1;
	
	/**
	 * Request code for the channel management screen; a RESULT_OK reply triggers a full reload.
	 */
	static final int REQUEST_ZIDMANAGE = 2;
	
	/**
	 * Rows for the channel grid or list, one per entry of zidlist.ZIDInfos in the same order, so a
	 * clicked position indexes ZIDInfos directly. Keys are ItemImage (a Bitmap), ItemText and
	 * ItemComment.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	
	GridView gridview;
	
	GridView bottomgrid;
	
	ListView listview;
	
	/**
	 * Shows zidlist.OrgHTML when the server sends it; navigations out of that page pass through
	 * shouldOverrideUrlLoading below.
	 */
	WebView webView;
	
	/**
	 * Last channel list read from the server or from ZIDLIST.BIN; null until one of those
	 * succeeds, and read by every click handler.
	 */
	Model.ZIDList zidlist;
	
	/**
	 * Bottom bar rows built by addActionItems: one per MenuActionItems entry, followed by two
	 * fixed entries that the click handler tells apart by position.
	 */
	ArrayList<HashMap<String, Object>> actionItems = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Kept from onCreateOptionsMenu so that login and logout can swap the menu items later; stays
	 * null until the menu is first created.
	 */
	private Menu mMenu;

	/**
	 * Created on the UI thread, so runnables posted to it from the loading thread run there; used
	 * for the notification dialog.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Static, so it outlives this activity instance. It is set true once content has been shown
	 * (page finished, cache restored or list view bound) and reset before a reload.
	 */
	private static boolean loaded = false;
	
	/**
	 * Static login flag shared with the rest of the app; it decides which options menu is shown
	 * and whether the background check service is started.
	 */
	public static boolean loggedin=false;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views and WebView, then takes one of three start paths. It rebuilds from the
        // in-memory list when loaded is already true and no RELOAD was asked, loads in the
        // background when RELOAD is set, and otherwise loads unless a list is already present. The
        // GOHOME extra lets the file cache fill zidlist first, so the rebuild path can run without
        // a network call.
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);          
        setContentView(R.layout.main);
        boolean RELOAD=false;
        boolean GOHOME=false;
        if(getIntent().getExtras() != null){
      	  RELOAD= getIntent().getExtras().getBoolean("RELOAD",false);
      	  GOHOME= getIntent().getExtras().getBoolean("GOHOME",false);
      	  Log.d("ZhuiDebug", "Main:RELOAD:" + RELOAD + ":GOHOME:" + GOHOME);
        }
        listview=(ListView)this.findViewById(R.id.catalist);
        gridview = (GridView) findViewById(R.id.gridview);      
        webView = (WebView) findViewById(R.id.contentwebview);        
        webView.setBackgroundColor(getResources().getColor(R.color.contentbg));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Cached resources are used whenever present, even if expired; the network is used only on
        // a miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Network images stay blocked until onPageFinished turns them on, so the page text shows
        // before its images load.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url){
            	 Log.d("ZhuiDebug", "onLoadResource:" + url);
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	Log.d("ZhuiDebug", "onPageStarted:" + url);
            }
            // Runs after loadDataWithBaseURL completes. It swaps the splash and logo for the
            // content, footer and category views, and sets the shared loaded flag so a later
            // onCreate can rebuild without loading again.
            public void onPageFinished(WebView view, String url){
            	 Log.d("ZhuiDebug", "onPageFinished");
            	 
            	 view.getSettings().setBlockNetworkImage(false);
            	 view.getSettings().setLoadsImagesAutomatically(true);
            	 findViewById(R.id.splash).setVisibility(View.GONE);
            	 findViewById(R.id.logoview).setVisibility(View.GONE);
            	 findViewById(R.id.footerList).setVisibility(View.VISIBLE);
            	 findViewById(R.id.catall).setVisibility(View.VISIBLE);
            	 view.setVisibility(View.VISIBLE);
            	
            	 loaded = true; 
            	 super.onPageFinished(view,url); 
            	
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// The type is the text before the first colon and the argument is everything after
            	// it, so colons inside the argument survive: "down:" followed by an http address
            	// gives type "down" and the whole http address as argument. split drops trailing
            	// empty parts, so "img:" yields one element and is not handled here.
            	String[] urlinfo=url.split(":");
            	boolean Handled=false;
            	System.out.println(url);
            	if(urlinfo.length >=2){
            		String type=urlinfo[0];
            		final String argument = url.substring(type.length()+1);
            		// Asks first, then hands the argument to whatever app handles ACTION_VIEW for
            		// it; cancel does nothing.
            		if(type.equals("down")){
            			new AlertDialog.Builder(main.this)    
							.setIcon(R.drawable.icon32x32)   		
							.setTitle("提示")   
							.setMessage("即将打开手机浏览器下载目标文件？")   
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i = new Intent(Intent.ACTION_VIEW);  
									i.setData(Uri.parse(argument));  
				  	                startActivity(i);
				  	                main.this.setResult(RESULT_OK);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {					 

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							})
							.show(); 
            		}else if(type.equals("img")){
            			// The argument is passed unchanged to the image viewer as SourceID.
            			Intent intent = new Intent(main.this,ImageViewerActivity.class);							
	  	 				intent.putExtra("SourceID", argument);
						startActivity(intent);								
            		}else if(type.equals("playaudio")){
            			Uri uri = Uri.parse(argument);  
            			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
            			startActivity(it); 		
            		}else if(type.equals("video")){
            			Uri uri = Uri.parse(argument);  
            			Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // Only http addresses get the explicit video type; other schemes rely on
                        // the URI alone to pick a player.
                        if(argument.startsWith("http://")){
                            it.setDataAndType(uri, "video/*");
                        }
            			startActivity(it); 		
            		}else if(type.equals("action")){
            			// The argument is an index into zidlist.MenuActionItems; parseInt throws
            			// on a non-numeric argument.
            			int index=Integer.parseInt(argument);
            			Model.ActionItem actionitem=zidlist.MenuActionItems.get(index);
    					ActionHandle.GetOpenIntent(main.this, actionitem);
            		}else if(type.equals("actiongroup")){
            			// The argument is a channel ZID, and every matching entry is handled. More
            			// than one action opens the group screen, exactly one opens that action
            			// directly, and none does nothing.
            			int zid=Integer.parseInt(argument);
            			for(int i=0;i<zidlist.ZIDInfos.size();i++){
            				if(zidlist.ZIDInfos.get(i).ZID == zid){
            					if(zidlist.ZIDInfos.get(i).ActionItems.size()>1){
            						Intent intent = new Intent(main.this,ContentActivityGroup.class);
                            		intent.putExtra("zidinfo", zidlist.ZIDInfos.get(i));	  	                		  	                		  	                	
                   				    startActivity(intent);
            					}else if(zidlist.ZIDInfos.get(i).ActionItems.size()==1){
            						ActionHandle.GetOpenIntent(main.this, zidlist.ZIDInfos.get(i).ActionItems.get(0));
            					}
            				}
            			}
            		}else if(type.equals("actionitem")){
            			// The argument is URL-encoded JSON for one action item; if it cannot be
            			// turned into an ActionItem, the decoded text is shown in a toast instead.
            			final String jsonStr=URLDecoder.decode(argument);
            			try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							Model.ActionItem actionitem=new Model.ActionItem(jsonObject);
							ActionHandle.GetOpenIntent(main.this, actionitem);
						} catch (Exception e) {
							Toast.makeText(main.this, jsonStr, Toast.LENGTH_LONG).show();
						}
            		}else{
            			// Unknown types, including http and https, return false so the WebView
            			// loads the URL itself.
            			return false;
            		}
            		// Reached only for the recognised types above.
            		Handled=true;        		
            	}else{
            		// Without a type prefix, Handled stays false and the WebView loads the URL.
            		super.shouldOverrideUrlLoading(view, url);
            	}
    	        return Handled;
    	    }
        });
        //画面自适应
    	DisplayMetrics dm = new DisplayMetrics(); //取得窗口属性   
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	//窗口的宽度   
    	int screenWidth = dm.widthPixels-40;  
    	if(screenWidth==0) screenWidth=280;
    	// Three width bands: up to 320 uses fixed 70-pixel columns, up to 480 splits the width
    	// minus 40 into four, and wider screens use 120.
    	if(dm.widthPixels <=320){
    		gridview.setColumnWidth(70);
    	}else if(dm.widthPixels<=480){
    		gridview.setColumnWidth(screenWidth / 4);
    	}else{
    		gridview.setColumnWidth(120);
    	}
    	bottomgrid=(GridView) findViewById(R.id.BottomBar);
    	
    	
    
    	// With GOHOME, a ZIDLIST.BIN written by loadContent less than an hour ago (3,600,000 ms)
    	// is read back instead of contacting the server. Any read or decode error is only logged.
    	if(zidlist == null && GOHOME==true){
    		File zidListFile=getFileStreamPath("ZIDLIST.BIN");
        	if(zidListFile.exists() && zidListFile.length()>0 && (System.currentTimeMillis()-zidListFile.lastModified())<3600*1000){
        		//优化：1小时内中间锁死则使用本地缓存页面
        		try(FileInputStream inputStream = openFileInput("ZIDLIST.BIN")){     
        			ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);        
        	        zidlist=(Model.ZIDList)objectInputStream.readObject();
        	        objectInputStream.close();
        	        addActionItems(zidlist);
        	        //频道图标取自loadContent保存的图标缓存
        	        String size = dm.density==1.5 ? "96x96" : dm.density==2 ? "128x128" : "64x64";
        	        for (Model.ZIDInfo zidinfo : zidlist.ZIDInfos) {
        	        	HashMap<String, Object> map = new HashMap<String, Object>();
        	        	lstImageItem.add(map);
        	        	// A bundled drawable named icon<ZID>_64x64 takes priority; the cached PNG
        	        	// is decoded only when no such drawable exists.
        	        	int icon=getResources().getIdentifier("icon" + zidinfo.ZID+"_64x64", "drawable", getPackageName());
        	        	String filename="ZHUI_ICONCACHE_"+zidinfo.ImgVer+"_"+Func.EncodeMD5Hex(zidinfo.ZIMG.replace("{0}", size))+".png";
        	        	map.put("ItemImage", icon!=0 ? BitmapFactory.decodeResource(getResources(), icon) : BitmapFactory.decodeFile(getFileStreamPath(filename).getAbsolutePath()));
        	        	map.put("ItemText", zidinfo.ZName);
        	        	map.put("ItemComment", zidinfo.ZComment);
        	        }
        	        // Marks the data as shown so the rebuild branch below runs.
        	        loaded=true;
        		}catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
    	}
    	
    	
    	// Rebuild path: the list is already in memory, so the bottom bar and channel view are
    	// bound directly on the UI thread without a network call.
    	if(RELOAD==false && loaded==true && zidlist!=null){
    		// One column per action row, including the two fixed entries that addActionItems
    		// appends.
    		bottomgrid.setNumColumns(actionItems.size());
        	if(dm.widthPixels <=320){
        		bottomgrid.setColumnWidth(60);
        	}else if(dm.widthPixels<=480){
        		bottomgrid.setColumnWidth(screenWidth / 4);
        	}else{
        		bottomgrid.setColumnWidth(120);
        	}
        	SimpleAdapter simpgridItemAdapter=new SimpleAdapter(this,actionItems,R.layout.bottom_griditem_img,new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage,R.id.ItemText});
    		bottomgrid.setAdapter(simpgridItemAdapter);
        	bottomgrid.setOnItemClickListener(new ItemClickListener());        	
        	Boolean HasZIDInfo=false;
        	// Non-empty OrgHTML means the server supplied a ready-made home page. The splash stays
        	// visible until onPageFinished hides it, which is why HasZIDInfo is set here.
        	if(!zidlist.OrgHTML.equals("")){
        	    //功能导航区
            	((TextView)findViewById(R.id.launchtxt)).setText("正在载入动态首页...");
            	webView.loadDataWithBaseURL(URLParam.APIURL(main.this), zidlist.OrgHTML, "text/html", "utf-8","");
            	HasZIDInfo=true;    		
        	}else if(zidlist.UIControl==0){
        		SimpleAdapter simpImageItemAdapter=new SimpleAdapter(this,lstImageItem,R.layout.griditem,new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage,R.id.ItemText});
        	    //功能导航区
        	    listview.setVisibility(View.GONE);
        		gridview.setVisibility(View.VISIBLE);
        		gridview.setAdapter(simpImageItemAdapter);        		  
        		gridview.setOnItemClickListener(new ItemClickListener());
        	}else{
        		SimpleAdapter simpImageItemAdapter=new SimpleAdapter(this,lstImageItem,R.layout.mainlistitem,new String[] {"ItemImage","ItemText","ItemComment"}, new int[] {R.id.listicon,R.id.title,R.id.summary});
        	    //功能导航区
        	    gridview.setVisibility(View.GONE);
        		listview.setVisibility(View.VISIBLE);
        		listview.setAdapter(simpImageItemAdapter);        		  
        		listview.setOnItemClickListener(new ItemClickListener());
        	}
        	if(HasZIDInfo==false){
    			findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.mainbg);
    			findViewById(R.id.splash).setVisibility(View.GONE);
	        	findViewById(R.id.footerList).setVisibility(View.VISIBLE);
	        	findViewById(R.id.catall).setVisibility(View.VISIBLE);
            }
    	}else if(RELOAD==true){
        	new Thread(loadContent).start();
        }else{
            loaded = false;
            // zidlist starts null on every new instance and is filled only by the cache step
            // above, so this load runs whenever that step did not fill it.
            if(savedInstanceState==null  || zidlist==null || zidlist.ZIDInfos.size()==0 ){
          	    new Thread(loadContent).start();
            }    
        }   	
     
    }
     
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		// Stores the menu and fills it according to the current login state.
  		super.onCreateOptionsMenu(menu);
  		mMenu = menu;
  		if(loggedin){
  			setLoggedMenu();
  		}else{
  			setUnLoggedMenu();
  		}
  		return true;
  	}

  	void setLoggedMenu(){
  		if(mMenu!=null){
  			// All items use group Menu.NONE, so removing that group clears whichever set was shown
  			// before; switching states replaces the items instead of appending to them.
  			mMenu.removeGroup(Menu.NONE);
  			// The list-style entries each open CListActivity with a built ActionItem whose ZID is
  			// 0; only ActionID differs between them (0, 400 and 700).
  			mMenu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.dznewlistname)).setIcon(android.R.drawable.ic_menu_more).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
  				@Override
  				public boolean onMenuItemClick(MenuItem item) {
  					Intent intent = new Intent(main.this,CListActivity.class);
  					Model.ActionItem actionitem=new Model.ActionItem();  	  					
  					actionitem.ZID=0;
  					actionitem.ActionID=0;
  					intent.putExtra("ActionItem", actionitem);	  				
  					startActivity(intent);
  					return true;
  				}
  			});
  			mMenu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE, getString(R.string.dzmanagename)).setIcon(android.R.drawable.ic_menu_manage).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
  				@Override
  				public boolean onMenuItemClick(MenuItem item) {
  					Intent intent = new Intent(main.this,CListActivity.class);
					Model.ActionItem actionitem=new Model.ActionItem();  	  					
					actionitem.ZID=0;
					actionitem.ActionID=400;  	  					
					intent.putExtra("ActionItem", actionitem);
					startActivity(intent);
  					return false;
  				}
  			});  			
  			mMenu.add(Menu.NONE, Menu.FIRST+2, Menu.NONE, "绑定通知").setIcon(android.R.drawable.ic_menu_preferences).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
  				@Override
  				public boolean onMenuItemClick(MenuItem item) {
  					Intent intent = new Intent(main.this,CListActivity.class);
					Model.ActionItem actionitem=new Model.ActionItem();  	  					
					actionitem.ZID=0;
					actionitem.ActionID=700;
					intent.putExtra("ActionItem", actionitem);
					startActivity(intent);
  					return false;
  				}
  			});
  			mMenu.add(Menu.NONE, Menu.FIRST+3, Menu.NONE, "通知设置").setIcon(android.R.drawable.ic_menu_agenda).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent();	
		  				intent.setClass(main.this, LocalSettingsActivity.class);	  				
		  				startActivity(intent);
						return false;
					}
  			});    
  			mMenu.add(Menu.NONE, Menu.FIRST+4, Menu.NONE, "追信账户").setIcon(android.R.drawable.ic_menu_info_details).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
			  			Intent intent = new Intent(main.this,ManageAccountActivity.class);
			  			// Uses REQUEST_LOGIN so that a logout reported by the account screen
			  			// updates the menu in onActivityResult.
			  			startActivityForResult(intent, REQUEST_LOGIN);
			  			return true;
					}
  			});
  			mMenu.add(Menu.NONE, Menu.FIRST+5, Menu.NONE, "软件信息").setIcon(android.R.drawable.ic_menu_info_details).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						 // Builds the about dialog from string resources only.
						 new AlertDialog.Builder(main.this)    
							.setIcon(R.drawable.icon32x32)   		
							.setTitle("版本信息")   
							.setMessage("当前版本：" +getString(R.string.softversionshow)
							   +"\n发布时间：" + getString(R.string.softupdatetime)+"\n网站地址：" + getString(R.string.WebSite)								 
							   +"\n软件开发：" + getString(R.string.DevelopName)
							   +"\n版权所有：" + getString(R.string.CopyRight))   
							.setPositiveButton("确认", 
								new DialogInterface.OnClickListener() {					

									@Override
									public void onClick(DialogInterface dialog, int which) {
												
									}
								})
							.show(); 
							return true;
					}
  			});
  		}
  	}
  	
 	void setUnLoggedMenu(){
 		if(mMenu!=null){
 			mMenu.removeGroup(Menu.NONE);
	 		// Login and manual registration both use REQUEST_LOGIN, so a RESULT_OK from either
	 		// switches to the logged-in menu.
	 		mMenu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "登录").setIcon(android.R.drawable.ic_menu_upload).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent();
		  				intent.setClass(main.this, LoginActivity.class);			  					  				
		  				startActivityForResult(intent, REQUEST_LOGIN);
						return true;
					}
 			});
	 		mMenu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE, "注册").setIcon(android.R.drawable.ic_menu_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent();
		  				intent.setClass(main.this, RegActivity.class);			  					  				
		  				startActivityForResult(intent, REQUEST_LOGIN);
						return true;
					}
 			});
	 		mMenu.add(Menu.NONE, Menu.FIRST+2, Menu.NONE, "自动注册").setIcon(android.R.drawable.ic_menu_agenda).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						autoReg();
						return true;
					}
 			});
 		}
 	}
 	
 	//自动注册
 	private void autoReg(){
 		// Calls User.UserAutoReg synchronously on the calling thread. On success it saves the
 		// returned login string, user name and password to the "login" preferences and switches to
 		// the logged-in menu. Otherwise it shows the server's ReturnCode, or the exception
 		// message, in a toast.
 		try{
 			Model.AutoRegStatusInfo autoRegStatusInfo = User.UserAutoReg(this);
 			String StatusMessage = autoRegStatusInfo.Status.ReturnCode;
 			boolean Status=autoRegStatusInfo.Status.Status;
 			if (Status) {
                //设置变量loginstr
                URLParam.LoginStr = autoRegStatusInfo.LoginStr;
                String password=autoRegStatusInfo.PassWord;
                // The credentials dialog appears only when the AutoReg string resource is empty;
                // when that resource is set, loadContent registers without showing it.
                if (getString(R.string.AutoReg).equals("")) {
                    new AlertDialog.Builder(main.this)
                    .setIcon(R.drawable.icon32x32)
                    .setTitle(StatusMessage)
                    .setMessage("自动注册：\n\n用户名：" + autoRegStatusInfo.UserName + " 密码：" + password + "\n\n您可在菜单-账户管理中修改或切换").show();
                }
 				//保存登录信息
 				SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
 				// loadContent reads these keys back on the next start to restore the session.
 				SharedPreferences.Editor preferences_editor = settings.edit();
 				preferences_editor.putString("loginstr", autoRegStatusInfo.LoginStr);
 				preferences_editor.putString("username", autoRegStatusInfo.UserName);
 				preferences_editor.putString("password", password);
 				preferences_editor.commit();
 				// Static flag, so other screens see the login at once.
 				loggedin=true;
 				//更新菜单
 				setLoggedMenu();
 			} else {
 				Toast.makeText(main.this, StatusMessage, Toast.LENGTH_LONG).show();
 			}
 		}catch(Exception e){
     		Toast.makeText(main.this, e.getMessage() , Toast.LENGTH_LONG).show();
     	}
 	}
 	
   //登出处理
 	public void logout(){
 		// Clears the in-memory session and the saved login string; the stored user name and
 		// password stay in place. loadContent treats an empty loginstr as logged out, so the next
 		// start offers login or auto-registration again.
 		loggedin=false;
 		URLParam.LoginStr="";
        setUnLoggedMenu();            	       	        
        SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);            		
 		SharedPreferences.Editor edit = settings.edit();
 		edit.putString("loginstr", "");
 		edit.commit();
 	}
	
    //载入数据 
    private Runnable loadContent = new Runnable() {     
		// Runs on a worker thread started by onCreate, the retry button and onActivityResult. It
		// restores the saved login string, fetches and caches the channel list, builds the action
		// and channel rows (downloading icons where needed) and checks for a notification. It then
		// posts one runnable that binds every view and settles the login state. All view work goes
		// through loadHandler or mHandler, because this thread may not touch views.
		@Override
		public void run() {		
			try{
				loadHandler.post(new Runnable() {									
					@Override
					public void run() {
						((TextView)findViewById(R.id.launchtxt)).setText("正在连接服务器...");
					}	
				});
				// Set before the fetch so the request carries the stored session.
				SharedPreferences settings = getSharedPreferences("login", MODE_PRIVATE);
				URLParam.LoginStr=settings.getString("loginstr", "");
				
				// On failure the user can retry, which starts a fresh thread running this same
				// runnable, or close the activity. The return stops this run so nothing below uses
				// a list that was not fetched.
				try{ 		
					zidlist = Content.ZIDList(main.this, 0,Func.GetScreenWidth(main.this));
				}catch (final Exception ex) {
					loadHandler.post(new Runnable() {									
						@Override
						public void run() {
							new AlertDialog.Builder(main.this)    
								.setIcon(R.drawable.icon32x32)   		
								.setTitle("提示")   
								.setMessage(ex.getMessage())   
								.setPositiveButton("重试", new DialogInterface.OnClickListener() {					
	
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new Thread(loadContent).start();											
										}
								})
								.setNegativeButton("关闭程序", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
								})
								.show(); 
						}	
					});
					return;
				}
				
				//cache to Disk				
				try {
					// Writes the file that onCreate's GOHOME branch reads back; a failed write is
					// ignored because the list is still in memory.
					FileOutputStream outputStream = openFileOutput("ZIDLIST.BIN", MODE_PRIVATE);
					ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
					objectOutputStream.writeObject(zidlist);
					objectOutputStream.close();
				} catch (Exception e) {}
				
				// Published statically for use outside this activity.
				URLParam.ZIDInfos=zidlist.ZIDInfos;
				// Runs on this worker thread, so its icon downloads do not block the UI.
				addActionItems(zidlist);	
			    //initial zidlist
				int clientnum=zidlist.ZIDInfos.size();
				lstImageItem = new ArrayList<HashMap<String, Object>>(); //the shown adapters keep their lists until the UI thread sets new ones
		        final DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm); 
		        Log.d("ZhuiDebug", "displaymetrics.density:"+dm.density);
				for (int j = 0; j < clientnum; j++) {
					 HashMap<String, Object> map = new HashMap<String, Object>();
					 lstImageItem.add(map);
					 final String title=zidlist.ZIDInfos.get(j).ZName;
				 	 final String comment =zidlist.ZIDInfos.get(j).ZComment;
					 // Icons are looked up in order: bundled drawable icon<ZID>_64x64, then a
					 // cached PNG, then a download. The cache name joins ImgVer with the MD5 hex
					 // of the size-resolved URL, so a new ImgVer or density gives a new file name
					 // and forces a fresh download.
					 int icon=getResources().getIdentifier("icon" + zidlist.ZIDInfos.get(j).ZID+"_64x64", "drawable", getPackageName());						
					 if(icon==0){
						 String ImgUrl=zidlist.ZIDInfos.get(j).ZIMG;
						 // Fills the {0} placeholder in the icon URL with a size for the screen
						 // density: 1 and any other unlisted density get 64x64, 1.5 gets 96x96 and
						 // 2 gets 128x128.
						 if(dm.density==1){
							 ImgUrl=ImgUrl.replace("{0}", "64x64");
						 }else if(dm.density==1.5){
							 ImgUrl=ImgUrl.replace("{0}", "96x96");
						 }else if(dm.density==2){
							 ImgUrl=ImgUrl.replace("{0}", "128x128");
						 }else{
							 ImgUrl=ImgUrl.replace("{0}", "64x64");
						 }					
						 String filename="ZHUI_ICONCACHE_"+zidlist.ZIDInfos.get(j).ImgVer+"_"+Func.EncodeMD5Hex(ImgUrl)+".png";
			        	 if(getFileStreamPath(filename).exists()){
			        		 FileInputStream input = openFileInput(filename);							
							 Bitmap bitmap=BitmapFactory.decodeFile(getFileStreamPath(filename).getAbsolutePath());
							 input.close();
							 map.put("ItemImage", bitmap);
							 map.put("ItemText", title);
							 map.put("ItemComment", comment);
			        	 }else{
			        		 //从远程获取图标并保存
			        		 loadHandler.post(new Runnable() {									
								@Override
								public void run() {
									((TextView)findViewById(R.id.launchtxt)).setText("加载图标\""+title+"\"...");
								}	
							 });
							 // The icon is downloaded once and stored as PNG, so the next start
							 // finds it in the cache branch; the loading text names the channel
							 // while this blocks.
							 Bitmap bitmap = WebIF.ImageShow(ImgUrl);
							 map.put("ItemImage", bitmap);
							 map.put("ItemText", title);
							 map.put("ItemComment", comment);
			        		 FileOutputStream output = openFileOutput(filename, MODE_PRIVATE);
							 bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
							 output.close();							 
			        	 }
					 }else{
						 map.put("ItemImage", BitmapFactory.decodeResource(getResources(), icon));
						 map.put("ItemText", title);
						 map.put("ItemComment", comment);
					 }
				}   
				
				//检测通知
				final String currdate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String LastDate=settings.getString("NotifyLastCheckDate", "");
				if(!LastDate.equals(currdate)){
					String LastID=settings.getString("NotifyLastID", "");
					Model.NotifyInfo notifyInfo=Utility.Notify(main.this, LastID);
					if(notifyInfo.NotifyItems.size()>0){
						final String msg=notifyInfo.NotifyItems.get(0).NotifyTxt;
						final String DownURL=notifyInfo.NotifyItems.get(0).DownURL;
						final String NewLastID=String.valueOf(notifyInfo.NotifyItems.get(0).NotifyID);
						mHandler.post(new Runnable() { 
							public void run() { 
								// With a download address the buttons offer an update instead of a
								// plain dismissal; the labels are only text, and the behaviour is
								// in the listeners.
								String pbtn="不再提醒",nbtn="下次提醒";
								if(!DownURL.equals(""))
								{
									pbtn="更新软件";
									nbtn="下次通知";
								}
								new AlertDialog.Builder(main.this).setIcon(R.drawable.icon32x32)
								.setTitle("通知")   
								.setMessage(msg)
								.setPositiveButton(pbtn, new DialogInterface.OnClickListener() {   
								public void onClick(DialogInterface dialog, int which) {   
									// Saving the new last ID and today's date is what stops the
									// same notice and the daily check from repeating.
									SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
									editor.putString("NotifyLastID",NewLastID);
									editor.putString("NotifyLastCheckDate", currdate);
									editor.commit();									
									if(!DownURL.equals(""))
									{
										Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(DownURL)); 
										startActivity(i);  									
									}
								} 
								}).setNegativeButton(nbtn, new DialogInterface.OnClickListener() {   
								public void onClick(DialogInterface dialog, int which) {   
								} 
								}).show(); 					
							} 
						}); 
					}
				} 
				
				// A single UI-thread pass binds everything loaded above, so the views never see a
				// half-built list.
				loadHandler.post(new Runnable() {										
					@Override
					public void run() {
						bottomgrid.setNumColumns(actionItems.size());
			        	if(dm.widthPixels <=320){
			        		bottomgrid.setColumnWidth(60);
			        	}else if(dm.widthPixels<=480){
			        		// Same bands as in onCreate; for 480 pixels this gives (480-40)/4 =
			        		// 110.
			        		bottomgrid.setColumnWidth((dm.widthPixels - 40) / 4);
			        	}else{
			        		bottomgrid.setColumnWidth(120);
			        	}
			    		
			        	Boolean HasZIDInfo=false;
			        	// With OrgHTML the WebView takes over, and onPageFinished later hides the
			        	// splash and sets loaded.
			        	if(!zidlist.OrgHTML.equals("")){
			        		//功能导航区
			        		loadHandler.post(new Runnable() {
			        			@Override
			        			public void run() {
			        				((TextView)findViewById(R.id.launchtxt)).setText("正在载入动态首页...");
			        			}
			        		});
							webView.loadDataWithBaseURL(URLParam.APIURL(main.this), zidlist.OrgHTML, "text/html", "utf-8","");
							HasZIDInfo=true;
			        	}else{
			        		if(zidlist.UIControl==0){
				        		SimpleAdapter simpImageItemAdapter=new SimpleAdapter(main.this,lstImageItem,R.layout.griditem,new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage,R.id.ItemText});
				        	    //功能导航区
				        	    listview.setVisibility(View.GONE);
				        		gridview.setVisibility(View.VISIBLE);
				        		gridview.setAdapter(simpImageItemAdapter);        		  
				        		gridview.setOnItemClickListener(new ItemClickListener());
				        	}else{
				        		SimpleAdapter simpImageItemAdapter=new SimpleAdapter(main.this,lstImageItem,R.layout.mainlistitem,new String[] {"ItemImage","ItemText","ItemComment"}, new int[] {R.id.listicon,R.id.title,R.id.summary});
				        	    //功能导航区
				        	    gridview.setVisibility(View.GONE);
				        		listview.setVisibility(View.VISIBLE);
				        		listview.setAdapter(simpImageItemAdapter);        		  
				        		listview.setOnItemClickListener(new ItemClickListener());
				        	}
			        	}
			        	
			        	SimpleAdapter simpgridItemAdapter=new SimpleAdapter(main.this,actionItems,R.layout.bottom_griditem_img,new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage,R.id.ItemText});
			    		bottomgrid.setAdapter(simpgridItemAdapter);
			        	bottomgrid.setOnItemClickListener(new ItemClickListener());
			        	
			        	// There are four outcomes. A stored login string not yet applied marks the
			        	// user logged in. With no login and an empty AutoReg resource, the user is
			        	// asked to log in, register or auto-register. With no login and AutoReg
			        	// set, registration runs without asking. Otherwise the string is just
			        	// reapplied.
			        	String loginstr=getSharedPreferences("login", MODE_PRIVATE).getString("loginstr", "");
			        	if(!loginstr.equals("") && loggedin==false){
			        		loggedin=true;
			        		URLParam.LoginStr=loginstr;
			        	}else if(loginstr.equals("") && getString(R.string.AutoReg).equals("")){
			        		new AlertDialog.Builder(main.this)    
							.setIcon(R.drawable.icon32x32)   		
							.setTitle("提示")   
							.setMessage(getString(R.string.FirstStr))   
							.setPositiveButton("登录", new DialogInterface.OnClickListener() {					
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
					  				intent.setClass(main.this, LoginActivity.class);			  					  				
					  				startActivityForResult(intent, REQUEST_LOGIN);
								}
			  				})	
			  				.setNeutralButton("手动注册", new DialogInterface.OnClickListener() {					
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
					  				intent.setClass(main.this, RegActivity.class);			  					  				
					  				startActivityForResult(intent, REQUEST_LOGIN);
								}
			  				})	
							.setNegativeButton("自动注册", new DialogInterface.OnClickListener() {					
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									autoReg();
								}
			  				})	
							.show(); 
			        	}else if(loginstr.equals("") && !getString(R.string.AutoReg).equals("")){
			        		autoReg();
			        	}else{
			        		URLParam.LoginStr=loginstr;
			        	}
			            SharedPreferences mPrefs = getSharedPreferences( "cn.ralrotra.client155051_preferences", MODE_PRIVATE );
			            Boolean bgnotification = getString(R.string.BackgroundNotification).equals("1");
			            // Background checks start only when the user is logged in, the
			            // bgnotification preference is on and the service is not already running.
			            // The preference defaults to on when the BackgroundNotification resource
			            // is "1".
			            if (loggedin && mPrefs.getBoolean("bgnotification", bgnotification) && (!isServiceRunning(main.this))) {
			            	startService(new Intent(main.this, CheckNewService.class));
			            }
								
						// Without HTML nothing will call onPageFinished, so the splash is hidden
						// and loaded is set here.
						if(HasZIDInfo==false){
							findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.mainbg);
							findViewById(R.id.splash).setVisibility(View.GONE);
							findViewById(R.id.footerList).setVisibility(View.VISIBLE);
			            	findViewById(R.id.catall).setVisibility(View.VISIBLE);
			            	loaded=true;
			            }
					}
				});
			}catch(final Exception e) {    
				loadHandler.post(new Runnable() {    
					@Override
					public void run() {
						((TextView)findViewById(R.id.launchtxt)).setText(e.getMessage());
					}	
				});
	        } 
		}
	};
	
	 /**
	  * Rebuilds actionItems from MenuActionItems and appends two fixed entries, a settings item
	  * and then a more-channels item. Each row map is added before its icon is loaded, so a failed
	  * icon leaves an empty map but keeps positions aligned with MenuActionItems. Icons are cached
	  * as PNG under the MD5 of their URL with no version part, so only a changed URL fetches a new
	  * image.
	  */
	 void addActionItems(Model.ZIDList zidlist){
			//initial Actions
		    int actionnum=zidlist.MenuActionItems.size();
		    // A fresh list replaces the old one, so an adapter bound earlier keeps showing its old
		    // rows until a new adapter is set.
		    actionItems = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < actionnum; j++) {
				 HashMap<String, Object> map = new HashMap<String, Object>();
				 actionItems.add(map);
				 String title=zidlist.MenuActionItems.get(j).ActionName;
				 String comment=zidlist.MenuActionItems.get(j).Description;
			 	 String ImgUrl =zidlist.MenuActionItems.get(j).IMG;
			 	 String filename="ZHUI_ICONCACHE_"+Func.EncodeMD5Hex(ImgUrl)+".png";
			 	 if(getFileStreamPath(filename).exists()){
	        		 Bitmap bitmap;
	        		 FileInputStream input;
					try {
						input = openFileInput(filename);
						bitmap=BitmapFactory.decodeFile(getFileStreamPath(filename).getAbsolutePath());
						input.close();
						map.put("ItemImage", bitmap);
						map.put("ItemText", title);
						map.put("ItemComment", comment);
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	 }else{
					 Bitmap bitmap;
					try {
						bitmap = WebIF.ImageShow(ImgUrl);
						map.put("ItemImage", bitmap);
						map.put("ItemText", title);
						map.put("ItemComment", comment);
						FileOutputStream output;	
						output = openFileOutput(filename, MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	 }
			}
			
			//软件管理
			HashMap<String, Object> map = new HashMap<String, Object>();
			actionItems.add(map);
			// This entry sits at position MenuActionItems.size(); the click handler opens the
			// options menu for it.
			map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.main_icon_config)).getBitmap());
			map.put("ItemText", "软件管理");
			map.put("ItemComment", "");
			
			//其他选项
			map = new HashMap<String, Object>();
			actionItems.add(map);
			// This entry sits at position MenuActionItems.size()+1; the click handler opens
			// channel management for it.
			map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.main_icon_more)).getBitmap());
			map.put("ItemText", "更多频道");
			map.put("ItemComment", "");
	 }
	
	/**
	 * Shared by the bottom bar and the channel grid or list, which it tells apart by comparing
	 * parent with bottomgrid. Example with three menu actions: bottom positions 0 to 2 run those
	 * actions, 3 opens the options menu and 4 opens channel management. Channel positions index
	 * ZIDInfos directly.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(parent==bottomgrid){
				//底部栏
				if(position==zidlist.MenuActionItems.size()+1){	
					Intent intent = new Intent(main.this,ZIDManage.class);
					startActivityForResult(intent, REQUEST_ZIDMANAGE);
				}else if(position==zidlist.MenuActionItems.size()){				
					openOptionsMenu();
				}else{
					Model.ActionItem actionitem=zidlist.MenuActionItems.get(position);
					ActionHandle.GetOpenIntent(main.this, actionitem);		  				
				}
			}else{
				//内容区
				//跳转至Activity
				if(zidlist.ZIDInfos.size()>position){
					if(zidlist.ZIDInfos.get(position).ActionItems.size()>1){
						Intent intent = new Intent(main.this,ContentActivityGroup.class);
						intent.putExtra("zidinfo", zidlist.ZIDInfos.get(position));	  	                					
						startActivity(intent);
					}else if(zidlist.ZIDInfos.get(position).ActionItems.size()==1){
						ActionHandle.GetOpenIntent(main.this, zidlist.ZIDInfos.get(position).ActionItems.get(0));		  				
					}
				}
			}		
		}
    }
    
  //提示处理
	private Handler loadHandler=new Handler();

    /**
     * A REQUEST_LOGIN result of RESULT_OK logs the user in and may start the check service;
     * RESULT_FIRST_USER logs out and may stop it. A REQUEST_ZIDMANAGE result of RESULT_OK shows
     * the splash again and reloads everything. Other codes change nothing.
     */
    @Override    
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {    
            super.onActivityResult(reqCode, resultCode, intent);    
            switch(reqCode)    
            {    
            case (REQUEST_LOGIN) :      
                    if (resultCode  == RESULT_OK)      
                    { 
                    	loggedin=true;
                    	setLoggedMenu();
                    	Boolean bgnotification = getString(R.string.BackgroundNotification).equals("1");
                    	SharedPreferences settings = getSharedPreferences( "cn.ralrotra.client155051_preferences", MODE_PRIVATE);
        	    		// Uses the same preference rule as loadContent: the bgnotification
        	    		// setting, defaulting from the BackgroundNotification resource.
        	    		if (settings.getBoolean("bgnotification",bgnotification) && !isServiceRunning(main.this)) {
	                   		startService(new Intent(main.this,CheckNewService.class));
	                    }
                    }else if(resultCode ==RESULT_FIRST_USER){
                    	loggedin=false;
                    	setUnLoggedMenu();
                    	Boolean bgnotification = getString(R.string.BackgroundNotification).equals("1");
                    	SharedPreferences settings = getSharedPreferences( "cn.ralrotra.client155051_preferences", MODE_PRIVATE);
        	    		// The service is stopped only while the preference is on; with the
        	    		// preference off, a running service is left alone.
        	    		if (settings.getBoolean("bgnotification",bgnotification) && isServiceRunning(main.this)) {
	                   		stopService(new Intent(main.this,CheckNewService.class));
	                    }
                    }
                    break;
            case REQUEST_ZIDMANAGE:
            	if (resultCode  == RESULT_OK) {   
            		loaded = false;
            		findViewById(R.id.splash).setVisibility(View.VISIBLE);
            		findViewById(R.id.footerList).setVisibility(View.GONE);
		            findViewById(R.id.catall).setVisibility(View.GONE);          
            		new Thread(loadContent).start();
            	}
            	break;
            }    
    }
    
    /**
     * Asks the ActivityManager for up to 15 running services and compares each class name with
     * CheckNewService's fully qualified name. A service outside the returned entries is reported
     * as not running.
     */
    public static boolean isServiceRunning(Context mContext){ 
    	boolean isRunning = false; 
    	ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
    	List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(15);
    	if(!(serviceList.size()>0)){ 
    		return false;
    	} 
    	for(int i=0; i<serviceList.size();i++){ 
    		if(serviceList.get(i).service.getClassName().equals("cn.ralrotra.client155051.CheckNewService")==true){
    			isRunning = true; 
    			break;
    		} 
    	} 
    	return isRunning; 
    }
    
  	/*
  	 * 返回键退出
  	 * */
      @Override  
      public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back asks for confirmation. Confirming closes all activities tracked by MyApplication
        // and then ends the process with System.exit(0); cancelling only sets the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按返回键  
        	new AlertDialog.Builder(main.this)    
     		.setIcon(R.drawable.icon32x32)   		
     		.setTitle("提示")   
     		.setMessage("您确认要退出程序？")   
     		.setPositiveButton("确认", new DialogInterface.OnClickListener() {					
     
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     					setResult(RESULT_OK);
     					MyApplication.getInstance().exit();
     					System.exit(0);
     				}
     		})
     		.setNegativeButton("取消", new DialogInterface.OnClickListener() {					

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);					
					}
		     })
     		.show(); 
            return false;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
      }
      
}
