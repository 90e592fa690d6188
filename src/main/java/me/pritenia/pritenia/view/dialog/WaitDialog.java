/*
 * Full-width wait dialog with a settable message, tied to its Activity: pressing back closes the
 * dialog and finishes that Activity.
 */
package me.pritenia.pritenia.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import me.pritenia.pritenia.R;

public class WaitDialog extends Dialog {
    private TextView dialog_wait_msg_tv;
    private Activity context;

    public WaitDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        initDialog();
    }

    public WaitDialog(Activity context) {
        this(context, R.style.confirm_dialog2);
    }

    private void initDialog() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_wait_layout, null);
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside cancels the dialog without calling onBackPressed, so the Activity stays
        // open in that case.
        this.setCanceledOnTouchOutside(true);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog_wait_msg_tv = (TextView) findViewById(R.id.dialog_wait_msg_tv);
    }

    public void setContent(String content){
        // Works before show, since the text view is looked up in the constructor.
        dialog_wait_msg_tv.setText(content);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which first cancels the dialog when it is cancelable.
        context.finish();
    }
}
