/*
 * Lets the user pick a start bike site, a destination site and saved home and company sites, then
 * passes the chosen coordinates to Baidu navigation. A location fix, or an address returned by
 * InputActivity, triggers a Volley site query tagged with a flag from 0 to 3. MapResponseListener
 * stores the reply in one of four lists and sends message 1 to 4, and handleMessages builds the
 * matching dropdown popup. Taps in those popups go through BikeOnItemClickListener, which fills
 * the start or end coordinates and calls routeplanToNavi once both ends are known. Home and
 * company coordinates and labels persist in the search_history preferences file.
 */
package com.daltatra.citybike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.daltatra.citybike.adapter.LocalInfoAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.SiteData;
import com.daltatra.citybike.entity.SiteInfo;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class GpsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Folder that initDirs creates under external storage; initNavi also passes it to the
	 * navigation manager as the app folder.
	 */
	private static final String APP_FOLDER_NAME = "西安公共自行车";
	/**
	 * Root of external storage, or null when it is not mounted; set by initDirs before initNavi
	 * reads it.
	 */
	private String mSDCardPath = null;
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String VOID_MODE = "voidMode";
    public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
    public static final String RESET_END_NODE = "resetEndNode";
	private BaiduNaviManager baiduNaviManager;
	/**
	 * Static, so it is shared by every instance: each GpsActivity adds itself in onCreate and
	 * removes itself in onDestroy, and onJumpToNavigator scans it by class name before starting
	 * the guide screen.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Point built in onActivityResult from the returned place or the current fix; it is reset to
	 * null on every result.
	 */
	private LatLng search;
	private Context mContext;
	private LocationClient mLocClient;
	/**
	 * One listener instance for the activity's lifetime, so the unregister and register calls in
	 * locationOperate always act on the same object.
	 */
	private BDLocationListener myListener = new LocationListener();
	private HttpRequestVollery request;
	private PopupWindow infoPopupWindow,
 infoEndPopupWindow,
			infoHomePopupWindow ,infoCompanyPopupWindow;
	private View popupWindow;
	private ListView lstLocalSiteInfo;
    /**
     * The reply to each site query lands in one list, chosen by flag: local 0, home 1, company 2,
     * nearby 3. Only localSiteDatas starts as an empty list (in inIt); the other three stay null
     * until their first reply.
     */
    private List<SiteInfo> localSiteDatas, nearbySiteDatas,
			homeSiteDatas,companySiteDatas;
	/**
	 * Label given to the end node in routeplanToNavi.
	 */
	private String endName;

	private View mViewStaring, mViewEnd,mViewHome,mViewComapny;
	private ImageButton mBtnBack;
	private TextView mTxtInput, mTxtStarting,mTxtEnd,  mTxtSetHome,mTxtSetCompany, mTxtDel;
	private ImageView mImgStaring, mImgEnd,mImgHome,mImgCompany;
	public static final String SEARCH_HISTORY= "search_history";
	/**
	 * The only request code passed to startActivityForResult. The extras home, company or end that
	 * the result carries tell onActivityResult which kind of place came back.
	 */
	final int REQUEST_CODERE=1;
	final int REQUEST_CODERE_HOME=2;
	final int REQUEST_CODERE_COMPANY=3;
	/**
	 * These three hold the markers from the latest InputActivity result and are overwritten on
	 * each result.
	 */
	private String end=null;
	private String home=null;
	private String company=null;
	/**
	 * Coordinates of the end and start sites picked from the popups. Zero means none picked yet;
	 * the destination branch of onItemClick routes only when both start values are non-zero.
	 */
	private double endSetLatituded=0;
	private double endSetLongituded=0;
	private double startSetLatituded=0;
	private double startSetLongituded=0;
	private String readHomeSet;
	private String readComapnySet;
	private Intent intent;
	/**
	 * Home and company coordinates, loaded from preferences or set by a tap in the home or company
	 * list. inIt treats a zero in either one as unset.
	 */
	private double readHomeLatitude;
	private double readHomeLongitude;
	private double readCompanyLatitude;
	private double readCompanyLongitude;
	/**
	 * Placeholder for the start label, and also the flag value InputActivity returns for my
	 * location. A start label still equal to it means no start site has been chosen, so routing
	 * goes through a confirmation dialog.
	 */
	private String localText="刷新我的位置";
	private String locationAdd;
	/**
	 * Current location fix. Zero means no fix yet: LocationListener accepts a fix only while
	 * either value is zero, and a tap on the start label resets both to zero.
	 */
	double locationLatitude, locationLongitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
		// setContentView triggers onContentChanged, which runs inIt. So mContext, the views and
		// the location request all exist before bikeDialog is shown.
		setContentView(R.layout.activity_gps);
		if (!GpsActivity.this.isFinishing()) {
			// Loading dialog; it is dismissed when the local site reply is shown or when the
			// request fails.
			bikeDialog.show();
		}
		// Navigation is initialised only when the storage folder is available; otherwise
		// baiduNaviManager stays null and routeplanToNavi reports the failure.
		if (initDirs()) {
            initNavi();
        } 
		
	}
	/**
	 * i = 1 writes the home coordinates and label, and i = 2 writes the company ones. Any other
	 * value writes the same coordinates into both the home and company keys and leaves the labels
	 * alone. txt_del calls it with 3 and zeros, so inIt shows the placeholders next time.
	 * Coordinates are narrowed to float.
	 */
	private void saveSearchHistory(int i,double lat, double longt,String tag) {  
		SharedPreferences.Editor editor = getSharedPreferences(SEARCH_HISTORY,MODE_PRIVATE).edit();  
		if (i==1) {
			editor.putFloat("homeLatitude", (float) lat);
			editor.putFloat("homeLongitude", (float) longt);
			editor.putString("readHomeSet", tag);
		}else if (i==2) {
			editor.putFloat("companyLatitude", (float) lat);
			editor.putFloat("companyLongitude", (float) longt);
			editor.putString("readCompanySet", tag);
		}else {
			 editor.putFloat("homeLatitude", (float) lat);
			 editor.putFloat("homeLongitude", (float) longt);
			 editor.putFloat("companyLatitude", (float) lat);
			 editor.putFloat("companyLongitude", (float) longt);
		}
		editor.commit();  
    }   
	public void initSearchHistory(){  
		// Missing keys read as 0 and null, and a zero coordinate is what inIt takes as unset.
		// Floats keep about seven significant digits, so a longitude of 108.93981234 comes back as
		// about 108.93981.
		SharedPreferences read = mContext.getSharedPreferences(SEARCH_HISTORY,MODE_PRIVATE);
		if (read!=null) {
			readHomeLatitude = read.getFloat("homeLatitude", 0);
			readHomeLongitude = read.getFloat("homeLongitude", 0);
			readCompanyLatitude = read.getFloat("companyLatitude", 0);
			readCompanyLongitude = read.getFloat("companyLongitude", 0);
			readHomeSet=read.getString("readHomeSet", null);
			readComapnySet=read.getString("readCompanySet", null);
		}
    }

	//获取SD卡路径
    private String getSdcardDir() {
    	// Returns null unless the storage state is mounted, which makes initDirs return false and
    	// skips navigation setup.
    	if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

    /**
     * Sets mSDCardPath and makes sure the app folder exists under it. Returns false when storage
     * is not mounted or when creating the folder throws.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    /**
     * Initialisation is asynchronous and reports through this listener. A status of 0 means
     * authorisation succeeded; only a non-zero status and initFailed produce a toast, and the
     * success callbacks do nothing.
     */
    private void initNavi() {
        baiduNaviManager = BaiduNaviManager.getInstance();
        baiduNaviManager.init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                if (0 == status) {
                	//鉴权成功
                } else {
                	Toast.makeText(mContext, "百度地图验证失败", Toast.LENGTH_SHORT).show();
                }
            }

			@Override
			public void initSuccess() {
				
			}

			@Override
			public void initStart() {
				
			}

			@Override
			public void initFailed() {
				Toast.makeText(mContext, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
			}

        }, null);
    }

	@Override
	public void handleMessages(final Message msg) {
		switch (msg.what) {
		case 1:
			 // 获取布局文件 
            popupWindow = LayoutInflater.from(mContext)
					.inflate(R.layout.list_item_search, null); 
            infoPopupWindow = new PopupWindow(popupWindow,mViewStaring.getWidth(),LayoutParams.WRAP_CONTENT,true);  
            // A non-null background lets the focusable popup close when the user touches outside
            // it.
            infoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			lstLocalSiteInfo = (ListView) popupWindow
					.findViewById(R.id.list_search);
			lstLocalSiteInfo.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
			lstLocalSiteInfo
					.setDividerHeight(1);
			// This is the label that other branches compare with localText. Once the fix has an
			// address, the label shows that address instead of the placeholder.
			if (locationAdd!=null) {
				 mTxtStarting.setText(locationAdd);
			}else {
				 mTxtStarting.setText(localText);
			}
			bikeDialog.dismiss();
			// An empty list still gets a popup, just without an adapter, and the toast explains
			// why it is blank.
			if (localSiteDatas != null
					&& localSiteDatas.size()!= 0) {
				lstLocalSiteInfo.setAdapter(new LocalInfoAdapter(
						mContext, localSiteDatas, null));
			} else {
				Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			// This case follows the automatic location fix, so the popup is shown only while the
			// activity is not finishing, because a dropdown needs a live window.
			if (!GpsActivity.this.isFinishing()) {
				infoPopupWindow.showAsDropDown(mViewStaring,0,0);
			}
			lstLocalSiteInfo
					.setOnItemClickListener(new BikeOnItemClickListener(localSiteDatas,0));
			break;
		case 2:
		     // 获取布局文件   
            popupWindow = LayoutInflater.from(mContext)
					.inflate(R.layout.list_item_search, null); 
            // Nearby sites around the searched destination; flag 1 makes a tap set the end site.
            infoEndPopupWindow = new PopupWindow(popupWindow,mViewEnd.getWidth(),LayoutParams.WRAP_CONTENT,true); 
             infoEndPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			lstLocalSiteInfo = (ListView) popupWindow
					.findViewById(R.id.list_search);
			lstLocalSiteInfo.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
			lstLocalSiteInfo
					.setDividerHeight(1);
			bikeDialog.dismiss();
			if (nearbySiteDatas != null
					&& nearbySiteDatas.size() != 0) {
				lstLocalSiteInfo.setAdapter(new LocalInfoAdapter(
						mContext, nearbySiteDatas, null));
			} else {
				Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			infoEndPopupWindow.showAsDropDown(mViewEnd,0,0);
			lstLocalSiteInfo
					.setOnItemClickListener(new BikeOnItemClickListener(nearbySiteDatas,1));

			break;
			
			case 3:
				
			     // 获取布局文件   
	            popupWindow = LayoutInflater.from(mContext)
						.inflate(R.layout.list_item_search, null); 
	            // Sites near the home place; flag 2 makes a tap save the home site.
	            infoHomePopupWindow = new PopupWindow(popupWindow,mViewHome.getWidth(),LayoutParams.WRAP_CONTENT,true); 
	             infoHomePopupWindow.setBackgroundDrawable(new BitmapDrawable());
				lstLocalSiteInfo = (ListView) popupWindow
						.findViewById(R.id.list_search);
				lstLocalSiteInfo.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
				lstLocalSiteInfo
						.setDividerHeight(1);
				bikeDialog.dismiss();
				if (homeSiteDatas != null
						&& homeSiteDatas.size() != 0) {
					lstLocalSiteInfo.setAdapter(new LocalInfoAdapter(
							mContext, homeSiteDatas, null));
				} else {
					Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				infoHomePopupWindow.showAsDropDown(mViewHome,0,0);
				lstLocalSiteInfo
						.setOnItemClickListener(new BikeOnItemClickListener(homeSiteDatas,2));
				
				break;
				case 4:
					
				     // 获取布局文件   
		            popupWindow = LayoutInflater.from(mContext)
							.inflate(R.layout.list_item_search, null); 
		          // Sites near the company place; flag 3 makes a tap save the company site.
		          infoCompanyPopupWindow= new PopupWindow(popupWindow,mViewComapny.getWidth(),LayoutParams.WRAP_CONTENT,true);
		          infoCompanyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					lstLocalSiteInfo = (ListView) popupWindow
							.findViewById(R.id.list_search);
					lstLocalSiteInfo.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
					lstLocalSiteInfo
							.setDividerHeight(1);
					bikeDialog.dismiss();
					if (companySiteDatas != null
							&& companySiteDatas.size() != 0) {
						lstLocalSiteInfo.setAdapter(new LocalInfoAdapter(
								mContext, companySiteDatas, null));
					} else {
						Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试",
								Toast.LENGTH_SHORT).show();
					}
					infoCompanyPopupWindow.showAsDropDown(mViewComapny,0,0);
					lstLocalSiteInfo
							.setOnItemClickListener(new BikeOnItemClickListener(companySiteDatas,3));
					
					break;
			
		default:
			break;
		}
	}
	//路线规划
	private void routeplanToNavi(int coType, double startLat, double startLong, double endLat, double endLong) {
        
        // BNRoutePlanNode takes longitude before latitude, the reverse of this method's
        // parameters. The end node carries endName as its label: the last tapped site, or the
        // home or company label when the route goes there.
        BNRoutePlanNode sNode = new BNRoutePlanNode(startLong, startLat, null, null, coType);
        BNRoutePlanNode eNode = new BNRoutePlanNode(endLong, endLat, endName, null, coType);
            
        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        list.add(eNode);
        // Without external storage navigation was never initialised: the failure is shown after
        // the caller has shown bikeDialog.
        if (baiduNaviManager == null) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    bikeDialog.dismiss();
                    Toast.makeText(mContext, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The outcome arrives through DemoRoutePlanListener, and both of its callbacks dismiss
        // bikeDialog, which the callers show right after this call.
        baiduNaviManager.launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
    }
	/**
	 * Holds the start node so that a successful route plan can pass it to the guide screen under
	 * ROUTE_PLAN_NODE.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			if (bikeDialog != null) {
				bikeDialog.dismiss();
			}
			
			// If activityList holds an entry whose class name ends with CityBikeGuideActivity, no
			// second guide screen is started.
			for (Activity ac : activityList) {
				
				if (ac.getClass().getName().endsWith("CityBikeGuideActivity")) {			
					return;
				}			
			}
			Intent intent=new Intent(mContext,CityBikeGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(mContext, "路线规划失败，请重新选择", Toast.LENGTH_SHORT).show();
			if (bikeDialog != null) {
				bikeDialog.dismiss();
			}
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			  builder.setMessage("您没选择起始租赁站点，是否默认为我的位置?"); 
			  // Reopens the start-site popup so a site can be picked instead of the current fix.
			  builder.setPositiveButton("返回选择", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					infoPopupWindow.showAsDropDown(mViewStaring,0,0);
				}
			});
			  builder.setNegativeButton("确定导航", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Routes from the current fix; a fix that has not arrived yet is still 0,0
					// here.
					routeplanToNavi(3,locationLatitude,locationLongitude, endSetLatituded,endSetLongituded);
					bikeDialog.show();
				}
			});
			  return builder.create();
		case 2:
			AlertDialog.Builder builderHome = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builderHome.setMessage("您没选择起始租赁站点，是否默认为我的位置?"); 
			  builderHome.setPositiveButton("返回选择", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					infoPopupWindow.showAsDropDown(mViewStaring,0,0);
				}
			});
			  builderHome.setNegativeButton("确定导航", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					routeplanToNavi(3,locationLatitude,locationLongitude, readHomeLatitude,readHomeLongitude);
					bikeDialog.show();
				}
			});
			  return builderHome.create();
			  
		case 3:
			AlertDialog.Builder builderCompany = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builderCompany.setMessage("您没选择起始租赁站点，是否默认为我的位置?"); 
			  builderCompany.setPositiveButton("返回选择", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					infoPopupWindow.showAsDropDown(mViewStaring,0,0);
				}
			});
			  builderCompany.setNegativeButton("确定导航", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					routeplanToNavi(3,locationLatitude,locationLongitude, readCompanyLatitude,readCompanyLongitude);
					bikeDialog.show();
				}
			});
			  return builderCompany.create();

		default:
			return super.onCreateDialog(id,args);
		}
		
	}
	/***
	 * request map data
	 * 
	 * @param url
	 * @param flag
	 */
	private void getBikeDatas(String url,final int flag) {
		// The flag selects the list and message that MapResponseListener uses: 0 local → message
		// 1, 1 home → 3, 2 company → 4, 3 nearby → 2.
		request.request(url, new MapResponseListener(flag),new MapErrorListener());
	}
	@Override
	public void onContentChanged() {
		// The framework calls this after setContentView, so inIt runs as part of onCreate.
		super.onContentChanged();
		inIt();
	}

	/***
	 * 获取定位地址
	 * 
	 **/
	private void locationOperate() {
		// Runs again on every refresh of my location; each call stops the previous LocationClient
		// and creates a new one.
		SDKInitializer.initialize(getApplicationContext());
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.unRegisterLocationListener(myListener);
		LocationClientOption option;
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("BD09LL"); // 设置坐标类型
		mLocClient.setLocOption(option);
		// Fixes are then delivered to LocationListener, which acts only while the stored fix is
		// zero.
		mLocClient.start();
	}

	private void inIt() {
		// mContext and request are set first because locationOperate's callbacks and the toasts
		// use them.
		mContext = GpsActivity.this;
		request = new HttpRequestVollery(mContext);
		localSiteDatas=new ArrayList<SiteInfo>();
		intent=new Intent(mContext, InputActivity.class);
		locationOperate();
		mViewStaring= findViewById(R.id.view_line_staring);//起点view
		mViewEnd=findViewById(R.id.view_end);//目的地view
		mViewHome=findViewById(R.id.view_line_home);//home 
		mViewComapny=findViewById(R.id.view_line_company);//company
		
		mTxtSetHome=(TextView) findViewById(R.id.txt_setting_gohome);//home text
		mTxtSetCompany=(TextView) findViewById(R.id.txt_setting_company);//comapny text
		mTxtDel=(TextView) findViewById(R.id.txt_del);//删除
		
		mImgStaring = (ImageView) findViewById(R.id.img_edtstarting_point);// 编辑起点
		mImgEnd = (ImageView) findViewById(R.id.img_edtend_point);// 编辑地点
		mImgHome = (ImageView)findViewById(R.id.img_home_edt);// 编辑home
		mImgCompany=(ImageView) findViewById(R.id.img_edt_company);//编辑company
		mBtnBack = (ImageButton) findViewById(R.id.img_gps_back);// 返回
		mTxtInput = (TextView) findViewById(R.id.edt_gps);//地点输入框
		mTxtStarting = (TextView) findViewById(R.id.txt_show_starting);//我的附近
		mTxtEnd = (TextView) findViewById(R.id.txt_gps_show_end);//目的地地址
		mTxtEnd.setText("目的地");
		initSearchHistory();
		// Both coordinates must be non-zero to show the saved label. After txt_del has stored
		// zeros, the placeholder shows even though the old label is still in preferences.
		if (readHomeLatitude != 0 && readHomeLongitude != 0) {
			mTxtSetHome.setText(readHomeSet);// 显示home地址
		} else {
			mTxtSetHome.setText("点击设置");// 显示点击设置
		}
		
		if (readCompanyLatitude != 0 && readCompanyLongitude!= 0) {
			mTxtSetCompany.setText(readComapnySet);// 显示company地址
		} else {
			mTxtSetCompany.setText("点击设置");// 显示点击设置
		}
		
		mBtnBack.setOnClickListener(this);
		mTxtInput.setOnClickListener(this);
		mImgStaring.setOnClickListener(this);
		mImgEnd.setOnClickListener(this);
		mImgHome.setOnClickListener(this);
		mImgCompany.setOnClickListener(this);
		
		mTxtEnd.setOnClickListener(this);
		mTxtStarting.setOnClickListener(this);
		mTxtSetHome.setOnClickListener(this);
		mTxtDel.setOnClickListener(this);
		mTxtSetCompany.setOnClickListener(this);
	}

	/**
	 * Popups still showing are dismissed so their windows do not outlive the activity, the
	 * location client is stopped and the screen leaves activityList.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityList.remove(this);
		if (infoPopupWindow != null) {
			infoPopupWindow.dismiss();
		}
		if (infoEndPopupWindow != null) {
			infoEndPopupWindow.dismiss();
		}
		if (infoHomePopupWindow != null) {
			infoHomePopupWindow.dismiss();
		}
		if (infoCompanyPopupWindow != null) {
			infoCompanyPopupWindow.dismiss();
		}
		if (mLocClient!=null) {
			mLocClient.stop();
		}
		
		 if (bikeDialog!=null) {
			 bikeDialog.dismiss();
			}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_gps_back:
			GpsActivity.this.finish();

			break;
		case R.id.edt_gps:
			// intent is one shared field, so the end extra stays on it for every later launch from
			// this field.
			intent.putExtra("end", "end");
			startActivityForResult(intent, REQUEST_CODERE);
			break;
		case R.id.img_edt_company:
			
			// The placeholder or an empty label with no cached list opens the picker. Otherwise
			// the list near the stored company is fetched with flag 2, whose reply is shown
			// through message 4, or the cached one is shown through message 4 at once.
			String tvComany=mTxtSetCompany.getText().toString();
			if (tvComany.equals("点击设置")||tvComany.equals("")||tvComany==null) {
				if (companySiteDatas==null||companySiteDatas.size()==0) {
					Intent intent=new Intent(mContext, InputActivity.class);
					   intent.putExtra("company", "company");//判断为company
					startActivityForResult(intent,REQUEST_CODERE);
					break;
				}
				
			 }
			if (tvComany.equals("点击设置")) {
				if (companySiteDatas==null||companySiteDatas.size()==0) {
					getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
							+ "&longitude="+readCompanyLongitude+"&latitude="+readCompanyLatitude,
							2);
				}else {
					mHander.sendEmptyMessage(4);
				}
				
				
			}else if (companySiteDatas==null||companySiteDatas.size()==0) {
				 getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
							+ "&longitude="+readCompanyLongitude+"&latitude="+readCompanyLatitude,
							2);
			}else {
				mHander.sendEmptyMessage(4);
				
			}
			break;
		case R.id.img_edtend_point:
			// Reopens the destination popup when it exists with a non-empty nearby list; otherwise
			// it opens the place picker to search for a destination.
			if (infoEndPopupWindow!=null&&nearbySiteDatas!=null
					&& nearbySiteDatas.size() != 0) {
				  infoEndPopupWindow.showAsDropDown(mViewEnd,0,0);
			}else {
				intent.putExtra("end", "end");
				startActivityForResult(intent, REQUEST_CODERE);
				break;
				
			}
			break;
		case R.id.img_edtstarting_point:
			// infoPopupWindow exists only after the first local site reply has built it in message
			// 1.
			if (infoPopupWindow!=null) {
				  infoPopupWindow.showAsDropDown(mViewStaring,0,0);
			}else {
				Toast.makeText(mContext, "获取数据失败，请稍候再试", Toast.LENGTH_SHORT).show();
				
			}
			break;
		case R.id.img_home_edt:
			// Mirrors the company branch with flag 1 and message 3. For example, with the
			// placeholder label and no cached list it opens the picker with the home extra, and
			// with a saved label and no cached list it queries sites near the stored home
			// coordinates.
			String tvHome=mTxtSetHome.getText().toString();
			if (tvHome.equals("点击设置")||tvHome.equals("")||tvHome==null) {
				if (homeSiteDatas==null||homeSiteDatas.size()==0) {
					Intent intent=new Intent(mContext, InputActivity.class);
					   intent.putExtra("home", "home");//判断为home 
					startActivityForResult(intent,REQUEST_CODERE);
					break;
				}
				
			 }
			if (tvHome.equals("点击设置")) {
				if (homeSiteDatas==null||homeSiteDatas.size()==0) {
					getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
							+ "&longitude="+readHomeLongitude+"&latitude="+readHomeLatitude,
					1);
				}else{
					mHander.sendEmptyMessage(3);
				}
				
			}else if (homeSiteDatas==null||homeSiteDatas.size()==0) {
				 getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
							+ "&longitude="+readHomeLongitude+"&latitude="+readHomeLatitude,
							1);
			}else {
				mHander.sendEmptyMessage(3);
				
			}
			
			break;
		case R.id.txt_gps_show_end://点击弹出目的地选择
			// The extra is added before the check, even when the picker is not launched.
			intent.putExtra("end", "end");
		     // Three cases: with no destination yet, the picker opens; if the start is still the
		     // placeholder, dialog 1 asks whether to route from the current fix; otherwise it
		     // routes between the two picked sites.
		     if (mTxtEnd.getText().toString().equals("目的地")) {
		    	 startActivityForResult(intent, REQUEST_CODERE);
		    	
			}else if (mTxtStarting.getText().equals(localText)) {
				this.showDialog(1);
			}else {
					 routeplanToNavi(3,startSetLatituded,startSetLongituded, endSetLatituded,endSetLongituded);
					 bikeDialog.show();
				}
			
			break;
		case R.id.txt_show_starting://点击刷新自己当前地址
			// Zeroing the fix lets LocationListener accept the next one and query the local list
			// again with flag 0.
			locationLatitude = 0;
			locationLongitude = 0;
			bikeDialog.show();
			locationOperate();//刷新我的地址
			break;
		case R.id.txt_del:
			// Clears the picked destination and stores zeros for both saved places. The cached
			// home and company lists are emptied so the next tap on their edit icons fetches again
			// or opens the picker.
			endSetLatituded=0;
			endSetLongituded=0;
			saveSearchHistory(3,endSetLatituded,endSetLongituded,null);
			mTxtSetHome.setText("点击设置");
			mTxtSetHome.setTextColor(Color.BLACK);
			
			mTxtSetCompany.setText("点击设置");
			mTxtSetCompany.setTextColor(Color.BLACK);
			if (homeSiteDatas!=null) {
				homeSiteDatas.clear();
			}
			if (companySiteDatas!=null) {
				companySiteDatas.clear();
			}
			
			break;
		case R.id.txt_setting_gohome:
		
			String tvHomeS=mTxtSetHome.getText().toString();
			// An unset home opens the picker with the home extra. A saved home becomes the route
			// end with its label: through dialog 2 when the start is still the placeholder, or
			// directly from the picked start site otherwise.
			if (tvHomeS.equals("点击设置")||tvHomeS.equals("")||tvHomeS==null) {
				Intent intent=new Intent(mContext, InputActivity.class);
				   intent.putExtra("home", "home");//判断为home 
				startActivityForResult(intent,REQUEST_CODERE);//输入地点
				
			}else if (mTxtStarting.getText().equals(localText)) {//从home导航
				endName=tvHomeS;
				this.showDialog(2);
			}else {
				 endName=tvHomeS;
				 routeplanToNavi(3,startSetLatituded,startSetLongituded, readHomeLatitude,readHomeLongitude);
				 bikeDialog.show();
				
			}
			break;
		case R.id.txt_setting_company:
			String tvComanyS=mTxtSetCompany.getText().toString();
			// Same flow as home, using dialog 3 and the company coordinates.
			if (tvComanyS.equals("点击设置")||tvComanyS.equals("")||tvComanyS==null) {
				Intent intent=new Intent(mContext, InputActivity.class);
				   intent.putExtra("company", "company");//判断为company
				startActivityForResult(intent,REQUEST_CODERE);//输入地点
				
			}else if (mTxtStarting.getText().toString().equals(localText)) {//从company导航
				endName=tvComanyS;
				this.showDialog(3);
			}else {
				 endName=tvComanyS;
				 routeplanToNavi(3,startSetLatituded,startSetLongituded, readCompanyLatitude,readCompanyLongitude);
				 bikeDialog.show();
				
			}
			
			break;
		default:
			break;
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's request code is handled; resultCode is not checked, and a null data
		// intent changes nothing.
		if (requestCode==REQUEST_CODERE) {//回执
			if (data!=null) {
				String name=data.getStringExtra("addr");//获取点击地址
				String flag=data.getStringExtra("flag");//判断为我的位置
				 end=data.getStringExtra("end");//判断为目的地
				 home=data.getStringExtra("home");//判断为home 
				 company=data.getStringExtra("company");//判断为company
				 double lantitude = 0;
				 double longitude = 0;
				// Coordinates are read only when an address came back; otherwise they stay 0 and
				// every coordinate-based branch below fails.
				if (name!=null) {
					 mTxtInput.setText(name);//获取地址
					 lantitude=data.getDoubleExtra("latitude", 0);
					 longitude=data.getDoubleExtra("longitude", 0);
				}
				// Precedence is destination, then my location, then home, then company. search is
				// reset, so when no branch matches the address error is shown.
				search = null;
				if (end!=null&&end.equals("end")&&lantitude!=0&&longitude!=0) {
					  search= new LatLng(lantitude,longitude);
				}else if (flag!=null&&flag.equals(localText)) {
					mTxtInput.setText("我的附近");
					search= new LatLng(locationLatitude,locationLongitude);
				}else if (home!=null&&home.equals("home")&&lantitude!=0&&longitude!=0) {
					search= new LatLng(lantitude,longitude);
				}else if (company!=null&&company.equals("company")&&lantitude!=0&&longitude!=0) {
					search= new LatLng(lantitude,longitude);
				}
				
				if (search!=null) {
					bikeDialog.show();
					// A destination or my-location result queries with flag 3 and fills the
					// destination popup, home queries with flag 1 and company with flag 2. For
					// example, flag equal to localText searches around locationLatitude and
					// locationLongitude and shows the result as the destination list.
					if ( (end!=null&&end.equals("end"))||(flag!=null&&flag.equals(localText))) {
						 getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
									+ "&longitude="+search.longitude+"&latitude="+search.latitude,
									3);//查询目的地附近自行车
					}else if (home!=null&&home.equals("home")) {
						getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
								+ "&longitude="+search.longitude+"&latitude="+search.latitude,
						1);//返回home附近自行车
					}else if (company!=null&&company.equals("company")) {
						getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
								+ "&longitude="+search.longitude+"&latitude="+search.latitude,
						2);//返回company附近自行车
					}
				}else {
					Toast.makeText(mContext, "地址获取错误，请输入其他地址再试", Toast.LENGTH_SHORT).show();
				}
				
				
			}
			
		}
		
		
	}

	/**
	 * Parses the reply with the Gson helper. A SITESUCC reply stores its list according to flg and
	 * sends the matching message when the list is non-empty, or just dismisses bikeDialog when it
	 * is empty. Any other cmd, a null cmd, or a flg outside 0 to 3 shows the server-failure toast.
	 */
	class MapResponseListener implements Response.Listener<JSONObject> {
		private int flg;

		protected MapResponseListener(int flg) {
			this.flg = flg;
		}

		@Override
		public void onResponse(JSONObject response) {
			SiteData mapData = PaseJsonForGson.paseJson(
					response.toString(), SiteData.class);
			String cmd = mapData.getCMD();
			if (cmd != null && cmd.equals("SITESUCC") && flg == 0) {
				localSiteDatas = mapData.getData();
				if (localSiteDatas != null
						&& localSiteDatas.size() != 0) {
					mHander.sendEmptyMessage(1);// 显示列表
				} else {
					
					bikeDialog.dismiss();

				}
			} else if (cmd != null && cmd.equals("SITESUCC") && flg == 1) {
				homeSiteDatas = mapData.getData();
				if (homeSiteDatas != null
						&& homeSiteDatas.size() != 0) {
					mHander.sendEmptyMessage(3);// 显示列表
				} else {
					
					bikeDialog.dismiss();

				}
			}else if (cmd != null && cmd.equals("SITESUCC") && flg == 2) {
				companySiteDatas = mapData.getData();
				if (companySiteDatas != null
						&& companySiteDatas.size() != 0) {
					mHander.sendEmptyMessage(4);// 显示列表
				} else {
					
					bikeDialog.dismiss();

				}
			}else if (cmd != null && cmd.equals("SITESUCC") && flg == 3) {
				nearbySiteDatas = mapData.getData();
				if (nearbySiteDatas != null
						&& nearbySiteDatas.size() != 0) {
					mHander.sendEmptyMessage(2);// 显示列表
				} else {
					
					bikeDialog.dismiss();

				}
			} else {
				bikeDialog.dismiss();
				Toast.makeText(mContext,"服务器故障,请稍后再试",Toast.LENGTH_LONG).show();



			}

		}

	}

	/***
	 * @ClassName: MapErrorListener
	 * @Description: 地图请求异常
	 * 
	 */
	class MapErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof ServerError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "服务器 故障,请稍后再试",
						Toast.LENGTH_LONG).show();
			} else if (error instanceof NoConnectionError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "无网络连接,请检查网络",
						Toast.LENGTH_LONG).show();
			} else if (error instanceof TimeoutError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "连接服务器超时,请稍后再试",
						Toast.LENGTH_LONG).show();
			} else {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/***
	 * @ClassName: BikeOnItemClickListener
	 * @Description: 点击地址显示地址
	 * 
	 */
	class BikeOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * The list this popup was built from; it keeps that object even after MapResponseListener
		 * replaces the field with a newer reply.
		 */
		List<SiteInfo> SiteDatas;
		int flag;
        
		public BikeOnItemClickListener(List<SiteInfo> SiteDatas,int flag) {
			this.SiteDatas = SiteDatas;
			this.flag=flag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// flag tells which list was tapped: 0 start, 1 destination, 2 home, 3 company. endName
			// takes the tapped site name in every case; onClick's home and company routes set their label.
			endName=SiteDatas.get(position).getSitename();
			if (flag==0) {
				// A start pick stores the site's coordinates and shows its name as the start
				// label, so that label no longer equals localText.
				startSetLatituded=SiteDatas.get(position).getLatitude();
				startSetLongituded=SiteDatas.get(position).getLongitude();
				mTxtStarting.setText(endName);
				infoPopupWindow.dismiss();
				
				// When a destination is already set and a nearby list exists, picking a start
				// routes straight away.
				if (!mTxtEnd.getText().equals("目的地")) {
					if (mTxtEnd.getText().equals("目的地")&&nearbySiteDatas!= null&& nearbySiteDatas.size() != 0) {
						infoEndPopupWindow.showAsDropDown(mViewEnd,0,0);
					}else if (!mTxtEnd.getText().equals("目的地")&&nearbySiteDatas!= null&& nearbySiteDatas.size() != 0) {
						routeplanToNavi(3,startSetLatituded,startSetLongituded, endSetLatituded,endSetLongituded);
						bikeDialog.show();
					}
				}
			}else if (flag==1) {
				endSetLatituded=SiteDatas.get(position).getLatitude();
				endSetLongituded=SiteDatas.get(position).getLongitude();
				mTxtEnd.setText(endName);
				infoEndPopupWindow.dismiss();
				// With the start still the placeholder, dialog 1 offers the current fix as the
				// start. Otherwise it routes only when a start site with non-zero coordinates has
				// been picked.
				if (mTxtStarting.getText().equals(localText)) {
					GpsActivity.this.showDialog(1);
				} else if (startSetLatituded!=0&&startSetLongituded!=0) {
					routeplanToNavi(3,startSetLatituded,startSetLongituded, endSetLatituded,endSetLongituded);
					bikeDialog.show();
				}
			}else if (flag==2) {
				mTxtSetHome.setText(endName);
				infoHomePopupWindow.dismiss();
				// The chained assignment sets both the home fields and the end fields, so dialog 1
				// and later routes use this site. The site is also saved to preferences as home.
				readHomeLatitude=endSetLatituded=SiteDatas.get(position).getLatitude();
				readHomeLongitude=endSetLongituded=SiteDatas.get(position).getLongitude();
			 	saveSearchHistory(1,endSetLatituded,endSetLongituded,endName);
				// Dialog 1 is used rather than 2; since the end fields now equal the home site,
				// both dialogs would route to the same place.
				if (mTxtStarting.getText().equals(localText)) {
					GpsActivity.this.showDialog(1);
				} else {
					 routeplanToNavi(3,startSetLatituded,startSetLongituded, endSetLatituded,endSetLongituded);
					 bikeDialog.show();
				}
			}else if (flag==3) {
				mTxtSetCompany.setText(endName);
				infoCompanyPopupWindow.dismiss();
				// Same as the home pick, but the site is stored and saved as the company place.
				readCompanyLatitude=endSetLatituded=SiteDatas.get(position).getLatitude();
				readCompanyLongitude=endSetLongituded=SiteDatas.get(position).getLongitude();
				saveSearchHistory(2,endSetLatituded,endSetLongituded,endName);
				if (mTxtStarting.getText().equals(localText)) {
					GpsActivity.this.showDialog(1);
				} else {
					routeplanToNavi(3,startSetLatituded,startSetLongituded, endSetLatituded,endSetLongituded);
					 bikeDialog.show();
				}
				
			}
		}
	
	}

	/***
	 * 自动定位监听
	 */
	class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only the first fix after start, or after a refresh zeroed the values, is used. It
			// stores the position and address and queries the local site list with flag 0; later
			// fixes from the still-running client are ignored.
			if (locationLatitude==0||locationLongitude==0) {
				locationLatitude = location.getLatitude();
				locationLongitude = location.getLongitude();
				locationAdd=location.getAddrStr();
				getBikeDatas("http://203.0.113.10:16420/citybike/sitesaturation.do?cmd=1"
						+ "&longitude="+locationLongitude+"&latitude="+locationLatitude,
				0);

			}
		}
	}
	

}
