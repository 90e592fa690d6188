package me.pritenia.pritenia.adapter.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Classify2;
import me.pritenia.pritenia.view.dialog.commoditylistdialog.ClassifyDialogView;

/**
 * The subcategory grid of the category filter in the goods list: HomeClassifyAdapter's cells, with
 * the subcategory chosen in the filter (ClassifyDialogView.checkClassifyId, compared by id so only
 * its own category's grid marks it) highlighted.
 */
public class DialogClassifyAdapter extends HomeClassifyAdapter {

	public DialogClassifyAdapter(Context context, List<Classify2> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Long checkedId = ClassifyDialogView.checkClassifyId;
		boolean checked = checkedId != null && checkedId.longValue() == ((Classify2) getItem(position)).getId();
		// Both states are set every time, because cells are recycled.
		TextView name = (TextView) view.findViewById(R.id.classify_item_name_tv);
		name.setTextColor(checked ? 0xFFFFFFFF : 0xFF333333);
		name.setBackgroundColor(checked ? 0xFFEB3E90 : 0xFFFFFFFF);
		return view;
	}
}
