/*
 * Lets the user pick a destination and returns it to the calling activity as a result. On start it
 * fetches a list of popular places over HTTP, puts a fixed nearby-station entry in front, and
 * shows the names in a grid once the handler message arrives. Typing in the text field instead
 * runs a map suggestion search, and its hits fill a list. Both paths end the same way: they build
 * a result Intent with the chosen name and coordinates, copy any home, company and end extras from
 * the launching Intent, set RESULT_CODE and finish. The adress list is shared by the network
 * callback, the grid adapter and the grid click handler, so its order must match the grid
 * positions.
 */
package com.daltatra.citybike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.daltatra.citybike.adapter.MapSearchInfoAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.HotAdress;
import com.daltatra.citybike.entity.HotAdressName;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：添加终点
 */

public class InputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult on every selection path, including the refresh-location
     * choice.
     */
    final int RESULT_CODE = 1;
    final int RESULT_CODE_HOME = 2;
    final int REQUEST_CODERE_COMPANY = 3;

    /**
     * Popular places behind the grid. The parsed server data replaces it wholesale, with a
     * synthetic entry inserted at index 0, so grid position n maps to adress.get(n).
     */
    private ArrayList<HotAdress> adress;
    private ImageButton mImgBack;
    private EditText mEdtInputEnd;
    private GridView mGridView;
    private ProgressBar mPgbSear;
    private RelativeLayout mShowPgb;
    private Context mContext;

    /**
     * Current suggestion search. onTextChanged destroys and recreates it on each keystroke, and
     * onDestroy releases whichever instance is current at that point.
     */
    private SuggestionSearch mSuggestionSearch;

    private View mLine;
    private ListView lstLocalSiteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        // The layout must be set first, because inIt looks up all views by id.
        inIt();
    }

    /**
     * 填充gridview
     */
    private ListAdapter getAdapter() {
        // Builds one single-key map per place so SimpleAdapter can bind each name to the
        // btn_ardess view of the item layout. The list order equals the adress order, which the
        // grid click handler relies on.
        List<HashMap<String, Object>> ls = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < adress.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", adress.get(i).getName());
            ls.add(map);
        }
        return new SimpleAdapter(mContext, ls, R.layout.item_grd_show_adress, new String[]{"name"},
                new int[]{R.id.btn_ardess});
    }

    /**
     * 获取站点信息
     */

    private void getHotAdress(String url) {
        // Shows the loading overlay before the request; ResponseListener and HttpErrorListener
        // both hide it again.
        if (mShowPgb.getVisibility() == View.GONE) {
            mShowPgb.setVisibility(View.VISIBLE);
        }
        // A new request helper is made per call, and the result comes back through the two
        // listener classes below.
        HttpRequestVollery request = new HttpRequestVollery(mContext);
        request.request(url, new ResponseListener(), new HttpErrorListener());
    }

    /**
     * Handles map suggestion results. A missing or empty result hides the spinner and shows a
     * not-found toast. Otherwise it fills the search list and wires taps to return the chosen
     * suggestion.
     */
    OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            if (suggestionResult == null || suggestionResult.getAllSuggestions() == null
                    || suggestionResult.getAllSuggestions().isEmpty()) {
                mPgbSear.setVisibility(View.GONE);
                Toast.makeText(mContext, "未搜索到", Toast.LENGTH_SHORT).show();
                return;
            }
            mLine = findViewById(R.id.view_line_below);
            int lineWidth = mLine.getWidth();
            lstLocalSiteInfo = (ListView) findViewById(R.id.list_search);
            lstLocalSiteInfo.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
            lstLocalSiteInfo.setDividerHeight(1);
            // The click handler reads datas by list position, so it must be the same list that is
            // given to the adapter.
            final ArrayList<SuggestionResult.SuggestionInfo> datas = (ArrayList<SuggestionResult.SuggestionInfo>) suggestionResult
                    .getAllSuggestions();
            if (datas.size() != 0) {
                mPgbSear.setVisibility(View.GONE);
                lstLocalSiteInfo.setAdapter(new MapSearchInfoAdapter(mContext, datas));
                lstLocalSiteInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Hides the soft keyboard before the screen closes.
                        HideInputMethod.hideMethod(mContext, mEdtInputEnd);
                        //获取中转站点
                        Intent intentWay = getIntent();
                        // The home, company and end extras from the launching Intent are passed
                        // back unchanged so the caller keeps its waypoints; any that are missing
                        // are left out of the result.
                        String homeStr = intentWay.getStringExtra("home");
                        String companyStr = intentWay.getStringExtra("company");
                        String endStr = intentWay.getStringExtra("end");

                        // A suggestion may lack coordinates. In that case nothing is returned, the
                        // activity stays open and the user is asked to search again.
                        LatLng latLng = datas.get(position).pt;
                        if (latLng != null) {
                            double mLatitude = latLng.latitude;
                            double mLongitude = latLng.longitude;
                            Intent intent = new Intent();
                            // The suggestion's key is returned as the address name.
                            intent.putExtra("addr", datas.get(position).key);

                            //中转站点
                            if (homeStr != null) {
                                intent.putExtra("home", homeStr);
                            }
                            if (companyStr != null) {
                                intent.putExtra("company", companyStr);
                            }
                            if (endStr != null) {
                                intent.putExtra("end", endStr);
                            }

                            intent.putExtra("latitude", mLatitude);
                            intent.putExtra("longitude", mLongitude);
                            Log.e("dsfsdfdsf", "latitude--" + mLatitude + "longitude---" + mLongitude);
                            // Hands the result to the caller and closes the screen.
                            setResult(RESULT_CODE, intent);
                            finish();
                        } else {
                            Toast.makeText(mContext, "获取详细地址错误，请重新搜索详细地址", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
    };

    /**
     * Rebinds the grid to the current adress list and attaches the click handler. It runs for any
     * message; ResponseListener posts message 1 after filling adress.
     */
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // 网络请求成功
        mGridView.setAdapter(getAdapter());
        mGridView.setOnItemClickListener(new InputOnItemClickListener());
    }

    /**
     * Handles grid taps. Position 0 is the synthetic nearby-station entry that ResponseListener
     * inserts.
     */
    class InputOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 returns only a flag extra that asks the caller to refresh its own
            // location, with no address or coordinates, so the zero coordinates of that entry are
            // never sent back.
            if (position == 0) {
                Intent intent = new Intent();
                intent.putExtra("flag", "刷新我的位置");
                setResult(RESULT_CODE, intent);
                finish();
            } else {
                // Other positions return the place name and its latitude and longitude from
                // adress, plus any home, company and end extras that were passed in.
                Intent intentWay = getIntent();
                String homeStr = intentWay.getStringExtra("home");
                String companyStr = intentWay.getStringExtra("company");
                String endStr = intentWay.getStringExtra("end");

                Intent intent = new Intent();
                intent.putExtra("addr", adress.get(position).getName());
                //中转站点
                if (homeStr != null) {
                    intent.putExtra("home", homeStr);
                }
                if (companyStr != null) {
                    intent.putExtra("company", companyStr);
                }
                if (endStr != null) {
                    intent.putExtra("end", endStr);
                }

                intent.putExtra("latitude", adress.get(position).getLat_itude());
                intent.putExtra("longitude", adress.get(position).getLong_itude());

                setResult(RESULT_CODE, intent);
                finish();
            }
        }
    }

    /**
     * Sets up the fields, starts the popular-place request and wires the input listeners. mContext
     * must be set before getHotAdress, since the request helper and the listeners use it.
     */
    private void inIt() {
        mContext = this;
        adress = new ArrayList<HotAdress>();
        mPgbSear = (ProgressBar) findViewById(R.id.pgb_sear);
        mShowPgb = (RelativeLayout) findViewById(R.id.relative_show_pgb);
        mSuggestionSearch = SuggestionSearch.newInstance();
        // One listener object is shared across search instances, so recreating the search in
        // onTextChanged keeps the same result handling.
        mSuggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
        mImgBack = (ImageButton) findViewById(R.id.img_input_back);
        mGridView = (GridView) findViewById(R.id.grd_show_ardress);
        // Fetches popular places; the grid stays empty until the response arrives and parses.
        getHotAdress("http://203.0.113.10:16420/sxtd.bike2.01/hotarea.do?");
        mEdtInputEnd = (EditText) findViewById(R.id.edt_gps);
        mEdtInputEnd.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mEdtInputEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change destroys the previous search and starts a new one with the full
                // current text, limited to a fixed city. Only the newest instance is live.
                mSuggestionSearch.destroy();
                mSuggestionSearch = SuggestionSearch.newInstance();
                mSuggestionSearch
                        .setOnGetSuggestionResultListener(suggestionListener);
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(s.toString()).city("西安"));
                // The spinner shows while there is text; it is hidden when the text is empty and
                // also by the result listener.
                if (s.length() > 0) {
                    mPgbSear.setVisibility(View.VISIBLE);
                } else {
                    mPgbSear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever suggestion search instance is current.
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
    }

    /**
     * 请求成功
     */
    class ResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Hides the loading overlay that getHotAdress showed.
            if (mShowPgb.getVisibility() == View.VISIBLE) {
                mShowPgb.setVisibility(View.GONE);
            }
            // A null parse result leaves adress unchanged and posts no message, so the grid is not
            // refreshed.
            HotAdressName result = PaseJsonForGson.paseJson(
                    response.toString(),
                    HotAdressName.class);
            if (result != null) {
                // Replaces the list with server data and inserts a nearby-station entry with zero
                // coordinates at index 0, shifting every server place up by one position.
                adress = result.getData();
                HotAdress adr = new HotAdress();
                adr.setName("附近站点");
                adr.setLat_itude(0.0);
                adr.setLong_itude(0.0);
                adress.add(0, adr);
                // Posts to the handler so handleMessages rebinds the grid on the handler's thread.
                mHander.sendEmptyMessage(1);
            }
        }
    }

    class HttpErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Hides the overlay, then picks a toast by Volley error type: server error, no
            // connection, timeout, or a generic failure for anything else.
            if (mShowPgb.getVisibility() == View.VISIBLE) {
                mShowPgb.setVisibility(View.GONE);
            }
            if (error instanceof ServerError) {
                //服务器问题
                Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
            } else if (error instanceof NoConnectionError) {
                //没有网络
                Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
            } else if (error instanceof TimeoutError) {
                //网络超时
                Toast.makeText(mContext, "连接服务器超时,请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "获取数据失败，请稍候再试", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the input field makes its cursor visible; the back button closes the screen
        // without setting a result.
        switch (v.getId()) {
            case R.id.edt_gps:
                mEdtInputEnd.setCursorVisible(true);
                break;
            case R.id.img_input_back:
                finish();
                break;
        }
    }

}
