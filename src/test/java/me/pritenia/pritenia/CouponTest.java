/*
 * Covers the coupon centre and the user's own coupon list, each test registering a fresh user so
 * claims never carry over. Screens load asynchronously, so the tests wait on row counts before
 * reading labels through the list helpers.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.List;

import me.pritenia.pritenia.activity.home.CouponGetActivity;
import me.pritenia.pritenia.activity.indent.CouponActivity;
import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.engine.CouponEngine;
import me.pritenia.pritenia.engine.HomeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 领券中心 and 我的优惠券 against the backend stand-in, each with a user of its own. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends BuyerTest {

    @Test
    public void couponCentreHandsOutEachCouponOnceAndItJoinsMyCoupons() throws Exception {
        newUser();
        CouponGetActivity centre = Robolectric.buildActivity(CouponGetActivity.class).setup().get();
        // Loaded before any claim, so it still offers 满30减5 after the first screen claims it; its
        // tap is then refused by the server.
        CouponGetActivity earlier = Robolectric.buildActivity(CouponGetActivity.class).setup().get();
        final ListView offers = list(centre, R.id.coupon_listview), earlierOffers = list(earlier, R.id.coupon_listview);
        waitUntil(() -> rows(offers) == 3 && rows(earlierOffers) == 3);
        assertEquals("[满30减5, 满100减15, 运费抵扣8元]", texts(offers, R.id.coupon_item_limit_tv).toString());

        tap(offers, 0);
        toast("领取成功!");
        // A claimed coupon drops out of the centre's list.
        waitUntil(() -> rows(offers) == 2);
        assertEquals("[满100减15, 运费抵扣8元]", texts(offers, R.id.coupon_item_limit_tv).toString());

        tap(earlierOffers, 0);
        toast("您已领取过该优惠券");

        CouponActivity mine = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final ListView owned = list(mine, R.id.coupon_listview);
        waitUntil(() -> rows(owned) == 1);
        assertEquals("[满30减5]", texts(owned, R.id.coupon_item_limit_tv).toString());
        assertEquals("[未使用]", texts(owned, R.id.coupon_item_status_tv).toString());
    }

    @Test
    public void myCouponsShowTheirValuesAndWhetherTheyWereUsed() throws Exception {
        newUser();
        await(cb -> HomeEngine.getCoupon(1, cb));
        await(cb -> HomeEngine.getCoupon(3, cb));
        List<Coupon> taken = await(cb -> CouponEngine.findCoupon(cb));
        // Spends the first claimed coupon on an order of two of good 5 with pstype 1, so it shows
        // as 已使用 and the freight coupon as 未使用.
        order(1, taken.get(0).getId(), 5, 2);

        CouponActivity mine = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final ListView owned = list(mine, R.id.coupon_listview);
        waitUntil(() -> rows(owned) == 2);
        assertEquals("[满30减5, 运费抵扣8元]", texts(owned, R.id.coupon_item_limit_tv).toString());
        assertEquals("[5.0, 8.0]", texts(owned, R.id.coupon_item_cost_tv).toString());
        assertEquals("[已使用, 未使用]", texts(owned, R.id.coupon_item_status_tv).toString());
    }
}
