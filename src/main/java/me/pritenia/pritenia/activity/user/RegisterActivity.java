/*
 * Collects registration details for a phone number handed in by the caller, lets the user attach
 * two licence photos from the camera or gallery, validates the form and submits it through
 * LoginEngine.register. clickNum records which photo slot (1 or 2) was tapped. Each later step of
 * the picking flow reads it to decide which of licenseFile1 or licenseFile2, and which ImageView,
 * to update: selectImage, onActivityResult and the compression callback in showLicense. Picked
 * images are compressed before they are stored in a slot, so the compressed files are what gets
 * submitted. City, photo paths and phone survive recreation through the saved-state bundle.
 */
package me.pritenia.pritenia.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.engine.LoginEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.BitmapCompressor;
import me.pritenia.pritenia.util.MD5Util;
import me.pritenia.pritenia.util.PreferencesUtil;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.util.URIUtil;
import me.pritenia.pritenia.view.dialog.SelectDialog;
import me.pritenia.pritenia.view.dialog.address.SelectAddressDialog;

public class RegisterActivity extends BaseActivity {


    /**
     * Request codes that let onActivityResult tell a gallery pick from a returning camera capture;
     * they only need to differ from each other.
     */
    protected static final int SELECT_ALBUM = 6747;
    protected static final int SELECT_CAMERA = 357;
    private TextView register_password_et;
    private TextView register_password_again_et;
    private ImageView register_license1_iv;
    private ImageView register_license2_iv;
    private TextView register_username_et;
    private TextView register_address_city;
    private TextView register_address_info;
    private TextView register_address_name_et;
    private TextView register_address_phone_et;
    private TextView register_invite_info_et;
    /**
     * Licence photo files for the two slots. Each is null until a picture is chosen and is passed
     * unchanged to LoginEngine.register, which may therefore receive null for either.
     */
    private File licenseFile1;
    private File licenseFile2;
    // The licence photo the camera's file replaces, kept until the camera returns.
    private File previousLicense;
    /**
     * Slot chosen by the last tap: 0 before any tap, 1 or 2 afterwards. It is never reset, so it
     * still holds while the camera or gallery activity is open.
     */
    private int clickNum = 0;
    /**
     * Phone number being registered. It comes from the launching intent's "phone" extra and cannot
     * be edited on this screen.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Read before the saved-state check so that a recreated activity can overwrite it with the
        // saved value below.
        phone = getIntent().getStringExtra("phone");
        // Views must be bound before the restore block, which writes into them.
        initView();
        // Non-null only when the activity is recreated, for example after being killed while the
        // camera app was in front; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            String city = savedInstanceState.getString("city");
            String licenseFile1str = savedInstanceState.getString("licenseFile1");
            String licenseFile2str = savedInstanceState.getString("licenseFile2");
            phone = savedInstanceState.getString("phone");
            if (!TextUtils.isEmpty(city)) {
                register_address_city.setText(city);
            }
            // A restored photo is decoded straight from disk at full size for display; an empty or
            // missing key leaves the slot null.
            if (!TextUtils.isEmpty(licenseFile1str)) {
                licenseFile1 = new File(licenseFile1str);
                register_license1_iv.setImageBitmap(BitmapFactory.decodeFile(licenseFile1str));
            }
            if (!TextUtils.isEmpty(licenseFile2str)) {
                licenseFile2 = new File(licenseFile2str);
                register_license2_iv.setImageBitmap(BitmapFactory.decodeFile(licenseFile2str));
            }
        }
    }

    private void initView() {
        setMyTitle("注册");
        register_password_et = (TextView) findViewById(R.id.register_password_et);
        register_password_again_et = (TextView) findViewById(R.id.register_password_again_et);
        register_invite_info_et = (TextView) findViewById(R.id.register_invite_info_et);
        register_username_et = (TextView) findViewById(R.id.register_username_et);
        register_address_city = (TextView) findViewById(R.id.register_address_city);
        register_address_info = (TextView) findViewById(R.id.register_address_info);
        register_address_name_et = (TextView) findViewById(R.id.register_address_name_et);
        register_address_phone_et = (TextView) findViewById(R.id.register_address_phone_et);
        register_license1_iv = (ImageView) findViewById(R.id.register_license1_iv);
        register_license2_iv = (ImageView) findViewById(R.id.register_license2_iv);
    }

    /**
     * Dispatches taps by view id. The licence taps set clickNum first because selectImage and all
     * of the result handling depend on it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_license1_iv:
                clickNum = 1;
                selectImage();
                break;
            case R.id.register_license2_iv:
                clickNum = 2;
                selectImage();
                break;
            case R.id.register_address_city:
                // The dialog reports the chosen region as a string, which becomes the city text;
                // an error leaves the current text unchanged.
                SelectAddressDialog.showSelectDialog(getContext(), new CallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        register_address_city.setText(t);
                    }

                    @Override
                    public void onError(int code, String str) {

                    }
                });
                break;
            case R.id.register_register_btn:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown as a toast; the request is sent only
     * when every check passes. password is final because the success callback stores its hash.
     */
    private void register() {
        final String password = register_password_et.getText().toString();
        String again = register_password_again_et.getText().toString();
        String username = register_username_et.getText().toString();
        String address = register_address_city.getText().toString();
        String addressInfo = register_address_info.getText().toString();
        String addressName = register_address_name_et.getText().toString();
        String addressPhone = register_address_phone_et.getText().toString();
        String invite = register_invite_info_et.getText().toString();
        if (TextUtils.isEmpty(password)) {
            T.show(this, "请输入密码");
        } else if (password.length() < 6) {
            T.show(this, "请输入6位以上的密码");
        } else if (TextUtils.isEmpty(again)) {
            T.show(this, "请再次输入密码");
        } else if ("******".equals(password)) {
            T.show(this, "密码不合法");
        } else if (password.length() < 6) {
            T.show(this, "密码长度不能少于6位");
        } else if (!password.equals(again)) {
            T.show(this, "请输入相同的密码");
        } else if (TextUtils.isEmpty(username)) {
            T.show(this, "请输入昵称");
        } else if (TextUtils.isEmpty(addressName)) {
            T.show(this, "请输入收货人姓名");
        } else if (TextUtils.isEmpty(addressPhone)) {
            T.show(this, "请输入收货人联系电话");
        } else if (TextUtils.isEmpty(address)) {
            T.show(this, "请选择收货地址");
        } else if (TextUtils.isEmpty(addressInfo)) {
            T.show(this, "请输入收货地址详情");
        } else {
            showWaitDialog("请稍等...");
            // The address sent is the city text and the detail text joined with no separator, e.g.
            // "CityX" + "Room 5" gives "CityXRoom 5". The invite code and the two licence files
            // are not validated and may be empty or null.
            LoginEngine.register(phone, username, password, addressName, addressPhone, address + addressInfo, invite,
                    licenseFile1, licenseFile2,
                    new CallBack<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            T.show(getContext(), "注册成功");
                            // Only the hash from MD5Util.MD5for10 is saved, under the "password"
                            // key, never the plain password.
                            PreferencesUtil.putString(getContext(), "password", MD5Util.MD5for10(password));
                            // RESULT_OK tells the caller that registration succeeded before this
                            // screen closes.
                            setResult(RESULT_OK);
                            closeWaitDialog();
                            finish();
                        }

                        @Override
                        public void onError(int code, String str) {
                            T.show(getContext(), str);
                            // The wait dialog is closed on error too, so the user can correct the
                            // form and try again.
                            closeWaitDialog();
                        }
                    });
        }
    }

    /**
     * Offers camera or gallery. Either choice starts an activity for result, and the picture
     * arrives in onActivityResult for the slot held in clickNum.
     */
    private void selectImage() {
        SelectDialog dialog = new SelectDialog(getContext());
        dialog.setItem("拍照", "本地相册");
        dialog.setTitle("选择图片");
        dialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener() {
            @Override
            public void click(int item) {
                switch (item) {
                    // 拍照
                    case 0:
                        Intent intents = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imguri = null;
                        // Taken before the slot gets the new path; onActivityResult puts it back
                        // on any non-OK camera result.
                        previousLicense = clickNum == 1 ? licenseFile1 : licenseFile2;
                        if (clickNum == 1) {
                            // The name joins a formatted date and the current milliseconds, as in
                            // JC_<date>_<millis>.jpg, so each capture gets a new file in
                            // AppConstant.getSd_img(). The slot points at this file before the
                            // photo exists.
                            licenseFile1 = new File(AppConstant.getSd_img(), "JC_" + AppConstant.sdf_file_name.format(new Date()) + "_" + System
                                    .currentTimeMillis() + ".jpg");
                            imguri = Uri.fromFile(licenseFile1);
                        } else if (clickNum == 2) {
                            licenseFile2 = new File(AppConstant.getSd_img(), "JC_" + AppConstant.sdf_file_name.format(new Date()) + "_" + System
                                    .currentTimeMillis() + ".jpg");
                            imguri = Uri.fromFile(licenseFile2);
                        }
                        // imguri stays null when clickNum is neither 1 nor 2, and then no camera
                        // is launched.
                        if (imguri != null) {
                            // EXTRA_OUTPUT makes the camera write the full image to the given file
                            // instead of returning a thumbnail.
                            intents.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
                            startActivityForResult(intents, SELECT_CAMERA);
                        }

                        break;

                    // 本地相册
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, SELECT_ALBUM);
                        break;

                    default:
                        break;
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success both sources end in showLicense, which compresses the image and fills the
        // slot held in clickNum.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_CAMERA:
                    // For the camera, the photo is already at the slot's file path, so that path
                    // is passed on.
                    if (clickNum == 1) {
                        if (licenseFile1 != null) {
                            showLicense(licenseFile1.getAbsolutePath());
                        } else {
                            T.show(getContext(), "图片获取失败");
                        }
                    } else if (clickNum == 2) {
                        if (licenseFile2 != null) {
                            showLicense(licenseFile2.getAbsolutePath());
                        } else {
                            T.show(getContext(), "图片获取失败");
                        }
                    }
                    break;
                case SELECT_ALBUM:
                    // The gallery returns a URI; URIUtil turns it into a file path for the
                    // compressor.
                    Uri uri = data.getData();
                    showLicense(URIUtil.getImageAbsolutePath(this, uri));
                    break;
                default:
                    T.show(getContext(), "图片获取失败");
                    break;
            }
        } else {
            // After a cancelled or failed capture, the slot gets back the file it held before
            // selectImage pointed it at the new path. Gallery results need no undo because the
            // slot was never changed.
            if (requestCode == SELECT_CAMERA && clickNum == 1) {
                licenseFile1 = previousLicense;
            } else if (requestCode == SELECT_CAMERA && clickNum == 2) {
                licenseFile2 = previousLicense;
            }
            T.show(getContext(), "图片获取失败");
        }
    }

    /**
     * Compresses the picture at path, with 720 and 720 as the size arguments. On success it
     * replaces the slot's file with the compressed one, so that file is what register passes on.
     * clickNum is read when the callback runs, not when the call is made.
     */
    private void showLicense(String path) {
        try {
            BitmapCompressor.tryCompressBitmap(new File(path), 720, 720, new CallBack<File>() {
                @Override
                public void onSuccess(File t) {

                    if (clickNum == 1) {
                        licenseFile1 = t;
                        register_license1_iv.setImageBitmap(BitmapFactory.decodeFile(t
                                .getAbsolutePath()));
                    } else if (clickNum == 2) {
                        licenseFile2 = t;
                        register_license2_iv.setImageBitmap(BitmapFactory.decodeFile(t
                                .getAbsolutePath()));
                    }
                }

                @Override
                public void onError(int code, String str) {
                    T.show(getContext(), "图片获取失败");
                }
            });
        } catch (Exception e) {
            // An exception thrown during the call gets the same failure toast as an error reported
            // through onError.
            e.printStackTrace();
            T.show(getContext(), "图片获取失败");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back. The photo keys are written only for filled
        // slots, so a missing key restores an empty slot.
        outState.putString("city", register_address_city.getText().toString());
        if (licenseFile1 != null) {
            outState.putString("licenseFile1", licenseFile1.getAbsolutePath());
        }
        if (licenseFile2 != null) {
            outState.putString("licenseFile2", licenseFile2.getAbsolutePath());
        }
        outState.putString("phone", phone);
    }
}
