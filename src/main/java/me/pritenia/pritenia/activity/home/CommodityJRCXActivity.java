/*
 * Shows a paged, pull-to-refresh list of commodities from HomeEngine.findCommodityListJRCX, next
 * to a badge with the number of commodities stored in CommodityDao. initView wires the list view,
 * adapter and listeners, then starts the first load. getData requests the page held in `page`, and
 * its callback merges the results into the shared `list` that the adapter shows. Pull-down resets
 * `page` to 1 so the next success replaces the list; pull-up reuses the already advanced `page` so
 * the results are appended.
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

public class CommodityJRCXActivity extends BaseActivity {

	private PullToRefreshListView search_listview;
	private TextView comodity_list_cart_num_tv;
	private CommodityListAdapter adapter;
	private List<Commodity> list = new ArrayList<Commodity>();
	/**
	 * Number of the next page to request; it starts at 1 and is advanced only after a successful,
	 * non-empty response that is not the last page.
	 */
	private int page = 1;
	/**
	 * Total page count from the last successful response, compared with `page` to decide whether
	 * pull-up stays enabled.
	 */
	private int pagerCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_list2);
		initView();
	}

	private void initView() {
		setMyTitle("今日促销");
		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
		// BOTH allows pull-down refresh and pull-up loading; getData narrows this to
		// PULL_FROM_START once the last page is reached.
		search_listview.setMode(Mode.BOTH);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.empty_layout, null);
		search_listview.getRefreshableView().setEmptyView(view);
		comodity_list_cart_num_tv = (TextView) findViewById(R.id.comodity_list_cart_num_tv);
		// getData clears and fills this same `list` instance and then calls notifyDataSetChanged,
		// rather than handing the adapter a new list.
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
					// The badge animates only when the DAO count differs from the text shown, for
					// example "3" becoming "4"; the text is set either way.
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
				// With page back at 1, the success callback clears the list before adding page 1.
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
		// Only this first load shows the wait dialog; loads started from the refresh listener pass
		// false.
		getData(true);
	}

	private void getData(boolean isShow) {
		if (isShow) {
			showWaitDialog("正在获取数据...");
		}
		HomeEngine.findCommodityListJRCX(page, new CallBack<Paging<List<Commodity>>>() {

			@Override
			public void onSuccess(Paging<List<Commodity>> data) {
				closeWaitDialog();
				search_listview.onRefreshComplete();
				// A null response or a null data list clears the items instead of keeping the old
				// ones.
				if (data != null && data.getData() != null) {
					pagerCount = data.getPagecount();
					// page still holds the number just requested at this point, because it is
					// incremented only further down.
					if (page <= 1) {
						list.clear();
					}
					list.addAll(data.getData());
				} else {
					list.clear();
				}
				// Example with pagecount 3: the first load fetches page 1 and sets page to 2, and
				// pull-up fetches page 2 and sets it to 3. The fetch of page 3 fails the 3 < 3
				// test, so pull-up is switched off; an empty page switches it off too.
				if (page < pagerCount && data != null && data.getData() != null
						&& data.getData().size() != 0) {
					search_listview.setMode(Mode.BOTH);
					page++;
				} else {
					search_listview.setMode(Mode.PULL_FROM_START);
				}
				adapter.notifyDataSetChanged();
			}

			// On failure page and the list stay as they were, so the next pull asks for the same
			// page again.
			@Override
			public void onError(int code, String message) {
				T.show(getContext(), message);
				closeWaitDialog();
				search_listview.onRefreshComplete();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comodity_list_cart_btn:
			// Broadcasts the INTENT_BACK action with BACK set to AppConstant.BACK_HOME and
			// BACK_HOME_PAGE set to 2; this activity does nothing else with the click.
			sendBroadcast(new Intent("me.pritenia.pritenia.INTENT_BACK").putExtra("BACK",
					AppConstant.BACK_HOME).putExtra(
					"BACK_HOME_PAGE", 2));
			break;

		default:
			break;
		}
	}
}
