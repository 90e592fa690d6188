/*
 * Holds app-wide constants: broadcast intent actions and extra keys, display strings, payment
 * identifiers, shared number and date formats, image-loader display options and image folders. The
 * two folder getters create their external-storage folder on demand. When that creation fails,
 * they create and return a matching folder under the app's private data path instead. Callers read
 * the public fields directly, and nothing changes at run time except the folders created on disk.
 */
package me.pritenia.pritenia.constant;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import me.pritenia.pritenia.R;

/**
 * 程序常量
 */
public class AppConstant {

	//广播接收intent
    public static final String pritenia_intent = "me.pritenia.pritenia.INTENT_ALL";
    //多级返回intent
    public static final String BACK_MULTISTAGE_INTENT = "me.pritenia.pritenia.INTENT_BACK";
    //登录成功intent
    public static final String PRITENIA_LOGIN_SUCCEED = "me.pritenia.pritenia.login.succeed";
    
    //多级返回广播返回到次级页面
    public static final String BACK_MULTISTAGE= "BACK";
    //返回主页面
    public static final String BACK_HOME_PAGE = "BACK_HOME_PAGE";
    
    //广播接收intent的key
    public static final String intent_key = "intent_key";
    
    //回退首页
    public static final int BACK_HOME = 0x354;

    //银行卡号（16或19位数字）
    public static final String back_account = "^[0-9]{19}|[0-9]{16}";
    public static final String blank = " ";
    /**
     * Fixed mask shown in place of a password; its length does not follow the real password.
     */
    public static final String showPwd = "******";
    
    //位置请求成功
    public static final int location_success = 0x100;
    //客服电话
    public static final String service_phone = "4000-000-000";
    
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //商户号  
    public static final String MCH_ID= "YOUR_MCH_ID";
    
	
    /**
     * 保留两位小数
     */
    public static final DecimalFormat nformat = new DecimalFormat("#0.00");
    /**
     * 日期，时间格式转换
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat(
    		"yyyy-MM-dd HH:mm:ss");
	//生成的文件名称
	public static final SimpleDateFormat sdf_file_name = new SimpleDateFormat(
			"yyyy-MM-dd_HH-mm-ss");

	/**
	 * Minute precision with no seconds, unlike sdf; sdf_file_name keeps seconds but swaps the
	 * space and colons for an underscore and hyphens.
	 */
	public static final SimpleDateFormat sdf_time = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public static final SimpleDateFormat sdf_calendar = new SimpleDateFormat(
			"yyyy-MM-dd");

    /**
     * Primary folders under external storage, created on first use by the getters below.
     */
    private static File sd_img = new File(Environment.getExternalStorageDirectory(), "Pritenia/image");
    private static File sd_img_sys = new File(Environment.getExternalStorageDirectory(), "Pritenia/image_cache");
    
    /**
     * Fallback folders in the app's private data directory, returned only when the matching
     * external folder cannot be created.
     */
    private static File sd_img2 = new File("/data/data/me.pritenia.pritenia/cache/image");
    private static File sd_img_sys2 = new File("/data/data/me.pritenia.pritenia/cache/image_cache");
    
    

	/**
	 * The check runs on every call, so a later call returns the external folder once it exists,
	 * even if an earlier call returned the fallback.
	 */
	public static File getSd_img_sys() {
		if (!sd_img_sys.exists()) {
			boolean mkdirs = sd_img_sys.mkdirs();
			if (!mkdirs) {
				sd_img_sys2.mkdirs();
				return sd_img_sys2;
			}
		}
		return sd_img_sys;
	}

	public static File getSd_img() {
		if (!sd_img.exists()) {
			boolean mkdirs = sd_img.mkdirs();
			if (!mkdirs) {
				sd_img2.mkdirs();
				return sd_img2;
			}
		}
		return sd_img;
	}
    /**
     * Shows one placeholder drawable while loading, for an empty URI and on failure; RGB_565
     * stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory and dropping
     * alpha.
     */
    public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_load_ic)
		.showImageOnFail(R.drawable.image_load_ic)
		.showImageOnLoading(R.drawable.image_load_ic)
		.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(
				Bitmap.Config.RGB_565)// 设置图片的解码类型,防止内存溢出
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
    
    /**
     * Same caching and decoding as options but with no placeholders, so with
     * resetViewBeforeLoading the view stays empty until the image arrives.
     */
    public static final DisplayImageOptions options_empty = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(
		Bitmap.Config.RGB_565)// 设置图片的解码类型,防止内存溢出
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
}
