package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXStandIn;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.WebActivity;
import me.pritenia.pritenia.activity.user.setting.SettingActivity;
import me.pritenia.pritenia.engine.LocationEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Version check from the settings, automatic location, web pages, sharing to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest extends AppTest {

    @Test
    public void shareFromHomeAndFromAWebPageSendsTheServersShareInfoToWeChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared first, so the wait below can only be satisfied by this share.
        WXStandIn.lastShareReq = null;
        main.findViewById(R.id.home_share_btn).performClick();
        // The friends option maps to the session scene; the option chosen on the web page below
        // maps to the timeline scene.
        choose(ShadowAlertDialog.getLatestDialog(), "分享到微信好友");
        waitUntil(() -> WXStandIn.lastShareReq != null);
        assertShared(WXStandIn.lastShareReq, SendMessageToWX.Req.WXSceneSession, "买菜到家", "市场好菜，送货上门", "/api/web/share.php?id=4");

        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("title", "吉厨")
                .putExtra("url", base() + "/api/web/ad.php?id=2&phone=").putExtra("page", 2)).setup().get();
        WXStandIn.lastShareReq = null;
        web.findViewById(R.id.title_bar_right).performClick();
        choose(ShadowAlertDialog.getLatestDialog(), "分享到朋友圈");
        waitUntil(() -> WXStandIn.lastShareReq != null);
        assertShared(WXStandIn.lastShareReq, SendMessageToWX.Req.WXSceneTimeline, "水产节", "鲜活水产当天送达", "/api/web/ad.php?id=2");
    }

    private static void assertShared(SendMessageToWX.Req req, int scene, String title, String description, String link) {
        assertEquals(scene, req.scene);
        assertEquals(title, req.message.title);
        assertEquals(description, req.message.description);
        assertEquals(base() + link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Only a non-empty thumbnail is required, not any particular content.
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void aConnectionLocatesTheCityAndEveryTabShowsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.setProperty(LocationClient.LATITUDE_PROPERTY, "22.55");
        System.setProperty(LocationClient.LONGITUDE_PROPERTY, "114.06");
        try {
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi connected and mobile disconnected, followed by the connectivity broadcast, is
            // what the test uses to trigger locating.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            int[] tabs = {R.id.HomeFragment, R.id.ClassifyFragment, R.id.ShoppingCartFragment, R.id.UserFragment};
            for (int tab : tabs) {
                // Each of the four tab fragments has its own location label, and each must reach
                // the city.
                TextView city = (TextView) main.getSupportFragmentManager().findFragmentById(tab).getView().findViewById(R.id.title_bar_location);
                waitUntil(() -> "深圳市".equals(city.getText().toString()));
            }
            assertEquals("广东省", LocationEngine.province);
        } finally {
            System.clearProperty(LocationClient.LATITUDE_PROPERTY);
            System.clearProperty(LocationClient.LONGITUDE_PROPERTY);
            // LocationEngine keeps province and city in static fields, so they are reset for later
            // tests.
            LocationEngine.province = null;
            LocationEngine.city = null;
        }
    }

    @Test
    public void versionCheckFromSettingsSaysCurrentOrOffersTheNewerVersion() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.user_info_version_line).performClick();
        waitUntil(() -> "已是最新版!".equals(ShadowToast.getTextOfLatestToast()));

        assertNewVersionOffered(() -> setting.findViewById(R.id.user_info_version_line).performClick());
    }

    @Test
    public void webPageShowsTheCarouselLinkWithItsTitleAndAgreementsHaveNoShare() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_home_vp);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // The main screen starts the splash during setup, as LaunchTest shows, so earlier starts
        // are cleared and the next one comes from the carousel click.
        shadowOf(main).clearNextStartedActivities();
        pager.getChildAt(0).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("吉厨", text(web, R.id.title_bar_tv));
        // The carousel link is loaded with an empty phone parameter appended.
        assertEquals(base() + "/api/web/ad.php?id=1&phone=", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_bar_right).getVisibility());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_agreement).performClick();
        WebActivity agreement = Robolectric.buildActivity(WebActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("服务协议", text(agreement, R.id.title_bar_tv));
        // The agreement page hides the share button that the carousel page shows.
        assertEquals(View.GONE, agreement.findViewById(R.id.title_bar_right).getVisibility());
    }

}
