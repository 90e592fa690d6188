/*
 * Keeps one shared location state for the app: location() starts a location client that fixes
 * every 30 seconds plus a reverse geocoder, both reporting to the single private instance. Each
 * usable fix is stored in the static fields and handed to the geocoder; the first address that
 * comes back fills province and city, broadcasts a success intent and stops the client. Readers of
 * the static fields should wait for that broadcast, since until then the fields are unset or hold
 * a rejected fix.
 */
package me.pritenia.pritenia.engine;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.util.L;

/**
 * 定位引擎
 */

public class LocationEngine extends BaseEngine implements BDLocationListener, OnGetGeoCoderResultListener {

    public static String province, city;
    public static BDLocation location;
    public static double latitude, longitude;
    public static ReverseGeoCodeResult.AddressComponent addressDetail;

    /**
     * The private constructor and this eager instance give one listener object, which location()
     * registers with both the location client and the geocoder.
     */
    private static LocationEngine instance = new LocationEngine();
    private static GeoCoder mSearch;
    private static LocationClient mLocClient;

    private LocationEngine() {
    }

    public static void location() {
        mLocClient = new LocationClient(MyApplication.getApplication());     //声明LocationClient类
        mLocClient.registerLocationListener(instance);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型(百度经纬度坐标系)
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //设置高精度模式
        option.setScanSpan(1000 * 30);  //设置定时定位的时间间隔。单位ms
        mLocClient.setLocOption(option);  //设置参数
        mLocClient.start();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(instance);
        L.i("开始定位");
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // addressDetail is assigned before the null check, so after an empty result the public
        // field reads null.
        addressDetail = reverseGeoCodeResult.getAddressDetail();
        // Without an address the client keeps running and the next fix tries again.
        if (addressDetail == null) {
            return;
        }
        L.i("反GEO搜索成功" + addressDetail.province);
        // When the province value ends with 市, each field takes the next level down: province gets
        // the city value and city gets the district value.
        if (addressDetail.province.endsWith("市")) {
            province = addressDetail.city;
            city = addressDetail.district;
        } else {
            province = addressDetail.province;
            city = addressDetail.city;
        }

        Intent intent = new Intent("me.pritenia.pritenia.INTENT_ALL");
        intent.putExtra("intent_key", AppConstant.location_success);
        MyApplication.getApplication().sendBroadcast(intent);
        // Stopping here ends the 30-second fixes, so province and city are not overwritten until
        // location() is called again and builds a new client.
        mLocClient.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            LocationEngine.location = location;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // A coordinate of exactly 0 or Double.MIN_VALUE counts as no fix; latitude 0 with a
            // valid longitude is still rejected and nothing is geocoded, though the value was
            // already stored above.
            if (latitude == 0 || longitude == 0
                    || latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                L.i("定位失败");
            } else {
                L.i("当前位置:" + latitude + "  ,  " + longitude);
                LatLng latLng = new LatLng(latitude, longitude);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }
        }
    }
}
