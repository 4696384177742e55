/*
 * Shows the personal page: the login name, the avatar, an unread-message dot and menu rows that
 * open other screens. onCreateView binds the views and registers the fragment as the click
 * listener for each row. Each onResume reloads the nickname, read flag and avatar path from
 * LoginService, so the page reflects logins or logouts made elsewhere. onClick relies on the
 * nickName read in the last onResume to choose between opening a screen and showing a login
 * prompt.
 */
package com.daltatra.citybike.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltatra.citybike.CardQueryActivity;
import com.daltatra.citybike.InfoQueryActivity;
import com.daltatra.citybike.LoginActivity;
import com.daltatra.citybike.MeInfoActivity;
import com.daltatra.citybike.R;
import com.daltatra.citybike.ServerActivity;
import com.daltatra.citybike.SettingActivity;
import com.daltatra.citybike.serve.ServerInfoActivity;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.UserAlertDialogUtils;

import java.io.FileInputStream;
import java.io.IOException;

/*
 * 个人
 * */
public class MeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Values stored through LoginService: onResume shows the unread dot for NEW_MSG and hides it
	 * for NOT_MSG, and any other stored value leaves the dot unchanged.
	 */
	public static final String NEW_MSG = "0X01";
	public static final String NOT_DOWNLOAD = "0X02";
	public static final String NOT_MSG = "0X03";
	private Context mContext;
	private RelativeLayout mLinearQuery, mLinearLogin, mLinearRepair,
			mRelativeCard;
	private RelativeLayout mLinearSet;
	private RelativeLayout mLinearShare;
	private TextView mTxtLogin;
	private String nickName;
	/**
	 * Target chosen by onClick; it is started and then reset to null so a later click that only
	 * shows a dialog does not relaunch the previous screen.
	 */
	private Intent intent;
	private UserAlertDialogUtils userAlertDialog;
	private LoginService service;
	private ImageView mImgUnread, mImageUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_about, null);
		mContext = getActivity();
		userAlertDialog = new UserAlertDialogUtils(mContext);
		mLinearRepair = (RelativeLayout) view.findViewById(R.id.menu_repair);
		mLinearQuery = (RelativeLayout) view.findViewById(R.id.menu_query);
		mLinearSet = (RelativeLayout) view.findViewById(R.id.menu_set);
		mRelativeCard = (RelativeLayout) view.findViewById(R.id.menu_card);
		mLinearShare = (RelativeLayout) view.findViewById(R.id.menu_help);
		mLinearLogin = (RelativeLayout) view.findViewById(R.id.menu_header);
		mTxtLogin = (TextView) view.findViewById(R.id.txt_login);
		mImgUnread = (ImageView) view.findViewById(R.id.img_unread);
		mImageUser = (ImageView) view.findViewById(R.id.menu_user_ico);
		mLinearRepair.setOnClickListener(this);
		mLinearQuery.setOnClickListener(this);
		mLinearSet.setOnClickListener(this);
		mLinearShare.setOnClickListener(this);
		mLinearLogin.setOnClickListener(this);
		mRelativeCard.setOnClickListener(this);
		return view;
	}

	/**
	 * Decodes the image file at the given path, with try-with-resources closing the stream; it
	 * returns null on an IOException such as a missing file, and otherwise returns whatever
	 * decodeStream returns, which is null for undecodable data.
	 */
	public static Bitmap getLoacalBitmap(String url) {  
	     try (FileInputStream fis = new FileInputStream(url)) {  
	          return BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片    

	        } catch (IOException e) {  
	          e.printStackTrace();  
	          return null;  
	        }  
	 }  
	
	@Override
	public void onResume() {
		super.onResume();
		// A fresh LoginService is created on every resume; onClick also uses this instance, so
		// clicks cannot happen before the first onResume.
		service = new LoginService(mContext);
		nickName = service.initUserInfo().get("nickname");
		String isRead = service.initIsRead();
		if (isRead != null && isRead.equals(NEW_MSG)) {
			mImgUnread.setVisibility(View.VISIBLE);
		} else if (isRead != null && isRead.equals(NOT_MSG)) {
			mImgUnread.setVisibility(View.GONE);
		}
		if (nickName != null) {
			mTxtLogin.setText(nickName);
			String imagePath = service.initSearchImagePath();
			// With no stored path the avatar is left as it was; with a path whose file is gone the
			// default avatar is shown.
			if (imagePath != null) {
				if (FileUtils.isExists(imagePath)) {
					mImageUser.setImageBitmap(getLoacalBitmap(imagePath));
				} else {
					mImageUser.setImageResource(R.drawable.default_useravatar);
				}
			}
		} else {
			// Not logged in: the row shows the login prompt text and the default avatar.
			mTxtLogin.setText("立即登录");
			mImageUser.setImageResource(R.drawable.default_useravatar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_repair:
			// Marks messages as read before the login check, so the dot disappears at the next
			// onResume even if the user was not logged in.
			service.saveIsRead(NOT_MSG);
			// Not logged in: only the dialog is shown, the intent stays null and nothing is
			// launched.
			if (nickName != null) {
				intent = new Intent(mContext, ServerInfoActivity.class);
			} else
				userAlertDialog.creatAlertDialog("报修功能");
			break;
		case R.id.menu_query:
			if (nickName != null) {
				intent = new Intent(mContext, InfoQueryActivity.class);
			} else
				userAlertDialog.creatAlertDialog("查询功能");
			break;
		case R.id.menu_set:
			intent = new Intent(mContext, SettingActivity.class);
			break;
		case R.id.menu_card:
			intent = new Intent(mContext, CardQueryActivity.class);
			break;
		case R.id.menu_help:
			intent = new Intent(mContext, ServerActivity.class);
			break;
		case R.id.menu_header:
			// When logged out, the header opens the login screen with flg "0"; when logged in, it
			// opens the profile screen.
			if (nickName == null) {
				intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("flg", "0");
			} else {
				intent = new Intent(mContext, MeInfoActivity.class);
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			mContext.startActivity(intent);
			intent = null;
		}
	}
}
