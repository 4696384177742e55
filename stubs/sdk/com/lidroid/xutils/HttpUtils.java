// Stand-in for xUtils 2's HttpUtils: sends the parameters as a multipart/form-data body through
// HttpURLConnection (so the JVM proxy settings apply) on a worker thread, and calls back on the
// main thread; a status outside 2xx is a failure. The reply's body is not read: the app uses none.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing here, whereas xUtils 2's send returns an HttpHandler that can cancel the
     * request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        new Thread() {
            @Override
            public void run() {
                HttpException error = null;
                try {
                    String boundary = "----xUtils" + System.currentTimeMillis();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    // Every request goes out as multipart here, even with no File part, while
                    // xUtils 2 sends only String parameters as a URL-encoded form and uses
                    // multipart only when a file is added.
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    for (Map.Entry<String, Object> part : params.getBodyParams()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                                + "\"").getBytes("UTF-8"));
                        if (part.getValue() instanceof File) {
                            File file = (File) part.getValue();
                            out.write(("; filename=\"" + file.getName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            InputStream in = new FileInputStream(file);
                            copy(in, out);
                            in.close();
                        } else {
                            out.write(("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + part.getValue())
                                    .getBytes("UTF-8"));
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    if (status / 100 != 2) {
                        error = new HttpException("HTTP " + status, null);
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    error = new HttpException(e.getMessage(), e);
                }
                final HttpException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>());
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        }.start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
