package me.pritenia.pritenia.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import me.pritenia.pritenia.net.CallBack;

/**
 * A titled, scrolling list of choices. A tap closes the dialog and then reports the 0-based index
 * of the row to callBack.onSuccess on the UI thread, so onSuccess may open the next dialog.
 */
public class SelectListDialog {

	private SelectListDialog() {
	}

	public static void showSelectDialog(String title, String[] items, Context context,
			final CallBack<Integer> callBack) {
		if (items == null || items.length == 0) {
			if (callBack != null) {
				callBack.onError(0, "没有可选择的项");
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.onSuccess(which);
				}
			}
		});
		builder.show();
	}
}
