/*
 * Shows five customer service pages in a ViewPager, each an InfoFragment given its own cname and
 * the shared cmd value. A row of five tab buttons with five indicator views sits above the pager.
 * setContentView in onCreate triggers onContentChanged, where the views are found, the fragments
 * are built and the listeners are attached. Tab taps and swipes both end in changeVisibility,
 * which keeps the indicator and the tab colors in step with the current page. onResume and onPause
 * report the screen to the MobclickAgent analytics library.
 */
package com.daltatra.citybike;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.daltatra.citybike.adapter.FragmentAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.fragment.InfoFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 客户服务页面
 */
public class ServerActivity extends BaseActivity implements View.OnClickListener {
    //五个按钮
    private Button mBtnSiteInfo, mBtnCard, mBtnRent, mBtnTariff, mBtnProblem;
    //ViewPager
    private ViewPager mViewPager;
    //五个view
    private View mViewSiteInfo, mViewCard, mViewRent, mViewTariff, mViewProblem;
    //五个fragment
    private InfoFragment[] fgs;
    //ViewPager适配器
    private FragmentAdapter mAdapter;
    //返回
    private ImageButton mBtnBack;
    //Fragment名称
    private String[] mCname = {"服务章约", "办卡介绍", "租赁介绍", "费用介绍", "常见问题"};
    //传给fragment的cmd参数
    public static final String cmd = "1";


