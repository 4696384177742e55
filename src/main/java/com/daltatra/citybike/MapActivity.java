/*
 * Shows public bicycle rental sites and card outlets on a Baidu map, loading them over HTTP
 * through getBikeDatas, whose flg number tells MapResponseListener how to parse the reply and
 * which numbered message to send. handleMessages then acts on those messages: it draws markers,
 * fills the site panel or updates the loading dialog. Location fixes, map drags, search and the
 * menu dialogs set menuFlg and the stored coordinates, and the refresh button and the timeout
 * retry dialog read them to send the same request again. Each marker's title holds the index of
 * its item in siteDatas or cardDatas, and the click listeners use it to find that item. Route and
 * share searches report to listeners that draw route overlays or open the share sheet.
 */
package com.daltatra.citybike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.daltatra.citybike.adapter.BusInfoAdapter;
import com.daltatra.citybike.adapter.MapSearchInfoAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.BigSiteInfo;
import com.daltatra.citybike.entity.Card;
import com.daltatra.citybike.entity.CardData;
import com.daltatra.citybike.entity.Site;
import com.daltatra.citybike.entity.SiteData;
import com.daltatra.citybike.entity.SiteInfo;
import com.daltatra.citybike.entity.SiteInfoData;
import com.daltatra.citybike.entity.SiteSearchData;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 这是自行车系统的地图展示主界面
 */

public class MapActivity extends BaseActivity implements OnClickListener {

	/**
	 * Records what the map is showing, so refresh and retry can repeat it: 0 is sites near the
	 * device fix, 1 is all sites, 2 is sites near a chosen search suggestion, 3 is card outlets
	 * and 4 is sites near the dragged map centre.
	 */
	private int menuFlg;
	/**
	 * Site details from a flg 1 or flg 2 response, read when message 3 or message 6 is handled.
	 */
	private Site onclickSiteInfo;
	/**
	 * Pattern.matches needs the whole text to match, so "0123" counts as a site number and is
	 * looked up directly, while "123" or "12345" goes to place suggestion search.
	 */
	private static final String INPUT_REGEX = "\\d{4}";
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DLG_LOCAL_ID_FAIL = 1;
	private static final int DLG_ID_LOCAL = 2;
	private static final int DLG_ID_MENU = 3;

	/**
	 * Marker icons are created in inIt and recycled and set to null in bitmapRecycle; isRecycle
	 * reports whether any icon it checks is null, and the drawing paths skip their work in that
	 * case.
	 */
	private BitmapDescriptor mBitGreen = null;
	private BitmapDescriptor mBitRed = null;
	private BitmapDescriptor mBitBlue = null;
	private BitmapDescriptor mComPany = null;
	private BitmapDescriptor mCardSite = null;
	private BitmapDescriptor mExcepRed = null;
	private BitmapDescriptor mBitBig = null;

	private ImageButton mBtnBack;
	private ImageButton mBtnUpdate;
	private ImageButton mBtnNav;
	private ImageButton mBtnSearch;

	private BaiduMap mBaiduMap;

	private LinearLayout mLinear;
	private LinearLayout mLinSiteInfo;
	private Context mContext;

	private SDKReceiver mReceiver;
	private ImageView mAllSite;
	private TextView mTxtSIteAdress;
	private TextView mTxtUpdateTime;
	private TextView mTxtSiteName;
	private TextView mTxtSiteNumber;
	private TextView mTxtLockCount;
	private TextView mTxtInCount;
	private TextView mTxtEmptyCount;
	private TextView mTxtException;

	/**
	 * The card outlet popup is inflated again and replaced on every outlet marker click.
	 */
	private View popupWindowCardInfo;
	private PopupWindow cardPopupWindow;
	/**
	 * Site most recently passed to showInfoSite; the info window's refresh and share actions and
	 * the share result listener read it.
	 */
	private Site site;
	private View rotePlanning;

	/**
	 * Holds the last marker clicked or added. updateInfo changes this marker's icon after a
	 * refresh. setMarket overwrites it for every marker it adds, so after a load it points to the
	 * last one until a click.
	 */
	private Marker mMarker;
	private CardSiteMarkerClickListener cardSiteClickListener;
	/**
	 * Backing list for the site markers; a marker's title is an index into it, and setMarket
	 * appends big-site entries to it.
	 */
	private List<SiteInfo> siteDatas = new ArrayList<SiteInfo>();
	private MapView mMapView;
	private InfoWindow mInfoWindow;
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * A single listener instance is registered with each new LocationClient that locationOperate
	 * creates.
	 */
	private BDLocationListener myListener = new MyLocationListener();

	// 地理位置经纬度
	private double localLatiTude;
	private double localLongiTude;
	/**
	 * True until a fix has recentred the map; relocating sets it true again so the next fix
	 * recentres once more.
	 */
	private boolean isFirstLoc = true;

	private EditText mEdtSearch;
	/**
	 * Trimmed search text, which is also shown in the loading message for a site number search.
	 */
	private CharSequence mInPutSearch;
	// 分享类型：site 为站点，card 为办卡网点
	private String flag;

	private ListView mLstSearch;

	private PopupWindow busPopupWindow;
	private View popupWindowBusInfo;
	private ListView lstBusInfo;
	/**
	 * Point of the chosen search suggestion, reused by refresh and retry while menuFlg is 2.
	 */
	private double searchLat;
	private double searchLong;
	/**
	 * Device fix. A value of 0 means no fix yet; MyLocationListener only accepts a fix while
	 * either value is 0.
	 */
	private double locationLatitude;
	private double locationLongitude;
	private SuggestionSearch mSuggestionSearch;
	private WalkingRouteOverlay walkingOverlay;
	private TransitRouteOverlay overlay;
	private HttpRequestVollery request;
	private RoutePlanSearch mSearch;
	/**
	 * Point of the site or card outlet now shown; it is the end of route searches and the location
	 * that is shared.
	 */
	private LatLng market;
	/**
	 * Map centre after the last drag. It is null when the map has not moved since a menu choice, a
	 * relocate or a suggestion choice reset it.
	 */
	private LatLng mStatusLatlng;
	private ShareUrlSearch mShareUrlSearch;
	private String locaurl;
	private SiteInfo searchSite;
	/**
	 * Big sites from the flg 8 request sent at start-up; setMarket appends them to siteDatas with
	 * percent 110.
	 */
	private List<BigSiteInfo> siteBigDatas;
	private List<Card> cardDatas;
	private SiteMarkerClickListener clickListener;
	/**
	 * Index of the card outlet whose name and phone go into the share text.
	 */
	private int shareCount;
	// 正在添加的站点序号
	private int bikeSiteCount = 0;

	// 创造一个监听地图状态的对象，这个在拖动地图时，可以改变mStatusLatlng的值
	class BikeOnMapStatusChangeListener implements
			BaiduMap.OnMapStatusChangeListener {

		@Override
		public void onMapStatusChange(MapStatus status) {

		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// Only the end of a move is recorded, so a drag in progress never changes the point
			// that the current map position option loads sites around.
			mStatusLatlng = mapStatus.target;
		}

		@Override
		public void onMapStatusChangeStart(MapStatus status) {

		}

		@Override
		public void onMapStatusChangeStart(MapStatus status, int reason) {

		}
	}

