/*
 * Runs one timetable request inside the loader framework and caches the body. loadInBackground
 * fetches it and deliverResult stores it. onStartLoading hands a cached body straight back and
 * refetches only when content changed or nothing is cached.
 */
package jp.co.draralor.japantransit.Timetable.JSON;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.co.draralor.japantransit.Tool.JapanTransitPlannerUtils;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.api.timetable2.TimetableSearch;

/**
 * Builds the timetable search URL (c=30) from TimetableInputData, fetches it, and delivers the
 * response body as one string, or null on failure.
 */
public class AsyncTimetableUrl extends AsyncTaskLoader<String> {

    private TimetableInputData data;
    private String result;

    public AsyncTimetableUrl(Context context, TimetableInputData data) {
        super(context);
        this.data = data;
    }

    @Override
    public String loadInBackground() {
        String url = TimetableSearch.makeUrl(getContext(), data.getP(), data.getDeparture(), data.getLine(), data.getArrival());
        Logger.d("時刻表検索", url);
        // A null connection ends the load with null before any network call.
        HttpURLConnection connection = JapanTransitPlannerUtils.getConnection(url, null);
        if (connection == null)
            return null;
        try {
            connection.connect();
            StringBuilder strBuff = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) strBuff.append(line);
            in.close();
            return strBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after either return, so the connection is closed on success and failure alike.
            connection.disconnect();
        }
    }

    @Override
    public void deliverResult(String data) {
        // A reset loader drops the result instead of storing or delivering it.
        if (isReset()) {
            result = null;
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A failed load stores null, so the next start fetches again.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Stopping also cancels a load in flight, and onReset goes through here too.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }
}
