/*
 * Runs the home screen, category tab, connectivity handling, version check and back-button
 * quitting of MainActivity under Robolectric. Tests wait on data arriving from the server before
 * reading views, and drive the main looper by hand to fire posted work and timed windows. Image
 * loading is checked through the "home_imgs" entry that SerializeObjUtil stores, and cleanup
 * through registered receivers and running Timer threads.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.commodity.CommodityInfoActivity;
import me.pritenia.pritenia.bean.HomeImg;
import me.pritenia.pritenia.util.SerializeObjUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The first screen against the backend stand-in: carousel, categories, version check, quitting. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest extends AppTest {

    @Test
    public void homeShowsTheCarouselAndCategoriesShowTheirGrids() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.home_home_vp);
        final RadioGroup categories = (RadioGroup) main.findViewById(R.id.home_classify_radiogroup);
        // Both the three carousel pages and the category buttons load asynchronously.
        waitUntil(() -> pager.getAdapter().getCount() == 3 && categories.getChildCount() > 0);
        List<String> tabs = new ArrayList<>();
        for (String tag : new String[] {"homeTab", "classifysTab", "shoppingCartTab", "userTab"}) {
            TabHost.TabSpec spec = shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag(tag);
            tabs.add(((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_item_name)).getText().toString());
        }
        List<String> names = new ArrayList<>();
        // Only even children are read, taken as the category buttons among the group's children.
        for (int i = 0; i < categories.getChildCount(); i += 2) {
            names.add(((RadioButton) categories.getChildAt(i)).getText().toString());
        }
        System.out.println("tabs: " + tabs + "; carousel pages: " + pager.getAdapter().getCount()
                + "; categories: " + names);
        assertEquals("[蔬菜, 肉禽蛋, 水产]", names.toString());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The first category's grid lists its subcategories; clicking the second button swaps in
        // that category's grid.
        assertEquals("[叶菜, 根茎]", grid(main).toString());
        ((RadioButton) categories.getChildAt(2)).performClick();
        assertEquals("[猪牛肉, 禽蛋]", grid(main).toString());
    }

    private static List<String> grid(MainActivity main) {
        // The frame's first child is the grid currently shown; each cell is built through the
        // adapter to read its name.
        GridView gv = (GridView) ((FrameLayout) main.findViewById(R.id.home_classify_framelayout)).getChildAt(0);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            cells.add(((TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.classify_item_name_tv)).getText().toString());
        }
        return cells;
    }

    @Test
    public void homeReloadsItsImagesWhenAWifiOnlyNetworkReturnsAndLeavesNoReceiverOrTimerWhenClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network and a connected wifi, so the screen sees a wifi-only connection.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Threads named "Timer-" come from java.util.Timer's default naming; the snapshot lets the
        // end check ignore timers that existed before.
        Set<Thread> before = timers();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> cachedImages() == 3);
        // Empties the image cache so that only a reload on the network change can fill it again.
        SerializeObjUtil.writeUserInfo(app, "home_imgs", new ArrayList<HomeImg>());
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Delivers the connectivity broadcast by hand to every receiver registered for it.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
            receiver.onReceive(app, change);
        }
        waitUntil(() -> cachedImages() == 3);
        // The detail screen is also created and destroyed, so its receivers and timers are covered
        // by the end checks.
        ActivityController<CommodityInfoActivity> info = Robolectric.buildActivity(CommodityInfoActivity.class).setup();

        info.pause().stop().destroy();
        home.pause().stop().destroy();
        assertEquals("[]", shadowOf(app).getReceiversForIntent(change).toString());
        // After both screens are destroyed no receiver remains and every Timer thread is one that
        // existed before; timers end asynchronously, hence the wait.
        waitUntil(() -> before.containsAll(timers()));
    }

    private static int cachedImages() {
        List<?> imgs = (List<?>) SerializeObjUtil.readUserInfo("home_imgs", RuntimeEnvironment.getApplication());
        // A missing cache counts as zero images.
        return imgs == null ? 0 : imgs.size();
    }

    private static Set<Thread> timers() {
        Set<Thread> s = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                s.add(t);
            }
        }
        return s;
    }

    @Test
    public void versionCheckAtStartOffersTheServersNewerVersionOnly() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.home_home_vp);
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        // Gives the startup version check real time to answer, then runs what it posted; no dialog
        // means the current version was not offered.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertNewVersionOffered(() -> Robolectric.buildActivity(MainActivity.class).setup());
    }

    @Test
    public void backTwiceWithinThreeSecondsQuits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances ten seconds first so that any earlier back-press window has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        main.onBackPressed();
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Two seconds later is still inside the three-second window, so the second press finishes
        // the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
