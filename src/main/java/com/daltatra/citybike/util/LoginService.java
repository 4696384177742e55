/*
 * Stores and reads back user and app state in one private SharedPreferences file named by
 * LOGIN_HISTORY. Each save method opens an editor, puts its values under fixed literal keys and
 * commits. The matching init method reads the same keys with null, 0 or 0L defaults, so its
 * results depend on the save having run. The request key saved here is what HttpRequestVollery
 * reads to sign its URLs.
 */
package com.daltatra.citybike.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LoginService {
	private Context mContext;
	/**
	 * Opened once in the constructor, so every save and init on an instance works on the same
	 * file.
	 */
	SharedPreferences sharedPreferences;
	
	public static final String LOGIN_HISTORY = "login_history";
	public static final String REQUEST_KEY = "request_ket";
	public static final String USER_IMG_PATH = "img_path";
	public static final String USER_NET_IMG_PATH = "net_img_path";
	public static final String USER_COUNTRY = "country_path";
	public static final String UPDATE_TIME = "update_time";
	public static final String DAWNLOADTE_UPDATE = "downloade_update";
	public static final String NEW_TIME = "new_time";
	public static final String CLICK_FLG = "click_flg";
	public static final String IS_READ = "is_unread";
	public static final String UNREAD_NUM = "unread_num";
	public LoginService(Context context) {
		this.mContext = context;
		sharedPreferences = mContext.getSharedPreferences(LOGIN_HISTORY, Context.MODE_PRIVATE);
	}
	/**
	 * All six values go into one editor and one commit, so they are written together.
	 */
	public void saveLoginMsg(String userName , String pwd , String url , String pid ,String nickname,String info){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("username", userName);
		editor.putString("password", pwd);
		editor.putString("url", url);
		editor.putString("cardId", pid);
		editor.putString("nickname", nickname);
		editor.putString("info", info);
		// commit writes to storage synchronously on the calling thread, and its boolean result is
		// ignored here.
		editor.commit();
	}
	/**
	 * The key stored here is read back by initQuestKey and used to sign request URLs.
	 */
	public void saveQequestKey(String time , String key){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("time", time);
		editor.putString("key", key);
		editor.commit();
	}
	
	
	/**
	 * Returns a map with the entries time and key, and either value is null when saveQequestKey
	 * has not run. A null map comes back only if the preferences field is null.
	 */
	public Map<String , String> initQuestKey(){
		Map<String , String> newKey = new HashMap<String ,String>();
		if (sharedPreferences != null) {
			String time = sharedPreferences.getString("time", null);
			String key = sharedPreferences.getString("key", null);
			newKey.put("time", time);
			newKey.put("key", key);
			return newKey;
		}
		return null;
	}
	
	/**
	 * Stored under flg, which initSearchFlg reads back with 0 as the default.
	 */
	public void saveClickFlg(int num){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("flg", num);
		editor.commit();
	}
	
	public void saveImagePath(String path){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("imgpath", path);
		editor.commit();
	}
	
	public String initSearchImagePath(){
		if(sharedPreferences != null){
			String path = sharedPreferences.getString("imgpath", null);
			return path;
		}
		return null;
	}
	public int initSearchFlg(){
		if(sharedPreferences != null){
			int flg = sharedPreferences.getInt("flg", 0);
			return flg;
		}
		return 0;
	}
	
	
	/**
	 * Returns all six login fields under the same names saveLoginMsg wrote, each null if never
	 * saved.
	 */
	public Map<String , String> initUserInfo(){
		Map<String , String> uInfo = new HashMap<String ,String>();
		if (sharedPreferences != null) {
			String username = sharedPreferences.getString("username", null);
			String password = sharedPreferences.getString("password", null);
			String url = sharedPreferences.getString("url", null);
			String cardid = sharedPreferences.getString("cardId", null);
			String nickname = sharedPreferences.getString("nickname", null);
			String info = sharedPreferences.getString("info", null);


			uInfo.put("username", username);
			uInfo.put("password", password);
			uInfo.put("url", url);
			uInfo.put("cardId", cardid);
			uInfo.put("nickname", nickname);
			uInfo.put("info", info);
			return uInfo;
		}
		return null;
	}
	
	
	public void saveUserCountry(String country){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("country", country);
		editor.commit();
	}
	/**
	 * Reads the literal key country written by saveUserCountry, not the value of the USER_COUNTRY
	 * constant.
	 */
	public String initCountry(){
		if(sharedPreferences != null){
			String country = sharedPreferences.getString("country", null);
			return country;
		}
		return null;
	}
	public void saveUpdateTime(String updateTime){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("updateTime", updateTime);
		editor.commit();
	}
	public String initUpdateTime(){

		if(sharedPreferences != null){
			String updateTime = sharedPreferences.getString("updateTime", null);
			return updateTime;
		}
		return null;
	}
	public void saveNewInfoTime(String newtime){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("newtime", newtime);
		editor.commit();
	}
	
	public String initNewInfoTime(){
		if (sharedPreferences != null) {
			String time = sharedPreferences.getString("newtime", null);
			return time;
		}
		return null;
	}
	
	/**
	 * Stored as a long under len; initIsDownIng returns 0 when nothing was saved.
	 */
	public void saveIsDownIng(long len){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("len", len);
		editor.commit();
	}
	
	public long initIsDownIng(){
		if (sharedPreferences != null) {
			long len = sharedPreferences.getLong("len", 0);
			return len;
		}
		return 0;
	}
	
	public void saveIsRead(String read){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("read", read);
		editor.commit();
	}
	
	public String initIsRead(){
		if (sharedPreferences != null) {
			String read = sharedPreferences.getString("read", null);
			return read;
		}
		return null;
	}
	/**
	 * Writes num0 through num(n-1) for an array of length n and leaves any other slots untouched.
	 */
	public void saveUnReadNum(int []num){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for(int i = 0 ; i < num.length ; i++){
			editor.putInt("num"+i, num[i]);
		}
		editor.commit();
	}
	
	/**
	 * Reads exactly seven slots, num0 to num6, defaulting each to 0. A saved array longer than
	 * seven keeps its extra slots unread, and a shorter one leaves earlier values in the remaining
	 * slots.
	 */
	public int[] initUnReadNum(){
		int []num = new int[7];
		if (sharedPreferences != null) {
			for(int i = 0 ; i < num.length ; i++){
				num[i] = sharedPreferences.getInt("num"+i,0);
			}
			return num;
		}
		return null;
	}
	
	
}
