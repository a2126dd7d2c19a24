/*
 * Builds the promo widget on the UI thread from a PromoContentData list and opens the store page
 * for a tapped item. checkAndLoadPromoContent reports whether an active network is connected;
 * addWidget then turns each item into a row with an icon, the listing text and a click handler.
 * Each icon starts as a grey placeholder, and a background thread fetches it from the item's icon
 * URL and posts it back to the view. The class keeps no state: all its members are static.
 */
package me.empirical.android.amazon.librarypromoconten.amazon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import me.empirical.promoservice.amazon.widgets.PromoContentData;
import me.empirical.promoservice.amazon.widgets.PromoContentItem;

/**
 * The promo widget: the promoted apps below the activity's layout, each opening its Amazon
 * Appstore page when tapped.
 */
public class ContentLoadService {

    private static final String LOG_TAG = "ContentLoadService";
    private static final String STORE_APP = "amzn://apps/android?p=";
    private static final String STORE_WEB = "http://www.amazon.com/gp/mas/dl/android?p=";

    /**
     * The widget's icons and store links need a network, so it is shown only when one is connected.
     */
    public static boolean checkAndLoadPromoContent(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // first.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Appends the items, in their list order, to the root of the activity's layout, under what it
     * holds.
     */
    public static void addWidget(final Activity activity, PromoContentData promoContentData) {
        LinearLayout widget = new LinearLayout(activity);
        widget.setOrientation(LinearLayout.VERTICAL);
        // Converts 48 dp to pixels: at density 2.0 an icon is 96 px and the padding is 24 px.
        int iconSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
        int padding = iconSize / 4;

        for (final PromoContentItem item : promoContentData.getData()) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            ImageView icon = new ImageView(activity);
            // A grey square until the icon is loaded, and when it can't be.
            icon.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            row.addView(icon, iconSize, iconSize);
            // Returns at once, so the placeholder set above shows until the download thread posts
            // the bitmap.
            loadIcon(icon, item.getApplicationIcon());

            TextView text = new TextView(activity);
            text.setPadding(padding, 0, 0, 0);
            // With name "USPS Auto Tracking System", description "Material Design", price "FREE",
            // rating 5 and 1 review, this gives three lines ending in "FREE   ★ 5.0   1 reviews".
            // The rating is a float, so it always prints with a decimal.
            text.setText(item.getApplicationName() + "\n" + item.getApplicationDescription() + "\n"
                    + item.getPrice() + "   \u2605 " + item.getRating()
                    + "   " + item.getCountReviews() + " reviews");
            row.addView(text);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each pass of the loop captures its own final item, so each row opens its own
                    // package.
                    openStore(activity, item.getPackageName());
                }
            });
            widget.addView(row);
        }

        // The first child of the content frame is the root view set by setContentView. The cast
        // needs it to be a ViewGroup, and the widget becomes its last child.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).addView(widget);
    }

    private static void loadIcon(final ImageView icon, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Android refuses network access on the main thread, so the download runs on its
                // own thread. try-with-resources closes the stream even when decoding fails.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode; the grey placeholder
                    // then stays.
                    if (bitmap != null) {
                        // Views may only be changed on the UI thread, so the bitmap is handed over
                        // through the view's message queue.
                        icon.post(new Runnable() {
                            @Override
                            public void run() {
                                icon.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.d(LOG_TAG, "icon not loaded: " + url, e);
                }
            }
        }).start();
    }

    private static void openStore(Activity activity, String packageName) {
        try {
            // ActivityNotFoundException means no installed app handles the amzn scheme, so the
            // same package is opened as a web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB + packageName)));
        }
    }
}
