/*
 * Shows the signed-in user's avatar, two ID images, phone, name, points and balance from the user
 * cached in AppState, then fetches a fresh copy through UserEngine.updateUser. A new avatar comes
 * from the camera or gallery and goes through the system crop activity as a 256 by 256 square. It
 * is then saved as a PNG and sent with UserEngine.updateHeadOrPwd, after which the user is fetched
 * again. The request codes chain: a camera or gallery result leads to the crop, and the crop
 * result leads to the upload. userUpdateTime remembers which AppState.userUpdateTime the screen
 * last showed, and onResume reloads when the global stamp is newer.
 */
package me.pritenia.pritenia.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.activity.user.balance.TakeMoneyActivity;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.dialog.ImageDialog;
import me.pritenia.pritenia.view.dialog.SelectDialog;

public class UserInfoActivity extends BaseActivity {


    private TextView user_info_phone_tv;
    private ImageView user_info_head_iv;
    private ImageView user_info_license1_iv;
    private ImageView user_info_license2_iv;
    private TextView user_info_username_tv;
    private TextView user_info_balance_tv;
    private TextView user_info_integral_tv;
    /**
     * Target file of a pending camera capture. It is set just before the camera starts and cleared
     * once its result has been handed to the crop step.
     */
    private File imageFile;
    /**
     * Request code for the crop activity, whose result carries the cropped bitmap.
     */
    private static final int FIND_IMG_RESULT = 213;
    protected static final int SELECT_ALBUM = 6747;
    protected static final int SELECT_CAMERA = 357;
    /**
     * Value of AppState.userUpdateTime when the fields were last filled; onResume compares against
     * it.
     */
    protected long userUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Restores a pending camera target, so a capture still works if the activity was recreated
        // while the camera was open.
        if (savedInstanceState != null) {
            String imageFileStr = savedInstanceState.getString("imageFile");
            if (imageFileStr != null) {
                imageFile = new File(imageFileStr);
            }
        }
        initView();
    }

    private void initView() {
        user_info_head_iv = (ImageView) findViewById(R.id.user_info_head_iv);
        user_info_license1_iv = (ImageView) findViewById(R.id.user_info_license1_iv);
        user_info_license2_iv = (ImageView) findViewById(R.id.user_info_license2_iv);
        user_info_phone_tv = (TextView) findViewById(R.id.user_info_phone_tv);
        user_info_username_tv = (TextView) findViewById(R.id.user_info_username_tv);
        user_info_balance_tv = (TextView) findViewById(R.id.user_info_balance_tv);
        user_info_integral_tv = (TextView) findViewById(R.id.user_info_integral_tv);
        initData();
    }

    /**
     * Fills the views only when a cached user exists, but always asks the server for a fresh copy.
     * The balance is formatted with AppConstant.nformat.
     */
    private void initData() {
        if (AppState.getInstance().user != null) {
            User user = AppState.getInstance().user;
            imageLoader.displayImage(MyURL.getImgUrl(user.getUserface()), user_info_head_iv, AppConstant.options);
            imageLoader.displayImage(MyURL.getImgUrl(user.getIdcard1()), user_info_license1_iv, AppConstant.options);
            imageLoader.displayImage(MyURL.getImgUrl(user.getIdcard2()), user_info_license2_iv, AppConstant.options);
            user_info_phone_tv.setText(user.getPhone());
            user_info_username_tv.setText(user.getUsername());
            user_info_integral_tv.setText(user.getIntegral());
            user_info_balance_tv.setText(AppConstant.nformat.format(user.getMoney()));
            userUpdateTime = AppState.userUpdateTime;
        }
        updateUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the global stamp has moved past the one recorded in initData; for
        // example, 1000 recorded and 1500 now means the user was updated since.
        if (userUpdateTime < AppState.userUpdateTime) {
            initData();
        }
    }

    /**
     * The avatar row opens the picker and the balance row opens TakeMoneyActivity. Tapping an ID
     * image shows it enlarged in an ImageDialog loaded from its server URL.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_head_line:
                selectImage();
                break;
            case R.id.user_info_balance:
                startActivity(new Intent(this, TakeMoneyActivity.class));
                break;
            case R.id.user_info_license1_iv: {
                ImageDialog imageDialog = new ImageDialog(getContext());
                // Reads the cached user directly, so that user must be set when the image is
                // tapped.
                imageDialog.loadUrl(MyURL.getImgUrl(AppState.getInstance().user.getIdcard1()));
                imageDialog.show();
            }
            break;
            case R.id.user_info_license2_iv: {
                ImageDialog imageDialog = new ImageDialog(getContext());
                imageDialog.loadUrl(MyURL.getImgUrl(AppState.getInstance().user.getIdcard2()));
                imageDialog.show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Camera or gallery choice. Both results reach onActivityResult, which hands the image to
     * tailor for cropping.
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
                        // The name is built from AppConstant.sdf and the current milliseconds, and
                        // the camera writes the full photo to this file through EXTRA_OUTPUT.
                        imageFile = new File(AppConstant.getSd_img(), "JC_" + AppConstant.sdf.format(new Date()) + "_" + System
                                .currentTimeMillis() + ".jpg");
                        Uri imguri = Uri.fromFile(imageFile);
                        intents.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
                        startActivityForResult(intents, SELECT_CAMERA);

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
        // Any non-OK result, whether from the camera, gallery or crop, shows the same failure
        // toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_CAMERA:
                    if (imageFile != null) {
                        // Cleared after use so that a later state save does not carry a capture
                        // path that has already been consumed.
                        tailor(Uri.fromFile(imageFile));
                        imageFile = null;
                    } else {
                        T.show(getContext(), "图片获取失败");
                    }
                    break;
                case SELECT_ALBUM:
                    tailor(data.getData());
                    break;
                case FIND_IMG_RESULT:
                    Bundle extras = data.getExtras();
                    // Because tailor sets return-data, the crop activity returns the bitmap itself
                    // under the "data" extra rather than a file.
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap photo = extras.getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect. The whole
                        // image is encoded in memory first, then written to a new file in
                        // AppConstant.getSd_img_sys() named with the current milliseconds.
                        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        File file = new File(AppConstant.getSd_img_sys(), "PRITENIA_" + System.currentTimeMillis() + ".png");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            byte[] byteArray = baos.toByteArray();
                            fos.write(byteArray);
                            T.show(getContext(), "图片已保存");
                            // The upload starts only after the bytes are written; a write failure
                            // lands in the catch, and nothing is sent.
                            updateHead(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            T.show(getContext(), "图片获取失败");
                        } finally {
                            try {
                                fos.close();
                                baos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        T.show(getContext(), "图片获取失败");
                    }
                    break;

                default:
                    break;
            }
        } else {
            T.show(getContext(), "图片获取失败");
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 256 by 256 pixels, with the bitmap
     * returned in the result; the answer comes back under FIND_IMG_RESULT.
     */
    private void tailor(Uri url) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.setDataAndType(url, "image/*");
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, FIND_IMG_RESULT);
    }

    private void updateHead(File file) {
        showWaitDialog("头像上传中...");
        UserEngine.updateHeadOrPwd(file, null, null, new CallBack<String>() {

            @Override
            public void onSuccess(String url) {
                closeWaitDialog();
                T.show(getContext(), "设置成功");
                // Fetches the user again, so the avatar is shown from the server's new URL and the
                // global update stamp moves on.
                updateUserInfo();
            }

            @Override
            public void onError(int code, String str) {
                closeWaitDialog();
                T.show(getContext(), str);
            }
        });
    }

    /**
     * Shows a wait dialog while fetching the user. On success it stamps AppState.userUpdateTime
     * with the current time and redraws only the avatar from the returned user; an error just
     * closes the dialog.
     */
    private void updateUserInfo() {
        showWaitDialog("正在刷新...");
        UserEngine.updateUser(new CallBack<User>() {

            @Override
            public void onSuccess(User data) {
                closeWaitDialog();
                AppState.userUpdateTime = new Date().getTime();
                imageLoader.displayImage(MyURL.getImgUrl(data.getUserface()), user_info_head_iv, AppConstant.options);
            }

            @Override
            public void onError(int code, String message) {
                closeWaitDialog();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending camera target is saved, and it is null once the capture result has been
        // handled.
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }
}
