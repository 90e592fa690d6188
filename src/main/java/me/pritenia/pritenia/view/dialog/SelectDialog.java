/*
 * Bottom-anchored list dialog. The constructor shows an AlertDialog at once and replaces its
 * window content with a custom layout, setItem adds one button per string, and a tap reports the
 * tapped index to the registered listener. The back button always dismisses the dialog; an item
 * tap dismisses it only when a listener is set.
 */
package me.pritenia.pritenia.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.pritenia.pritenia.R;

public class SelectDialog implements View.OnClickListener {
    private LinearLayout dialog_ll_items;
    private AlertDialog editalert;
    private Context context;
    public SelectDialog(Context context) {
        editalert = new AlertDialog.Builder(context).create();
        // Shown before initDialog so the content set on the window afterwards replaces what
        // AlertDialog installs when it is first created.
        editalert.show();
        initDialog();
    }
    /**
     * Item ids are baseId + index, that is -256, -255 and so on, which keeps them apart from
     * generated resource ids, which are positive.
     */
    private int baseId = -0x100;
    private void initDialog() {
        Window  w = editalert.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.myalertanim);
        view = (LinearLayout) editalert.getLayoutInflater().inflate(R.layout.dialog_select, null);
        dialog_ll_items = (LinearLayout) view.findViewById(R.id.dialog_ll_items);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        w.setContentView(view,params);
        view.findViewById(R.id.dialog_bt_back).setOnClickListener(this);
    }
    private LinearLayout view;
    public void setTitle(String title) {
        ((TextView)view.findViewById(R.id.dialog_tv_titles)).setText(title);
    }
    public void setItem(String ... item){
        for(int i=0;i<item.length;i++){
            View itemView = editalert.getLayoutInflater().inflate(R.layout.dialog_select_item, null);
            Button dialog_bt_item = (Button) itemView.findViewById(R.id.dialog_bt_item);
            dialog_bt_item.setText(item[i]);
            // Ids restart at baseId on every call, so calling setItem twice gives duplicate ids,
            // and reported indexes count from each call's first item.
            dialog_bt_item.setId(baseId+i);
            dialog_bt_item.setOnClickListener(this);
            dialog_ll_items.addView(itemView);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_bt_back:
                editalert.dismiss();
                break;
            default:
                if(onDialogClickListener != null){
                    // Maps the id back to the index: an item with id -254 reports 2.
                    onDialogClickListener.click(v.getId()-baseId);
                    editalert.dismiss();
                }
                break;
        }
    }

    OnDialogItemClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogItemClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public static interface OnDialogItemClickListener{
         public void click(int position);
    }
}
