/*
 * Binds each Commodity of an order to a row showing its image, name, shop, unit price and
 * quantity, plus an editable remark, and writes what the user types back into the same list. Every
 * inflated row owns one MyTextWatcher, kept in its Holder and tied to the row's EditText. On each
 * bind the watcher is pointed at the current position before the remark text is set, so edits land
 * on the commodity now shown. The shop is the second dash-separated part of the commodity's
 * address.
 */
package me.pritenia.pritenia.adapter.listview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.net.MyURL;

public class IndentCommodityListAdapter extends BaseAdapter {
	private List<Commodity> list;
	private LayoutInflater inflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public IndentCommodityListAdapter(Context context, List<Commodity> list) {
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
			convertView = inflater.inflate(R.layout.indent_info_item_commodity_item, null);
			holder = new Holder();
			holder.indent_info_item_commodity_img = (ImageView) convertView.findViewById(R.id.indent_info_item_commodity_img);
			holder.indent_info_item_commodity_name = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_name);
			holder.indent_info_item_commodity_supplier = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_supplier);
			holder.indent_info_item_commodity_cost = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_cost);
			holder.indent_info_item_commodity_num = (TextView) convertView.findViewById(R.id.indent_info_item_commodity_num);
			holder.indent_info_item_commodity_remark = (EditText) convertView.findViewById(R.id.indent_info_item_commodity_remark);
			// One watcher per inflated row, bound once to this row's EditText; it survives reuse
			// and is retargeted through setItem.
			holder.onTextChangListener = new MyTextWatcher();
			holder.onTextChangListener.setTv(holder.indent_info_item_commodity_remark);
			holder.indent_info_item_commodity_remark.addTextChangedListener(holder.onTextChangListener);

			convertView.setTag(holder);// 将这个组件的holder载入convertView
		} else
			// 如果convertView已经有现成的holder，直接转入convertView
			holder = (Holder) convertView.getTag();
		// This must run before setText below. setText fires onTextChanged, which writes into
		// list.get(item), so a position left over from the row's last use would copy this remark
		// onto another commodity.
		holder.onTextChangListener.setItem(item);
		Commodity commodity = list.get(item);
		// The box shows this item's remark; the watcher writes it back, so an unset remark stays null.
		String remark = commodity.getRemark();
		holder.indent_info_item_commodity_remark.setText(remark);
		commodity.setRemark(remark);
		imageLoader.displayImage(MyURL.getImgUrl(commodity.getImg()), holder.indent_info_item_commodity_img, AppConstant.options);
		holder.indent_info_item_commodity_name.setText(commodity.getName());

		String[] split;
		// The address is expected as dash-separated parts with the shop second: "A-B" gives B, and
		// "A-B-C" still gives B. An address with no dash yields one part, and a null address
		// throws on split; both fall back to 未知 (unknown).
		try {
			split = commodity.getAddress().split("-");
			if (split.length <= 1)
				split = new String[] { "未知", "未知" };
		} catch (Exception e) {
			e.printStackTrace();
			split = new String[] { "未知", "未知" };
		}

		holder.indent_info_item_commodity_supplier.setText("商铺:" + split[1]);
		// The price is the cost formatted with AppConstant.nformat followed by "/" and the unit.
		// The quantity line uses the shopping count rather than getNum, e.g. x3 plus the unit.
		holder.indent_info_item_commodity_cost.setText(AppConstant.nformat.format(commodity.getCost()) + "/" + commodity.getUnit());
		holder.indent_info_item_commodity_num.setText("x" + commodity.getShoppingNum() + commodity.getUnit());
		return convertView;
	}

	private class Holder {
		ImageView indent_info_item_commodity_img;
		TextView indent_info_item_commodity_name;
		TextView indent_info_item_commodity_supplier;
		TextView indent_info_item_commodity_cost;
		TextView indent_info_item_commodity_num;
		EditText indent_info_item_commodity_remark;
		MyTextWatcher onTextChangListener;
	}

	/**
	 * Copies the remark box into the commodity at item on every text change. item is reset on each
	 * bind; tv is set once per row.
	 */
	private class MyTextWatcher implements TextWatcher {
		private int item;
		private TextView tv;

		public void setItem(int item) {
			this.item = item;
		}

		public void setTv(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole current text from tv rather than the changed span, so each keystroke
			// stores the full remark.
			String string = tv.getText().toString();
			list.get(item).setRemark(string);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
