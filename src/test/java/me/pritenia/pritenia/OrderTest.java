/*
 * Drives the order screens end to end against a server. Orders are placed, paid, received and
 * commented through IndentEngine and the inherited helpers. The list screen, one per status type,
 * and the details screen are then built with Robolectric, and their rows, labels, fees and visible
 * buttons are compared with expected strings. The private helpers open a list or details screen
 * and block until data has arrived, so assertions always read loaded views. Each state change goes
 * through a details-screen button and returnResult, after which the list is expected to reload.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.pritenia.pritenia.activity.indent.CommentActivity;
import me.pritenia.pritenia.activity.indent.IndentInfoActivity;
import me.pritenia.pritenia.activity.indent.IndentListActivity;
import me.pritenia.pritenia.activity.indent.PayActivity;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.net.HttpConn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The order lists, paying, cancelling, deleting, receiving and commenting; orders to be paid are the seeded user's, who has a balance. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends BuyerTest {

    @Test
    public void eachStatusListShowsItsOrdersNewestFirstAndDetailsOfferTheButtonsOfTheStatus() throws Exception {
        login();
        // Indexed by the list type that should show each order first: 1 unpaid, 2 paid, 3 paid and
        // received, 4 also commented, 0 cancelled. Placing them in this order makes each the
        // newest in its list, which the row-0 checks rely on. dno[0] is placed last, so it also
        // heads the type-0 list.
        final String[] dno = new String[5];
        for (int status = 1; status <= 4; status++) {
            dno[status] = order(2, null, 3, 1);
        }
        pay(dno[2]);
        pay(dno[3]);
        pay(dno[4]);
        await(cb -> IndentEngine.verifyLogistics(dno[3], cb));
        await(cb -> IndentEngine.verifyLogistics(dno[4], cb));
        await(cb -> IndentEngine.submitComment("{\"dno\":\"" + dno[4] + "\",\"comment\":[{\"id\":3,\"point\":5}]}", cb));
        dno[0] = order(2, null, 3, 1);
        await(cb -> IndentEngine.cancelIndent(dno[0], cb));

        String[] label = {"已失效", "待支付", "待收货", "待评论", "已完成"};
        String[] details = {"已取消 [删除订单]", "待支付 [取消订单, 去付款]", "待配送 [确认收货]", "待评论 [删除订单, 去评价]", "已完成 [删除订单]"};
        for (int type = 0; type <= 4; type++) {
            IndentListActivity orders = orders(type);
            ListView lv = list(orders, R.id.list_listview);
            List<String> labels = texts(lv, R.id.indent_list_item_status_tv);
            assertEquals(label[type], labels.get(0));
            // Only the type-0 list mixes statuses; every other list must show a single label on
            // all of its rows.
            assertTrue(type == 0 || new HashSet<>(labels).size() == 1);
            tap(lv, 0);
            IndentInfoActivity info = details(started(orders, IndentInfoActivity.class));
            // Joins the order number, the status text and the visible button labels, so one
            // comparison covers the whole details screen.
            assertEquals(dno[type] + " " + details[type], text(info, R.id.indent_info_dno_tv) + " " + text(info, R.id.indent_info_status_tv) + " " + buttons(info));
        }
    }

    @Test
    public void theUnpaidListPagesOnPullingUpAndAnOrderIsPaidFromItsRowOrDetailsForItsFee() throws Exception {
        newUser();
        String dno = order(1, null, 3, 2);
        for (int i = 0; i < 5; i++) {
            order(1, null, 3, 1);
        }
        IndentListActivity orders = orders(1);
        final ListView lv = list(orders, R.id.list_listview);
        // There are six orders but only five rows: the first page holds five, and only the pull-up
        // loads the sixth.
        assertEquals(5, rows(lv));
        BrowseTest.pullUp(orders, R.id.list_listview);
        waitUntil(() -> rows(lv) == 6);
        // Newest-first order puts the earliest order, dno, at index 5. Its total of 11.60 is 3.60
        // of goods plus 8.00 of delivery, as the details check below also asserts.
        assertEquals("11.60", texts(lv, R.id.indent_list_item_cost_tv).get(5));
        row(lv, 5).findViewById(R.id.indent_list_item_pay_btn).performClick();
        // The fee reads 11.6 here because it is concatenated as a number, while the list shows it
        // with two decimals.
        assertPays(started(orders, PayActivity.class), "[" + dno + "] 11.6 土豆");

        tap(lv, 5);
        IndentInfoActivity info = details(started(orders, IndentInfoActivity.class));
        assertEquals("江南果菜市场 3.60元 8.00元 11.60元", text(info, R.id.indent_info_market_tv) + " " + text(info, R.id.indent_info_cost_lv)
                + " " + text(info, R.id.indent_info_ps_lv) + " " + text(info, R.id.indent_info_heji_lv));
        info.findViewById(R.id.indent_info_pay_btn).performClick();
        assertPays(started(info, PayActivity.class), "[" + dno + "] 11.6 土豆");
    }

    @Test
    public void anUnpaidOrderCanBeCancelledAndThenDeleted() throws Exception {
        newUser();
        order(1, null, 3, 1);
        // Type 0 lists every status, so the same row can be followed from unpaid to cancelled.
        IndentListActivity orders = orders(0);
        final ListView lv = list(orders, R.id.list_listview);
        tap(lv, 0);
        IndentInfoActivity info = details(started(orders, IndentInfoActivity.class));
        info.findViewById(R.id.indent_info_cancel_btn).performClick();
        toast("取消成功");
        // The details screen's result is handed back to the list, and the wait below sees the
        // row's label turn to the cancelled one.
        returnResult(orders, info);
        waitUntil(() -> texts(lv, R.id.indent_list_item_status_tv).toString().equals("[已失效]"));

        tap(lv, 0);
        info = details(started(orders, IndentInfoActivity.class));
        assertEquals("已取消 [删除订单]", text(info, R.id.indent_info_status_tv) + " " + buttons(info));
        info.findViewById(R.id.indent_info_delete_btn).performClick();
        // Deleting asks for confirmation; the positive button of the latest alert dialog confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("删除成功");
        returnResult(orders, info);
        // After the delete the new user has no orders, so zero rows shows that the list reloaded.
        waitUntil(() -> rows(lv) == 0);
    }

    @Test
    public void confirmingReceiptLeadsToRatingAndCommentingEachGoodAndFinishesTheOrder() throws Exception {
        login();
        String dno = order(2, null, 3, 1, 1, 1);
        pay(dno);
        IndentListActivity orders = orders(2);
        tap(list(orders, R.id.list_listview), 0);
        IndentInfoActivity info = details(started(orders, IndentInfoActivity.class));
        assertEquals(dno, text(info, R.id.indent_info_dno_tv));
        info.findViewById(R.id.indent_info_verify_btn).performClick();
        toast("感谢您的支持!");
        returnResult(orders, info);
        // Confirming receipt closes the list screen and starts the comment screen from it; that
        // screen is picked up next.
        assertTrue(orders.isFinishing());

        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, started(orders, CommentActivity.class)).setup().get();
        ListView goods = list(comment, R.id.list_listview);
        assertEquals("[土豆, 菠菜]", texts(goods, R.id.comment_commodity_name_tv).toString());
        // Only the first good is rated and given text; the second is left as the comment screen
        // presents it.
        View first = shownRow(goods, 0);
        ((RatingBar) first.findViewById(R.id.comment_commodity_rating)).setRating(4);
        EditText box = (EditText) first.findViewById(R.id.comment_commodity_comment_tv);
        box.requestFocus();
        box.setText("很新鲜");
        comment.findViewById(R.id.comment_submit_btn).performClick();
        toast("评论成功");
        assertTrue(comment.isFinishing());

        assertEquals("已完成", text(details(dno), R.id.indent_info_status_tv));
        // Reads the order straight from the server, bypassing the screens, to see the stored
        // points and texts.
        String details = HttpConn.commonPost("buyer", "orders", JSON.parseObject("{action:'details',phone:'" + PHONE + "',ordersno:'" + dno + "'}"));
        List<String> reviews = new ArrayList<>();
        for (Object line : JSON.parseObject(details).getJSONObject("data").getJSONArray("goods")) {
            reviews.add(((JSONObject) line).getString("point") + " " + ((JSONObject) line).getString("content"));
        }
        // The untouched second good comes back with point 5 and no content, so a good left alone
        // is recorded with a rating of 5.
        assertEquals("[4 很新鲜, 5 null]", reviews.toString());
    }

    /** Opens the order list as the user screen's buttons do and waits for its first page. */
    private static IndentListActivity orders(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndentListActivity.class);
        // Type 0 sends no type extra at all rather than a type of 0.
        final IndentListActivity orders = Robolectric.buildActivity(IndentListActivity.class, type > 0 ? intent.putExtra("type", type) : intent).setup().get();
        // Waits for at least one row, so this helper suits only a user who already has an order.
        waitUntil(() -> rows(list(orders, R.id.list_listview)) > 0);
        return orders;
    }

    private static IndentInfoActivity details(String dno) throws Exception {
        return details(new Intent(RuntimeEnvironment.getApplication(), IndentInfoActivity.class).putExtra("dno", dno));
    }

    private static IndentInfoActivity details(Intent intent) throws Exception {
        final IndentInfoActivity info = Robolectric.buildActivity(IndentInfoActivity.class, intent).setup().get();
        // A non-empty status text marks the details as loaded.
        waitUntil(() -> !text(info, R.id.indent_info_status_tv).isEmpty());
        return info;
    }

    /** The texts of the details screen's visible buttons. */
    private static String buttons(IndentInfoActivity info) {
        List<String> shown = new ArrayList<>();
        ViewGroup bar = (ViewGroup) info.findViewById(R.id.indent_info_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Hidden buttons are skipped, so the result names only the actions the status offers;
            // only visible children are cast to Button.
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(((Button) bar.getChildAt(i)).getText().toString());
            }
        }
        return shown.toString();
    }

    private static void assertPays(Intent intent, String expected) {
        // Reads the IndentPay that the order screens put under the data extra. Its order numbers
        // print as a list, for example "[dno]".
        IndentPay pay = (IndentPay) intent.getSerializableExtra("data");
        assertEquals(expected, pay.getOrdersno() + " " + pay.getPaycost() + " " + pay.getGoods().getName());
    }
}