	/**
	 * Handles the main menu by item index: 0 opens navigation, 1 loads all sites, 2 shows card
	 * outlets and 3 opens the location submenu.
	 */
	class BikeDialogInterfaceListen implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// After loading, sites or outlets are centred on the device fix at zoom 13, a wider
			// view than the 18 used for a single site.
			LatLng localMap = new LatLng(locationLatitude, locationLongitude);
			switch (which) {
			case 0:// 启动导航系统
				dismissDialog(DLG_ID_MENU);
				Intent intent = new Intent(mContext, GpsActivity.class);
				mContext.startActivity(intent);
				break;
			case 1:// 访问所有的站点
				mStatusLatlng = null;
				menuFlg = 1;
				mBaiduMap.clear();
				getBikeDatas("http://203.0.113.10:16420/api"
						+ "/sitesaturation.do?cmd=0", 0);
				changeMap(localMap, 13);
				break;
			case 2:// 访问所有的办卡网点

				mStatusLatlng = null;
				menuFlg = 3;
				mBaiduMap.clear();
				// Outlets already fetched are drawn again through message 5 with no request;
				// cardDatas starts as an empty list, so the first choice always fetches.
				if (cardDatas != null && cardDatas.size() != 0) {
					mHander.sendEmptyMessage(5);
				} else {
					getBikeDatas("http://203.0.113.10:16420/api"
							+ "/cardsite.do?cmd=0", 3);

				}
				changeMap(localMap, 13);

				break;

			case 3:// 定位我的位置
				// Opens the location submenu, the same one the back-to-location button shows.
				showDialog(DLG_ID_LOCAL);
				break;

			default:
				break;
			}
			dismissDialog(DLG_ID_MENU);
		}
	}

	/**
	 * Handles the location submenu: 0 finds a new fix and loads sites near it, 1 loads sites
	 * around the last dragged map centre.
	 */
	class MyLocationDialogInterfaceListen implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:// 重新定位，获取定位位置附近站点

				mStatusLatlng = null;
				menuFlg = 0;
				mEdtSearch.setText("");
				mBaiduMap.clear();
				// 重置定位坐标，重新定位
				locationLongitude = 0;
				locationLatitude = 0;
				isFirstLoc = true;
				locationOperate();
				break;

			case 1:// 获取地图当前经纬度位置站点信息

				// A null centre means the map has not been dragged since the last reset, so there
				// is no new point to search around.
				if (mStatusLatlng != null) {
					menuFlg = 4;
					mEdtSearch.setText("");
					mBaiduMap.clear();
					getBikeDatas("http://203.0.113.10:16420/api"
							+ "/sitesaturation.do?cmd=1&longitude="
							+ mStatusLatlng.longitude + "&latitude="
							+ mStatusLatlng.latitude, 0);
				} else {
					Toast.makeText(mContext, "地图状态未改变，或者已经显示附近所有站点",
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}

		}

	}

	class MapResponseListener implements Response.Listener<JSONObject> {
		private int flg;

		protected MapResponseListener(int flg) {
			this.flg = flg;
		}

		/**
		 * flg selects the parser and the follow-up message. 0 is a site list and sends message 1.
		 * 1 is a clicked site's details and sends message 3. 2 is a refreshed site and sends
		 * message 6. 4 is a four-digit id search and sends message 8. 8 is the big-site list,
		 * which is only stored. Anything else is parsed as card outlets and sends message 5 when
		 * flg is 3.
		 */
		@Override
		public void onResponse(JSONObject response) {
			String cmdString = null;
			CardData cardsDatas = null;
			SiteSearchData searchDatas = null;
			SiteInfoData onclickSiteDatas = null;
			SiteData siteRootData = null;
			try {
				// flg 0 replies carry a site list; message 1 draws it, while an empty list closes
				// the dialog and shows a toast.
				if (flg == 0) {
					siteRootData = PaseJsonForGson.paseJson(
							response.toString(), SiteData.class);
					cmdString = siteRootData.getCMD();
					// A reply is used only when its CMD equals SITESUCC.
					if (cmdString != null && cmdString.equals("SITESUCC")) {
						siteDatas = siteRootData.getData();
						if (siteDatas != null && siteDatas.size() != 0) {
							mHander.sendEmptyMessage(1);
						} else {
							bikeDialog.dismiss();
							Toast.makeText(mContext, "访问数据失败，或者您的附近没有自行车站点",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (flg == 1) {
					// flg 1 carries details for a clicked site; message 3 shows them through
					// showInfoSite.
					onclickSiteDatas = PaseJsonForGson.paseJson(
							response.toString(), SiteInfoData.class);
					cmdString = onclickSiteDatas.getCMD();
					if (cmdString != null && cmdString.equals("SITESUCC")) {
						onclickSiteInfo = onclickSiteDatas.getData();
						if (onclickSiteInfo != null) {
							mHander.sendEmptyMessage(3);
						} else {
							bikeDialog.dismiss();
						}
					}

				} else if (flg == 2) {

					// flg 2 has the same format as flg 1, but message 6 only updates the open
					// panel and the marker icon instead of recentring.
					onclickSiteDatas = PaseJsonForGson.paseJson(
							response.toString(), SiteInfoData.class);
					cmdString = onclickSiteDatas.getCMD();
					if (cmdString != null && cmdString.equals("SITESUCC")) {
						onclickSiteInfo = onclickSiteDatas.getData();
						if (onclickSiteInfo != null) {
							mHander.sendEmptyMessage(6);
						} else {
							bikeDialog.dismiss();

						}
					}
				} else if (flg == 4) {
					// A four-digit id search returns a single site; message 8 replaces every
					// marker with that site.
					searchDatas = PaseJsonForGson.paseJson(
							response.toString(), SiteSearchData.class);
					cmdString = searchDatas.getCMD();
					if (cmdString != null && cmdString.equals("SITESUCC")) {
						searchSite = searchDatas.getData();
						if (searchSite != null) {
							mHander.sendEmptyMessage(8);
						} else {
							bikeDialog.dismiss();
							Toast.makeText(mContext, "站点编号输入不正确",
									Toast.LENGTH_SHORT).show();

						}
					}
				} else if (flg == 8) {
					// The big-site list is stored without checking CMD and sends no message;
					// setMarket reads it the next time sites are drawn.
					onclickSiteDatas = PaseJsonForGson.paseJson(
							response.toString(), SiteInfoData.class);
					siteBigDatas = onclickSiteDatas.getDatas();

				} else {
					// Of the calls in this class, only the card outlet request with flg 3 ends up
					// in this branch.
					cardsDatas = PaseJsonForGson.paseJson(
							response.toString(), CardData.class);
					cmdString = cardsDatas.getCMD();
					if (cmdString != null && cmdString.equals("SITESUCC")
							&& flg == 3) {
						cardDatas = cardsDatas.getData();
						if (cardDatas != null && cardDatas.size() != 0) {
							mHander.sendEmptyMessage(5);
						} else {
							bikeDialog.dismiss();
						}
					} else {
						bikeDialog.dismiss();
						Toast.makeText(mContext, "服务器故障,请稍后再试",
								Toast.LENGTH_LONG).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				bikeDialog.dismiss();
				Toast.makeText(mContext, "服务器故障,请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each branch closes the loading dialog. A timeout on a flg 0 site list opens the retry
	 * dialog, which repeats the request chosen by menuFlg; every other error only shows a toast.
	 */
	class MapErrorListener implements Response.ErrorListener {
		private int flg;

		protected MapErrorListener(int flg) {
			this.flg = flg;
		}

		@Override
		public void onErrorResponse(VolleyError error) {

			// 处理网络请求错误
			if (error instanceof ServerError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "服务器 故障,请稍后再试",
						Toast.LENGTH_LONG).show();

			} else if (error instanceof NoConnectionError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "无网络连接,请检查网络",
						Toast.LENGTH_LONG).show();

			} else if (error instanceof TimeoutError && flg == 0) {

				bikeDialog.dismiss();
				showDialog(DLG_LOCAL_ID_FAIL);

			} else if (error instanceof TimeoutError && flg == 2) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "刷新站点数据超时，请重试", Toast.LENGTH_LONG)
						.show();
			} else if (error instanceof TimeoutError && flg == 1) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "连接服务器超时，请重试", Toast.LENGTH_LONG)
						.show();
			} else {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "连接服务器失败，请重试", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Keeps the list it was built with, so marker titles must be indexes into that same list.
	 */
	class SiteMarkerClickListener implements OnMarkerClickListener {

		private List<SiteInfo> siteMarkDatas;
		private int i;

		public SiteMarkerClickListener(List<SiteInfo> siteMarkDatas) {

			this.siteMarkDatas = siteMarkDatas;

		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			mMarker = marker;
			String title = marker.getTitle();
			// Markers without a title do nothing, yet the click is still consumed by returning
			// true.
			if (title == null || title.equals("")) {

			} else {
				// marker 的标题为站点在列表中的序号
				i = Integer.valueOf(title).intValue();
				// The bound check keeps a stale marker from reading past the end of a list that
				// has since been replaced.
				if (i < siteMarkDatas.size() && title != null
						&& title.equals(marker.getTitle())) {
					SiteInfo siteInfo = siteMarkDatas.get(i);
					System.out.println(siteInfo);
					// Percent 110 marks a big-site entry built in setMarket, which has no live
					// counts. A Site is built locally, its In value is set to "-1" so the refresh
					// action refuses it, and no request is made.
					if (siteInfo.getPercent() == 110) {
						Site site = new Site();
						site.setAddr(siteInfo.getAddress());
						site.setLatitude(siteInfo.getLatitude());
						site.setLongitude(siteInfo.getLongitude());
						site.setId(siteInfo.getId());
						site.setName(siteInfo.getSitename());
						site.setIn("-1");
						// 大站点不请求网络数据，只显示标题数据
						mLinSiteInfo.setVisibility(View.GONE);
						mTxtException.setVisibility(View.GONE);
						showInfoSite(site);

					} else {

						// The panel and the exception text are switched on the error flag before
						// the request; the flg 1 reply then fills the panel through message 3.
						if (siteInfo.getIs_error() == 0) {
							mLinSiteInfo.setVisibility(View.VISIBLE);
							mTxtException.setVisibility(View.GONE);
						} else {
							mLinSiteInfo.setVisibility(View.GONE);
							mTxtException.setVisibility(View.VISIBLE);
						}

						// flg 1 shows no loading dialog, so the tap does not block the map while
						// details load.
						getBikeDatas("http://203.0.113.10:16420/api" + "/site.do?cmd=2&id="
								+ siteInfo.getId(), 1);
					}

				}
			}

			// Returning true consumes the click, so the map does not go on to handle it.
			return true;

		}

	}

	/**
	 * Shows a popup with the outlet's details and bus, walk, call and share buttons. The route
	 * nodes are built on each click, from the device fix to the marker's position.
	 */
	class CardSiteMarkerClickListener implements OnMarkerClickListener,
			OnClickListener {

		private PlanNode stNode = null;
		private PlanNode enNode = null;
		private int j;

		@Override
		public boolean onMarkerClick(Marker marker) {
			popupWindowCardInfo = (ScrollView) LayoutInflater.from(
					MapActivity.this).inflate(R.layout.card_site_info, null);
			// The focusable popup gets a non-null background so that touching outside it dismisses
			// it.
			cardPopupWindow = new PopupWindow(popupWindowCardInfo,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			cardPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			market = marker.getPosition();
			String title = marker.getTitle();
			if (title == null || title.equals("")) {

			} else {
				// marker 的标题为网点在列表中的序号
				j = Integer.valueOf(title).intValue();
				// Stores the index so the share text built later uses this outlet.
				shareCount = j;

			}
			// The start node uses the stored device fix, which is 0,0 until a fix arrives.
			stNode = PlanNode.withLocation(new LatLng(locationLatitude,
					locationLongitude));
			enNode = PlanNode.withLocation(market);

			CardSiteViewHolder holder = null;

			// A freshly inflated view has no tag, so the holder is filled through findViewById.
			if (popupWindowCardInfo.getTag() == null) {

				holder = new CardSiteViewHolder();
				holder.mTxtCardSiteName = (TextView) popupWindowCardInfo
						.findViewById(R.id.txt_card_site_name);
				holder.mTxtCardSIteAdress = (TextView) popupWindowCardInfo
						.findViewById(R.id.txt_card_site_address);
				holder.mTxtSerivePhone = (TextView) popupWindowCardInfo
						.findViewById(R.id.txt_card_site_phone);
				holder.mTxtSeriveTime = (TextView) popupWindowCardInfo
						.findViewById(R.id.txt_card_site_time);
				holder.mBtnCardBus = (Button) popupWindowCardInfo
						.findViewById(R.id.btn_bus);
				holder.mBtnCardWalk = (Button) popupWindowCardInfo
						.findViewById(R.id.btn_walk);
				holder.mBtnCall = (Button) popupWindowCardInfo
						.findViewById(R.id.btn_call_phone);
				holder.mBtnSiteShare = (Button) popupWindowCardInfo
						.findViewById(R.id.btn_site_share);
			} else {
				holder = (CardSiteViewHolder) popupWindowCardInfo.getTag();
			}

			// When the title is empty, j keeps its value from an earlier click; the size check
			// stops it reading past the end of cardDatas.
			if (j < cardDatas.size()) {
				holder.mTxtCardSiteName
						.setText(cardDatas.get(j).getName());
				holder.mTxtCardSIteAdress
						.setText(cardDatas.get(j).getAddr());
				holder.mTxtSerivePhone.setText(cardDatas.get(j)
						.getTel());
				holder.mTxtSeriveTime.setText(cardDatas.get(j)
						.getService());

			}

			holder.mBtnCardWalk.setOnClickListener(this);
			holder.mBtnCardBus.setOnClickListener(this);
			holder.mBtnCall.setOnClickListener(this);
			holder.mBtnSiteShare.setOnClickListener(this);

			// title was read from this same marker, so this test passes whenever title is
			// non-null.
			if (title != null && title.equals(marker.getTitle())) {

				// Any route left from an earlier search is removed before the popup opens.
				if (overlay != null) {

					overlay.removeFromMap();
				}
				if (walkingOverlay != null) {
					walkingOverlay.removeFromMap();
				}
				// The popup is not shown over an activity that is finishing.
				if (!isFinishing()) {
					cardPopupWindow.showAtLocation(mMapView, Gravity.CENTER, 0,
							0);
				}

			}

			return true;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_bus:
				cardPopupWindow.dismiss();

				// 规划公交路线
				Toast.makeText(mContext, "系统正在为你规划公交路线，请稍等",
						Toast.LENGTH_SHORT).show();
				// The route result arrives in the route plan listener, which draws the overlay and
				// opens the bus line list popup.
				mSearch.transitSearch(new TransitRoutePlanOption().from(stNode)
						.city("西安").to(enNode)
						.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST));

				break;
			case R.id.btn_walk:
				cardPopupWindow.dismiss();
				Toast.makeText(mContext, "系统正在为你规划步行路线，请稍等",
						Toast.LENGTH_SHORT).show();
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(
						stNode).to(enNode));

				break;
			case R.id.btn_call_phone:

				AlertDialog.Builder alert = new AlertDialog.Builder(
						MapActivity.this);
				alert.setTitle("选项");

				alert.setMessage("确定拨打客服电话？");

				alert.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							// ACTION_CALL dials at once without a dialer step, and it needs the
							// call permission; the annotation only silences the lint check.
							@SuppressLint("MissingPermission")
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ cardDatas.get(j).getTel()));
								startActivity(intent);
							}
						});

				alert.setNegativeButton("取消", null);
				alert.show();

				break;
			case R.id.btn_site_share:
				cardPopupWindow.dismiss();
				// The flag tells shareListener to build the text from cardDatas at shareCount
				// rather than from site.
				flag = "card";
				shareInfo("西安自行车办卡网点", cardDatas.get(j).getAddr(),
						market);
				shareCount = j;
				break;

			default:
				break;
			}

		}
	}

	// 网点信息显示区的控件
	private class CardSiteViewHolder {
		private TextView mTxtCardSiteName;
		private TextView mTxtCardSIteAdress;
		private TextView mTxtSerivePhone;
		private TextView mTxtSeriveTime;
		private Button mBtnCardBus;
		private Button mBtnCardWalk;
		private Button mBtnCall;
		private Button mBtnSiteShare;

	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 * */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Matches the two action strings registered in onContentChanged exactly and shows a toast
		 * for each.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("permission check error")) {
				Toast.makeText(MapActivity.this, "key验证有问题", Toast.LENGTH_SHORT)
						.show();
			} else if (action.equals("network error")) {
				Toast.makeText(MapActivity.this, R.string.network_problem,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * On an x86 device the content view is never set, so onContentChanged never runs and the map,
	 * receiver and requests are never set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// x86 设备不支持地图功能
		if (cpu1.equals("x86") && (cpu2.equals("x86") || cpu2.equals("unknown"))) {

			Toast.makeText(MapActivity.this, "手机型号不支持网点功能",
					Toast.LENGTH_SHORT).show();
		} else {

			setContentView(R.layout.activity_map);
		}

	}

	/**
	 * 1、初始化变量 2、注册广播接收者 3、获取地理位置及其站点信息网络请求 4、初始化地图视图及操作器
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// 注册 SDK 广播监听者
		mContext = this;
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		request = new HttpRequestVollery(mContext);
		registerReceiver(mReceiver, iFilter);

		// The big-site request goes out first with flg 8. If its reply has not arrived when
		// setMarket runs, siteBigDatas is null and no big sites are added.
		getBikeDatas(
				"http://203.0.113.10:16420/api" + "/getsupstand.do?",
				8);

		// 获取地理位置及站点信息
		cardDatas = new ArrayList<Card>();
		mShareUrlSearch = ShareUrlSearch.newInstance();
		inIt();
		SearchBus();

	}

	/**
	 * The share URL is looked up asynchronously; shareListener receives it and builds the share
	 * text from flag.
	 */
	private void shareInfo(String snippet, String name, LatLng point) {
		Toast.makeText(mContext, "正在启动分享，请稍等...", Toast.LENGTH_LONG).show();
		// 设置检索监听器
		mShareUrlSearch.setOnGetShareUrlResultListener(shareListener);
		// 构造请求参数
		LocationShareURLOption urlOption = new LocationShareURLOption();
		urlOption.location(point).snippet(snippet).name(name);

		// 检索
		mShareUrlSearch.requestLocationShareUrl(urlOption);

	}

	// 分享系统发布信息
	private void showShare(String url, String title, String conent) {
		// The title link and the share link both use locaurl, set by the share result listener
		// before this runs.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl(locaurl);

		// 分享文本
		oks.setText(conent);
		oks.setImageUrl("http://share.example:8089/img/1.png");

		// 分享链接
		oks.setUrl(locaurl);

		// 启动分享GUI
		oks.show(this);
	}

	// 创建分享服务
	OnGetShareUrlResultListener shareListener = new OnGetShareUrlResultListener() {
		@Override
		public void onGetLocationShareUrlResult(ShareUrlResult result) {

			// A null URL means the lookup failed, and only a toast is shown.
			locaurl = result.getUrl();
			if (locaurl != null) {

				// A site share lists the name with counts of bikes and empty docks; a card share
				// lists the outlet name and phone, taken from shareCount.
				if (flag.equals("site")) {
					showShare(locaurl, "西安公共自行车站点", site.getName() + "\n有车数量:"
							+ site.getIn() + "\n空架数量:" + site.getEmpty());

				}

				if (flag.equals("card")) {
					showShare(locaurl, "西安自行车办卡网点", cardDatas.get(shareCount)
							.getName() + "\n客服:" + cardDatas.get(shareCount).getTel());
				}

			} else {

				Toast.makeText(MapActivity.this, "获取此站点信息失败,不能分享",
						Toast.LENGTH_SHORT).show();

			}

		}

		@Override
		public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {

		}

		@Override
		public void onGetRouteShareUrlResult(ShareUrlResult result) {

		}

	};

	// 加载全部站点方法
	private void showAllSite() {

		if (!isFinishing()) {
			bikeDialog.show();

		}

		mBaiduMap.clear();

		// Only the first non-null of clickListener, overlay and walkingOverlay is detached; the
		// card listener is detached separately below.
		if (clickListener != null) {

			mBaiduMap.removeMarkerClickListener(clickListener);
		} else if (overlay != null) {

			mBaiduMap.removeMarkerClickListener(overlay);
		} else if (walkingOverlay != null) {
			mBaiduMap.removeMarkerClickListener(walkingOverlay);
		}

		mBaiduMap.removeMarkerClickListener(cardSiteClickListener);

		// Nothing is drawn when there are no sites or when any icon has been recycled.
		if (siteDatas == null || siteDatas.size() == 0 || isRecycle()) {
		} else {
			clickListener = new SiteMarkerClickListener(siteDatas);

			setMarket(siteDatas);
			mBaiduMap.setOnMarkerClickListener(clickListener);

		}

	}

	/**
	 * Binds the views, sets up the map and its listeners, starts locating and creates the marker
	 * icons.
	 */
	private void inIt() {
		popupWindowBusInfo = LayoutInflater.from(MapActivity.this)
				.inflate(R.layout.bus_info, null);

		mAllSite = (ImageView) findViewById(R.id.btn_all_site);
		mBtnBack = (ImageButton) findViewById(R.id.btn_back_loc);
		mBtnUpdate = (ImageButton) findViewById(R.id.btn_update_img);
		mBtnNav = (ImageButton) findViewById(R.id.btn_back_nav);
		mEdtSearch = (EditText) findViewById(R.id.edt_search);
		mLstSearch = (ListView) findViewById(R.id.lst_show_Search);
		mTxtUpdateTime = (TextView) findViewById(R.id.txt_update_time);

		mTxtSiteName = (TextView) findViewById(R.id.txt_site_title);
		mTxtSiteNumber = (TextView) findViewById(R.id.txt_site_number);
		mTxtSIteAdress = (TextView) findViewById(R.id.txt_site_address);
		mTxtLockCount = (TextView) findViewById(R.id.txt_site_lock);
		mTxtInCount = (TextView) findViewById(R.id.txt_site_in);
		mTxtEmptyCount = (TextView) findViewById(R.id.txt_site_empty);
		mTxtException = (TextView) findViewById(R.id.txt_site_exception);
		mLinear = (LinearLayout) findViewById(R.id.linear_info);
		mLinSiteInfo = (LinearLayout) findViewById(R.id.lin_site_info);
		mBtnSearch = (ImageButton) findViewById(R.id.btn_map_query);
		mEdtSearch.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnNav.setOnClickListener(this);
		mAllSite.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapView);

		// The bus line popup takes half the screen width and height from mWidth and mHeight.
		busPopupWindow = new PopupWindow(popupWindowBusInfo, mWidth / 2,
				mHeight / 2, true);
		busPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		lstBusInfo = (ListView) popupWindowBusInfo
				.findViewById(R.id.lst_bus_info);

		// 获取地图控制器
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setOnMapStatusChangeListener(new BikeOnMapStatusChangeListener());

		// The loading dialog stays up until the first site list has been drawn or a request fails.
		if (!isFinishing()) {
			bikeDialog.show();
		}
		// 初始化地图加载中心默认西安
		LatLng map = new LatLng(34.266670, 108.950000);
		mBaiduMap = mMapView.getMap();
		changeMap(map, 18);

		locationOperate();

		// 水绿色
		mBitGreen = BitmapDescriptorFactory.fromResource(R.drawable.loc_green_48);
		// 红色
		mBitRed = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_48);
		// 蓝色
		mBitBlue = BitmapDescriptorFactory.fromResource(R.drawable.loc_blue_48);
		// 编号 009 的站点
		mComPany = BitmapDescriptorFactory.fromResource((R.drawable.loc_48_company));
		// 异常
		mExcepRed = BitmapDescriptorFactory
				.fromResource(R.drawable.loc_red_exception_48);
		// 暗红色
		mBitBig = BitmapDescriptorFactory.fromResource(R.drawable.loc_red_48_big);
		mCardSite = BitmapDescriptorFactory.fromResource(R.drawable.card_icon);

		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// Tapping empty map hides the site panel and any info window.
				if (mLinear.getVisibility() == View.VISIBLE) {
					mLinear.setVisibility(View.GONE);
				}
				// 点击地图时隐藏站点信息窗口
				if (mInfoWindow != null) {
					mBaiduMap.hideInfoWindow();
				}

			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning false leaves POI taps to the map's default handling.
				return false;
			}
		});

	}

	// 改变地图中心点
	private void changeMap(LatLng pointter, int zoom) {
		MapStatusUpdate mMapStatuUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(pointter)
						.zoom(zoom).build());
		if (mBaiduMap != null && mMapStatuUpdate != null) {
			mBaiduMap.setMapStatus(mMapStatuUpdate);
		}

	}

	/**
	 * 请求站点数据，flg 决定响应的处理方式；flg 为 1、2 时不显示加载对话框
	 **/
	private void getBikeDatas(String urlMap, int flg) {

		// flg 1 and 2 load quietly; flg 4 puts the search text in the message, for example a
		// search for 0123 names 0123, and other values show a generic loading message.
		if (flg != 1 && flg != 2) {
			if (flg == 4) {
				bikeDialog.setMessage("正在搜索“" + mInPutSearch + "”站点请稍等");
			} else {
				bikeDialog.setMessage("刷新站点数据，请稍等");
			}

			if (!isFinishing()) {
				bikeDialog.show();
			}
		}

		// Each request gets its own listener pair carrying flg, so parsing and error handling
		// follow the caller's choice.
		request.request(urlMap, new MapResponseListener(flg),
				new MapErrorListener(flg));

	}

	/**
	 * 在地图上添加站点标注，大站点数据也加入列表
	 */

	private void setMarket(List<SiteInfo> siteInfos) {
		// A null list leaves the map and siteDatas unchanged.
		if (siteInfos == null) {
			return;
		} else {
			this.siteDatas = siteInfos;

		}

		/**
		 * 实现分线程显示marker
		 */
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		// Adds markers off the UI thread, sending message 7 for each added marker and message 2
		// after the loop so the dialog shows progress and then closes.
		new Thread() {
			public void run() {

				MarkerOptions markerOptions = null;
				// Each call appends every big site to siteDatas, after the sites already in the
				// list, so their titles are higher indexes.
				for (int j = 0; siteBigDatas != null && j < siteBigDatas.size(); j++) {

					BigSiteInfo bigSite = siteBigDatas.get(j);

					SiteInfo site = new SiteInfo();
					site.setId(bigSite.getTid());
					site.setLatitude(bigSite.getLatitude());
					site.setLongitude(bigSite.getLongitude());
					// 110 lies outside 0 to 100 and marks a synthesized big site for the icon
					// choice and the click listener.
					site.setPercent(110);
					site.setSitename(bigSite.getName());
					site.setAddress(bigSite.getLocation());
					siteDatas.add(site);

				}

				// When any of these icons has been recycled, no marker is added and message 2 is
				// not sent.
				if (mBitBlue == null || mBitGreen == null || mBitRed == null) {

				} else {
					for (int i = 0; i < siteDatas.size(); i++) {

						SiteInfo siteInfo = siteDatas.get(i);
						localLatiTude = siteInfo.getLatitude();
						localLongiTude = siteInfo.getLongitude();
						LatLng localPoint = new LatLng(localLatiTude,
								localLongiTude);

						int percent = siteInfo.getPercent();
						int isexception = siteInfo.getIs_error();
						String siteId = siteInfo.getId();

						// 根据站点状态选择图标
						if (isexception != 0) {

							markerOptions = new MarkerOptions().position(localPoint)
									.icon(mExcepRed);

						} else {

							if (mBitBlue == null || mBitGreen == null
									|| mBitRed == null) {

							} else {
								if (percent <= 30 && mBitBlue != null) {

									markerOptions = new MarkerOptions()
											.position(localPoint)
											.icon(mBitBlue);

								} else if (30 < percent && percent <= 80
										&& mBitGreen != null) {

									markerOptions = new MarkerOptions()
											.position(localPoint)
											.icon(mBitGreen);

								} else if (mBitRed != null && percent > 80
										&& percent <= 100) {

									markerOptions = new MarkerOptions()
											.position(localPoint)
											.icon(mBitRed);

								} else if (siteId.equals("009")) {
									markerOptions = new MarkerOptions()
											.position(localPoint)
											.icon(mComPany);
								} else {

									markerOptions = new MarkerOptions()
											.position(localPoint)
											.icon(mBitBig);
								}

							}

						}

						// The title is the loop index; SiteMarkerClickListener parses it back to
						// find the SiteInfo.
						String number = String.valueOf(i);
						mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
						bikeSiteCount = i;
						// 标题记录站点序号，点击时据此查找站点
						if (mMarker != null) {

							mMarker.setTitle(number);
							// bikeSiteCount is read when message 7 is handled, so the dialog shows
							// the index that was current then.
							mHander.sendEmptyMessage(7);
						}
					}

					// Message 2 closes the loading dialog and shows the success toast.
					mHander.sendEmptyMessage(2);
				}

			}

		}.start();
	}

	/**
	 * Adds one marker per card outlet on a background thread, using the single outlet icon and the
	 * list index as the title, then sends message 2.
	 */
	private void setCardSiteMarket() {
		if (!isFinishing()) {
			bikeDialog.show();
		}
		new Thread() {
			public void run() {

				for (int i = 0; i < cardDatas.size(); i++) {

					localLatiTude = cardDatas.get(i).getLatitude();
					localLongiTude = cardDatas.get(i).getLongitude();
					LatLng localPoint = new LatLng(localLatiTude,
							localLongiTude);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;

					// 显示办卡网点到地图
					MarkerOptions markerOptions = new MarkerOptions()
							.position(localPoint).icon(mCardSite);
					String number = String.valueOf(i);
					mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
					mMarker.setTitle(number);

				}

				mHander.sendEmptyMessage(2);

			}

		}.start();

	}

	/**
	 * 加载显示办卡网点，网点点击时弹出网点对话框
	 */

	private void showCardSite() {
		mBaiduMap.clear();

		if (clickListener != null) {

			mBaiduMap.removeMarkerClickListener(clickListener);
		} else if (overlay != null) {

			mBaiduMap.removeMarkerClickListener(overlay);
		} else if (walkingOverlay != null) {
			mBaiduMap.removeMarkerClickListener(walkingOverlay);
		}
		mBaiduMap.removeMarkerClickListener(cardSiteClickListener);

		if (cardDatas == null || cardDatas.size() == 0 || isRecycle()) {
		} else {
			cardSiteClickListener = new CardSiteMarkerClickListener();

			setCardSiteMarket();
			mBaiduMap.setOnMarkerClickListener(cardSiteClickListener);
		}
	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 已有定位坐标时不再处理
			if (!(locationLatitude == 0 || locationLongitude == 0)) {
				return;
			}

			locationLatitude = location.getLatitude();
			locationLongitude = location.getLongitude();
			// flg 0 loads the sites near the fix, and message 1 draws them.
			getBikeDatas("http://203.0.113.10:16420/api"
					+ "/sitesaturation.do?cmd=1&longitude="
					+ locationLongitude + "&latitude=" + locationLatitude, 0);

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// The direction is fixed at 100 degrees; accuracy and position come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					// 纬度坐标
					.latitude(location.getLatitude())
					// 经度坐标
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Only the first fix after a reset centres and animates the map to the device at zoom
			// 18.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				changeMap(ll, 18);

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				if (mBaiduMap == null) {
					mBaiduMap = mMapView.getMap();
				}
				mBaiduMap.animateMapStatus(u);
			}

		}

	}

	/**
	 * Stops the previous LocationClient, then creates and starts a new one on every call.
	 */
	private void locationOperate() {

		// 定位初始化
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getApplicationContext());
		// The listener receives fixes on each interval until the client is stopped in onPause,
		// onDestroy or the next call here.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// Interval in milliseconds, so 30000 asks for a fix every 30 seconds.
		option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30S
		option.setOpenGps(true); // 打开gps
		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		mLocClient.setLocOption(option);

		// 发起定位
		mLocClient.start();

	}

	/**
	 * 地点建议检索结果监听，显示搜索列表
	 * */

	OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			final ArrayList<SuggestionInfo> datas;
			if (res == null || res.getAllSuggestions() == null) {
				bikeDialog.dismiss();
				return;
			} else {
				// A null result or a null suggestion list closes the dialog and shows nothing.
				datas = (ArrayList<SuggestionInfo>) res.getAllSuggestions();
			}

			if (bikeDialog != null && bikeDialog.isShowing())
				bikeDialog.dismiss();
			// 以下是实现搜索列表显示
			if (mLstSearch.getVisibility() != View.VISIBLE) {
				mEdtSearch.setCursorVisible(true);
				mLstSearch.setVisibility(View.VISIBLE);
			} else {
				mEdtSearch.setCursorVisible(false);
				mLstSearch.setVisibility(View.GONE);
			}

			MapSearchInfoAdapter adapter = new MapSearchInfoAdapter(
					MapActivity.this, datas);

			mLstSearch.setAdapter(adapter);
			mLstSearch.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing a suggestion sets menuFlg 2 and stores its point, so refresh and
					// retry load sites around the same place.
					menuFlg = 2;
					mStatusLatlng = null;
					mBaiduMap.clear();
					mLstSearch.setVisibility(View.GONE);
					mEdtSearch.setText(datas.get(position).key);
					mEdtSearch.setCursorVisible(false);
					mBtnBack.setVisibility(View.VISIBLE);
					LatLng latLng = datas.get(position).pt;
					// A suggestion without coordinates cannot be searched around and only shows a
					// toast.
					if (latLng != null) {
						changeMap(latLng, 15);
						searchLat = latLng.latitude;
						searchLong = latLng.longitude;
						getBikeDatas("http://203.0.113.10:16420/api" + "/sitesaturation.do?cmd=1"
								+ "&longitude=" + searchLong + "&latitude="
								+ searchLat, 0);
					} else {
						Toast.makeText(mContext, "地址获取错误，请输入其他地址再试",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		}
	};

	/*
	 * 创建公交车查询对象
	 */
	public void SearchBus() {
		// 实例检索对象
		mSearch = RoutePlanSearch.newInstance();
		// Both route searches report their results to the listener below.
		mSearch.setOnGetRoutePlanResultListener(listener);

	}

	/**
	 * 公交路线规划结果
	 */
	private List<TransitRouteLine> step;
	// 创建公交车路线规划监听对象

	OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

		// On success the first route line is drawn, the overlay takes over marker clicks, and the
		// map zooms to fit the route.
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(mContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}

			// An ambiguous address stops here without drawing, after the not-found toast.
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				walkingOverlay = new WalkingRouteOverlay(mBaiduMap, mContext);

				mBaiduMap.setOnMarkerClickListener(walkingOverlay);
				walkingOverlay.setData(result.getRouteLines().get(0));
				walkingOverlay.addToMap();
				walkingOverlay.zoomToSpan();
			}

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(mContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Transit results also fill the bus line list with every route line and open that
				// list below the menu button.
				overlay = new TransitRouteOverlay(mBaiduMap, mContext);
				step = result.getRouteLines();
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();

				if (step != null) {
					BusInfoAdapter adapter = new BusInfoAdapter(mContext, step);
					lstBusInfo.setAdapter(adapter);
				}

				if (!isFinishing())
					busPopupWindow.showAsDropDown(mAllSite);

			}

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {

		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {

		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult result) {

		}

	};

	/**
	 * Fills the open panel from a refreshed site and changes mMarker's icon with the same
	 * thresholds as setMarket; a percent above 100 leaves the icon as it is.
	 */
	private void updateInfo(Site onclickSiteInfo) {

		if (onclickSiteInfo.getIs_error() == 0) {
			mLinSiteInfo.setVisibility(View.VISIBLE);
			mTxtException.setVisibility(View.GONE);
		} else {
			mLinSiteInfo.setVisibility(View.GONE);
			mTxtException.setVisibility(View.VISIBLE);
		}

		if (onclickSiteInfo.getCreatetime() != null) {
			mTxtUpdateTime.setVisibility(View.VISIBLE);
			mTxtUpdateTime.setText("更新时间:"
					+ onclickSiteInfo.getCreatetime().substring(0, 16));
		} else {
			mTxtUpdateTime.setVisibility(View.GONE);
		}

		mTxtSiteName.setText(onclickSiteInfo.getName());
		mTxtSiteNumber.setText(onclickSiteInfo.getId());
		mTxtSIteAdress.setText(onclickSiteInfo.getAddr());
		mTxtLockCount.setText(onclickSiteInfo.getLock());
		mTxtInCount.setText(onclickSiteInfo.getIn());
		mTxtEmptyCount.setText(onclickSiteInfo.getEmpty());

		int percent = onclickSiteInfo.getPercent();

		if (null == mMarker) {

		} else {

			if (onclickSiteInfo.getIs_error() != 0) {
				mMarker.setIcon(mExcepRed);

			} else {
				if (mBitBlue == null || mBitGreen == null || mBitRed == null) {

				} else {

					if (percent <= 30 && mBitBlue != null) {

						mMarker.setIcon(mBitBlue);

					} else if (30 < percent && percent <= 80
							&& mBitGreen != null) {
						mMarker.setIcon(mBitGreen);

					} else if (mBitRed != null && percent > 80
							&& percent <= 100) {
						mMarker.setIcon(mBitRed);
					}
				}

			}
		}

	}

	/* 处理一切响应后与UI有关方法在此放置 */
	@Override
	public void handleMessages(Message msg) {
		// Message codes: 1 draws a site list, 2 ends loading, 3 shows a clicked site, 4 redraws
		// all sites, 5 draws card outlets, 6 refreshes the panel, 7 shows progress and 8 shows a
		// searched site.
		switch (msg.what) {
		case 1:// 站点数据返回后在地图上显示站点
			if (mBaiduMap != null) {
				mBaiduMap.clear();
			}

			if (clickListener != null) {

				mBaiduMap.removeMarkerClickListener(clickListener);
			} else if (overlay != null) {

				mBaiduMap.removeMarkerClickListener(overlay);
			} else if (walkingOverlay != null) {
				mBaiduMap.removeMarkerClickListener(walkingOverlay);
			}

			mBaiduMap.removeMarkerClickListener(cardSiteClickListener);

			// An empty list or recycled icons open the retry dialog instead.
			if (siteDatas == null || siteDatas.size() == 0 || isRecycle()) {

				showDialog(DLG_LOCAL_ID_FAIL);
			} else {

				// The click listener gets the same list that setMarket appends big sites to, so
				// their title indexes can be looked up.
				setMarket(siteDatas);

				clickListener = new SiteMarkerClickListener(siteDatas);

				mBaiduMap.setOnMarkerClickListener(clickListener);

			}
			break;
		case 2:// 站点添加完成
			if (!isFinishing() && bikeDialog.isShowing()) {
				bikeDialog.dismiss();
			}
			Toast.makeText(MapActivity.this, "站点加载成功", Toast.LENGTH_SHORT).show();
			break;

		case 3:
			showInfoSite(onclickSiteInfo);
			break;

		case 4:
			showAllSite();
			break;

		case 5:
			showCardSite();

			break;
		case 6:
			updateInfo(onclickSiteInfo);
			break;
		case 7:
			if (!isFinishing()) {
				bikeDialog.show();
				bikeDialog.setMessage("正在添加站点:" + bikeSiteCount);
			}
			break;

		case 8:// 显示按编号搜索到的站点

			// Only the searched site is kept, so its marker title is 0.
			siteDatas.clear();

			if (mBaiduMap != null) {
				mBaiduMap.clear();
			}

			if (clickListener != null) {

				mBaiduMap.removeMarkerClickListener(clickListener);
			} else if (overlay != null) {

				mBaiduMap.removeMarkerClickListener(overlay);
			} else if (walkingOverlay != null) {
				mBaiduMap.removeMarkerClickListener(walkingOverlay);
			}

			mBaiduMap.removeMarkerClickListener(cardSiteClickListener);

			if (searchSite == null || isRecycle()) {

				showDialog(DLG_LOCAL_ID_FAIL);
			} else {
				siteDatas.add(searchSite);
				setMarket(siteDatas);
				clickListener = new SiteMarkerClickListener(siteDatas);
				mBaiduMap.setOnMarkerClickListener(clickListener);
				LatLng searchMap = new LatLng(searchSite.getLatitude(),
						searchSite.getLongitude());
				// The map centres on the found site at zoom 18, then animates to it.
				changeMap(searchMap, 18);
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(searchMap);
				if (mBaiduMap == null) {
					mBaiduMap = mMapView.getMap();
				}
				mBaiduMap.animateMapStatus(u);

			}

			break;

		default:
			break;

		}

	}

	/** 连接超时重新加载，定位位置附近站点/全部站点菜单 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// showDialog creates each dialog once per id and reuses it later; while the activity is
		// finishing, the base class result is returned.
		AlertDialog.Builder builder = null;
		switch (id) {

		case DLG_LOCAL_ID_FAIL:
			builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("连接服务器超时,重新加载？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 根据当前状态重新加载对应的站点
							// menuFlg 3 and 4 have no retry here.
							switch (menuFlg) {
							case 0:
								// With no fix yet, the retry does nothing.
								if (locationLatitude != 0) {

									getBikeDatas("http://203.0.113.10:16420/api"
											+ "/sitesaturation.do?cmd=1&longitude="
											+ locationLongitude + "&latitude="
											+ locationLatitude, 0);
								}
								break;
							case 1:
								getBikeDatas("http://203.0.113.10:16420/api"
										+ "/sitesaturation.do?cmd=0", 0);
								break;

							case 2:
								getBikeDatas("http://203.0.113.10:16420/api"
										+ "/sitesaturation.do?cmd=1&longitude="
										+ searchLong + "&latitude="
										+ searchLat, 0);
								break;

							default:
								break;
							}

						}
					});

			builder.setNegativeButton("取消", null);
			if (!isFinishing()) {
				return builder.create();
			}
			break;

		case DLG_ID_LOCAL:
			builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
			// The order of these items must match the indexes handled by
			// MyLocationDialogInterfaceListen.
			String[] items = new String[] { "定位位置附近站点", "当前地图位置附近站点" };
			builder.setItems(items, new MyLocationDialogInterfaceListen());

			if (!isFinishing()) {
				return builder.create();
			}
			break;
		case DLG_ID_MENU:
			builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT);
			// The order of these items must match the indexes handled by
			// BikeDialogInterfaceListen.
			String[] menuItems = new String[] { "导航", "全部站点", "办卡网点", "我的位置" };

			builder.setItems(menuItems, new BikeDialogInterfaceListen());

			if (!isFinishing()) {
				return builder.create();
			}

			break;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_loc:
			showDialog(DLG_ID_LOCAL);
			break;
		case R.id.btn_all_site:// 显示菜单

			showDialog(DLG_ID_MENU);

			break;
		case R.id.btn_map_query:// 点击搜索
			mInPutSearch = mEdtSearch.getText().toString().trim();
			HideInputMethod.hideMethod(mContext, mEdtSearch);
			if (mInPutSearch != null && !mInPutSearch.equals("")) {

				// Four digits are looked up as a site id with flg 4; any other text runs a place
				// suggestion search.
				if (Pattern.matches(INPUT_REGEX, mInPutSearch)) {

					getBikeDatas("http://203.0.113.10:16420/api"
							+ "/sitesaturation.do?cmd=2&id="
							+ mInPutSearch, 4);

				} else {

					bikeDialog.setMessage("正在查询" + mInPutSearch + "附近主要区域，请稍等...");
					bikeDialog.show();
					// The previous suggestion search is destroyed before a new one is made and
					// given the listener.
					if (mSuggestionSearch != null) {
						mSuggestionSearch.destroy();
					}
					mSuggestionSearch = SuggestionSearch.newInstance();
					mSuggestionSearch
							.setOnGetSuggestionResultListener(suggestionListener);
					mSuggestionSearch
							.requestSuggestion(new SuggestionSearchOption()
									.keyword(mInPutSearch.toString()).city(
											"西安"));
				}
			} else {

				Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();

			}

			break;

		case R.id.btn_back_nav:

			Intent intent = new Intent(mContext, GpsActivity.class);
			mContext.startActivity(intent);
			if (!isFinishing()) {
				bikeDialog.setMessage("正在启动导航界面...");
				bikeDialog.show();
			}

			break;
		case R.id.btn_update_img:
			// Card outlets are not reloaded on refresh, so their markers are kept and only a toast
			// is shown.
			if (menuFlg != 3) {
				mBaiduMap.clear();
			}

			switch (menuFlg) {
			// menuFlg 0 refreshes by finding a new fix, which then loads the nearby sites.
			case 0:
				locationLongitude = 0;
				locationLatitude = 0;
				isFirstLoc = true;
				locationOperate();
				break;
			case 1:
				getBikeDatas("http://203.0.113.10:16420/api"
						+ "/sitesaturation.do?cmd=0", 0);
				break;
			case 2:
				getBikeDatas(
						"http://203.0.113.10:16420/api"
								+ "/sitesaturation.do?cmd=1&longitude="
								+ searchLong + "&latitude=" + searchLat, 0);
				break;

			case 3:
				Toast.makeText(MapActivity.this, "已显示全部办卡网点",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// A null centre means the sites around the last dragged position are already on
				// the map.
				if (mStatusLatlng != null) {
					getBikeDatas("http://203.0.113.10:16420/api"
							+ "/sitesaturation.do?cmd=1&longitude="
							+ mStatusLatlng.longitude + "&latitude="
							+ mStatusLatlng.latitude, 0);
				} else {
					Toast.makeText(MapActivity.this, "站点已经显示",
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}

			break;
		case R.id.edt_search:
			mEdtSearch.setCursorVisible(true);
			mLstSearch.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Any click handled here also hides the site panel and any open info window.
		if (mLinear.getVisibility() == View.VISIBLE) {
			mLinear.setVisibility(View.GONE);
		}

		if (mInfoWindow != null) {
			mBaiduMap.hideInfoWindow();
		}

	}

	// 改变站点信息显示视图
	private void showInfoSite(Site shownSite) {
		mBaiduMap.hideInfoWindow();

		site = shownSite;
		ViewHolder holder = null;

		LatLng mll = new LatLng(locationLatitude, locationLongitude);
		market = new LatLng(site.getLatitude(), site.getLongitude());
		final PlanNode stNode = PlanNode.withLocation(mll);
		final PlanNode enNode = PlanNode.withLocation(market);

		changeMap(market, 18);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(market);
		if (mBaiduMap == null) {
			mBaiduMap = mMapView.getMap();
		}
		mBaiduMap.animateMapStatus(u);

		if (shownSite.getCreatetime() != null) {
			mTxtUpdateTime.setVisibility(View.VISIBLE);
			mTxtUpdateTime.setText("更新时间:" + shownSite.getCreatetime().substring(0, 16));
		} else {
			mTxtUpdateTime.setVisibility(View.GONE);
		}
		mTxtSiteName.setText(site.getName());
		mTxtSiteNumber.setText(site.getId());
		mTxtSIteAdress.setText(site.getAddr());
		// Sites built from big-site entries have no lock count, so their counts are left as they
		// were.
		if (site.getLock() != null) {

			mTxtLockCount.setText(site.getLock());
			mTxtInCount.setText(site.getIn());
			mTxtEmptyCount.setText(site.getEmpty());
		}

		rotePlanning = LayoutInflater.from(MapActivity.this)
				.inflate(R.layout.popuwindow_route_planning, null);

		if (rotePlanning.getTag() == null) {
			holder = new ViewHolder();
			holder.mBtnBus = (TextView) rotePlanning.findViewById(R.id.txt_bus);
			holder.mBtnWalk = (TextView) rotePlanning
					.findViewById(R.id.txt_walk);
			holder.mBtnShare = (TextView) rotePlanning
					.findViewById(R.id.txt_share);
			holder.mBtnUpdate = (TextView) rotePlanning
					.findViewById(R.id.txt_reflesh);
		} else {
			holder = (ViewHolder) popupWindowCardInfo.getTag();
		}

		holder.mBtnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// "-1" marks a big site built locally, which cannot be refreshed from the server.
				if (site.getIn().equals("-1")) {
					Toast.makeText(mContext, "此信息不支持刷新", Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(mContext, "刷新成功", Toast.LENGTH_SHORT).show();
					// flg 2 loads quietly, and message 6 updates the panel in place.
					getBikeDatas("http://203.0.113.10:16420/api"
							+ "/site.do?cmd=2&id="
							+ site.getId(), 2);
				}

			}
		});

		holder.mBtnWalk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 规划步行路线
				Toast.makeText(mContext, "系统正在为你规划步行路线，请稍等",
						Toast.LENGTH_SHORT).show();
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode)
						.to(enNode));

			}
		});

		holder.mBtnBus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 规划公交路线
				Toast.makeText(mContext, "系统正在为你规划公交路线，请稍等",
						Toast.LENGTH_SHORT).show();
				mSearch.transitSearch(new TransitRoutePlanOption().from(stNode)
						.city("西安").to(enNode)
						.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST));

			}
		});

		holder.mBtnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = "site";
				shareInfo("西安自行车租赁点", site.getName() + "自行车租赁点", market);

			}
		});

		mInfoWindow = new InfoWindow(rotePlanning, market, 0);

		// Route overlays are removed so the info window is the only thing shown on the site.
		if (overlay != null) {

			overlay.removeFromMap();
		}
		if (walkingOverlay != null) {
			walkingOverlay.removeFromMap();
		}
		mBaiduMap.showInfoWindow(mInfoWindow);
		mLinear.setVisibility(View.VISIBLE);

	}

	private class ViewHolder {

		private TextView mBtnBus;
		private TextView mBtnShare;
		private TextView mBtnUpdate;
		private TextView mBtnWalk;

	}

	/**
	 * Recycle bitmap
	 * */
	public void bitmapRecycle() {
		if (mCardSite != null) {
			mCardSite.recycle();// 回收图片所占的内存
			mCardSite = null;
		}

		if (mBitBlue != null) {
			mBitBlue.recycle();// 回收图片所占的内存
			mBitBlue = null;
		}

		if (mBitGreen != null) {
			mBitGreen.recycle();// 回收图片所占的内存
			mBitGreen = null;
		}

		if (mBitRed != null) {
			mBitRed.recycle();// 回收图片所占的内存
			mBitRed = null;
		}

		if (mExcepRed != null) {
			mExcepRed.recycle();// 回收图片所占的内存
			mExcepRed = null;
		}

		if (mBitBig != null) {
			mBitBig.recycle();// 回收图片所占的内存
			mBitBig = null;
		}

		if (mComPany != null) {
			mComPany.recycle();// 回收图片所占的内存
			mComPany = null;
		}

		if (mCardSite != null) {
			mCardSite.recycle();// 回收图片所占的内存
			mCardSite = null;
		}

	}

	public boolean isRecycle() {

		// mComPany is not checked, so it alone being null does not count as recycled.
		return mBitBlue == null || mBitGreen == null || mBitRed == null
				|| mCardSite == null || mExcepRed == null || mBitBig == null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 退出时销毁地图
		if (mMapView != null) {

			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			bitmapRecycle();
		}
		if (mReceiver != null) {
			// 取消监听 SDK 广播
			unregisterReceiver(mReceiver);
		}
		if (mSearch != null) {
			mSearch.destroy();
		}

		if (mSuggestionSearch != null) {

			mSuggestionSearch.destroy();
		}

		if (mShareUrlSearch != null) {
			mShareUrlSearch.destroy();
		}

		if (bikeDialog != null && bikeDialog.isShowing()) {
			bikeDialog.dismiss();
		}

	}

	/* x86 设备不支持地图功能 */
	@Override
	protected void onResume() {
		super.onResume();
		// The map view is resumed, and analytics notified, only on devices that got the layout.
		if (cpu1.equals("x86") && (cpu2.equals("x86") || cpu2.equals("unknown"))) {

			Toast.makeText(MapActivity.this, "手机型号不支持网点功能",
					Toast.LENGTH_LONG).show();
		} else {

			if (mMapView != null) {
				mMapView.onResume();
				MobclickAgent.onResume(this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			MobclickAgent.onPause(this);

		}

		// 暂停时停止定位
		if (mLocClient != null) {
			// Locating stops while the screen is paused.
			mLocClient.stop();
		}

		if (bikeDialog != null && bikeDialog.isShowing()) {
			bikeDialog.dismiss();

		}

	}

}