    /**
     * Only the layout is set here. The rest of the setup runs in onContentChanged, which Android
     * calls from setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //------友盟
        MobclickAgent.onPause(this);
    }

    /**
     * MobclickAgent.onResume here and onPause above are called as a pair, so the analytics agent
     * sees when this screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //-----友盟
        MobclickAgent.onResume(this);
    }

    //设置按钮点击监听
    @Override
    public void onClick(View v) {
        // Each tab button moves the pager to its page index, 0 to 4 in the order of mCname. It
        // also calls changeVisibility directly, so the tab row is updated even when the page does
        // not change.
        switch (v.getId()) {
            //点击了服务章约
            case R.id.btn_site_nfo:
                mViewPager.setCurrentItem(0);
                changeVisibility(0);
                break;
            //点击了办卡介绍
            case R.id.btn_card:
                mViewPager.setCurrentItem(1);
                changeVisibility(1);
                break;
            //点击了租赁介绍
            case R.id.btn_rent:
                mViewPager.setCurrentItem(2);
                changeVisibility(2);
                break;
            //点击了费用介绍
            case R.id.btn_tariff:
                mViewPager.setCurrentItem(3);
                changeVisibility(3);
                break;
            //点击了常见问题
            case R.id.btn_problem:
                mViewPager.setCurrentItem(4);
                changeVisibility(4);
                break;
            //点击了-返回
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs each time the content view is set, so a second setContentView would build a fresh set
     * of five fragments and a new adapter.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // 找到相应id
        super.onContentChanged();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        //5个view
        mViewSiteInfo = findViewById(R.id.view_site_nfo);
        mViewCard = findViewById(R.id.view_card);
        mViewRent = findViewById(R.id.view_rent);
        mViewTariff = findViewById(R.id.view_tariff);
        mViewProblem = findViewById(R.id.view_problem);
        //5个按钮
        mBtnSiteInfo = (Button) findViewById(R.id.btn_site_nfo);
        mBtnCard = (Button) findViewById(R.id.btn_card);
        mBtnRent = (Button) findViewById(R.id.btn_rent);
        mBtnTariff = (Button) findViewById(R.id.btn_tariff);
        mBtnProblem = (Button) findViewById(R.id.btn_problem);
        //返回
        mBtnBack = (ImageButton) findViewById(R.id.img_back);
        //初始化fragment数组
        fgs = new InfoFragment[5];
        //循环把数据穿进去
        for (int i = 0; i < 5; i++) {
            // Page i gets the title mCname[i] and the same cmd value "1". A loop bound above
            // mCname's length would throw at mCname[i].
            fgs[i] = new InfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cname", mCname[i]);
            bundle.putString("cmd", cmd);
            fgs[i].setArguments(bundle);
        }

        // The fragments are handed to FragmentAdapter in array order, matching the button indexes
        // used in onClick.
        FragmentManager fm = getSupportFragmentManager();
        mAdapter = new FragmentAdapter(fm, fgs, null);
        //设置适配器
        mViewPager.setAdapter(mAdapter);
        //当前页为第一页
        mViewPager.setCurrentItem(0);
        // 设置点击监听事件
        mBtnSiteInfo.setOnClickListener(this);
        mBtnCard.setOnClickListener(this);
        mBtnRent.setOnClickListener(this);
        mBtnTariff.setOnClickListener(this);
        mBtnProblem.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);

        // Swipes reach changeVisibility through onPageSelected. The two scroll callbacks are left
        // empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeVisibility(position);
            }
        });
    }

    /**
     * Shows only the indicator view for the given page and colors its button text #52b32c, the
     * other four #b7b6b6. For example, id 2 shows mViewRent and makes mBtnRent green. Any id
     * outside 0 to 4 leaves everything unchanged.
     */
    public void changeVisibility(int id) {
        switch (id) {
            case 0:
                //显示服务章约的指示条
                mViewSiteInfo.setVisibility(View.VISIBLE);
                mViewCard.setVisibility(View.INVISIBLE);
                mViewRent.setVisibility(View.INVISIBLE);
                mViewTariff.setVisibility(View.INVISIBLE);
                mViewProblem.setVisibility(View.INVISIBLE);
                //改变按钮文字颜色
                mBtnSiteInfo.setTextColor(Color.parseColor("#52b32c"));
                mBtnCard.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnRent.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnTariff.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnProblem.setTextColor(Color.parseColor("#b7b6b6"));
                break;
            case 1:
                mViewCard.setVisibility(View.VISIBLE);
                mViewSiteInfo.setVisibility(View.INVISIBLE);
                mViewRent.setVisibility(View.INVISIBLE);
                mViewTariff.setVisibility(View.INVISIBLE);
                mViewProblem.setVisibility(View.INVISIBLE);

                mBtnCard.setTextColor(Color.parseColor("#52b32c"));
                mBtnSiteInfo.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnRent.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnTariff.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnProblem.setTextColor(Color.parseColor("#b7b6b6"));
                break;
            case 2:
                mViewRent.setVisibility(View.VISIBLE);
                mViewSiteInfo.setVisibility(View.INVISIBLE);
                mViewCard.setVisibility(View.INVISIBLE);
                mViewTariff.setVisibility(View.INVISIBLE);
                mViewProblem.setVisibility(View.INVISIBLE);

                mBtnRent.setTextColor(Color.parseColor("#52b32c"));
                mBtnSiteInfo.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnCard.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnTariff.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnProblem.setTextColor(Color.parseColor("#b7b6b6"));
                break;
            case 3:
                mViewTariff.setVisibility(View.VISIBLE);
                mViewSiteInfo.setVisibility(View.INVISIBLE);
                mViewCard.setVisibility(View.INVISIBLE);
                mViewRent.setVisibility(View.INVISIBLE);
                mViewProblem.setVisibility(View.INVISIBLE);
                mBtnTariff.setTextColor(Color.parseColor("#52b32c"));
                mBtnSiteInfo.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnCard.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnRent.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnProblem.setTextColor(Color.parseColor("#b7b6b6"));
                break;
            case 4:
                mViewProblem.setVisibility(View.VISIBLE);
                mViewSiteInfo.setVisibility(View.INVISIBLE);
                mViewCard.setVisibility(View.INVISIBLE);
                mViewTariff.setVisibility(View.INVISIBLE);
                mViewRent.setVisibility(View.INVISIBLE);
                mBtnProblem.setTextColor(Color.parseColor("#52b32c"));
                mBtnSiteInfo.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnCard.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnRent.setTextColor(Color.parseColor("#b7b6b6"));
                mBtnTariff.setTextColor(Color.parseColor("#b7b6b6"));
                break;
            default:
                break;
        }
    }
}
