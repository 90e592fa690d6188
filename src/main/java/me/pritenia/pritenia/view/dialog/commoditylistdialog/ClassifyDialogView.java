/*
 * Two-level category picker: a column of radio buttons for the top-level groups, with a grid of
 * the chosen group's subcategories beside it. Checking a button builds that group's grid once and
 * caches it. Tapping a grid cell records the choice in static fields, refreshes that grid's
 * adapter, closes the panel and reports the subcategory to the listener. Because the selections
 * are static, they carry over to the next instance, which pre-checks the same group.
 */
package me.pritenia.pritenia.view.dialog.commoditylistdialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.adapter.gridview.DialogClassifyAdapter;
import me.pritenia.pritenia.bean.Classify1;
import me.pritenia.pritenia.bean.Classify2;
import me.pritenia.pritenia.util.DensityUtils;

/**分类筛选Dialog*/
@SuppressWarnings("deprecation")
public class ClassifyDialogView extends BaseFiltrateDialogView implements RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	
	/**
	 * Static, so the last selections survive between instances. checkParentItem is the group index
	 * and checkClassifyItem is the cell position within that group.
	 */
	public static int checkParentItem=0;
	public static int checkClassifyItem=0;
	public static Long checkClassifyId=0L;
	private OnClassifyCheckedListener onClassifyCheckedListener;
	/**
	 * A button's id is its index plus this offset, e.g. group 2 gets id 302, and onCheckedChanged
	 * subtracts the offset to get the index back.
	 */
	private static final int radioButtonId=300;
	private List<Classify1> classifys;
	private RadioGroup dialog_classify_radiogroup;
	private Map<Integer, View> classify_view_lists=new HashMap<Integer, View>();
	private Map<Integer, BaseAdapter> adapters=new HashMap<Integer, BaseAdapter>();
	private FrameLayout dialog_classify_framelayout;
	private int dp40;
	private int dp0_5;
	
	public ClassifyDialogView(Context context,List<Classify1> classifys) {
		super(context);
		this.classifys=classifys;
		dp40=DensityUtils.dp2px(getContext(), 40);
		dp0_5=DensityUtils.dp2px(getContext(), 0.5f);
		initView();
	}
	
	@Override
	protected View getContentView() {
		View view=inflater.inflate(R.layout.filtrate_dialog_classify_layout, null);
		dialog_classify_radiogroup=(RadioGroup) view.findViewById(R.id.dialog_classify_radiogroup);
		dialog_classify_framelayout=(FrameLayout) view.findViewById(R.id.dialog_classify_framelayout);
		// Set before the loop, with the frame found just above, because checking a button already
		// added to the group fires onCheckedChanged at once. That call fills the frame with the
		// checked group's grid.
		dialog_classify_radiogroup.setOnCheckedChangeListener(this);
		for(int i=0;i<classifys.size();i++){
			
			RadioButton rb=(RadioButton) inflater.inflate(R.layout.home_classify_item_radiobutton, null);
			rb.setId(i+radioButtonId);
			rb.setText(classifys.get(i).getName());
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp40);
			rb.setLayoutParams(params);
			dialog_classify_radiogroup.addView(rb);
			
			View line=new View(getContext());
			LinearLayout.LayoutParams line_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp0_5);
			line.setLayoutParams(line_params);
			line.setBackgroundColor(getResources().getColor(R.color.gray_bg_line));
			dialog_classify_radiogroup.addView(line);
			
			// The check happens after addView, so the group sees it and calls the listener. A
			// stored index beyond the list leaves nothing checked and the frame empty.
			if(i==checkParentItem){
				rb.setChecked(true);
			}
		}
		
		
		return view;
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkParentItem=checkedId-radioButtonId;
		View show_view;
		// Each group's grid view is inflated once and reused whenever its button is checked again.
		if(classify_view_lists.containsKey(checkedId)){
			show_view=classify_view_lists.get(checkedId);
		}else{
			show_view=inflater.inflate(R.layout.home_classify_pager_layout, null);
			
			GridView home_classify_gv=(GridView) show_view.findViewById(R.id.home_classify_gv);
			home_classify_gv.setId(checkedId+radioButtonId);
			
			DialogClassifyAdapter adapter=new DialogClassifyAdapter(getContext(), classifys.get(checkParentItem).getData());
			
			home_classify_gv.setAdapter(adapter);
			adapters.put(checkParentItem, adapter);
			home_classify_gv.setOnItemClickListener(this);
			classify_view_lists.put(checkedId, show_view);
			
		}
		dialog_classify_framelayout.removeAllViews();
		dialog_classify_framelayout.addView(show_view);
	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Classify1 classify1=classifys.get(checkParentItem);
		Classify2 classify=classify1.getData().get(position);
		checkClassifyId=classify.getId();
		checkClassifyItem=position;
		// Refreshes the current group's grid after the selection fields change.
		adapters.get(checkParentItem).notifyDataSetChanged();
		// The panel closes before the listener runs.
		close();
		if(onClassifyCheckedListener!=null){
			onClassifyCheckedListener.onSelectClassify(classify);
		}
	}
	
	public void setOnClassifyCheckedListener(OnClassifyCheckedListener onClassifyCheckedListener) {
		this.onClassifyCheckedListener = onClassifyCheckedListener;
	}

	public interface OnClassifyCheckedListener{
		public void onSelectClassify(Classify2 classify2);
	}

}
