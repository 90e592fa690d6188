/*
 * Checks the order screen VerifyIndentActivity end to end for a fresh user from newUser whose cart
 * is filled through toCart. The screen is opened from the cart's checkout button or directly by
 * checkout with an "ids" extra of cart line ids, and loaded waits until its delivery-time label is
 * filled, taken as the end of loading. Helpers read it back: freights maps each market group to
 * its freight in a TreeMap so the printed order is fixed, total reads the grand total, remark
 * finds a line's remark box, pick drives a chooser screen and feeds its result back, and submit or
 * refused press submit and check whether PayActivity starts. Orders placed through order() change
 * server stock between loading and submitting.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.indent.CouponIndentActivity;
import me.pritenia.pritenia.activity.indent.CouponLogisticsActivity;
import me.pritenia.pritenia.activity.indent.PayActivity;
import me.pritenia.pritenia.activity.indent.VerifyIndentActivity;
import me.pritenia.pritenia.activity.user.AddressListActivity;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.HomeEngine;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.engine.ShippingAddressEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Checking out the cart and its rules of freight, coupons and stock. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends BuyerTest {

    @Test
    public void checkoutOfTheSelectedCartLinesMakesAnOrderPerMarketAndOpensPayment() throws Exception {
        // The user claims coupons 1, 2 and 3 and adds a second address, 王五; registration made 李四
        // the default.
        newUser();
        await(cb -> HomeEngine.getCoupon(1, cb));
        await(cb -> HomeEngine.getCoupon(2, cb));
        await(cb -> HomeEngine.getCoupon(3, cb));
        await(cb -> ShippingAddressEngine.addAddress(null, "王五", "13912345678", "广东省广州市越秀区北京路88号", cb));
        toCart("五花肉", 1);
        toCart("鲈鱼", 1);
        // 土豆 is in the cart but unselected, so checkout must leave it behind.
        Commodity unselected = toCart("土豆", 1);
        unselected.setSelect(false);
        CommodityDao.saveCommodity(unselected);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Clears starts made so far so that the next started activity checked is the one the
        // checkout button opens.
        shadowOf(main).clearNextStartedActivities();
        // Typing 2 without clearing focus; the final check expects this row to be 五花肉 and its
        // order to carry 2.
        EditText num = (EditText) shownRow(list(main, R.id.home_shoppingcart_list_lv), 1).findViewById(R.id.commodity_item_num_et);
        num.requestFocus();
        num.setText("2");
        main.findViewById(R.id.home_cart_account_btn).performClick();
        VerifyIndentActivity verify = loaded(started(main, VerifyIndentActivity.class));
        assertEquals("李四 送货上门", text(verify, R.id.user_info_address_name_tv) + " " + text(verify, R.id.verify_deliver_tv));
        // Each market pays 8.00 freight, so 2 × 16.80 + 22.00 + 8.00 + 8.00 = 71.60.
        assertEquals("{江南果菜市场=8.00元, 黄沙水产市场=8.00元}", freights(verify));
        assertEquals("71.60", total(verify));

        pick(verify, R.id.verify_indent_address_ll, AddressListActivity.class, R.id.address_list_lv, R.id.address_contact_tv, "王五");
        assertEquals("王五", text(verify, R.id.user_info_address_name_tv));
        verify.findViewById(R.id.verify_indent_taketime).performClick();
        choose("明天 17:00-19:00");
        assertEquals("明天 17:00-19:00", text(verify, R.id.verify_indent_taketime_tv));
        // The 55.60 of goods is under 100, so 满100减15 is refused with a toast and the chooser
        // stays open; pick then returns it unfinished for the next tap.
        Activity coupons = pick(verify, R.id.verify_indent_discount_line, CouponIndentActivity.class, R.id.coupon_listview, R.id.coupon_item_limit_tv, "满100减15");
        toast("当前订单未满100.0元");
        assertEquals("[满30减5, 满100减15]", texts(list(coupons, R.id.coupon_listview), R.id.coupon_item_limit_tv).toString());
        tap(list(coupons, R.id.coupon_listview), 0);
        returnResult(verify, coupons);
        // 满30减5 takes the total from 71.60 to 66.60, and the 8-yuan freight coupon takes it to
        // 58.60.
        assertEquals("满30减5 66.60", text(verify, R.id.verify_deliver_indent_coupon_tv) + " " + total(verify));
        coupons = pick(verify, R.id.verify_postage_discount_line, CouponLogisticsActivity.class, R.id.coupon_listview, R.id.coupon_item_limit_tv, "运费抵扣8元");
        assertEquals("[运费抵扣8元]", texts(list(coupons, R.id.coupon_listview), R.id.coupon_item_limit_tv).toString());
        assertEquals("运费抵扣8元 58.60", text(verify, R.id.verify_deliver_logistics_coupon_tv) + " " + total(verify));
        remark(verify, "五花肉").setText("要肥瘦相间");

        // Submitted lines leave the cart, so only the unselected 土豆 remains.
        IndentPay pay = submit(verify);
        assertEquals(58.6, pay.getPaycost(), 0.001);
        assertEquals(1, CommodityDao.findAllCommodity().size());
        assertEquals("土豆", CommodityDao.findAllCommodity().get(0).getName());
        Map<String, String> orders = new TreeMap<>();
        // One order per market, each with a single line; 鲈鱼 got no remark, so its comment prints
        // as null.
        for (final String dno : pay.getOrdersno()) {
            Indent o = await(cb -> IndentEngine.findIndentInfo(dno, cb));
            Commodity line = o.getGoods().get(0);
            orders.put(o.getMarket(), line.getName() + " x" + line.getNum() + " " + line.getComment() + " " + o.getConsigne().getName());
        }
        assertEquals("{江南果菜市场=五花肉 x2 要肥瘦相间 王五, 黄沙水产市场=鲈鱼 x1 null 王五}", orders.toString());
    }

    @Test
    public void freightIsPerMarketFreeFrom88AndNoneForPickup() throws Exception {
        newUser();
        // 2 × 基围虾 and 土豆 come to 97.80; the 江南果菜市场 group pays 8.00 and the 黄沙水产市场 group, over 88,
        // pays none, giving 105.80.
        VerifyIndentActivity verify = checkout(toCart("基围虾", 2), toCart("土豆", 1));
        assertEquals("{江南果菜市场=8.00元, 黄沙水产市场=0.00元}", freights(verify));
        assertEquals("105.80", total(verify));
        verify.findViewById(R.id.verify_deliver_line).performClick();
        // Pickup drops all freight, leaving the 97.80 of goods, which is also what payment asks
        // for.
        choose("到店自提");
        assertEquals("{江南果菜市场=0.00元, 黄沙水产市场=0.00元}", freights(verify));
        assertEquals("97.80", total(verify));
        assertEquals(97.8, submit(verify).getPaycost(), 0.001);
    }

    @Test
    public void goodsGoneOffTheShelfOrShortOfStockAreRefusedByName() throws Exception {
        newUser();
        Commodity gone = kept(99, "荔枝"), off = kept(15, "冬笋"), potatoes = toCart("土豆", 1);
        potatoes.setShoppingNum(potatoes.getCount());
        CommodityDao.saveCommodity(potatoes);
        refused(checkout(gone), "\"荔枝\"不存在");
        refused(checkout(off), "\"冬笋\"已下架");
        VerifyIndentActivity verify = checkout(potatoes);
        // Another order buys one 土豆 after the screen loaded, so submitting the full stock now
        // exceeds it.
        order(2, null, potatoes.getId(), 1);
        refused(verify, "\"土豆\"库存不足");
        // Every refused line stays in the cart.
        assertEquals(3, CommodityDao.findAllCommodity().size());
    }

    @Test
    public void aLineWithoutAMarketIsStillChargedInAGroupAndARowShowsItsOwnLinesRemark() throws Exception {
        newUser();
        Commodity spinach = toCart("菠菜", 1), lettuce = toCart("生菜", 1), potatoes = toCart("土豆", 1);
        // Without a market address 土豆 falls into a 未知市场 group, which is still charged 8.00
        // freight.
        potatoes.setAddress(null);
        CommodityDao.saveCommodity(potatoes);
        VerifyIndentActivity verify = checkout(spinach, lettuce, potatoes);
        assertEquals("{未知市场=8.00元, 江南果菜市场=8.00元}", freights(verify));
        assertEquals("24.10", total(verify));

        ViewGroup groups = (ViewGroup) verify.findViewById(R.id.indent_list_frame);
        ListView lines = (ListView) groups.getChildAt(0).findViewById(R.id.indent_info_item_commodity_listview);
        // Group order is not fixed, so this takes the group with more than one line, the one
        // holding 菠菜 and 生菜.
        if (rows(lines) == 1) {
            lines = (ListView) groups.getChildAt(1).findViewById(R.id.indent_info_item_commodity_listview);
        }
        View row = row(lines, 0);
        EditText box = (EditText) row.findViewById(R.id.indent_info_item_commodity_remark);
        box.setText("洗干净");
        lines.getAdapter().getView(1, row, lines);
        assertEquals("", box.getText().toString());
        assertEquals("洗干净", remark(verify, texts(lines, R.id.indent_info_item_commodity_name).get(0)).getText().toString());
    }

    /** A cart line the goods list put in before the good left the shelf or the server. */
    private static Commodity kept(long id, String name) throws Exception {
        // Reuses a real 菠菜 line under a new id and name; the old id is deleted first so only the
        // renamed line remains.
        Commodity c = toCart("菠菜", 1);
        CommodityDao.deleteCommodity(c.getId());
        c.setId(id);
        c.setName(name);
        CommodityDao.saveCommodity(c);
        return c;
    }

    /** Opens the order screen as the cart does and waits for its loading chain to end. */
    private static VerifyIndentActivity loaded(Intent intent) throws Exception {
        final VerifyIndentActivity verify = Robolectric.buildActivity(VerifyIndentActivity.class, intent).setup().get();
        // The delivery time is the last thing the screen fills in while loading, so an empty label
        // means it is still busy.
        waitUntil(() -> !text(verify, R.id.verify_indent_taketime_tv).isEmpty());
        return verify;
    }

    private static VerifyIndentActivity checkout(Commodity... lines) throws Exception {
        long[] ids = new long[lines.length];
        for (int i = 0; i < lines.length; i++) {
            ids[i] = lines[i].getId();
        }
        return loaded(new Intent(RuntimeEnvironment.getApplication(), VerifyIndentActivity.class).putExtra("ids", ids));
    }

    /** Opens a chooser from its row of the order screen, taps the entry showing text and returns what it chose. */
    private static Activity pick(VerifyIndentActivity verify, int row, Class<? extends Activity> screen, int list, int id, String text)
            throws Exception {
        verify.findViewById(row).performClick();
        // The chooser is built from the intent the row started, since Robolectric launches nothing
        // itself.
        Activity chooser = Robolectric.buildActivity(screen, started(verify, screen)).setup().get();
        final ListView lv = list(chooser, list);
        waitUntil(() -> rows(lv) > 0);
        tap(lv, texts(lv, id).indexOf(text));
        // A chooser that refused the tap stays open, and handing back its result would then be
        // wrong.
        if (chooser.isFinishing()) {
            returnResult(verify, chooser);
        }
        return chooser;
    }

    private static IndentPay submit(VerifyIndentActivity verify) throws Exception {
        verify.findViewById(R.id.verify_submit_btn).performClick();
        // Submission is asynchronous; payment details travel to PayActivity in the "data" extra.
        waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        return (IndentPay) started(verify, PayActivity.class).getSerializableExtra("data");
    }

    private static void refused(VerifyIndentActivity verify, String message) throws Exception {
        verify.findViewById(R.id.verify_submit_btn).performClick();
        toast(message);
        // A refusal must start no screen at all.
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    private static String total(VerifyIndentActivity verify) {
        return text(verify, R.id.comodity_list_cart_num_tv);
    }

    /** The freight each market group of the order screen shows. */
    private static String freights(VerifyIndentActivity verify) {
        Map<String, String> m = new TreeMap<>();
        ViewGroup groups = (ViewGroup) verify.findViewById(R.id.indent_list_frame);
        for (int i = 0; i < groups.getChildCount(); i++) {
            m.put(((TextView) groups.getChildAt(i).findViewById(R.id.indent_info_item_market_tv)).getText().toString(),
                    ((TextView) groups.getChildAt(i).findViewById(R.id.indent_info_item_market_logistics_tv)).getText().toString());
        }
        return m.toString();
    }

    /** The remark box of the named line on the order screen. */
    private static EditText remark(VerifyIndentActivity verify, String name) {
        ViewGroup groups = (ViewGroup) verify.findViewById(R.id.indent_list_frame);
        for (int i = 0; i < groups.getChildCount(); i++) {
            ListView lines = (ListView) groups.getChildAt(i).findViewById(R.id.indent_info_item_commodity_listview);
            int j = texts(lines, R.id.indent_info_item_commodity_name).indexOf(name);
            if (j >= 0) {
                return (EditText) row(lines, j).findViewById(R.id.indent_info_item_commodity_remark);
            }
        }
        // A name on no line fails the test instead of returning null.
        throw new AssertionError("no line " + name);
    }
}
