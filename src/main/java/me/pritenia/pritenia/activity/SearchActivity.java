/*
 * Keyword search over commodities, with paged results in a pull-to-refresh list. The search button
 * and pull-down restart at page 1, and pull-up fetches the page after the last one loaded; page
 * and pagerCount carry the paging state between calls while the list grows in place. A badge shows
 * how many commodities CommodityDao holds and animates when that count changes. The cart button
 * broadcasts INTENT_BACK so every open BaseActivity screen finishes and MainActivity opens tab 2,
 * and the keyboard is raised 200 ms after each resume.
 */
package me.pritenia.pritenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.adapter.listview.CommodityListAdapter;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.CommodityEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {
	private EditText search_et;
	private PullToRefreshListView search_listview;
	private TextView comodity_list_cart_num_tv;
	private List<Commodity> list = new ArrayList<Commodity>();
	private CommodityListAdapter adapter;
	/**
	 * page is the next page to request, starting at 1; pagerCount is the page count from the last
	 * response.
	 */
	private int page = 1, pagerCount = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		search_et = (EditText) findViewById(R.id.search_et);
		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
		search_listview.setMode(PullToRefreshBase.Mode.BOTH);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
		search_listview.getRefreshableView().setEmptyView(view);
		comodity_list_cart_num_tv = (TextView) findViewById(R.id.comodity_list_cart_num_tv);
		adapter = new CommodityListAdapter(this, list);
		search_listview.setAdapter(adapter);
		// The badge animates only when the DAO count differs from the shown text, for example "3"
		// becoming "4", and is then rewritten.
		adapter.setOnCartNumChangeListener(new CommodityListAdapter.OnCartNumChangeListener() {
			@Override
			public void onChange() {
				try {
					String nowText = comodity_list_cart_num_tv.getText().toString();
					String newText = CommodityDao.findAllCommodity().size()+"";
					if(!nowText.equals(newText)){
						Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.commodity_list_num_anim);
						comodity_list_cart_num_tv.startAnimation(animation);
					}
					comodity_list_cart_num_tv.setText(CommodityDao.findAllCommodity()
							.size() + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		search_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				search(search_et.getText().toString(), false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// page is not reset here, so this loads whichever page the last success advanced
				// to.
				search(search_et.getText().toString(), false);
				
			}
		});
		
		// Sets the starting badge; a null result from the DAO shows 0.
		List<Commodity> findAllCommodity = CommodityDao.findAllCommodity();
		if (findAllCommodity != null) {
			comodity_list_cart_num_tv.setText(findAllCommodity.size()+"");
		} else {
			comodity_list_cart_num_tv.setText("0");
		}
	}
	
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.comodity_list_cart_btn:
			intent = new Intent("me.pritenia.pritenia.INTENT_BACK").putExtra(
					"BACK",
					AppConstant.BACK_HOME).putExtra("BACK_HOME_PAGE", 2);
			SearchActivity.this.sendBroadcast(intent);
			break;
		case R.id.search_btn:
			page=1;
			search(search_et.getText().toString(), true);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		delayedExecute(200, new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) search_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_et,0);
			}
		});
	}
	
	/**
	 * An empty keyword clears the results without a request. isShow is true only for the search
	 * button, so pull refreshes show no wait dialog.
	 */
	private void search(final String keyword,final boolean isShow) {
		if(TextUtils.isEmpty(keyword)){
			list.clear();
			adapter.notifyDataSetChanged();
			search_listview.onRefreshComplete();
		}else{
			if (isShow) {
				showWaitDialog("请稍等...");
			}
			CommodityEngine.findCommodityList(page, keyword, 0L, "0", 0,
					new CallBack<Paging<List<Commodity>>>() {
						@Override
						public void onSuccess(Paging<List<Commodity>> data) {
							if (isShow)  closeWaitDialog();
							if (data!=null &&  data.getData() != null) {
								pagerCount = data.getPagecount();
								// Page 1 replaces the list; later pages append to it.
								if (page <= 1) {
									list.clear();
								}
								list.addAll(data.getData());
							}else{
								// A response without data empties the list, even on a pull-up.
								list.clear();
							} 

							// Pull-up stays enabled only while pages remain and this page had
							// items. Example: with pagecount 3, page goes from 1 to 2 and from 2
							// to 3 on the first two successes; the page 3 response then fails page
							// < 3, leaving only pull-down.
							if (page < pagerCount && data != null && data.getData()!=null && data.getData().size() != 0) {
								search_listview.setMode(PullToRefreshBase.Mode.BOTH);
								page++;
							} else {
								search_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							adapter.notifyDataSetChanged();
							search_listview.onRefreshComplete();
						}

						@Override
						public void onError(int code, String message) {
							// On error the refresh spinner ends and the wait dialog closes, but
							// the list and page stay as they were.
							T.show(getContext(), message);
							search_listview.onRefreshComplete();
							if (isShow)  closeWaitDialog();
						}
					});
		}
	}
}
