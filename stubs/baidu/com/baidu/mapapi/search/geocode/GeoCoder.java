// Stand-in of the Baidu map search: reverse-geocodes a point to the nearest entry of places.txt (a class resource beside this class).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

    private static List<String[]> places;

    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper, as the map search does; false without a point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        // The Baidu SDK asks its online service; here the lookup runs at once on the calling
        // thread, and only the listener call is posted to the main looper.
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(nearest(option.location));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** The nearest place of the table, or null if the table is empty. */
    private static ReverseGeoCodeResult.AddressComponent nearest(LatLng p) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : places()) {
            double lat = Double.parseDouble(place[3]);
            double lng = Double.parseDouble(place[4]);
            double dLat = lat - p.latitude;
            // Longitude differences are scaled by the cosine of the mean latitude, and any point,
            // however far from every row, gets the nearest row.
            double dLng = (lng - p.longitude) * Math.cos(Math.toRadians((lat + p.latitude) / 2));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        if (best == null) {
            return null;
        }
        ReverseGeoCodeResult.AddressComponent a = new ReverseGeoCodeResult.AddressComponent();
        a.province = best[0];
        a.city = best[1];
        a.district = best[2];
        return a;
    }

    /** Lines "province,city,district,lat,lng"; '#' starts a comment line. */
    private static synchronized List<String[]> places() {
        if (places != null) {
            return places;
        }
        List<String[]> list = new ArrayList<>();
        InputStream in = GeoCoder.class.getResourceAsStream("places.txt");
        if (in != null) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split(",");
                    if (f.length == 5) {
                        for (int i = 0; i < 5; i++) {
                            f[i] = f[i].trim();
                        }
                        list.add(f);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.txt", e);
            }
        }
        places = Collections.unmodifiableList(list);
        return places;
    }
}
