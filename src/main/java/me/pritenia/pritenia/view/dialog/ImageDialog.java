/*
 * Dialog that shows one image, loaded by URL through the shared ImageLoader with
 * AppConstant.options, in a full-width layout. Any touch the dialog's views don't consume closes
 * it.
 */
package me.pritenia.pritenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.constant.AppConstant;

public class ImageDialog extends Dialog {
    private ImageView dialog_image_iv;
    private Context context;
    ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initDialog();
    }

    public ImageDialog(Context context) {
        // Defaults to the confirm_dialog2 style, the same one WaitDialog uses.
        this(context, R.style.confirm_dialog2);
    }

    private void initDialog() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_image_layout, null);
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setCanceledOnTouchOutside(true);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog_image_iv = (ImageView) findViewById(R.id.dialog_image_iv);
    }

    public void loadUrl(String path){
        // Works before or after show, since the image view is looked up in the constructor.
        imageLoader.displayImage(path, dialog_image_iv, AppConstant.options);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch not consumed by the dialog's views, including one outside the window, runs
        // back-press handling, which cancels a cancelable dialog before the usual touch handling.
        super.onBackPressed(); 
        return super.onTouchEvent(event);
    }


}
