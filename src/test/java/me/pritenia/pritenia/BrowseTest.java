/*
 * Drives the real browsing screens under Robolectric against the shared BackendServer and its
 * seeded goods, and also calls CommodityEngine directly to check paging and filtering. Each test
 * starts in 广州市 and resets the static location, chosen market, sort and page size afterwards,
 * because they outlive a test. Screens are built from the intent the previous screen started, and
 * lists are read back as goods names. Tests that check paging shrink the server's page size so
 * that one pull-up visibly adds rows. swipe fakes a drag gesture and then waits, through
 * AppTest.waitUntil, until the load it starts has finished.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.SearchActivity;
import me.pritenia.pritenia.activity.WebActivity;
import me.pritenia.pritenia.activity.commodity.CommodityInfoActivity;
import me.pritenia.pritenia.activity.commodity.CommodityListActivity;
import me.pritenia.pritenia.activity.home.CommodityJRCXActivity;
import me.pritenia.pritenia.activity.home.CommodityJRTJActivity;
import me.pritenia.pritenia.activity.home.CommodityWDQDActivity;
import me.pritenia.pritenia.activity.home.PrivilegeActivity;
import me.pritenia.pritenia.activity.user.LoginActivity;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.bean.Market;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.bean.ShippingAddress;
import me.pritenia.pritenia.engine.CommodityEngine;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.engine.LocationEngine;
import me.pritenia.pritenia.engine.PayEngine;
import me.pritenia.pritenia.engine.ShippingAddressEngine;
import me.pritenia.pritenia.net.CallBack2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Browsing (place, carousel, search, home columns, categories, goods lists and details) against the backend stand-in, and the goods list rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {

    /**
     * Sets LocationEngine's static province and city before any screen is built, so every screen
     * and list starts with Guangzhou's data.
     */
    @Before
    public void inGuangzhou() {
        LocationEngine.province = "广东省";
        LocationEngine.city = "广州市";
    }

    /** Location, the list screen's market and sort, and the server's page size outlive a test. */
    @After
    public void reset() {
        LocationEngine.province = LocationEngine.city = null;
        CommodityListActivity.selectMarket = null;
        // selectRank is reached through reflection; 0 puts the list back on its first sort choice,
        // 综合排序.
        ReflectionHelpers.setStaticField(CommodityListActivity.class, "selectRank", 0);
        // 5 is the page size the other tests expect unless they set their own.
        SERVER.setPageSize(5);
    }

    @Test
    public void pickingProvinceAndCityShowsItOnEveryTabAndListsItsMarkets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Presets a chosen market so the test can show that picking a new city clears it; the list
        // later shows 全部市场.
        CommodityListActivity.selectMarket = new Market();
        CommodityListActivity.selectMarket.setId("2");
        CommodityListActivity.selectMarket.setName("黄沙水产市场");
        main.findViewById(R.id.title_bar_location).performClick();
        // The dialog appears only after the provinces arrive from the server, so the wait also
        // checks the title to be sure it is the province dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请选择省".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[广东省, 北京市]", Arrays.toString(shadowOf(provinces).getItems()));
        // Picking 广东省 opens the city dialog at once; picking index 1 chooses 深圳市.
        shadowOf(provinces).clickOnItem(0);
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[广州市, 深圳市]", Arrays.toString(shadowOf(cities).getItems()));
        shadowOf(cities).clickOnItem(1);
        // The title bar of each of the four tabs must show the new city, not only the one that was
        // tapped.
        for (int tab : new int[] {R.id.HomeFragment, R.id.ClassifyFragment, R.id.ShoppingCartFragment, R.id.UserFragment}) {
            View bar = main.getSupportFragmentManager().findFragmentById(tab).getView().findViewById(R.id.title_bar_location);
            assertEquals("深圳市", ((TextView) bar).getText().toString());
        }

        // With the city now 深圳市, the third category's first cell lists only 草鱼.
        CommodityListActivity list = openCategory(main, 2, 0);
        assertEquals("全部市场", text(list, R.id.commodity_list_market_tv));
        assertEquals("[草鱼]", names(list, R.id.classify_list_lv).toString());
    }

    @Test
    public void tappingACarouselPageOpensItsLinkWithThePhone() throws Exception {
        // Logging in first is needed because the page's link carries the user's phone.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.home_home_vp);
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(1);
        // Idles the main looper briefly so the pager settles on page 1 before its child is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pager.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("page", 0));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("吉厨", text(web, R.id.title_bar_tv));
        // The web screen loads the server's ad page with the page id and the seeded phone in the
        // query.
        assertEquals("http://127.0.0.1:" + SERVER.getPort() + "/api/web/ad.php?id=2&phone=" + PHONE,
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void searchListsMatchingGoodsPagedAndAnEmptyKeywordLeavesThePrompt() throws Exception {
        // A page size of 1 makes each page hold one match, so the pull-up must add 生菜 after 菠菜.
        SERVER.setPageSize(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search_home_btn).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView keyword = (TextView) search.findViewById(R.id.search_et);
        keyword.setText("菜");
        search.findViewById(R.id.search_btn).performClick();
        waitUntil(() -> names(search, R.id.search_listview).size() == 1);
        assertEquals("[菠菜]", names(search, R.id.search_listview).toString());
        pullUp(search, R.id.search_listview);
        assertEquals("[菠菜, 生菜]", names(search, R.id.search_listview).toString());

        // An empty keyword clears the results and leaves the hint in place.
        keyword.setText("");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("[]", names(search, R.id.search_listview).toString());
        assertEquals("请输入商品名称", keyword.getHint().toString());
        // Pulling down with no keyword must end without a refresh hanging, since swipe returns
        // only once no refresh is running.
        swipe((PullToRefreshListView) search.findViewById(R.id.search_listview), false);
    }

    @Test
    public void todaysSalesListThePromotedGoodsPaged() throws Exception {
        // Two goods per page: the first load shows two, and one pull-up brings the next two.
        SERVER.setPageSize(2);
        Activity sales = openFromHome(R.id.home_home_jrcx, CommodityJRCXActivity.class);
        assertEquals("今日促销", text(sales, R.id.title_bar_tv));
        waitUntil(() -> names(sales, R.id.search_listview).size() == 2);
        pullUp(sales, R.id.search_listview);
        assertEquals("[菠菜, 五花肉, 鲈鱼, 草鱼]", names(sales, R.id.search_listview).toString());
    }

    @Test
    public void aRecommendedColumnOpensItsGoods() throws Exception {
        Activity columns = openFromHome(R.id.home_home_jryh, PrivilegeActivity.class);
        final GridView grid = (GridView) columns.findViewById(R.id.privilege_gv);
        // The columns come from the server; the second one, 新鲜水产, opens a goods screen listing
        // three goods.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("新鲜水产", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.privilege_item_name_tv)).getText().toString());
        shadowOf(grid).performItemClick(1);
        Intent intent = shadowOf(columns).getNextStartedActivity();
        Activity goods = Robolectric.buildActivity(CommodityJRTJActivity.class, intent).setup().get();
        waitUntil(() -> names(goods, R.id.search_listview).size() > 0);
        assertEquals("[鲈鱼, 基围虾, 草鱼]", names(goods, R.id.search_listview).toString());
    }

    @Test
    public void myListAsksForLoginThenShowsWhatTheUserBought() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_home_wdqd).performClick();
        // The user is logged out at this point, so the entry sends them to the login screen
        // instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login();
        List<ShippingAddress> addresses = await(cb -> ShippingAddressEngine.findAddressList(cb));
        final IndentPay[] pay = new IndentPay[1];
        // The order is built by hand: the user's first address and one unit of goods 3, so that
        // the list has something the user bought.
        IndentEngine.submitIndent("{\"consigne\":" + addresses.get(0).getId()
                + ",\"pstype\":2,\"receivetime\":1,\"goods\":[{\"id\":3,\"num\":1}],\"juan\":[]}", new CallBack2<IndentPay, Long>() {
            public void onSuccess(IndentPay data) {
                pay[0] = data;
            }

            public void onError(int code, Long error) {
                throw new AssertionError(code);
            }

            public void onErrorInfo(int code, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitUntil(() -> pay[0] != null);
        // The payment steps below use the first order number that the submit returns.
        final String dno = pay[0].getOrdersno().get(0);
        await(cb -> PayEngine.balancePaySendCode(dno, cb));
        // The server records the code it sent to the phone, and lastCode reads it back so the
        // balance payment can go through.
        await(cb -> PayEngine.balancePay(dno, SERVER.lastCode(PHONE), cb));

        Activity mine = openFromHome(R.id.home_home_wdqd, CommodityWDQDActivity.class);
        assertEquals("我的清单", text(mine, R.id.title_bar_tv));
        // 土豆 appears once the paid order is part of the user's history.
        waitUntil(() -> names(mine, R.id.search_listview).contains("土豆"));
    }

    @Test
    public void aCategoryListsItsCitysGoodsWithTheFiltersAndPullUpPaging() throws Exception {
        // One good per page: the category first shows 鲈鱼, and a pull-up adds 基围虾.
        SERVER.setPageSize(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final CommodityListActivity list = openCategory(main, 2, 0);
        assertEquals("鱼虾", text(list, R.id.commodity_list_classify_tv));
        assertEquals("全部市场", text(list, R.id.commodity_list_market_tv));
        assertEquals("综合排序", text(list, R.id.commodity_list_filtrate_tv));
        assertEquals("[鲈鱼]", names(list, R.id.classify_list_lv).toString());
        pullUp(list, R.id.classify_list_lv);
        assertEquals("[鲈鱼, 基围虾]", names(list, R.id.classify_list_lv).toString());

        // A new sort reloads from page one, so with one good per page the list shrinks back to a
        // single row.
        choose(list, R.id.commodity_list_filtrate_btn, 3);
        assertEquals("最新发布", text(list, R.id.commodity_list_filtrate_tv));
        assertEquals("[基围虾]", names(list, R.id.classify_list_lv).toString());

        choose(list, R.id.commodity_list_market_btn, 1);
        assertEquals("江南果菜市场", text(list, R.id.commodity_list_market_tv));
        // 江南果菜市场 has no goods in this category, so the list is empty.
        assertEquals("[]", names(list, R.id.classify_list_lv).toString());

        list.findViewById(R.id.commodity_list_classify_btn).performClick();
        View panel = list.findViewById(R.id.commodity_dialog_frame);
        // The category panel's views are looked up by their fixed numeric ids.
        panel.findViewById(300).performClick();
        shadowOf((GridView) panel.findViewById(600)).performItemClick(0);
        settle();
        assertEquals("叶菜", text(list, R.id.commodity_list_classify_tv));
        assertEquals("[生菜]", names(list, R.id.classify_list_lv).toString());
    }

    @Test
    public void aGoodsRowOpensTheDetailScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityListActivity list = openCategory(main, 0, 0);
        PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.classify_list_lv);
        // The tap goes to the inner ListView, since PullToRefreshListView only wraps it.
        shadowOf(lv.getRefreshableView()).performItemClick(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CommodityInfoActivity.class.getName(), intent.getComponent().getClassName());
        CommodityInfoActivity info = Robolectric.buildActivity(CommodityInfoActivity.class, intent).setup().get();
        assertEquals("商品详情", text(info, R.id.title_bar_tv));
    }

    @Test
    public void goodsListPagesAndFiltersByCategoryMarketsAndSort() throws Exception {
        SERVER.setPageSize(2);
        // At two goods per page there are seven pages, so the catalogue holds 13 or 14 goods; page
        // 8 lies past the end and comes back empty.
        Paging<List<Commodity>> first = goods(1, null, 0L, "0", 0), last = goods(7, null, 0L, "0", 0);
        assertEquals(7, first.getPagecount());
        assertEquals("[菠菜, 生菜]", namesOf(first));
        assertEquals("[牛腩, 草鱼]", namesOf(last));
        assertEquals("[]", namesOf(goods(8, null, 0L, "0", 0)));
        // A page size of 20 lets each filtered result fit on one page.
        SERVER.setPageSize(20);
        // Market ids are joined with '-'; category 12 in markets 1 and 2 gives 土豆 and 莲藕.
        assertEquals("[土豆, 莲藕]", namesOf(goods(1, null, 12L, "1-2", 0)));
        assertEquals("[土豆, 生菜, 菠菜, 莲藕, 五花肉, 鲈鱼, 基围虾]", namesOf(goods(1, null, 0L, "1-2", 1)));
        assertEquals("[胡萝卜, 西兰花, 草鱼, 排骨]", namesOf(goods(1, null, 0L, "3", 2)));
        // With an empty market string the same category also returns 胡萝卜, so the market filter is
        // lifted.
        assertEquals("[土豆, 胡萝卜, 莲藕]", namesOf(goods(1, null, 12L, "", 0)));
    }

    private static Paging<List<Commodity>> goods(int page, String name, Long cate, String markets, int sort) throws Exception {
        // await blocks until the engine answers and fails the test on an error.
        return await(cb -> CommodityEngine.findCommodityList(page, name, cate, markets, sort, cb));
    }

    private static String namesOf(Paging<List<Commodity>> p) {
        List<String> l = new ArrayList<>();
        for (Commodity c : p.getData())
            l.add(c.getName());
        return l.toString();
    }

    /** Opens a category from the 分类 tab's grid and waits for its first page. */
    private static CommodityListActivity openCategory(MainActivity main, int parent, int cell) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        final RadioGroup categories = (RadioGroup) main.findViewById(R.id.home_classify_radiogroup);
        waitUntil(() -> categories.getChildCount() > 0);
        // The category buttons sit at the even child indexes, so parent * 2 picks the parent-th
        // one; its grid has id 200 + parent.
        categories.getChildAt(parent * 2).performClick();
        shadowOf((GridView) main.findViewById(200 + parent)).performItemClick(cell);
        // The list screen is built from the intent that the grid tap started, then given time to
        // load its first page.
        CommodityListActivity list = Robolectric.buildActivity(CommodityListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return list;
    }

    /** Opens a filter panel of the goods list and taps its n-th choice. */
    private static void choose(CommodityListActivity list, int button, int n) throws Exception {
        list.findViewById(button).performClick();
        // The choices in the filter panel have ids 200 + n.
        list.findViewById(R.id.commodity_dialog_frame).findViewById(200 + n).performClick();
        settle();
    }

    /** Waits until the screen's wait dialog has closed. */
    private static void settle() throws Exception {
        // The list screens show a wait dialog while they load, so its closing marks the end of a
        // load.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static <T extends Activity> T openFromHome(int entry, Class<T> screen) {
        // Each call builds a fresh MainActivity and checks that the entry started the expected
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void pullUp(Activity screen, int id) throws Exception {
        swipe((PullToRefreshListView) screen.findViewById(id), true);
    }

    /** Swipes a list up (to its end and on to load the next page) or down (to reload), and waits for the load. */
    static void swipe(final PullToRefreshListView lv, boolean up) throws Exception {
        // Tries up to three drags, stopping once a refresh has started; each try first idles the
        // main looper 50 ms so pending layout and posts can run.
        for (int n = 0; n < 3 && !lv.isRefreshing(); n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            long t = SystemClock.uptimeMillis();
            // The drag spans from 10 px inside one edge to about 10 px inside the other in ten
            // steps. With h = 400 going up, it starts at 390 with a step of -38 and ends at 10.
            int h = lv.getHeight(), from = up ? h - 10 : 10, step = (up ? 20 - h : h - 20) / 10;
            // Every event carries the same time t, so each drag reaches the list as one gesture.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
            for (int i = 1; i <= 10; i++)
                lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, from + i * step, 0));
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, from + 10 * step, 0));
        }
        // Waits for the load the drag started. If no refresh began, this returns at once.
        waitUntil(() -> !lv.isRefreshing());
    }

    /** The goods names a list shows, row by row. */
    static List<String> names(Activity screen, int id) {
        // list unwraps the PullToRefreshListView, and each row's title view holds the goods name.
        return texts(list(screen, id), R.id.commodity_item_title_tv);
    }


}
