/*
 * Opens two GET streams one after the other on a background thread and delivers them together to a
 * callback on the main thread, the first URL's stream as up and the second's as down. If either
 * request fails, no stream is delivered and the callback receives two nulls. Both URLs come from
 * the constructor, and the execute arguments are ignored.
 */
package com.ox.module.tiny.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpsTask extends AsyncTask<String, Void, List<InputStream>> {
    private String mUrl;

    private String mUrl1;

    private ICallback iCallback;

    public interface ICallback{
        void getInputStream(InputStream up, InputStream down);
    }

    public HttpsTask( String mUrl, String mUrl1, ICallback iCallback) {
        this.mUrl = mUrl;
        this.mUrl1 = mUrl1;
        this.iCallback = iCallback;
    }

    @Override
    protected List<InputStream> doInBackground(String... params) {
        InputStream inputStream = null;
        try {
            List<InputStream> list = new ArrayList<>();
            URL url = new URL(mUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(3000);
            // The first stream is opened before the second request; if the second fails it is closed.
            inputStream = httpURLConnection.getInputStream();

            URL url1 = new URL(mUrl1);
            HttpURLConnection httpURLConnection1 = (HttpURLConnection) url1.openConnection();
            httpURLConnection1.setRequestMethod("GET");
            httpURLConnection1.setConnectTimeout(3000);
            InputStream inputStream1 = httpURLConnection1.getInputStream();
            // Both streams are added only after the second one opens, so doInBackground returns
            // either a two-element list or null.
            list.add(inputStream);
            list.add(inputStream1);
            return list;
        } catch (Exception e) {
            // any failure is reported to the callback as null streams
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<InputStream> inputStreams) {
        super.onPostExecute(inputStreams);
        // Given that doInBackground returns only null or a two-element list, this branch sends
        // both streams or two nulls, and the callback is called exactly once.
        if (inputStreams!=null && inputStreams.size()==2) {
            iCallback.getInputStream(inputStreams.get(0), inputStreams.get(1));
        }else{
            iCallback.getInputStream(null, null);
        }
    }
}
