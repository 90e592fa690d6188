/*
 * Shows a two-level category browser. On view creation it requests the category list, builds one
 * radio button per top-level category, and shows a grid of that category's sub-items next to it.
 * Selecting a button inflates its grid page once and caches it. Tapping a grid item opens the
 * commodity list with the chosen sub-item's id and both indices. If the request fails, a
 * connectivity receiver is registered that repeats the request when a network comes up; a
 * successful load removes it.
 */
package me.pritenia.pritenia.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.commodity.CommodityListActivity;
import me.pritenia.pritenia.adapter.gridview.HomeClassifyAdapter;
import me.pritenia.pritenia.bean.Classify1;
import me.pritenia.pritenia.engine.CommodityEngine;
import me.pritenia.pritenia.engine.LocationEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.DensityUtils;
import me.pritenia.pritenia.util.T;

public class ClassifyFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {

	private TextView title_bar_location;

	private FrameLayout home_classify_framelayout;
	private RadioGroup home_classify_radiogroup;

	private LayoutInflater inflater;
	private View view;
	/**
	 * Pixel sizes of the 45dp button height and the 0.5dp divider, computed once in initview.
	 */
	private int dp45;
	private int dp0_5;
	/**
	 * Radio button ids are the category index plus this offset, so onCheckedChanged gets the index
	 * back by subtracting it; for example the third category gets id 102 and index 2.
	 */
	private static final int radioButtonId = 100;
	/**
	 * Grid pages already built, keyed by radio button id, so switching back to a category reuses
	 * its page instead of inflating it again.
	 */
	private Map<Integer, View> classify_view_lists = new HashMap<Integer,View>();
	/**
	 * Index of the selected top-level category, read by onItemClick to find the tapped sub-item.
	 */
	private Integer checkParentItem = 0;
	
	private NetBroadcastReceiver  receiver;
	/**
	 * Static, so it outlives the fragment and is shared by every instance of this class.
	 */
	public static List<Classify1> classifyList = new ArrayList<Classify1>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment_classify, null);
		this.inflater = inflater;
		initview();
		return view;
	}

	private void initview() {
		title_bar_location = (TextView) view.findViewById(R.id.title_bar_location);
		home_classify_framelayout = (FrameLayout) view.findViewById(R.id.home_classify_framelayout);
		home_classify_radiogroup = (RadioGroup) view.findViewById(R.id.home_classify_radiogroup);
		home_classify_radiogroup.setOnCheckedChangeListener(this);
		dp45 = DensityUtils.dp2px(getActivity(), 45);
		dp0_5 = DensityUtils.dp2px(getActivity(), 0.5f);
		// Must run after the sizes above are computed, because setData uses them to lay out the
		// buttons.
		getData();
	}

	private void getData() {
		CommodityEngine.findClassify(new CallBack<List<Classify1>>() {
			@Override
			public void onSuccess(List<Classify1> data) {
				// Nothing is shown once the screen has closed.
				if (getActivity() == null) {
					return;
				}
				if(data != null && data.size()>0){
					// Replaces the list rather than appending to it, so a repeated load does not
					// duplicate categories in the static list.
					classifyList.clear();
					classifyList.addAll(data);
					setData();
					try {
						if(receiver!=null){
							getActivity().unregisterReceiver(receiver);
							receiver = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					T.show(getActivity(), "无分类信息");
				}
			}

			@Override
			public void onError(int code, String message) {
				T.show(getActivity(), message);
				
				// After a failure, a connectivity change calls getData again. Success unregisters
				// the receiver; a later failure keeps the one already registered.
				if (receiver == null && getActivity() != null) {
					receiver = new NetBroadcastReceiver();
					IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
					getActivity().registerReceiver(receiver, filter);
				}
			}
		});
	}

	private void setData() {
		for(int i=0;i<classifyList.size(); i++){
			// Each category adds two children to the group, its button and then a divider line, so
			// the group holds twice as many views as there are categories.
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.home_classify_item_radiobutton, null);
			rb.setId(i+radioButtonId);//设置id
			rb.setText(classifyList.get(i).getName());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp45);
			rb.setLayoutParams(params);
			home_classify_radiogroup.addView(rb);
			
			View line = new View(getActivity());
			LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp0_5);
			line.setLayoutParams(line_params);
			line.setBackgroundColor(getResources().getColor(R.color.gray_bg_line));
			home_classify_radiogroup.addView(line);
			
			// Checking the first button fires onCheckedChanged, which shows the first category's
			// grid without a tap.
			if(i == 0){
				rb.setChecked(true);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkParentItem = checkedId - radioButtonId;//设置点击的分类哪一项
		View show_view = null;
		if(classify_view_lists.containsKey(checkedId)){
			show_view = classify_view_lists.get(checkedId);
		}else{
			show_view = inflater.inflate(R.layout.home_classify_pager_layout, null);
			GridView home_classify_gv = (GridView) show_view.findViewById(R.id.home_classify_gv);
			home_classify_gv.setId(checkedId+radioButtonId);//控件id
			// The adapter gets the sub-item list of the category at the recovered index.
			home_classify_gv.setAdapter(new HomeClassifyAdapter(getActivity(),classifyList.get(checkedId - radioButtonId).getData()));
			home_classify_gv.setOnItemClickListener(this);
			classify_view_lists.put(checkedId, show_view);
		}
		// Only one page sits in the frame at a time; the pages of other categories are detached
		// but stay in the cache.
		home_classify_framelayout.removeAllViews();
		home_classify_framelayout.addView(show_view);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
		// The sub-item is looked up by the remembered category index and the tapped grid position.
		startActivity(new Intent(getActivity(),CommodityListActivity.class)
			.putExtra("classifyId", classifyList.get(checkParentItem).getData().get(position).getId())
			.putExtra("classifyParantItem", checkParentItem)
			.putExtra("checkClassifyItem", position));
	}
	
	@Override
	public void onLocation() {
		// Shows the city last stored by the location engine.
		title_bar_location.setText(LocationEngine.city);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a receiver that is still registered after a failed load.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	class NetBroadcastReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifiState = wifi == null ? null : wifi.getState();
			NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();
			// Reloads when mobile data is connected while Wi-Fi is known but not connected, or
			// when Wi-Fi is connected. A disconnect matches neither branch and does nothing.
			if(wifiState!=null&&mobileState!=null&&NetworkInfo.State.CONNECTED!=wifiState&& NetworkInfo.State.CONNECTED == mobileState){  
				getData();
			}else if(wifiState!=null&& NetworkInfo.State.CONNECTED == wifiState){  
				getData();
			}  
		}  
	}

}
