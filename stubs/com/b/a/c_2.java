// Stand-in for the image loader the app ships under the obfuscated name com.b.a (stubs/, not that
// library): c_2.a(context).a(model).a(imageView). It hands each model to the framework's decoders:
// a resource id goes to the ImageView, an http(s) URL is fetched and decoded by BitmapFactory off
// the main thread and then set on the view.
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class c_2 {

    private Object model;

    public static c_2 a(Context context) {
        return new c_2();
    }

    public c_2 a(Object model) {
        this.model = model;
        return this;
    }

    public void a(final ImageView view) {
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        final String url = String.valueOf(model);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
