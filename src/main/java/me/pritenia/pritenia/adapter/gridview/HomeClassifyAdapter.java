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

/**
 * The subcategory grid of the category tab: one cell per Classify2, showing its name. Taps are
 * handled by the fragment's OnItemClickListener, so the cells take no clicks or focus themselves.
 */
public class HomeClassifyAdapter extends BaseAdapter {

	private final List<Classify2> list;
	private final LayoutInflater inflater;

	public HomeClassifyAdapter(Context context, List<Classify2> list) {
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
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	private static class Holder {
		TextView name;
	}
}
