/*
 * POSTs a form-encoded body to the promo server's /app_report/ path in the background. It yields
 * true only for an HTTP 200 response, and any exception becomes false.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvivan.media.militaryflashlight.llc.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the one-time install report (application name and package) to the promo server.
 */
public class RemoteReportTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public RemoteReportTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... applications) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    context.getString(R.string.promo_server) + "/app_report/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The first execute argument is the application name. Both values are URL-encoded, so
            // a space becomes +; calling execute with no argument throws inside the try and yields
            // false.
            String body = "app=" + URLEncoder.encode(applications[0], "UTF-8")
                    + "&package=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Reading the response code finishes the request; any status but 200, even another 2xx
            // code, counts as failure.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }
}
