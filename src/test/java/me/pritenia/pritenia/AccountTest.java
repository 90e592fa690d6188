/*
 * Robolectric tests that walk the account screens end to end and check both what the screens show
 * and what the engines accept. Each flow builds an activity from the Intent the previous screen
 * started, fills fields with setText, clicks, and hands results back through receiveResult the way
 * the framework would. Asynchronous engine answers are awaited with waitUntil on a toast, a
 * finishing screen or a shown value. The helpers registered, loginAs and call drive LoginEngine
 * and UserEngine directly, both to set up a user quickly and to prove the server side refuses what
 * the screens also guard. Tests share the static phone counter, the AppState user and SERVER.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.WebActivity;
import me.pritenia.pritenia.activity.user.FindPwdActivity;
import me.pritenia.pritenia.activity.user.LoginActivity;
import me.pritenia.pritenia.activity.user.RegisterActivity;
import me.pritenia.pritenia.activity.user.UserInfoActivity;
import me.pritenia.pritenia.activity.user.VerifyActivity;
import me.pritenia.pritenia.activity.user.balance.TackAccountInfoActivity;
import me.pritenia.pritenia.activity.user.balance.TakeMoneyActivity;
import me.pritenia.pritenia.activity.user.balance.UpdateTakeAccountActivity;
import me.pritenia.pritenia.activity.user.setting.AboutActivity;
import me.pritenia.pritenia.activity.user.setting.SettingActivity;
import me.pritenia.pritenia.activity.user.setting.UpdatePwdActivity;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.LoginEngine;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.MD5Util;
import me.pritenia.pritenia.view.CountDownButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens (register, log in, find the password, profile, avatar, balance, settings) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * Seeded from the clock so phone numbers differ between runs; newPhone increments it before
     * use, so every test in the same JVM gets its own number.
     */
    private static int phones = (int) (System.nanoTime() % 10000000);

    @Test
    public void registerVerifiesThePhoneTakesTheFormAndLogsInWithThePlaceholder() throws Exception {
        // A fresh number, because a registration code for an existing user is refused (see the
        // smsCodes test with PHONE).
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_btn).performClick();
        // The Intent login started is used both to build VerifyActivity, so it sees the same
        // extras, and as the request passed back to receiveResult.
        Intent toVerify = shadowOf(login).getNextStartedActivity();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
        verify.findViewById(R.id.verify_agreement_tv).performClick();
        // The agreement link opens a screen whose "url" extra is built from base().
        assertEquals(base() + "/api/web/agreement.php?type=buyer", shadowOf(verify).getNextStartedActivity().getStringExtra("url"));
        verifyPhone(verify, phone);
        // Delivering the verify screen's result makes login start the register screen, read next
        // as toRegister.
        shadowOf(login).receiveResult(toVerify, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        Intent toRegister = shadowOf(login).getNextStartedActivity();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        type(register, R.id.register_password_et, "abc123");
        type(register, R.id.register_password_again_et, "abc123");
        type(register, R.id.register_username_et, "新用户");
        type(register, R.id.register_address_name_et, "李四");
        type(register, R.id.register_address_phone_et, phone);
        type(register, R.id.register_address_info, "体育西路1号");
        // The city field opens three list dialogs in turn; each pick opens the next, and the field
        // shows the three names joined.
        register.findViewById(R.id.register_address_city).performClick();
        pick("广东省");
        pick("广州市");
        pick("天河区");
        assertEquals("广东省广州市天河区", text(register, R.id.register_address_city));
        // Each licence view opens a chooser; the album choice is answered with a file Uri of a
        // fresh PNG, and the image is set asynchronously, hence the wait.
        for (int licence : new int[] {R.id.register_license1_iv, R.id.register_license2_iv}) {
            register.findViewById(licence).performClick();
            choose(ShadowDialog.getLatestDialog(), "本地相册");
            shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(png())));
            waitUntil(() -> ((ImageView) register.findViewById(licence)).getDrawable() != null);
        }
        register.findViewById(R.id.register_register_btn).performClick();
        waitUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The result carries no data Intent, yet the next lines expect the phone and a masked
        // password on the login screen, so login does not take them from this result.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), null);

        assertEquals(phone, text(login, R.id.login_username_et));
        // Six asterisks stand in the password field instead of the typed password, and the click
        // below still logs in.
        assertEquals("******", text(login, R.id.login_password_et));
        login.findViewById(R.id.login_login_btn).performClick();
        waitUntil(login::isFinishing);
        // AppState now holds the server's record; both licence paths under /uploads/ show the two
        // pictures were uploaded with the registration.
        assertEquals("新用户", AppState.getInstance().user.getUsername());
        assertTrue(AppState.getInstance().user.getIdcard1().startsWith("/uploads/"));
        assertTrue(AppState.getInstance().user.getIdcard2().startsWith("/uploads/"));
    }

    @Test
    public void loginSendsTheTypedPasswordAndShowsTheServersMessageWhenWrong() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // PHONE comes from AppTest and is already registered with the password 123456 used below.
        type(login, R.id.login_username_et, PHONE);
        type(login, R.id.login_password_et, "654321");
        login.findViewById(R.id.login_login_btn).performClick();
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves no user in AppState.
        assertNull(AppState.getInstance().user);

        type(login, R.id.login_password_et, "123456");
        login.findViewById(R.id.login_login_btn).performClick();
        waitUntil(login::isFinishing);
        assertEquals(PHONE, AppState.getInstance().user.getPhone());
    }

    @Test
    public void findPasswordVerifiesThePhoneSetsANewOneAndLogsInWithIt() throws Exception {
        String phone = registered("first1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_btn).performClick();
        Intent toVerify = shadowOf(login).getNextStartedActivity();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
        // The verify screen takes its recovery title from the Intent login built for the
        // forgotten-password button.
        assertEquals("密码找回", text(verify, R.id.title_bar_tv));
        verifyPhone(verify, phone);
        shadowOf(login).receiveResult(toVerify, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        Intent toFind = shadowOf(login).getNextStartedActivity();
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, toFind).setup().get();
        type(find, R.id.findpwd_password_et, "second2");
        type(find, R.id.findpwd_password_again_et, "second2");
        find.findViewById(R.id.findpwd_register_btn).performClick();
        waitUntil(find::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        shadowOf(login).receiveResult(toFind, shadowOf(find).getResultCode(), null);

        // After the new password is set, login shows the verified phone ready for the next
        // attempt.
        assertEquals(phone, text(login, R.id.login_username_et));
        type(login, R.id.login_password_et, "second2");
        login.findViewById(R.id.login_login_btn).performClick();
        waitUntil(login::isFinishing);
        assertEquals(phone, AppState.getInstance().user.getPhone());
    }

    @Test
    public void meTabAndProfileShowTheServersUserThenANewAvatar() throws Exception {
        String phone = registered("abc123");
        loginAs(phone, "abc123");
        // Values changed on the server after login, so the user tab must fetch the user again to
        // show 25.
        SERVER.setUserValue(phone, "integral", "25");
        SERVER.setUserValue(phone, "money", 88.5);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitUntil(() -> "25".equals(text(main, R.id.home_user_integral_tv)));
        assertEquals("王五", text(main, R.id.home_user_username_tv));

        main.findViewById(R.id.home_user_userinfo_line).performClick();
        Intent toInfo = shadowOf(main).getNextStartedActivity();
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        assertEquals(phone, text(info, R.id.user_info_phone_tv));
        assertEquals("王五", text(info, R.id.user_info_username_tv));
        assertEquals("25", text(info, R.id.user_info_integral_tv));
        // 88.5 is shown with two decimals.
        assertEquals("88.50", text(info, R.id.user_info_balance_tv));
        // The licence is the 40 px wide PNG from registered(), so a width of 40 means it was
        // loaded.
        waitUntil(() -> drawnWidth(info, R.id.user_info_license1_iv) == 40);
        // No avatar yet, so the head view keeps the placeholder resource.
        assertEquals(R.drawable.image_load_ic, shadowOf(((ImageView) info.findViewById(R.id.user_info_head_iv)).getDrawable()).getCreatedFromResId());

        info.findViewById(R.id.user_info_head_line).performClick();
        choose(ShadowDialog.getLatestDialog(), "本地相册");
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png())));
        // Picking a picture leads to a crop request rather than an upload.
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A crop result without a "data" bitmap is reported as a failed picture.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 256));
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
        // A 256 px bitmap as crop data is uploaded; the head view then shows that bitmap and the
        // user gets a face path.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> drawnWidth(info, R.id.user_info_head_iv) == 256);
        assertTrue(AppState.getInstance().user.getUserface().startsWith("/uploads/face/"));
    }

    @Test
    public void bindABankAccountSeeItThenWithdrawFromTheBalance() throws Exception {
        String phone = registered("abc123");
        // Set before login so the logged-in user already carries the balance of 100.
        SERVER.setUserValue(phone, "money", 100);
        loginAs(phone, "abc123");
        ActivityController<TakeMoneyActivity> take = Robolectric.buildActivity(TakeMoneyActivity.class).setup();
        final TakeMoneyActivity money = take.get();
        waitUntil(() -> "100.00元".equals(text(money, R.id.take_money_tv)));
        // With no account bound the line says unbound, and a click opens the bind screen.
        assertEquals("提现账户:未绑定", text(money, R.id.take_account_tv));

        money.findViewById(R.id.take_account_ll).performClick();
        final UpdateTakeAccountActivity bind = Robolectric.buildActivity(UpdateTakeAccountActivity.class,
                shadowOf(money).getNextStartedActivity()).setup().get();
        type(bind, R.id.take_account_et, "6222000011112222");
        type(bind, R.id.take_back_name_et, "工商银行");
        type(bind, R.id.take_card_name_et, "王五");
        bind.findViewById(R.id.take_add_account_btn).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Running the controller through stop and restart makes the screen load the account again
        // and show the bound card.
        take.pause().stop().restart().start().resume();
        waitUntil(() -> "提现账户:6222000011112222".equals(text(money, R.id.take_account_tv)));

        // Now that an account is bound, the same line opens the account details screen instead.
        money.findViewById(R.id.take_account_ll).performClick();
        TackAccountInfoActivity card = Robolectric.buildActivity(TackAccountInfoActivity.class,
                shadowOf(money).getNextStartedActivity()).setup().get();
        assertEquals("6222000011112222", text(card, R.id.tack_account_info_account_tv));
        assertEquals("工商银行", text(card, R.id.tack_account_info_backname_tv));
        assertEquals("王五", text(card, R.id.tack_account_info_cardname_tv));
        // A newly bound account shows as not yet audited.
        assertEquals("未审核", text(card, R.id.tack_account_info_audit_tv));

        type(money, R.id.take_money_count_et, "30");
        money.findViewById(R.id.take_money_btn).performClick();
        waitUntil(money::isFinishing);
        assertEquals("申请成功!", ShadowToast.getTextOfLatestToast());
        // A new screen reads the balance again: 100 minus the 30 withdrawn gives 70.00.
        final TakeMoneyActivity again = Robolectric.buildActivity(TakeMoneyActivity.class).setup().get();
        waitUntil(() -> "70.00元".equals(text(again, R.id.take_money_tv)));
    }

    @Test
    public void settingsChangeThePasswordShowAboutAndAgreementAndLogOut() throws Exception {
        final String phone = registered("abc123");
        loginAs(phone, "abc123");
        // The controller is kept so the main screen can be paused and resumed after logging out.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        main.findViewById(R.id.home_user_setting_btn).performClick();
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        setting.findViewById(R.id.user_info_update_pwd_line).performClick();
        final UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        type(pwd, R.id.updatepwd_old_password_et, "abc123");
        type(pwd, R.id.updatepwd_password_et, "new456");
        type(pwd, R.id.updatepwd_password_again_et, "new456");
        pwd.findViewById(R.id.updatepwd_register_btn).performClick();
        waitUntil(pwd::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the server stored it.
        loginAs(phone, "new456");

        setting.findViewById(R.id.user_setting_about_line).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("关于我们", text(aboutScreen, R.id.title_bar_tv));
        assertEquals("pritenia 版本 1.0", text(aboutScreen, R.id.about_version_tv));

        setting.findViewById(R.id.setting_agreement).performClick();
        Intent agreement = shadowOf(setting).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        assertEquals("服务协议", text(web, R.id.title_bar_tv));
        assertEquals(base() + "/api/web/agreement.php?type=buyer", agreement.getStringExtra("url"));

        setting.findViewById(R.id.user_setting_logout_btn).performClick();
        // Logging out finishes the settings screen and clears the AppState user at once, without
        // waiting.
        assertTrue(setting.isFinishing());
        assertNull(AppState.getInstance().user);
        // Pausing and resuming makes the user tab read AppState again and show the login prompt.
        mainController.pause().resume();
        assertEquals("点击登录", text(main, R.id.home_user_username_tv));
        main.findViewById(R.id.home_user_setting_btn).performClick();
        // With no user, the settings button leads to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceLineOpensTheDialerWithTheServiceNumber() {
        // No login is needed for the service line.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        main.findViewById(R.id.home_user_service_line).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000-000-000", dial.getDataString());
    }

    @Test
    public void smsCodesAreRefusedWhenUnsentWrongOrForAnotherAction() throws Exception {
        final String phone = newPhone();
        // Type 0 is the action registered() also uses for sendCode and verifyCode before
        // registering.
        final VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, new Intent().putExtra("type", 0)).setup().get();
        type(verify, R.id.verify_phone_et, phone);
        type(verify, R.id.verify_code_et, "123456");
        verify.findViewById(R.id.verify_next_btn).performClick();
        // A code typed before any was sent is refused by the server.
        waitUntil(() -> "请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));

        type(verify, R.id.verify_phone_et, PHONE);
        verify.findViewById(R.id.verify_send_btn).performClick();
        // The registration action refuses a code for a phone that is already registered.
        waitUntil(() -> "用户已存在".equals(ShadowToast.getTextOfLatestToast()));

        type(verify, R.id.verify_phone_et, phone);
        verify.findViewById(R.id.verify_send_btn).performClick();
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        final String code = SERVER.lastCode(phone);
        // The real code plus one, wrapped to six digits: 999999 gives 000000, 012345 gives 012346.
        type(verify, R.id.verify_code_et, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        verify.findViewById(R.id.verify_next_btn).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the verify screen open.
        assertFalse(verify.isFinishing());
        // The correct code is refused for action 1, so codes are bound to the action they were
        // sent for.
        assertEquals("请先获取验证码", call(cb -> LoginEngine.verifyCode(code, phone, 1, cb)));
        // Registration is refused because this phone never passed verification.
        assertEquals("请先验证手机号", call(cb -> LoginEngine.register(phone, "n", "abc123", "n", phone, "a", "", null, null, cb)));
        stopCountDown(verify);
    }

    @Test
    public void passwordsChangeOnlyWithTheOldOneOrAVerifiedPhone() throws Exception {
        String phone = registered("abc123");
        loginAs(phone, "abc123");
        final UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // The old password is one character off.
        type(pwd, R.id.updatepwd_old_password_et, "abc124");
        type(pwd, R.id.updatepwd_password_et, "new456");
        type(pwd, R.id.updatepwd_password_again_et, "new456");
        pwd.findViewById(R.id.updatepwd_register_btn).performClick();
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());

        // The find-password screen is opened with a phone that was never verified, so setting a
        // password must be refused.
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, new Intent().putExtra("phone", phone)).setup().get();
        type(find, R.id.findpwd_password_et, "new456");
        type(find, R.id.findpwd_password_again_et, "new456");
        find.findViewById(R.id.findpwd_register_btn).performClick();
        waitUntil(() -> "请先验证手机号".equals(ShadowToast.getTextOfLatestToast()));
        // The password is unchanged: logging in with new456, hashed as loginAs does, still fails.
        assertEquals("密码错误", call(cb -> LoginEngine.login(phone, MD5Util.MD5for10("new456"), cb)));
    }

    @Test
    public void accountsNeed16Or19DigitsAndWithdrawalsStayWithinTheBalance() throws Exception {
        String phone = registered("abc123");
        SERVER.setUserValue(phone, "money", 50);
        loginAs(phone, "abc123");
        UpdateTakeAccountActivity bind = Robolectric.buildActivity(UpdateTakeAccountActivity.class).setup().get();
        // 17 digits are refused by the screen itself, so the toast is there at once and nothing is
        // sent.
        type(bind, R.id.take_account_et, "62220000111122223");
        type(bind, R.id.take_back_name_et, "工商银行");
        type(bind, R.id.take_card_name_et, "王五");
        bind.findViewById(R.id.take_add_account_btn).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // 18 digits are refused by the server too, with its own message.
        assertEquals("银行卡号应为16或19位数字", call(cb -> UserEngine.setTackAccount("622200001111222233", "工商银行", "王五", cb)));
        // Withdrawing before any account is bound is refused.
        assertEquals("请先绑定提现账户", call(cb -> UserEngine.tackMoney(10, cb)));
        // 19 digits are the other accepted length.
        assertEquals("ok", call(cb -> UserEngine.setTackAccount("6222000011112222333", "工商银行", "王五", cb)));

        final TakeMoneyActivity money = Robolectric.buildActivity(TakeMoneyActivity.class).setup().get();
        waitUntil(() -> "提现账户:6222000011112222333".equals(text(money, R.id.take_account_tv)));
        // One cent above the balance of 50 is refused on the screen without a request.
        type(money, R.id.take_money_count_et, "50.01");
        money.findViewById(R.id.take_money_btn).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(money.isFinishing());
        assertEquals("余额不足", call(cb -> UserEngine.tackMoney(50.01, cb)));
        // The server refuses 50.01 but accepts exactly 50, so the whole balance can be withdrawn.
        assertEquals("ok", call(cb -> UserEngine.tackMoney(50, cb)));
    }

    /** The width of the bitmap an image view shows, 0 when it shows none. */
    private static int drawnWidth(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /**
     * Sends a code, types the one SERVER last recorded for the phone and waits until the screen
     * finishes with its result.
     */
    private void verifyPhone(final VerifyActivity verify, String phone) throws Exception {
        type(verify, R.id.verify_phone_et, phone);
        verify.findViewById(R.id.verify_send_btn).performClick();
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Read only after the success toast, so the code exists by then.
        type(verify, R.id.verify_code_et, SERVER.lastCode(phone));
        verify.findViewById(R.id.verify_next_btn).performClick();
        waitUntil(verify::isFinishing);
        // Stopped after finishing, as the send button's timer is still running.
        stopCountDown(verify);
    }

    /** The send button's 60 s timer thread would go on posting to the main looper of later tests. */
    private static void stopCountDown(VerifyActivity verify) {
        ((CountDownButton) verify.findViewById(R.id.verify_send_btn)).setCountDownOver();
    }

    /** A user registered through the app's engines, with one licence photo. */
    private static String registered(final String password) throws Exception {
        final String phone = newPhone();
        final File licence = png();
        // The same order the screens follow: a code for action 0, its verification, then
        // registration, which is refused without the verification.
        assertEquals("ok", call(cb -> LoginEngine.sendCode(phone, 0, cb)));
        assertEquals("ok", call(cb -> LoginEngine.verifyCode(SERVER.lastCode(phone), phone, 0, cb)));
        // The licence file goes in the first picture slot and null in the second.
        assertEquals("ok", call(cb -> LoginEngine.register(phone, "王五", password, "王五", phone, "广东省广州市天河区1号", "",
                licence, null, cb)));
        return phone;
    }

    private static void loginAs(final String phone, final String password) throws Exception {
        // The login engine takes the value MD5Util.MD5for10 gives for the password; screens opened
        // afterwards find the user logged in.
        assertEquals("ok", call(cb -> LoginEngine.login(phone, MD5Util.MD5for10(password), cb)));
    }

    /** Runs an engine request and gives "ok" or the error message it reports. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String call(Consumer<CallBack> request) throws Exception {
        // A one-element array, so the anonymous callback can write it; null means no answer yet.
        final String[] answer = {null};
        request.accept(new CallBack<Object>() {
            // Success is reduced to "ok" whatever the data, so callers compare only strings.
            public void onSuccess(Object data) {
                answer[0] = "ok";
            }

            public void onError(int code, String msg) {
                answer[0] = msg;
            }
        });
        // Blocks until either callback has run.
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** A phone no test has registered yet. */
    private static String newPhone() {
        // Wraps to eight zero-padded digits after 139, an 11-digit number: a counter of 1234568
        // gives 13901234568.
        return "139" + String.format("%08d", ++phones % 100000000);
    }

    /** Taps the item of the latest list dialog with this text. */
    private static void pick(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // Items are compared by String.valueOf, so the adapter may hold any objects whose text
        // matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Fails the test naming the text that no item had.
        throw new AssertionError(item);
    }


    /** A small picture as the album would hand it over. */
    private static File png() throws Exception {
        // The nanoTime in the name gives each call its own file; at 40 by 30 px its width of 40
        // tells it apart from the 256 px crop bitmap.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

}
