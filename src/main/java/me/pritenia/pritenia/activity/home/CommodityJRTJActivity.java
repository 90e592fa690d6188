/*
 * Shows a paged, pull-to-refresh commodity list from HomeEngine.findCommodityListJRYH, filtered by
 * the "id" extra, next to a badge with the number of commodities in CommodityDao.
 * PrivilegeActivity starts this screen and puts the tapped privilege's id in that extra. initView
 * wires the views and listeners and starts the first load. getData requests the page held in
 * `page` and merges the results into the shared `list` behind the adapter. Pull-down resets `page`
 * so the list is replaced, and pull-up appends the next page.
 */
package me.pritenia.pritenia.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.listview.CommodityListAdapter;
import me.pritenia.pritenia.adapter.listview.CommodityListAdapter.OnCartNumChangeListener;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.HomeEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class CommodityJRTJActivity extends BaseActivity {

	private PullToRefreshListView search_listview;
	private TextView comodity_list_cart_num_tv;
	private CommodityListAdapter adapter;
	/**
	 * Read once in onCreate before initView, because the first getData call already sends it; it
	 * is 0 when the intent has no "id" extra.
	 */
	private long id;
	private List<Commodity> list = new ArrayList<Commodity>();
	/**
	 * Next page to request: 1 at the start, advanced only after a successful, non-empty response
	 * that is not the last page.
	 */
	private int page = 1;
	/**
	 * Page count from the last successful response; it decides whether pull-up stays available.
	 */
	private int pagerCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_list2);

		id = getIntent().getLongExtra("id", 0);

		initView();
	}

	private void initView() {
		setMyTitle("今日推荐");
		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
		// Starts with both pull directions enabled; getData drops to PULL_FROM_START after the
		// last page.
		search_listview.setMode(Mode.BOTH);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.empty_layout, null);
		search_listview.getRefreshableView().setEmptyView(view);
		comodity_list_cart_num_tv = (TextView) findViewById(R.id.comodity_list_cart_num_tv);
		// getData mutates this same `list` object and then calls notifyDataSetChanged, so the
		// adapter is never given a new list.
		adapter = new CommodityListAdapter(this, list);
		search_listview.setAdapter(adapter);
		adapter.setOnCartNumChangeListener(new OnCartNumChangeListener() {

			@Override
			public void onChange() {
				try {
					String nowText = comodity_list_cart_num_tv.getText()
							.toString();
					String newText = CommodityDao.findAllCommodity().size()
							+ "";
					// Animates the badge only when the DAO count differs from the text shown, such
					// as "0" becoming "1"; the new count is written regardless.
					if (!nowText.equals(newText)) {
						Animation anim = AnimationUtils.loadAnimation(
								getContext(), R.anim.commodity_list_num_anim);
						comodity_list_cart_num_tv.startAnimation(anim);
					}
					comodity_list_cart_num_tv.setText(CommodityDao
							.findAllCommodity().size() + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		search_listview.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting page makes the next successful response replace the list instead of
				// extending it.
				page = 1;
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getData(false);
			}
		});

		comodity_list_cart_num_tv
				.setText(CommodityDao.findAllCommodity().size() + "");
		// The initial load shows a wait dialog; loads from pull gestures pass false.
		getData(true);
	}

	private void getData(boolean isShow) {
		if (isShow) {
			showWaitDialog("正在获取数据...");
		}
		HomeEngine.findCommodityListJRYH(page, id,
				new CallBack<Paging<List<Commodity>>>() {

					@Override
					public void onSuccess(Paging<List<Commodity>> data) {
						closeWaitDialog();
						search_listview.onRefreshComplete();
						// A null response or null data list empties the list.
						if (data != null && data.getData() != null) {
							pagerCount = data.getPagecount();
							// page is still the page just requested here; the increment comes
							// after the merge.
							if (page <= 1) {
								list.clear();
							}
							list.addAll(data.getData());
						} else {
							list.clear();
						}
						// With pagecount 2: page 1 loads and page becomes 2, then pull-up loads
						// page 2. Since 2 < 2 is false, the mode becomes PULL_FROM_START and page
						// stays 2 until a pull-down resets it.
						if (page < pagerCount && data != null && data.getData() != null
								&& data.getData().size() != 0) {
							search_listview.setMode(Mode.BOTH);
							page++;
						} else {
							search_listview
									.setMode(Mode.PULL_FROM_START);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(int code, String message) {
						// An error leaves page and the list unchanged, so the next gesture retries
						// the same page.
						T.show(getContext(), message);
						closeWaitDialog();
						search_listview.onRefreshComplete();
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comodity_list_cart_btn:
			// Sends the INTENT_BACK broadcast with BACK set to AppConstant.BACK_HOME and
			// BACK_HOME_PAGE set to 2, leaving any navigation to whatever receives it.
			sendBroadcast(new Intent("me.pritenia.pritenia.INTENT_BACK").putExtra("BACK",
					AppConstant.BACK_HOME).putExtra(
					"BACK_HOME_PAGE", 2));
			break;

		default:
			break;
		}
	}
}
