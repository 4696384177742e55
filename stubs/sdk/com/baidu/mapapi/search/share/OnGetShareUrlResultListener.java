// Stand-in for the Baidu share-URL search's result listener.
package com.baidu.mapapi.search.share;

public interface OnGetShareUrlResultListener {
    void onGetLocationShareUrlResult(ShareUrlResult result);

    void onGetPoiDetailShareUrlResult(ShareUrlResult result);

    void onGetRouteShareUrlResult(ShareUrlResult result);
}
