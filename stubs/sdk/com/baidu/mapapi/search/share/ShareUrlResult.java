// Stand-in for the Baidu share-URL search's result.
package com.baidu.mapapi.search.share;

public class ShareUrlResult {
    private final String url;

    ShareUrlResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
