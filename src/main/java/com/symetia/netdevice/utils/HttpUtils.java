/*
 * Fetches the body of the URL given to the constructor with an HTTP GET and returns it as one
 * string. send opens the connection through getInputStream, which keeps it in httpURLConnection,
 * then reads the stream line by line; disconnect closes that same connection, so it only has an
 * effect after send. A bad URL, a failed connection or a non-200 response gives an empty string,
 * and a read error part way through returns whatever was read so far.
 */
package com.symetia.netdevice.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {

    /**
     * http 请求地址
     */
    private String mUrl;

    /**
     * Set by getInputStream on each send and read by disconnect; it stays null until the first
     * send, which is why disconnect checks for null.
     */
    private HttpURLConnection httpURLConnection;

    public HttpUtils(String url) {
        mUrl = url;
    }

    public String send() {

        StringBuilder stringBuilder = new StringBuilder();

        InputStream inputStream = getInputStream();

        if (inputStream == null) {
            return stringBuilder.toString();
        }

        try {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            String line;

            try {

                // readLine strips line terminators, so lines are joined with nothing between them:
                // a body of "a\nb" comes back as "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

            } catch (IOException e)

            {
                android.util.Log.d("getInputStream", e.getLocalizedMessage());
            }

        } catch (UnsupportedEncodingException ex) {

            android.util.Log.d("getInputStream", ex.getLocalizedMessage());

        }
        return stringBuilder.toString();
    }

    public void disconnect() {

        if (httpURLConnection == null) {
            return;
        }

        httpURLConnection.disconnect();
    }

    /**
     * 连接服务器获得结果
     */
    private InputStream getInputStream() {

        InputStream inputStream = null;
        try {
            URL url = new URL(mUrl);

            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setRequestMethod("GET");

                // getResponseCode sends the request; only a 200 response exposes the body stream,
                // so a 404, for example, leaves the result null.
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                }

            } catch (IOException e) {
                android.util.Log.d("getInputStream", e.getLocalizedMessage());
            }

        } catch (MalformedURLException e) {

            android.util.Log.d("getInputStream", e.getLocalizedMessage());

        }

        return inputStream;
    }
}
