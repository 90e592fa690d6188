/*
 * Single-choice list of plain strings shown as radio buttons, tracking the chosen index. A choice
 * notifies the listener and closes the panel.
 */
package me.pritenia.pritenia.view.dialog.commoditylistdialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.util.DensityUtils;

public class RankDialogView extends BaseFiltrateDialogView implements RadioGroup.OnCheckedChangeListener{
	
	private List<String> list;
	/**
	 * Index of the checked entry, 0 unless a default is passed. An index outside the list leaves
	 * no button checked.
	 */
	private int checkItem=0;
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;
	private static final int rankRadioButtonId=200;
	private RadioGroup radioGroup;
	private int dp40;
	
	public RankDialogView(Context context,List<String> list) {
		super(context);
		this.list=list;
		dp40=DensityUtils.dp2px(getContext(), 40);
		initView();
	}
	
	
	public RankDialogView(Context context, List<String> list, int defaultItem) {
		super(context);
		this.list=list;
		checkItem=defaultItem;
		dp40=DensityUtils.dp2px(getContext(), 40);
		initView();
	}


	@Override
	protected View getContentView() {
		radioGroup=new RadioGroup(getContext());
		for(int i=0;i<list.size();i++){
			RadioButton rb=(RadioButton) inflater.inflate(R.layout.filtrate_dialog_rank_layout, null);
			rb.setId(i+rankRadioButtonId);
			rb.setText(list.get(i));
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp40);
			rb.setLayoutParams(params);
			if(checkItem==i){
				rb.setChecked(true);
			}
			radioGroup.addView(rb);
		}
		// Set after the loop, so the initial check made while the buttons are added does not
		// trigger a callback or close the panel.
		radioGroup.setOnCheckedChangeListener(this);
		return radioGroup;
	}
	
	public void setCheckItem(int item){
		// Checking the index that is already selected leaves the group unchanged, so nothing is
		// reported.
		radioGroup.check(item+rankRadioButtonId);
	}
	
	public int getCheckItem(){
		return checkItem;
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Converts the view id back to an index, e.g. 202 gives 2.
		checkItem=checkedId-rankRadioButtonId;
		if(onCheckedChangeListener!=null){
			// The listener's second argument is this index, not the button's view id.
			onCheckedChangeListener.onCheckedChanged(group, checkItem);
		}
		close();
	}
	
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}



}
