/*
 * Shows the form for one kind of bike-service feedback, chosen by the integer "item" extra, inside
 * the fgm_site container. The title text and the fragment class both follow from that value. The
 * user's nickname and phone come from LoginService and are passed to the fragment through its
 * arguments Bundle. Fragment choice happens once, during onCreate.
 */
package com.daltatra.citybike.serve;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltatra.citybike.R;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.serve.fragment.ServerSitefaultFragment;
import com.daltatra.citybike.serve.fragment.ServerfaultFragment;
import com.daltatra.citybike.serve.fragment.ServersAppFragment;
import com.daltatra.citybike.serve.fragment.ServersFlawFragment;
import com.daltatra.citybike.util.LoginService;

public class ServerInfoItemActivity extends BaseActivity {

	private ImageButton mBtnBack;
	private TextView mTxtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_info);
		
		// Must run after setContentView, because inIt looks up views by id and calls setText on
		// the title view.
		inIt();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the back button is registered to this listener here; any other id falls through to the
	 * base class handling and the empty default.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}




	private void inIt() {
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		mTxtTitle = (TextView) findViewById(R.id.txt_back);
		
		mBtnBack.setOnClickListener(this);
		
		
		// Both values come from the map that initUserInfo returns, looked up by the keys
		// "nickname" and "username"; the "username" entry is passed on as the phone number.
		LoginService service = new LoginService(mContext);
		String nickName = service.initUserInfo().get("nickname");
		String tel = service.initUserInfo().get("username");
		
		// Falls back to 0 when the extra is absent, so a bare launch opens the first form.
		int item = getIntent().getIntExtra("item", 0);
		FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		// Every fragment gets the same three arguments; "flg" keeps the raw item value so
		// fragments shared by several items can tell them apart.
		bundle.putInt("flg", item);
		bundle.putString("name", nickName);
		bundle.putString("tel", tel);
		
		switch (item) {
		// Items 0, 1, 2 and 4 all use ServerfaultFragment and differ only in the title and the
		// "flg" argument.
		case 0:
			mTxtTitle.setText("自行车故障报修");
			ServerfaultFragment serverfaultFragment = new ServerfaultFragment();
			serverfaultFragment.setArguments(bundle);
			fTransaction.replace(R.id.fgm_site, serverfaultFragment);
			break;
		case 1:
			mTxtTitle.setText("停电故障报修");
			ServerfaultFragment powerFaultFragment = new ServerfaultFragment();
			powerFaultFragment.setArguments(bundle);
			fTransaction.replace(R.id.fgm_site, powerFaultFragment);
			break;
		case 2:
			mTxtTitle.setText("还车故障报修");
			ServerfaultFragment returnFaultFragment = new ServerfaultFragment();
			returnFaultFragment.setArguments(bundle);
			fTransaction.replace(R.id.fgm_site, returnFaultFragment);
			break;

		case 3:
			mTxtTitle.setText("站点位置错误");
			ServerSitefaultFragment serverSitefaultFragment = new ServerSitefaultFragment();
			serverSitefaultFragment.setArguments(bundle);
			fTransaction.replace(R.id.fgm_site, serverSitefaultFragment);
			break;
		case 4:
			mTxtTitle.setText("新增站点建议");
			ServerfaultFragment siteAddFragment = new ServerfaultFragment();
			siteAddFragment.setArguments(bundle);
			fTransaction.replace(R.id.fgm_site, siteAddFragment);
			break;
		case 5:
			mTxtTitle.setText("app问题建议");

			ServersAppFragment serverAppFragment = new ServersAppFragment();
			serverAppFragment.setArguments(bundle);
			fTransaction.replace(R.id.fgm_site, serverAppFragment);
			break;
		case 6:
			mTxtTitle.setText("站点缺陷建议");

			ServersFlawFragment serverFlawFragment = new ServersFlawFragment();
			serverFlawFragment.setArguments(bundle);
			fTransaction.replace(R.id.fgm_site, serverFlawFragment);
			break;
		// For a value outside 0 to 6, no fragment is added and the title keeps its layout text,
		// but the empty transaction is still committed below.
		default:
			break;
		}
		

		
		fTransaction.commit();
	}

	
	



}
