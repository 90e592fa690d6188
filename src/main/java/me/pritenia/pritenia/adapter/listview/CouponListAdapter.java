/*
 * Binds each Coupon in the list to a coupon_list_item row that shows its cost, validity period,
 * name, a status label and an action button. The int type passed to the constructor decides how
 * each row is dressed. Types 0 and 1 show a status worked out from the coupon's own status and end
 * time. Type 1 adds a use-now button, type 2 replaces the status with a claim-now label, and any
 * other type hides the button. Row views are reused through a Holder stored as the view tag.
 */
package me.pritenia.pritenia.adapter.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.constant.AppConstant;

public class CouponListAdapter extends BaseAdapter {
	private List<Coupon> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Display mode, fixed for the adapter's lifetime; getView reads it twice, once for the status
	 * label and once for the button.
	 */
	private int type;

	public CouponListAdapter(Context context, List<Coupon> list, int type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.type = type;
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
			convertView = inflater.inflate(R.layout.coupon_list_item, null);
			holder = new Holder();
			holder.coupon_item_cost_tv = (TextView) convertView.findViewById(R.id.coupon_item_cost_tv);
			holder.coupon_item_rl = convertView.findViewById(R.id.coupon_item_rl);
			holder.coupon_item_limit_tv = (TextView) convertView.findViewById(R.id.coupon_item_limit_tv);
			holder.coupon_item_time_tv = (TextView) convertView.findViewById(R.id.coupon_item_time_tv);
			holder.coupon_item_status_tv = (TextView) convertView.findViewById(R.id.coupon_item_status_tv);
			holder.coupon_item_btn = (TextView) convertView.findViewById(R.id.coupon_item_btn);
			convertView.setTag(holder);// 将这个组件的holder载入convertView
		} else
			// 如果convertView已经有现成的holder，直接转入convertView
			holder = (Holder) convertView.getTag();
		Coupon coupon = list.get(item);
		holder.coupon_item_cost_tv.setText(coupon.getCost() + "");
		// creattime and endtime are Unix seconds, multiplied by 1000L so the arithmetic is done in
		// long before building a Date; e.g. 3600 becomes 3,600,000 ms. Both ends go through the
		// shared AppConstant.sdf_calendar format, joined by " ~ ".
		holder.coupon_item_time_tv.setText(AppConstant.sdf_calendar.format(new Date(coupon.getCreattime() * 1000L)) + " ~ "
				+ AppConstant.sdf_calendar.format(new Date(coupon.getEndtime() * 1000L)));
		// The status switch runs only for types 0 and 1; type 2 sets its own status text in the
		// next switch, so this one is skipped for it.
		if (type == 1 || type == 0) {
			switch (coupon.getStatus()) {
			case 1:
				// Status 1 is split by time: the current time in seconds is compared with endtime,
				// and equality counts as expired. So a coupon with endtime 100 seen at second 100
				// shows 已过期 (expired) in gray with white text, and otherwise 未使用 (unused) in pink
				// on white.
				if (coupon.getEndtime() <= new Date().getTime() / 1000) {
					holder.coupon_item_status_tv.setText("已过期 ");
					holder.coupon_item_status_tv.setBackgroundResource(R.color.gray_text);
					holder.coupon_item_status_tv.setTextColor(Color.parseColor("#ffffff"));
				} else {
					holder.coupon_item_status_tv.setText("未使用 ");
					holder.coupon_item_status_tv.setBackgroundResource(R.color.white);
					holder.coupon_item_status_tv.setTextColor(Color.parseColor("#EB3E90"));
				}
				break;
			// Status 2 (已使用, used) and status 3 (无效, invalid) both get white text on the gray
			// background.
			case 2:
				holder.coupon_item_status_tv.setTextColor(Color.parseColor("#ffffff"));
				holder.coupon_item_status_tv.setBackgroundResource(R.color.gray_text);
				holder.coupon_item_status_tv.setText("已使用 ");
				break;
			case 3:
				holder.coupon_item_status_tv.setTextColor(Color.parseColor("#ffffff"));
				holder.coupon_item_status_tv.setBackgroundResource(R.color.gray_text);
				holder.coupon_item_status_tv.setText("无效  ");
				break;
			}
		}
		// Button text depends only on the adapter's type: 1 shows 立即使用 (use now). 2 shows 立即领取
		// (claim now) and also overwrites the status label with that text in pink on white. Any
		// other type, including 0, hides the button.
		switch (type) {
		case 1:
			holder.coupon_item_btn.setText("立即使用");
			break;
		case 2:
			holder.coupon_item_btn.setText("立即领取");
			holder.coupon_item_status_tv.setText("立即领取");
			holder.coupon_item_status_tv.setBackgroundResource(R.color.white);
			holder.coupon_item_status_tv.setTextColor(Color.parseColor("#EB3E90"));
			break;
		default:
			holder.coupon_item_btn.setVisibility(View.GONE);
		}
		// The coupon's own type, not the adapter's, picks the row background drawable, one for
		// each of the values 1, 2 and 3.
		switch (coupon.getType()) {
		case 1:
			holder.coupon_item_rl.setBackgroundResource(R.drawable.coupon_bg);
			break;
		case 2:
			holder.coupon_item_rl.setBackgroundResource(R.drawable.coupon_sd_bg);
			break;
		case 3:
			holder.coupon_item_rl.setBackgroundResource(R.drawable.coupon_wl_bg);
			break;
		}
		// The coupon name is written into the limit text view.
		holder.coupon_item_limit_tv.setText(coupon.getName());
		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when a row is first inflated.
	 */
	private class Holder {
		TextView coupon_item_cost_tv;
		View coupon_item_rl;
		TextView coupon_item_limit_tv;
		TextView coupon_item_time_tv;
		TextView coupon_item_status_tv;
		TextView coupon_item_btn;
	}

	/**
	 * Stores the callback that the click listener classes below invoke; while it is null, their
	 * clicks do nothing.
	 */
	public void setOnAddressListListener(OnAddressListListener onAddressListListener) {
		this.onAddressListListener = onAddressListListener;
	}

	private OnAddressListListener onAddressListListener;

	public interface OnAddressListListener {
		void onSetDefault(int item);

		void onEdit(int item);

		void onDelete(int item);
	}

	/**
	 * Each listener keeps a row position in item, which setItem replaces when the row is shown for
	 * another position.
	 */
	private class MyEditBtnClickListener implements View.OnClickListener {
		int item;

		MyEditBtnClickListener(int item) {
			this.item = item;
		}

		public void setItem(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (onAddressListListener != null)
				onAddressListListener.onEdit(item);
		}
	}

	private class MyDeleteBtnClickListener implements View.OnClickListener {
		int item;

		MyDeleteBtnClickListener(int item) {
			this.item = item;
		}

		public void setItem(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (onAddressListListener != null)
				onAddressListListener.onDelete(item);
		}
	}

	private class MyDefultBtnClickListener implements View.OnClickListener {
		CheckBox address_default_rb;
		int item;

		public MyDefultBtnClickListener(CheckBox address_default_rb, int item) {
			this.address_default_rb = address_default_rb;
			this.item = item;
		}

		public void setItem(int item) {
			this.item = item;
		}

		/**
		 * The callback fires only if the box is checked at click time, and the box is flipped
		 * afterwards, so a click on a checked box reports onSetDefault and leaves the box
		 * unchecked.
		 */
		@Override
		public void onClick(View v) {
			if (address_default_rb.isChecked() && onAddressListListener != null)
				onAddressListListener.onSetDefault(item);
			address_default_rb.setChecked(!address_default_rb.isChecked());
		}

	}
}
