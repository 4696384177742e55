/*
 * Hosts a BikeInfoFragment set up through its arguments with a title and the command "0", and acts
 * as that fragment's click listener. When the fragment reports a click with a date, the date is
 * saved through LoginService, the fragment's list is refreshed, and message 1 goes to the parent
 * TabHostActivity's handler. Message 1 on this activity's own handler closes the loading dialog.
 */
package com.daltatra.citybike;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.daltatra.citybike.adapter.BikeInfoAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.fragment.BikeInfoFragment;
import com.daltatra.citybike.util.LoginService;
import com.umeng.analytics.MobclickAgent;

/**
 * 运营信息提示.
 *
 */
public class InformationActivity extends BaseActivity implements BikeInfoFragment.InfoOnClickListener{

    /**
     * Command value handed to the fragment in its arguments bundle.
     */
    private final String cmd="0";
    private BikeInfoFragment fgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        switch (msg.what) {
            case 1:
                bikeDialog.dismiss();
                break;
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs from onContentChanged, which setContentView triggers, so the fragment goes into
        // R.id.fragment as soon as the layout exists.
        FragmentManager fgManager = getSupportFragmentManager();
        FragmentTransaction ft = fgManager.beginTransaction();
        fgs = new BikeInfoFragment();
        fgs.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("cname", "运营信息");
        bundle.putString("cmd", cmd);
        fgs.setArguments(bundle);
        ft.replace(R.id.fragment, fgs);
        ft.commit();
    }
    
    @Override
    public void onclickInfo(String lastDate) {
    	// getParent is the enclosing activity when this screen runs inside a tab host; the cast
    	// requires that parent to be a TabHostActivity.
    	TabHostActivity activity = (TabHostActivity)getParent();
    	
		LoginService loginService = new LoginService(mContext);
		loginService.saveUpdateTime(lastDate);
		BikeInfoAdapter adapter = fgs.getAdapter();
		// The adapter is null if the fragment has not created it yet, in which case no refresh is
		// needed.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
		// Posted after the save, so the parent's handler runs with the new time already stored.
		activity.mHandler.sendEmptyMessage(1);
	}
}
