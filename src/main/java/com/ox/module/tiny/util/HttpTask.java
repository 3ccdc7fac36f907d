/*
 * Fetches one URL with a GET on a background thread and passes the response body stream, or null
 * on any failure, to a callback on the main thread. The URL comes from the constructor, and the
 * execute arguments are ignored.
 */
package com.ox.module.tiny.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask extends AsyncTask<String, Void, InputStream> {
    private String mUrl;

    private ICallback iCallback;

    public interface ICallback{
        void getInputStream(InputStream inputStream);
    }

    public HttpTask(String mUrl, ICallback iCallback) {
        this.mUrl = mUrl;
        this.iCallback = iCallback;
    }

    @Override
    protected InputStream doInBackground(String... params) {
        try {
            URL url = new URL(mUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(3000);
            return httpURLConnection.getInputStream();
        } catch (Exception e) {
            // any failure is reported to the callback as a null stream
        }
        return null;
    }

    @Override
    protected void onPostExecute(InputStream inputStream) {
        super.onPostExecute(inputStream);
        // Nothing here reads or closes the stream, so the callback must close it; a null means the
        // request failed.
        iCallback.getInputStream(inputStream);
    }
}
