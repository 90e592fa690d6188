package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.bean.ShippingAddress;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.CommodityEngine;
import me.pritenia.pritenia.engine.LoginEngine;
import me.pritenia.pritenia.engine.PayEngine;
import me.pritenia.pritenia.engine.ShippingAddressEngine;
import me.pritenia.pritenia.net.HttpConn;
import me.pritenia.pritenia.util.MD5Util;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the coupon, address, checkout and order tests. */
abstract class BuyerTest extends AppTest {

    private static int users;


    /** Registers and logs in a new user, whose default address is 李四's. */
    static void newUser() throws Exception {
        final String phone = String.format("1390000%04d", ++users);
        await(cb -> LoginEngine.sendCode(phone, 0, cb));
        await(cb -> LoginEngine.verifyCode(SERVER.lastCode(phone), phone, 0, cb));
        await(cb -> LoginEngine.register(phone, "买家" + users, "123456", "李四", phone, "广东省广州市天河区体育东路1号", "", null, null, cb));
        BuyerTest.<User>await(cb -> LoginEngine.login(phone, MD5Util.MD5for10("123456"), cb));
    }

    /** Puts n of the named good in the cart, selected, as the goods list's + does. */
    static Commodity toCart(String name, int n) throws Exception {
        Paging<List<Commodity>> found = await(cb -> CommodityEngine.findCommodityList(1, name, 0L, "0", 0, cb));
        Commodity c = found.getData().get(0);
        c.setShoppingNum(n);
        c.setSelect(true);
        CommodityDao.saveCommodity(c);
        return c;
    }

    /** The number of a new order, sent as the order screen sends it; lines are id, num pairs. */
    static String order(int pstype, Long coupon, long... lines) throws Exception {
        List<ShippingAddress> addresses = await(cb -> ShippingAddressEngine.findAddressList(cb));
        if (addresses.isEmpty()) {
            await(cb -> ShippingAddressEngine.addAddress(null, "张三", PHONE, "广东省广州市天河区体育西路100号", cb));
            addresses = await(cb -> ShippingAddressEngine.findAddressList(cb));
        }
        JSONArray goods = new JSONArray();
        for (int i = 0; i < lines.length; i += 2) {
            goods.add(new JSONObject().fluentPut("id", lines[i]).fluentPut("num", lines[i + 1]));
        }
        JSONObject json = new JSONObject().fluentPut("consigne", addresses.get(0).getId()).fluentPut("pstype", pstype)
                .fluentPut("receivetime", 1).fluentPut("goods", goods).fluentPut("juan", new JSONArray());
        if (coupon != null) {
            json.getJSONArray("juan").add(coupon);
        }
        JSONObject params = new JSONObject().fluentPut("action", "submitorders").fluentPut("data", json.toJSONString())
                .fluentPut("phone", AppState.getInstance().user.getPhone());
        return JSON.parseObject(HttpConn.commonPost("buyer", "orders", params)).getJSONObject("data").getJSONArray("ordersno").getString(0);
    }

    /** The seeded user pays from the balance with the SMS code of the stand-in's log. */
    static void pay(String dno) throws Exception {
        await(cb -> PayEngine.balancePaySendCode(dno, cb));
        await(cb -> PayEngine.balancePay(dno, SERVER.lastCode(PHONE), cb));
    }

    /** The row as laid out on screen, where its fields can take focus. */
    static View shownRow(ListView lv, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(item + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    static void tap(ListView lv, int item) {
        int position = item + lv.getHeaderViewsCount();
        lv.performItemClick(row(lv, item), position, position);
    }


    static void toast(String text) throws Exception {
        try {
            waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the item with this text in the open choice dialog. */
    static void choose(String item) {
        choose(ShadowAlertDialog.getLatestAlertDialog(), item);
    }

}
