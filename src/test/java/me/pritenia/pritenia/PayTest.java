/*
 * Exercises the pay screen against a server. An order is submitted through IndentEngine, the pay
 * screen is built with the returned IndentPay and waited on until its loading dialog closes, and
 * then the method checkboxes and the pay button are clicked. The balance path is followed through
 * the SMS code screen to the result screen, then checked by re-reading the balance and the order
 * status. The WeChat path is driven through WXStandIn: its payErrCode sets the answer, and its
 * lastPayReq records the request sent. Engine callbacks are blocked on with await and waitUntil.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXStandIn;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.indent.BalancePayActivity;
import me.pritenia.pritenia.activity.indent.PayActivity;
import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.bean.ShippingAddress;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.engine.ShippingAddressEngine;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.CallBack2;
import me.pritenia.pritenia.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying an order from the pay screen, by balance with an SMS code and by WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {

    /**
     * payErrCode is static and outlives a test, so it is set back to -1 after each one; the WeChat
     * test leaves it at 0.
     */
    @After
    public void unpaidWeChat() {
        WXStandIn.payErrCode = -1;
    }

    @Test
    public void balancePayTakesTheSmsCodeAndPaysTheOrder() throws Exception {
        login();
        double before = balance();
        IndentPay pay = order(1, 2);
        PayActivity screen = payScreen(pay);
        click(screen, R.id.pay_pritenia_cb);
        click(screen, R.id.pay_btn);
        // The pay button first has an SMS code sent, and the code screen is looked for only after
        // that toast appears.
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = started(screen, BalancePayActivity.class);
        assertEquals(pay.getOrdersno().get(0), next.getStringExtra("ordersno"));

        BalancePayActivity code = Robolectric.buildActivity(BalancePayActivity.class, next).setup().get();
        String sent = SERVER.lastCode(PHONE);
        ((EditText) code.findViewById(R.id.balance_pay_code_et)).setText(sent.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.balance_pay_btn).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the code screen open for a retry.
        assertFalse(code.isFinishing());

        ((EditText) code.findViewById(R.id.balance_pay_code_et)).setText(sent);
        code.findViewById(R.id.balance_pay_btn).performClick();
        waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(code.isFinishing());
        // Balance payments end on the same result screen that WeChat payments use.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, started(code, WXPayEntryActivity.class)).setup().get();
        assertEquals("支付成功", text(result, R.id.pay_result_tv));

        // The 0.001 tolerance absorbs floating-point error in the balance minus the fee.
        assertEquals(before - pay.getPaycost(), balance(), 0.001);
        // A paid order has status 2.
        assertEquals(2, (int) indent(pay.getOrdersno().get(0)).getStatus());
        // Paying the same order again by WeChat is refused, with the message awaited below.
        click(screen, R.id.pay_weixin_cb);
        click(screen, R.id.pay_btn);
        waitUntil(() -> "支付失败:订单不存在或已支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void balanceBelowTheAmountIsRefused() throws Exception {
        login();
        // With a balance of 100, (int)(100/45)+1 gives 3 units costing 135. Rounding down and
        // adding one always makes the cost exceed the balance, whatever its value.
        IndentPay pay = order(7, (int) (balance() / 45) + 1); // 土鸡 at 45 a unit: more than the balance
        try {
            PayActivity screen = payScreen(pay);
            click(screen, R.id.pay_pritenia_cb);
            click(screen, R.id.pay_btn);
            // This is asserted with no wait, so the refusal must already be shown when the click
            // returns; no screen is started.
            assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            AtomicBoolean cancelled = new AtomicBoolean();
            IndentEngine.cancelIndent(pay.getOrdersno().get(0), new CallBack() {
                public void onSuccess(Object data) {
                    cancelled.set(true);
                }

                public void onError(int code, String msg) {
                    throw new AssertionError(msg);
                }
            });
            waitUntil(cancelled::get);
        }
    }

    @Test
    public void weChatPayShowsWhatWeChatAnswersAndItsButtonOpensTheUserTab() throws Exception {
        login();
        IndentPay pay = order(3, 1);
        PayActivity screen = payScreen(pay);
        click(screen, R.id.pay_weixin_cb);
        // Each row holds a WeChat error code, the text expected on the result screen and in the
        // toast, and the icon. Only code 0 shows the success icon.
        Object[][] answers = {{-1, "支付失败", R.drawable.pay_error_ic}, {-2, "支付取消", R.drawable.pay_error_ic},
                {-4, "认证失败", R.drawable.pay_error_ic}, {0, "支付成功", R.drawable.pay_succeed_ic}};
        WXPayEntryActivity result = null;
        for (Object[] answer : answers) {
            WXStandIn.payErrCode = (Integer) answer[0];
            // Cleared each round, so the wait sees this click's request rather than the previous
            // one.
            WXStandIn.lastPayReq = null;
            click(screen, R.id.pay_btn);
            waitUntil(() -> WXStandIn.lastPayReq != null);
            assertEquals("1900000109", WXStandIn.lastPayReq.partnerId);
            // Each answer starts a fresh result screen from the pay screen. The one kept after the
            // loop is the code-0 success screen.
            result = Robolectric.buildActivity(WXPayEntryActivity.class, started(screen, WXPayEntryActivity.class)).setup().get();
            assertEquals(answer[1], text(result, R.id.pay_result_tv));
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            ImageView img = (ImageView) result.findViewById(R.id.pay_result_img);
            assertEquals(answer[2], shadowOf(img.getDrawable()).getCreatedFromResId());
        }

        // The main screen is built before the click so that the switch to tab index 3, the fourth
        // tab, can be read from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WXPayEntryActivity paid = result;
        paid.findViewById(R.id.pay_succeed_btn).performClick();
        waitUntil(() -> paid.isFinishing());
        assertEquals(3, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    /** Opens the pay screen as the order screen does and waits until it has the balance from the server. */
    private static PayActivity payScreen(IndentPay pay) throws Exception {
        PayActivity screen = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("data", pay)).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Submits an order of num units of one good to the user's first address, as VerifyIndentActivity builds it. */
    private static IndentPay order(long goodsId, int num) throws Exception {
        List<ShippingAddress> addresses = await(cb -> ShippingAddressEngine.findAddressList(cb));
        JSONObject json = new JSONObject();
        // The address id goes under consigne, goods is a one-element array of id and num, and juan
        // is sent empty.
        json.put("consigne", addresses.get(0).getId());
        json.put("pstype", 1);
        json.put("receivetime", 1);
        json.put("goods", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", goodsId).fluentPut("num", num)));
        json.put("juan", new JSONArray());
        AtomicReference<IndentPay> pay = new AtomicReference<>();
        // Either error callback fails the test; the success callback hands the IndentPay to the
        // wait below.
        IndentEngine.submitIndent(json.toJSONString(), new CallBack2<IndentPay, Long>() {
            public void onSuccess(IndentPay data) {
                pay.set(data);
            }

            public void onError(int code, Long error) {
                throw new AssertionError("code " + code);
            }

            public void onErrorInfo(int code, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitUntil(() -> pay.get() != null);
        return pay.get();
    }

    private static double balance() throws Exception {
        User user = await(cb -> UserEngine.updateUser(cb));
        // The balance is read from AppState's user after the refresh, so it relies on updateUser
        // having stored the fresh user there.
        return AppState.getInstance().user.getMoney();
    }

    private static Indent indent(String dno) throws Exception {
        return await(cb -> IndentEngine.findIndentInfo(dno, cb));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
