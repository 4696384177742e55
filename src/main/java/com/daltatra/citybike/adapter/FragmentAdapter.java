/*
 * Supplies pager pages from one of two sources. The InfoFragment array wins when it is non-null;
 * otherwise the Fragment list is used.
 */
package com.daltatra.citybike.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.daltatra.citybike.fragment.InfoFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
	
    private InfoFragment[] fgs;
    private ArrayList<Fragment> pagerItemList;

    public FragmentAdapter(FragmentManager fm, InfoFragment[] fgs, ArrayList<Fragment> items) {
        super(fm);
        this.fgs = fgs;
        this.pagerItemList = items;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem and getCount test the sources in the same order, so the page count always
        // matches the source that pages are taken from.
        if( fgs != null){
        	return fgs[position];
        }else if( pagerItemList != null ){
        	return pagerItemList.get(position);
        }else {
        	return null;
        }
    }

    @Override
    public int getCount() {
        // When both sources are null, the count is 0, so getItem's null branch is never asked for
        // a page.
        if( fgs != null){
        	return fgs.length;
        }else if( pagerItemList != null ){
        	return pagerItemList.size();
        }else {
        	return 0;
        }
    }

}
