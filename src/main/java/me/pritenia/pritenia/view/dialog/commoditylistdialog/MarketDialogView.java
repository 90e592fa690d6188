/*
 * Single-choice list of markets shown as radio buttons. Choosing one stores it, passes the Market
 * to the listener and closes the panel.
 */
package me.pritenia.pritenia.view.dialog.commoditylistdialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Market;
import me.pritenia.pritenia.util.DensityUtils;

public class MarketDialogView extends BaseFiltrateDialogView implements RadioGroup.OnCheckedChangeListener{
	
	private List<Market> list;
	private Market checkItem;
	private OnMarketCheckedListener onCheckedChangeListener;
	private static final int radioButtonId=200;
	private RadioGroup radioGroup;
	private int dp40;
	
	public MarketDialogView(Context context,List<Market> list) {
		super(context);
		this.list=list;
		// The list must be non-empty, because its first market is the default selection.
		checkItem=list.get(0);
		dp40=DensityUtils.dp2px(getContext(), 40);
		initView();
	}
	
	
	public MarketDialogView(Context context, List<Market> list, Market defaultItem) {
		super(context);
		this.list=list;
		if(defaultItem!=null){
			checkItem=defaultItem;
		}else{
			checkItem=list.get(0);
		}
		dp40=DensityUtils.dp2px(getContext(), 40);
		initView();
	}

	@Override
	protected View getContentView() {
		radioGroup=new RadioGroup(getContext());
		for(int i=0;i<list.size();i++){
			RadioButton rb=(RadioButton) inflater.inflate(R.layout.filtrate_dialog_rank_layout, null);
			rb.setId(i+radioButtonId);
			rb.setText(list.get(i).getName());
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp40);
			rb.setLayoutParams(params);
			// Markets are matched by name, so a default that is a different object with the same
			// name is still pre-checked.
			if(checkItem!=null&&list.get(i).getName().equals(checkItem.getName())){
				rb.setChecked(true);
			}
			radioGroup.addView(rb);
		}
		// Attached after the buttons are added, so pre-checking the default does not fire the
		// listener or close the panel during construction.
		radioGroup.setOnCheckedChangeListener(this);
		return radioGroup;
	}
	
	public void setCheckItem(int item){
		// A button's id is its index plus 200, e.g. index 1 checks id 201. The check goes through
		// onCheckedChanged, so it also notifies the listener and closes the panel.
		radioGroup.check(item+radioButtonId);
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkItem=list.get(checkedId-radioButtonId);
		if(onCheckedChangeListener!=null){
			onCheckedChangeListener.onCheckedChanged(checkItem);
		}
		close();
	}
	
	public void setOnCheckedChangeListener(OnMarketCheckedListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}



	public interface OnMarketCheckedListener{
		public void onCheckedChanged(Market market);
	}

}
