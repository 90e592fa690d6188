/*
 * Read-only counterpart of the editable order item list. It binds each Commodity to a row with
 * image, name, unit price, quantity and comment, reusing row views through a Holder kept as the
 * view tag. Nothing is written back to the list.
 */
package me.pritenia.pritenia.adapter.listview;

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
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.net.MyURL;

public class IndentCommodityShowListAdapter extends BaseAdapter {
	private List<Commodity> list;
	private LayoutInflater inflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public IndentCommodityShowListAdapter(Context context, List<Commodity> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int item, View convertView, ViewGroup parent) {
		Holder holder = null;// 声明一个Holder对象，用于加载子组件
		// 如果没有convertView，则新建一个holder
		if (convertView == null) {// 加载item界面
			convertView = inflater.inflate(R.layout.indent_info_item_commodity_show_item, null);
			holder = new Holder();
			holder.indent_info_item_commodity_img = (ImageView) convertView.findViewById(R.id.indent_info_item_commodity_img);
			holder.indent_info_item_commodity_name = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_name);
			holder.indent_info_item_commodity_cost = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_cost);
			holder.indent_info_item_commodity_num = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_num);
			holder.indent_info_item_commodity_remark = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_remark);

			convertView.setTag(holder);// 将这个组件的holder载入convertView
		} else
			// 如果convertView已经有现成的holder，直接转入convertView
			holder = (Holder) convertView.getTag();
		// The commodity is read fresh on each bind; the only state kept between binds is the
		// cached child views in the Holder.
		Commodity commodity = list.get(item);
		imageLoader.displayImage(MyURL.getImgUrl(commodity.getImg()), holder.indent_info_item_commodity_img, AppConstant.options);
		holder.indent_info_item_commodity_name.setText(commodity.getName());
		// The price is the cost formatted by AppConstant.nformat followed by "/" and the unit. The
		// quantity uses getNum, so num 2 with unit kg shows as x2kg.
		holder.indent_info_item_commodity_cost.setText(AppConstant.nformat.format(commodity.getCost()) + "/" + commodity.getUnit());
		holder.indent_info_item_commodity_num.setText("x" + commodity.getNum() + commodity.getUnit());
		// The remark view here shows getComment rather than getRemark, and it is a plain TextView
		// that cannot be edited.
		holder.indent_info_item_commodity_remark.setText(commodity.getComment());
		return convertView;
	}

	/**
	 * Holds the five child views found when the row is inflated.
	 */
	private class Holder {
		ImageView indent_info_item_commodity_img;
		TextView indent_info_item_commodity_name;
		TextView indent_info_item_commodity_cost;
		TextView indent_info_item_commodity_num;
		TextView indent_info_item_commodity_remark;
	}
}
