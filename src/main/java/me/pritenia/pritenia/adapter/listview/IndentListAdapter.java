/*
 * Binds each Indent in the list to a row showing its market, a status label, the total fee, a pay
 * button and a preview of its goods. A single good is shown as an inflated detail row, several
 * goods as a horizontally scrolling strip of thumbnails built in code, and no goods leave the
 * preview empty. Taps on the pay button and on the thumbnail strip are reported with the row
 * position to the registered OnAddressListListener. The pay listener lives in the row's Holder and
 * is pointed at the current position whenever the row is reused.
 */
package me.pritenia.pritenia.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.util.DensityUtils;

public class IndentListAdapter extends BaseAdapter {
	private List<Indent> list;
	private LayoutInflater inflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pixel sizes computed once in the constructor from 4 and 60 dp through DensityUtils. They set
	 * the strip's padding, the thumbnail size and margin, and the tap threshold.
	 */
	private int dp60, dp4;

	public IndentListAdapter(Context context, List<Indent> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		dp4 = DensityUtils.dp2px(context, 4.0F);
		dp60 = DensityUtils.dp2px(context, 60.0F);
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
			convertView = inflater.inflate(R.layout.indent_list_item_layout, null);
			holder = new Holder();
			holder.indent_list_item_market_tv = (TextView) convertView.findViewById(R.id.indent_list_item_market_tv);
			holder.indent_list_item_status_tv = (TextView) convertView.findViewById(R.id.indent_list_item_status_tv);
			holder.indent_list_item_cost_tv = (TextView) convertView.findViewById(R.id.indent_list_item_cost_tv);
			holder.indent_list_item_pay_btn = (Button) convertView.findViewById(R.id.indent_list_item_pay_btn);
			holder.indent_list_item_commodity_frame = (FrameLayout) convertView.findViewById(R.id.indent_list_item_commodity_frame);

			// The listener is attached once per inflated row. The else branch updates its
			// position, so a reused row's pay button reports the order the row now shows.
			MyPayBtnClickListener payBtnClickListener = new MyPayBtnClickListener(item);
			holder.payBtnClickListener = payBtnClickListener;
			holder.indent_list_item_pay_btn.setOnClickListener(payBtnClickListener);

			convertView.setTag(holder);// 将这个组件的holder载入convertView
		} else {// 如果convertView已经有现成的holder，直接转入convertView
			holder = (Holder) convertView.getTag();
			holder.payBtnClickListener.setItem(item);
		}
		Indent indent = list.get(item);
		holder.indent_list_item_market_tv.setText(indent.getMarket());
		String status = null;
		// Only status 1 (待支付, awaiting payment) shows the pay button; statuses 0, 2, 3 and 4 hide
		// it. Visibility is set in every case because a reused row still carries the previous
		// order's setting.
		switch (indent.getStatus()) {
		case 0:
			status = "已失效";
			holder.indent_list_item_pay_btn.setVisibility(View.GONE);
			break;
		case 1:
			status = "待支付";
			holder.indent_list_item_pay_btn.setVisibility(View.VISIBLE);
			break;
		case 2:
			status = "待收货";
			holder.indent_list_item_pay_btn.setVisibility(View.GONE);
			break;
		case 3:
			status = "待评论";
			holder.indent_list_item_pay_btn.setVisibility(View.GONE);
			break;
		case 4:
			status = "已完成";
			holder.indent_list_item_pay_btn.setVisibility(View.GONE);
			break;
		}
		holder.indent_list_item_status_tv.setText(status);
		holder.indent_list_item_cost_tv.setText(AppConstant.nformat.format(indent.getFee()));
		// Cleared on every bind, since the frame of a reused row still holds the previous order's
		// preview views.
		holder.indent_list_item_commodity_frame.removeAllViews();
		// With several goods, a new HorizontalScrollView is built on every bind rather than
		// cached, holding one thumbnail per good.
		if (indent.getGoods().size() > 1) {
			HorizontalScrollView scrollView = new HorizontalScrollView(context);
			scrollView.setScrollbarFadingEnabled(false);
			scrollView.setFocusable(false);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			scrollView.setLayoutParams(layoutParams);
			scrollView.setBackgroundResource(R.color.gray_bg2);
			scrollView.setHorizontalScrollBarEnabled(false);
			LinearLayout linearLayout = new LinearLayout(context);
			// Padding of 12, 8, 16 and 8 dp (left, top, right, bottom), expressed as multiples of
			// dp4.
			linearLayout.setPadding(dp4*3, dp4*2, dp4*4, dp4*2);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			scrollView.addView(linearLayout);
			for (Commodity comm : indent.getGoods()) {
				ImageView com_item = new ImageView(context);
				// Each thumbnail is dp60 square with a dp4 left margin and is center-cropped.
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(dp60, dp60);
				layoutParams2.leftMargin = dp4;
				com_item.setLayoutParams(layoutParams2);
				com_item.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(MyURL.getImgUrl(comm.getImg()), com_item, AppConstant.options);
				linearLayout.addView(com_item);
			}
			holder.indent_list_item_commodity_frame.addView(scrollView);
			// 按下与抬起几乎在同一位置时视为点击该订单
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				float oldX, oldY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records the down point and compares it with the up point. Returning false
					// leaves both events to the scroll view, so drags still scroll.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						oldX = event.getX();
						oldY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						float x = event.getX();
						float y = event.getY();
						float dX = oldX - x;
						float dY = oldY - y;
						// A distance under dp4 / 2 pixels counts as a tap, and the division is
						// integer. If dp4 were 8, the threshold is 4: a move of 3 and 2 (about
						// 3.61) fires onItemClick, while a move of 3 and 3 (about 4.24) does not.
						// item is captured fresh on each bind, so the reported position matches
						// the row.
						if (Math.sqrt(dX * dX + dY * dY) < dp4 / 2) {
							if (onAddressListListener != null)
								onAddressListListener.onItemClick(item);
						}
						break;
					}
					return false;
				}
			});
		} else if (indent.getGoods().size() == 1) {
			// With one good, a detail row is inflated and filled with image, name, price as 元
			// (yuan) per unit, and quantity from getNum.
			Commodity commodity = indent.getGoods().get(0);
			View commitem = inflater.inflate(R.layout.indent_list_item_commodity_item, null);
			ImageView indent_list_item_commodity_img = (ImageView) commitem.findViewById(R.id.indent_list_item_commodity_img);
			TextView indent_list_item_commodity_name_tv = (TextView) commitem.findViewById(R.id.indent_list_item_commodity_name_tv);
			TextView indent_list_item_commodity_cost_tv = (TextView) commitem.findViewById(R.id.indent_list_item_commodity_cost_tv);
			TextView indent_list_item_commodity_num_tv = (TextView) commitem.findViewById(R.id.indent_list_item_commodity_num_tv);

			imageLoader.displayImage(MyURL.getImgUrl(commodity.getImg()), indent_list_item_commodity_img, AppConstant.options);
			indent_list_item_commodity_name_tv.setText(commodity.getName());
			indent_list_item_commodity_cost_tv.setText(AppConstant.nformat.format(commodity.getCost()) + "元/" + commodity.getUnit());
			indent_list_item_commodity_num_tv.setText("x" + commodity.getNum() + commodity.getUnit());

			holder.indent_list_item_commodity_frame.addView(commitem);
		}
		return convertView;
	}

	private class Holder {
		FrameLayout indent_list_item_commodity_frame;
		TextView indent_list_item_market_tv;
		TextView indent_list_item_status_tv;
		TextView indent_list_item_cost_tv;
		Button indent_list_item_pay_btn;
		MyPayBtnClickListener payBtnClickListener;
	}

	public void setOnAddressListListener(OnAddressListListener onAddressListListener) {
		this.onAddressListListener = onAddressListListener;
	}

	private OnAddressListListener onAddressListListener;

	/**
	 * Callbacks that receive the row position: onPay comes from the pay button, onItemClick from a
	 * tap on the thumbnail strip.
	 */
	public interface OnAddressListListener {
		void onPay(int item);

		void onItemClick(int item);
	}

	/**
	 * Pay button listener holding the row position, updated through setItem when the row is
	 * reused; while no listener is registered, a click does nothing.
	 */
	private class MyPayBtnClickListener implements View.OnClickListener {
		int item;

		MyPayBtnClickListener(int item) {
			this.item = item;
		}

		public void setItem(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (onAddressListListener != null)
				onAddressListListener.onPay(item);
		}
	}
}
