/*
 * Binds a list of Privilege entries to grid cells. getView inflates gridview_privilege_item only
 * when the grid has no recycled cell to offer, and keeps that cell's image and name views in a
 * Holder stored as the view's tag. On every call it fills both views from the entry at that
 * position and starts an image load through the shared ImageLoader.
 */
package me.pritenia.pritenia.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Privilege;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.net.MyURL;

/**
 * The "今日推荐" grid: one cell per offer column, its picture above its name. The adapter keeps
 * the caller's list, which the screen fills later and then calls notifyDataSetChanged.
 */
public class PrivilegeAdapter extends BaseAdapter {

	private final List<Privilege> list;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	public PrivilegeAdapter(Context context, List<Privilege> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid, so getItem and getView, which would throw on null, are
		// not reached for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_privilege_item, parent, false);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.privilege_item_iv);
			holder.name = (TextView) convertView.findViewById(R.id.privilege_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Privilege privilege = list.get(position);
		holder.name.setText(privilege.getName());
		// Runs on every bind, not only for new cells, so a recycled cell never keeps the previous
		// entry's picture.
		imageLoader.displayImage(MyURL.getImgUrl(privilege.getImg()), holder.img, AppConstant.options);
		return convertView;
	}

	private static class Holder {
		ImageView img;
		TextView name;
	}
}
