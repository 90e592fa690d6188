package me.pritenia.pritenia.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Classify2;
import me.pritenia.pritenia.view.dialog.commoditylistdialog.ClassifyDialogView;

/**
 * The subcategory grid of the category filter in the goods list. Like HomeClassifyAdapter, and
 * the cell of the subcategory currently chosen (ClassifyDialogView.checkClassifyId, compared by
 * id so only its own category's grid marks it) is highlighted.
 */
public class DialogClassifyAdapter extends BaseAdapter {

	static final int TEXT_COLOR = 0xFF333333;
	static final int TEXT_COLOR_CHECKED = 0xFFEB3E90;
	static final int BG_COLOR = 0xFFFFFFFF;
	static final int BG_COLOR_CHECKED = 0xFFFCE4F0;

	private final List<Classify2> list;
	private final LayoutInflater inflater;

	public DialogClassifyAdapter(Context context, List<Classify2> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_classify_item, parent, false);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.classify_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Classify2 classify = list.get(position);
		String name = classify == null ? null : classify.getName();
		holder.name.setText(name == null ? "" : name);
		boolean checked = isChecked(classify);
		// Both states are set every time, because cells are recycled.
		holder.name.setTextColor(checked ? TEXT_COLOR_CHECKED : TEXT_COLOR);
		holder.name.setBackgroundColor(checked ? BG_COLOR_CHECKED : BG_COLOR);
		holder.name.setSelected(checked);
		return convertView;
	}

	/** True for the subcategory chosen in the filter, compared by value, not by Long identity. */
	static boolean isChecked(Classify2 classify) {
		Long checkedId = ClassifyDialogView.checkClassifyId;
		if (classify == null || checkedId == null) {
			return false;
		}
		Long id = classify.getId();
		return id != null && checkedId.longValue() == id.longValue();
	}

	private static class Holder {
		TextView name;
	}
}
