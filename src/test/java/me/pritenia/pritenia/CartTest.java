/*
 * Drives the shopping cart through real activities under Robolectric: goods go in by searching in
 * SearchActivity and tapping a row's plus button, then MainActivity's cart tab (index 2) is opened
 * and its rows, checkboxes, quantity box and total label are read. The private helpers chain
 * together: search submits a keyword and waits for results, add repeats the plus tap and finishes
 * that screen, cart opens the tab, and listRow, cartRow, click and rowText press or read views
 * inside one drawn row. Cart lines are kept through CommodityDao, so lines added on one screen
 * appear on another. Seeded prices used below are 菠菜 3.50, 西兰花 5.50, 五花肉 16.80 and 鲈鱼 22.00.
 */
package me.pritenia.pritenia;

import static me.pritenia.pritenia.BrowseTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.SearchActivity;
import me.pritenia.pritenia.activity.commodity.CommodityInfoActivity;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.CommodityEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart against the backend stand-in: adding from a goods list, the cart tab, its total and stock limit. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTest {

    @Test
    public void plusAndMinusInAListCountCartLinesUpToTheStockAndTheCartButtonShowsTheCart() throws Exception {
        // Built first so that the cart button at the end has a main screen whose tab it can
        // switch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two pluses on row 0 and one on row 1 give 3 units in 2 lines; the cart badge counts
        // lines, so it reads 2, not 3.
        SearchActivity search = search("菜");
        click(listRow(search, 0), R.id.commodity_item_plus_btn);
        click(listRow(search, 0), R.id.commodity_item_plus_btn);
        click(listRow(search, 1), R.id.commodity_item_plus_btn);
        assertEquals("2", rowText(listRow(search, 0), R.id.commodity_item_num_tv));
        assertEquals("2", text(search, R.id.comodity_list_cart_num_tv));
        // Minus at quantity 1 in a goods list drops the line with no dialog, and the row hides its
        // count.
        click(listRow(search, 1), R.id.commodity_item_subtract_btn);
        assertEquals("1", text(search, R.id.comodity_list_cart_num_tv));
        assertEquals(View.INVISIBLE, listRow(search, 1).findViewById(R.id.commodity_item_num_tv).getVisibility());
        // Removes the stored line behind the list's back; the next plus shows 1, so the row takes
        // its count from storage rather than from its own earlier value.
        CommodityDao.deleteCommodity(CommodityDao.findAllCommodity().get(0).getId());
        click(listRow(search, 0), R.id.commodity_item_plus_btn);
        assertEquals("1", rowText(listRow(search, 0), R.id.commodity_item_num_tv));

        search = search("西兰花");
        // Strips every non-digit from the stock label, e.g. "库存:20斤" gives "20".
        int stock = Integer.parseInt(rowText(listRow(search, 0), R.id.commodity_item_count_tv).replaceAll("\\D", ""));
        for (int i = 0; i < stock; i++)
            click(listRow(search, 0), R.id.commodity_item_plus_btn);
        // One plus past the stock must be refused with a toast, leaving the count at the stock;
        // the badge stays at 2 because this keeps the single line.
        click(listRow(search, 0), R.id.commodity_item_plus_btn);
        assertEquals("\"西兰花\"库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(stock), rowText(listRow(search, 0), R.id.commodity_item_num_tv));
        assertEquals("2", text(search, R.id.comodity_list_cart_num_tv));

        // The cart button finishes the search screen; idling the main looper runs the posted work
        // that switches the earlier main screen to tab 2.
        search.findViewById(R.id.comodity_list_cart_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isFinishing());
        assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void theCartGroupsLinesByMarketAndTotalsTheSelectedOnes() throws Exception {
        add("菠菜", 2);
        add("五花肉", 1);
        add("鲈鱼", 1);
        MainActivity main = cart();
        assertEquals("[菠菜, 五花肉, 鲈鱼]", names(main, R.id.home_shoppingcart_list_lv).toString());
        // A market title shows only on the first row of each market group; 五花肉 shares 菠菜's market,
        // so its title is GONE.
        assertEquals("江南果菜市场", rowText(cartRow(main, 0), R.id.commodity_item_title_market_tv));
        assertEquals(View.GONE, cartRow(main, 1).findViewById(R.id.commodity_item_title).getVisibility());
        assertEquals("黄沙水产市场", rowText(cartRow(main, 2), R.id.commodity_item_title_market_tv));
        // 2 × 3.50 + 16.80 + 22.00 = 45.80, every line having been added selected.
        assertEquals("合计:¥45.80", text(main, R.id.home_shoppingcart_total_cost_tv));
        CheckBox all = (CheckBox) main.findViewById(R.id.home_shoppingcart_selectall_cb);
        assertTrue(all.isChecked());

        // The market box of row 0 deselects both 江南果菜市场 lines, leaving only 鲈鱼: 22.00.
        click(cartRow(main, 0), R.id.commodity_item_market_cb);
        assertEquals("合计:¥22.00", text(main, R.id.home_shoppingcart_total_cost_tv));
        // Deselecting the last line also clears select-all; pressing select-all then toggles every
        // line on (45.80) and off (0.00).
        click(cartRow(main, 2), R.id.commodity_item_cb);
        assertEquals("合计:¥0.00", text(main, R.id.home_shoppingcart_total_cost_tv));
        assertFalse(all.isChecked());
        all.performClick();
        assertEquals("合计:¥45.80", text(main, R.id.home_shoppingcart_total_cost_tv));
        all.performClick();
        assertEquals("合计:¥0.00", text(main, R.id.home_shoppingcart_total_cost_tv));

        // Reselects 菠菜 alone, then minus on 五花肉 at quantity 1 asks to delete it; once confirmed,
        // 菠菜 is the only line of its market and all of it is selected, so the market box must read
        // checked.
        click(cartRow(main, 0), R.id.commodity_item_cb);
        click(cartRow(main, 1), R.id.commodity_item_subtract_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) cartRow(main, 0).findViewById(R.id.commodity_item_market_cb)).isChecked());
    }

    @Test
    public void quantityFollowsPlusMinusAndTypingWithinTheStockAndMinusAtOneAsksToRemove() throws Exception {
        add("西兰花", 1);
        add("菠菜", 1);
        MainActivity main = cart();
        assertEquals("[西兰花, 菠菜]", names(main, R.id.home_shoppingcart_list_lv).toString());
        // 菠菜 goes to 2: 5.50 + 2 × 3.50 = 12.50.
        click(cartRow(main, 1), R.id.commodity_item_plus_btn);
        assertEquals("合计:¥12.50", text(main, R.id.home_shoppingcart_total_cost_tv));

        View row = cartRow(main, 0);
        TextView num = (TextView) row.findViewById(R.id.commodity_item_num_et);
        String stock = rowText(row, R.id.commodity_item_count_tv).replaceAll("\\D", "");
        // The typed quantity is taken when the box loses focus, so setText is bracketed by
        // requestFocus and clearFocus; the total becomes 5.50 × stock + 7.00.
        num.requestFocus();
        num.setText(stock);
        num.clearFocus();
        assertEquals("合计:¥" + String.format("%.2f", 5.5 * Integer.parseInt(stock) + 7), text(main, R.id.home_shoppingcart_total_cost_tv));
        click(cartRow(main, 0), R.id.commodity_item_plus_btn);
        assertEquals("\"西兰花\"库存不足", ShadowToast.getTextOfLatestToast());
        // Typing one above the stock is clamped back to the stock and leaves the total unchanged.
        num.requestFocus();
        num.setText(String.valueOf(Integer.parseInt(stock) + 1));
        num.clearFocus();
        assertEquals(stock, num.getText().toString());
        assertEquals("合计:¥" + String.format("%.2f", 5.5 * Integer.parseInt(stock) + 7), text(main, R.id.home_shoppingcart_total_cost_tv));

        // The first minus takes 菠菜 from 2 to 1; the second, at 1, opens the 删除商品 dialog instead of
        // going to 0.
        click(cartRow(main, 1), R.id.commodity_item_subtract_btn);
        click(cartRow(main, 1), R.id.commodity_item_subtract_btn);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除商品", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[西兰花]", names(main, R.id.home_shoppingcart_list_lv).toString());
        // With 菠菜 gone only 西兰花 remains: 5.50 × stock.
        assertEquals("合计:¥" + String.format("%.2f", 5.5 * Integer.parseInt(stock)), text(main, R.id.home_shoppingcart_total_cost_tv));
    }

    @Test
    public void editModeDeletesTheMarkedLines() throws Exception {
        add("菠菜", 1);
        add("鲈鱼", 1);
        MainActivity main = cart();
        // The title button switches to edit mode, where the checkout button reads 删除 and deletes
        // the marked lines instead of checking out.
        main.findViewById(R.id.title_right_btn).performClick();
        assertEquals("删除", text(main, R.id.home_cart_account_btn));
        click(cartRow(main, 1), R.id.commodity_item_cb);
        main.findViewById(R.id.home_cart_account_btn).performClick();
        assertEquals("[菠菜]", names(main, R.id.home_shoppingcart_list_lv).toString());
        // Only 菠菜 at 3.50 remains, and both buttons read their normal texts again, so a deletion
        // ends edit mode.
        assertEquals("合计:¥3.50", text(main, R.id.home_shoppingcart_total_cost_tv));
        assertEquals("编辑", text(main, R.id.title_right_btn));
        assertEquals("结算", text(main, R.id.home_cart_account_btn));
    }

    @Test
    public void pullingTheCartDownTakesPricesAndStockFromTheServer() throws Exception {
        // A stored line with an old price of 9.90 and quantity 2, so the cart first shows 2 × 9.90
        // = 19.80 from local data alone.
        Commodity old = new Commodity();
        old.setId(3);
        old.setName("土豆");
        old.setUnit("斤");
        old.setAddress("江南果菜市场-李家菜档");
        old.setCost(9.9);
        old.setCount(1);
        old.setShoppingNum(2);
        old.setSelect(true);
        CommodityDao.saveCommodity(old);
        MainActivity main = cart();
        assertEquals("合计:¥19.80", text(main, R.id.home_shoppingcart_total_cost_tv));
        // The pull-down refresh replaces price and stock with the server's values: 1.80元/斤 and the
        // live stock, so the total becomes 2 × 1.80 = 3.60.
        BrowseTest.swipe((PullToRefreshListView) main.findViewById(R.id.home_shoppingcart_list_lv), false);
        assertEquals("1.80元/斤", rowText(cartRow(main, 0), R.id.commodity_item_price_tv));
        Paging<List<Commodity>> now = await(cb -> CommodityEngine.findCommodityList(1, "土豆", 0L, "0", 0, cb));
        assertEquals("库存:" + now.getData().get(0).getCount() + "斤", rowText(cartRow(main, 0), R.id.commodity_item_count_tv));
        assertEquals("合计:¥3.60", text(main, R.id.home_shoppingcart_total_cost_tv));
    }

    @Test
    public void aCartRowOpensTheDetailScreen() throws Exception {
        add("菠菜", 1);
        MainActivity main = cart();
        cartRow(main, 0).performClick();
        // Robolectric records the start but does not launch it, so the detail screen is built from
        // the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityInfoActivity.class.getName(), intent.getComponent().getClassName());
        CommodityInfoActivity info = Robolectric.buildActivity(CommodityInfoActivity.class, intent).setup().get();
        assertEquals("商品详情", text(info, R.id.title_bar_tv));
    }

    /** Searches a name and taps + on its first row n times. */
    private static void add(String name, int n) throws Exception {
        SearchActivity search = search(name);
        for (int i = 0; i < n; i++)
            click(listRow(search, 0), R.id.commodity_item_plus_btn);
        // Finishes the search screen so that only the stored cart lines carry over.
        search.finish();
    }

    private static SearchActivity search(String keyword) throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_et)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
        // Search results arrive asynchronously, so callers would otherwise see an empty list.
        waitUntil(() -> !names(search, R.id.search_listview).isEmpty());
        return search;
    }

    private static MainActivity cart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        return main;
    }

    private static View listRow(SearchActivity search, int i) {
        return row(list(search, R.id.search_listview), i);
    }

    private static View cartRow(MainActivity main, int i) {
        return row(list(main, R.id.home_shoppingcart_list_lv), i);
    }

    /** Row i as the list draws it now. */
    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
