/*
 * Card for one group of ordered goods. It lists the commodities and shows the market name, taken
 * from the first item's address, along with the goods subtotal. Callers then set a logistics cost
 * and a flag that zeroes it. Both setters update the logistics and total labels from the stored
 * subtotal and cost.
 */
package me.pritenia.pritenia.view.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.adapter.listview.IndentCommodityListAdapter;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.constant.AppConstant;

public class IndentItemView extends FrameLayout{
	
	private List<Commodity> list;
	private LayoutInflater inflater;
	private TextView indent_info_item_market_logistics_tv;
	private TextView indent_info_item_market_total_tv;
	/**
	 * When true, logistics is shown as zero and the total equals the subtotal.
	 */
	private boolean isNotExtract=false;
	double sum=0;
	double logisticsCost=0;

	public IndentItemView(Context context,List<Commodity> list) {
		super(context);
		this.list=list;
		inflater=LayoutInflater.from(getContext());
		initView();
	}

	private void initView() {
		View view=inflater.inflate(R.layout.indent_info_item_layout, null);
		ListView indent_info_item_commodity_listview=(ListView) view.findViewById(R.id.indent_info_item_commodity_listview);
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
		
		IndentCommodityListAdapter adapter=new IndentCommodityListAdapter(getContext(), list);
		indent_info_item_commodity_listview.setAdapter(adapter);

		TextView indent_info_item_market_tv=(TextView) view.findViewById(R.id.indent_info_item_market_tv);
		TextView indent_info_item_market_state=(TextView) view.findViewById(R.id.indent_info_item_market_state);
		TextView indent_info_item_market_sum_tv=(TextView) view.findViewById(R.id.indent_info_item_market_sum_tv);
		indent_info_item_market_logistics_tv=(TextView) view.findViewById(R.id.indent_info_item_market_logistics_tv);
		indent_info_item_market_total_tv=(TextView) view.findViewById(R.id.indent_info_item_market_total_tv);
		
		// The list must be non-empty. Only the first commodity's address decides the market label.
		String address=list.get(0).getAddress();
		if(TextUtils.isEmpty(address)){
			address="";
		}
		try{
			// The market name is the part before the first hyphen, e.g. "A-B-C" shows "A". A null
			// address was replaced by an empty string just above so that split can be called.
			indent_info_item_market_tv.setText(address.split("-")[0]);
		}catch(Exception e){
			e.printStackTrace();
			indent_info_item_market_tv.setText("未知市场");
		}
		
		indent_info_item_market_state.setVisibility(INVISIBLE);
		sum=0;
		for(Commodity com:list){
			// The subtotal is each unit cost times its quantity, summed, e.g. 3.5 × 2 plus 4 × 1
			// gives 11.0.
			sum+=com.getCost()*com.getShoppingNum();
		}
		indent_info_item_market_sum_tv.setText(AppConstant.nformat.format(sum)+"元");
		
		
	}

	public void setLogistics(double cost){
		// While the flag is set, the given cost is ignored and not stored, so a later
		// setNotExtract(false) shows the previously stored cost instead.
		if(isNotExtract){
			indent_info_item_market_logistics_tv.setText("0.00元");
			indent_info_item_market_total_tv.setText(AppConstant.nformat.format(sum)+"元");
		}else{
			indent_info_item_market_logistics_tv.setText(AppConstant.nformat.format(cost)+"元");
			logisticsCost=cost;
			indent_info_item_market_total_tv.setText(AppConstant.nformat.format(logisticsCost+sum)+"元");
		}
	}
	
	/**
	 * Redraws both labels from the stored subtotal and logisticsCost without taking a new cost.
	 */
	public void setNotExtract(boolean isNotExtract){
		this.isNotExtract=isNotExtract;
		if(isNotExtract){
			indent_info_item_market_logistics_tv.setText("0.00元");
			indent_info_item_market_total_tv.setText(AppConstant.nformat.format(sum)+"元");
		}else{
			indent_info_item_market_logistics_tv.setText(AppConstant.nformat.format(logisticsCost)+"元");
			indent_info_item_market_total_tv.setText(AppConstant.nformat.format(logisticsCost+sum)+"元");
		}
	}
	
	public double getSum() {
		return sum;
	}
	
	/**
	 * Returns the last cost stored by setLogistics, which can be non-zero even while the flag is
	 * set.
	 */
	public double getLogisticsCost() {
		return logisticsCost;
	}

}
