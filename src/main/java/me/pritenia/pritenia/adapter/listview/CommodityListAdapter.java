/*
 * Binds a list of commodities to rows that show an image, name, price and stock, plus a cart
 * quantity with plus and minus buttons. Rows are recycled through a Holder kept in the view tag,
 * and getView points the recycled row's listeners at the current position. Cart quantities are
 * read from and written to CommodityDao. A button click updates the commodity in the list, saves
 * it, redraws the list and then calls the optional OnCartNumChangeListener. Tapping the image
 * opens an ImageDialog for that commodity's image URL.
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
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.dialog.ImageDialog;

public class CommodityListAdapter extends BaseAdapter {
	/**
	 * Called after each plus or minus click has saved the new quantity and asked the list to
	 * redraw.
	 */
	public interface OnCartNumChangeListener{
		void onChange();
	}
	/**
	 * Optional; while null, clicks still update the cart and the list but notify no one else.
	 */
	OnCartNumChangeListener onCartNumChangeListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<Commodity> list;
	private Context context;
	private LayoutInflater inflater;
 
	public CommodityListAdapter(Context con, List<Commodity> list) {
		this.context = con;
		this.list = list;
		inflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		// The row count is read directly from the shared list, so changes to the list's size must
		// be followed by notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Listeners are created only when a row view is first inflated; recycled rows reuse the
		// ones stored in their Holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commodity_list_item, null);
			View  commodity_item_subtract_btn = convertView.findViewById(R.id.commodity_item_subtract_btn);
			View  commodity_item_plus_btn =convertView.findViewById(R.id.commodity_item_plus_btn);
			TextView commodity_item_num_tv =(TextView) convertView.findViewById(R.id.commodity_item_num_tv);
			TextView  commodity_item_unit_tv = (TextView) convertView.findViewById(R.id.commodity_item_unit_tv);
			holder = new Holder();
			holder.commodity_item_num_tv = commodity_item_num_tv;
			
			// The constructor flag chooses the direction: false decrements the quantity and true
			// increments it.
			holder.subtractBtnClick = new NumberBtnClickListener(false);
			holder.plusBtnClick = new NumberBtnClickListener(true);
			commodity_item_subtract_btn.setOnClickListener(holder.subtractBtnClick);
			commodity_item_plus_btn.setOnClickListener(holder.plusBtnClick);
			
			holder.commodity_item_subtract_btn = commodity_item_subtract_btn;
			holder.commodity_item_plus_btn = commodity_item_plus_btn;
			holder.commodity_item_unit_tv = commodity_item_unit_tv;
			
			holder.commodity_item_count_tv = (TextView) convertView.findViewById(R.id.commodity_item_count_tv);
			holder.commodity_item_title_tv = (TextView) convertView.findViewById(R.id.commodity_item_title_tv);
			holder.commodity_item_sales_tv = (TextView) convertView.findViewById(R.id.commodity_item_sales_tv);
			holder.commodity_item_market_tv = (TextView) convertView.findViewById(R.id.commodity_item_market_tv);
			holder.commodity_item_price_tv = (TextView) convertView.findViewById(R.id.commodity_item_price_tv);
			holder.commodity_item_unit_tv = (TextView) convertView.findViewById(R.id.commodity_item_unit_tv);
			holder.commodity_item_info_tv = (TextView) convertView.findViewById(R.id.commodity_item_info_tv);
			holder.commodity_item_img_iv = (ImageView) convertView.findViewById(R.id.commodity_item_img_iv);
			holder.imgClick = new ImageClickListener();
			holder.commodity_item_img_iv.setOnClickListener(holder.imgClick);
			// Storing the Holder as the tag lets later binds of this view skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled row may last have shown a different position, so the index held by each
		// listener is reset on every bind before any click can read it.
		holder.subtractBtnClick.setItem(position);
		holder.plusBtnClick.setItem(position);
		holder.imgClick.setItem(position);
		Commodity commodity = list.get(position);
		// Cart state lives in CommodityDao. The saved quantity (0 when not in the cart) is copied
		// into the list item so that the stock check in the plus handler compares against the
		// current cart count.
		Commodity shopCom = CommodityDao.findCommodity(commodity.getId());
		// For example, a saved quantity of 3 shows "3" with the minus button and unit visible.
		// With no saved entry these views are hidden with INVISIBLE, which keeps their layout
		// space.
		if(shopCom != null){
			holder.commodity_item_subtract_btn.setVisibility(View.VISIBLE);
			holder.commodity_item_num_tv.setVisibility(View.VISIBLE);
			holder.commodity_item_unit_tv.setVisibility(View.VISIBLE);
			holder.commodity_item_num_tv.setText(shopCom.getShoppingNum()+"");
			commodity.setShoppingNum(shopCom.getShoppingNum());
		}else{
			holder.commodity_item_subtract_btn.setVisibility(View.INVISIBLE);
			holder.commodity_item_num_tv.setVisibility(View.INVISIBLE);
			holder.commodity_item_unit_tv.setVisibility(View.INVISIBLE);
			commodity.setShoppingNum(0);
		}
		// Universal Image Loader loads the image asynchronously, using the display options shared
		// through AppConstant.
		imageLoader.displayImage(MyURL.getImgUrl(commodity.getImg()), holder.commodity_item_img_iv,AppConstant.options);
		holder.commodity_item_unit_tv.setText(commodity.getUnit());
		holder.commodity_item_title_tv.setText(commodity.getName());
		holder.commodity_item_sales_tv.setText("销量:"+commodity.getSalecount()+"斤");
		holder.commodity_item_market_tv.setText(commodity.getAddress());
		// The cost is formatted with the shared number format and followed by the unit.
		holder.commodity_item_price_tv.setText(AppConstant.nformat.format(commodity.getCost())+"元/"+commodity.getUnit());
		holder.commodity_item_unit_tv.setText(commodity.getUnit());
		holder.commodity_item_info_tv.setText((commodity.getInstro()));
		holder.commodity_item_count_tv.setText("库存:"+commodity.getCount()+commodity.getUnit());
		return convertView;
	}
	
	public void setOnCartNumChangeListener( OnCartNumChangeListener onCartNumChangeListener ) {
		this.onCartNumChangeListener = onCartNumChangeListener;
	}
	
 
	private class Holder {
		TextView commodity_item_price_tv;
		TextView commodity_item_count_tv;
		TextView commodity_item_title_tv;
		TextView	commodity_item_market_tv;
		TextView	commodity_item_sales_tv;
		TextView commodity_item_num_tv;
		TextView commodity_item_unit_tv;
		TextView commodity_item_info_tv;
		ImageView  commodity_item_img_iv;
		
		
		View commodity_item_subtract_btn;
		View	commodity_item_plus_btn;
		NumberBtnClickListener subtractBtnClick;
		NumberBtnClickListener plusBtnClick;
		ImageClickListener imgClick;
	}
	
	/**
	 * Looks up the list entry at click time using the index set by the last bind.
	 */
	private class ImageClickListener implements View.OnClickListener{
		int item;
		public void setItem(int item) {
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			ImageDialog imageDialog =new ImageDialog(context);
			imageDialog.loadUrl(MyURL.getImgUrl(list.get(item).getImg()));
			imageDialog.show();
		}
		
	}
	
	/**
	 * For example, with stock 5 and a quantity of 5, plus shows a toast and saves nothing. With a
	 * quantity of 4, plus raises it to 5 and saves it.
	 */
	private class NumberBtnClickListener implements View.OnClickListener{
		boolean isPlus;
		NumberBtnClickListener(boolean isPlus){
			this.isPlus = isPlus;
		}
		int item;
		
		public void setItem(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if(isPlus){
				Commodity commodity = list.get(item);
				// The quantity compared here is the cart quantity that getView copied from
				// CommodityDao.
				if(commodity.getCount() == 0||commodity.getCount()<=commodity.getShoppingNum()){
					T.show(context, "\""+commodity.getName()+"\"库存不足");
					return;
				}
				// The commodity is marked selected before it is saved, so the saved entry is
				// selected.
				commodity.setSelect(true);
				commodity.setShoppingNum(commodity.getShoppingNum()+1);
				CommodityDao.saveCommodity(commodity);
			}else{
				Commodity commodity = list.get(item);
				commodity.setSelect(true);
				commodity.setShoppingNum(commodity.getShoppingNum()-1);
				CommodityDao.saveCommodity(commodity);
			}

			// The redraw runs getView again. That rereads CommodityDao, so the row shows the saved
			// quantity and switches the minus button's visibility.
			notifyDataSetChanged();
			if(onCartNumChangeListener != null){
				onCartNumChangeListener.onChange();
			}
		}
		
	}
}
