/*
 * Shows the locally stored shopping cart in a pull-to-refresh list and keeps a select-all checkbox
 * and a running total in step with the row selections. It switches between a checkout mode and a
 * delete mode. Rows come from CommodityDao into the list field, which is handed to the adapter
 * once; setData refills that same list object in place, then asks the adapter to re-analyze and
 * redraw. The adapter's checkbox and quantity callbacks lead to changeAllCheckBox and countCost.
 * Pulling to refresh sends the cart's ids to CommodityEngine, and the bottom button either deletes
 * the ids in the adapter's delete map or checks stock and opens the order screen.
 */
package me.pritenia.pritenia.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.commodity.CommodityInfoActivity;
import me.pritenia.pritenia.activity.indent.VerifyIndentActivity;
import me.pritenia.pritenia.activity.user.LoginActivity;
import me.pritenia.pritenia.adapter.listview.CommodityShoppingCartListAdapter;
import me.pritenia.pritenia.adapter.listview.CommodityShoppingCartListAdapter.OnCheckBoxChange;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.CommodityEngine;
import me.pritenia.pritenia.engine.LocationEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.T;

public class ShoppingCartFragment extends BaseFragment implements OnItemClickListener, OnClickListener {
	private PullToRefreshListView home_shoppingcart_list_lv;
	private CommodityShoppingCartListAdapter listAdapter;
	private View view;
	/**
	 * Never reassigned, only cleared and refilled, because the adapter was built with this exact
	 * list object.
	 */
	private List<Commodity> list = new ArrayList<Commodity>();
	private TextView title_bar_location, title_right_btn, home_shoppingcart_total_cost_tv;
	private Button home_cart_account_btn;
	private CheckBox home_shoppingcart_selectall_cb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates and wires the views; cart rows are loaded later, in onStart.
		view = inflater.inflate(R.layout.home_fragment_shoppingcart, null);
		initView();
		return view;
	}

	private void initView() {
		title_bar_location = (TextView) view.findViewById(R.id.title_bar_location);
		title_right_btn = (TextView) view.findViewById(R.id.title_right_btn);
		home_shoppingcart_total_cost_tv = (TextView) view.findViewById(R.id.home_shoppingcart_total_cost_tv);
		home_cart_account_btn = (Button) view.findViewById(R.id.home_cart_account_btn);

		home_shoppingcart_list_lv = (PullToRefreshListView) view.findViewById(R.id.home_shoppingcart_list_lv);
		// Refresh is only offered by pulling down from the top; there is no load-more at the
		// bottom.
		home_shoppingcart_list_lv.setMode(Mode.PULL_FROM_START);
		home_shoppingcart_selectall_cb = (CheckBox) view.findViewById(R.id.home_shoppingcart_selectall_cb);

		listAdapter = new CommodityShoppingCartListAdapter(getActivity(), list);
		// The empty view is added to the list's parent so it is in the layout before being
		// registered with setEmptyView. It starts GONE and is shown by the list only when the
		// adapter has no rows.
		View empty_view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);
		((ImageView) empty_view.findViewById(R.id.empty_img)).setImageResource(R.drawable.empty_shopping_img);
		empty_view.setVisibility(View.GONE);
		((ViewGroup) home_shoppingcart_list_lv.getParent()).addView(empty_view);
		home_shoppingcart_list_lv.setEmptyView(empty_view);
		home_shoppingcart_list_lv.setAdapter(listAdapter);
		listAdapter.setOnItemClickListener(this);
		title_right_btn.setOnClickListener(this);
		home_shoppingcart_selectall_cb.setOnClickListener(this);
		view.findViewById(R.id.home_cart_account_btn).setOnClickListener(this);

		home_shoppingcart_list_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateCommodity();
			}
		});
		// A selection change can alter both the select-all state and the total, while a quantity
		// change can only alter the total.
		listAdapter.setOnCheckBoxChange(new OnCheckBoxChange() {
			@Override
			public void onChange() {
				changeAllCheckBox();
				countCost();
			}

			@Override
			public void onNumChange() {
				countCost();
			}
		});

	}

	/**
	 * The null check lets this run safely even when the adapter has not been created yet; analyze
	 * is called before notifyDataSetChanged so the adapter redraws from freshly processed data.
	 */
	private void setData() {
		list.clear();
		List<Commodity> nowList = CommodityDao.findAllCommodity();
		if (nowList != null)
			list.addAll(nowList);
		if (listAdapter != null) {
			listAdapter.analyze();
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		startActivity(new Intent(getActivity(), CommodityInfoActivity.class));
	}

	/**
	 * Joins the cart ids with hyphens: ids 3, 7 and 12 build "-3-7-12", and deleting the first
	 * character leaves "3-7-12". On success the list is reloaded from CommodityDao rather than
	 * from the returned data.
	 */
	private void updateCommodity() {
		StringBuffer sb = new StringBuffer("");
		if (list.size() != 0) {
			for (Commodity cd : list) {
				sb.append("-");
				sb.append(cd.getId());
			}
			sb.deleteCharAt(0);
			CommodityEngine.findCommodityList(sb.toString(), new CallBack<List<Commodity>>() {

				@Override
				public void onSuccess(List<Commodity> data) {
					home_shoppingcart_list_lv.onRefreshComplete();
					setData();
					changeAllCheckBox();
					countCost();
				}

				@Override
				public void onError(int code, String message) {
					home_shoppingcart_list_lv.onRefreshComplete();
					T.show(getActivity(), message);
				}
			});
		} else {
			// With an empty cart there is nothing to fetch, so the refresh spinner is just closed
			// after 200 ms.
			delayedExecute(200, new Runnable() {

				@Override
				public void run() {
					home_shoppingcart_list_lv.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles delete mode and swaps the labels ("完成"/"删除" while deleting, "编辑"/"结算"
		// otherwise). The select-all box is then recomputed, because each mode judges "all
		// selected" by different data.
		case R.id.title_right_btn:
			listAdapter.setDeleteMode(!listAdapter.isDeleteMode());
			boolean deleteMode = listAdapter.isDeleteMode();
			if (deleteMode) {
				title_right_btn.setText("完成");
				home_cart_account_btn.setText("删除");
			} else {
				title_right_btn.setText("编辑");
				home_cart_account_btn.setText("结算");
			}
			listAdapter.notifyDataSetChanged();
			changeAllCheckBox();
			break;
		case R.id.home_shoppingcart_selectall_cb:
			onCheckedChanged();
			break;
		case R.id.home_cart_account_btn:
			boolean mode = listAdapter.isDeleteMode();
			if (mode) {// 删除
				// Every id in the delete map is removed from storage; the map is then cleared and
				// the list reloaded so the removed rows disappear.
				Map<Long, Integer> deleteMap = listAdapter.getSelectDeleteMap();
				for (Long item : deleteMap.keySet()) {
					CommodityDao.deleteCommodity(item);
					L.i("删除:" + item);
				}
				deleteMap.clear();
				setData();
				countCost();
				listAdapter.notifyDataSetChanged();
				// A throwaway view carrying the title button's id is fed back into onClick to
				// leave delete mode and restore the labels after deleting. This local view shadows
				// the view field.
				View view = new View(getActivity());
				view.setId(R.id.title_right_btn);
				onClick(view);
			} else {
				// A quantity typed into a row is stored when its field loses focus, so it is taken first.
				View focused = getActivity().getWindow().getCurrentFocus();
				if (focused != null) {
					focused.clearFocus();
				}
				// Checkout needs a signed-in user; guests are sent to the login screen instead.
				if (AppState.getInstance().user == null) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {// 去结算
					List<Commodity> selectList = new ArrayList<Commodity>();
					// The first selected row whose stock is below its cart quantity stops the
					// whole checkout with a toast. For example, count 2 and shoppingNum 3 means
					// nothing is opened.
					for (Commodity commodity : list) {
						if (commodity.isSelect()) {
							if (commodity.getCount() < commodity.getShoppingNum()) {
								T.show(getActivity(), "\"" + commodity.getName() + "\"库存不足");
								return;
							} else {
								selectList.add(commodity);
							}
						}
					}
					// The selected ids go to the order screen as the long[] extra "ids"; an empty
					// selection shows a prompt instead.
					long[] ids = new long[selectList.size()];
					for (int i = 0; i < selectList.size(); i++) {
						ids[i] = selectList.get(i).getId();
					}
					if (ids.length == 0) {
						T.show(getActivity(), "请勾选需要购买的商品");
					} else {
						startActivity(new Intent(getActivity(), VerifyIndentActivity.class).putExtra("ids", ids));
					}
				}

			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setData();
		changeAllCheckBox();
		countCost();
	}

	@Override
	public void onLocation() {
		title_bar_location.setText(LocationEngine.city);
	}

	/**
	 * 改变全选复选框的选中状态
	 */
	private void changeAllCheckBox() {
		// In delete mode the box is checked when the delete map holds as many keys as the list has
		// rows (3 rows, 3 keys), so an empty list with an empty map counts as all selected. In
		// checkout mode every row's select flag must be set, and an empty list leaves the box
		// unchecked.
		boolean mode = listAdapter.isDeleteMode();
		if (mode) {
			Map<Long, Integer> deleteMap = listAdapter.getSelectDeleteMap();
			Set<Long> keySet = deleteMap.keySet();
			if (keySet.size() == list.size())
				home_shoppingcart_selectall_cb.setChecked(true);
			else
				home_shoppingcart_selectall_cb.setChecked(false);
		} else {
			boolean isSelectAll = true;
			if(list.size() == 0){
				isSelectAll = false;
			}else{
				for (Commodity com : list) {
					if (!com.isSelect())
						isSelectAll = false;
				}
			}
			if (isSelectAll)
				home_shoppingcart_selectall_cb.setChecked(true);
			else
				home_shoppingcart_selectall_cb.setChecked(false);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 统计购物车金额
	 */
	private void countCost() {
		// Sums cost × shoppingNum over selected rows only: 2 × 9.5 plus 1 × 3 gives 22.0, which is
		// then shown through AppConstant.nformat.
		double total = 0.0;
		for (Commodity com : list) {
			if (com.isSelect()) {
				total += com.getCost() * com.getShoppingNum();
			}
		}
		home_shoppingcart_total_cost_tv.setText("合计:¥" + AppConstant.nformat.format(total));
	}

	/**
	 * 全选按钮的改变
	 */
	public void onCheckedChanged() {
		// Runs from the click listener, so isChecked is already the state the user just toggled
		// to. Delete-mode selection lives only in the adapter's map (each id mapped to 0), while
		// checkout selection is written through CommodityDao and so survives reloads.
		boolean isChecked = home_shoppingcart_selectall_cb.isChecked();
		boolean mode = listAdapter.isDeleteMode();
		if (mode) {
			Map<Long, Integer> deleteMap = listAdapter.getSelectDeleteMap();
			if (isChecked) {
				for (Commodity com : list) {
					deleteMap.put(com.getId(), 0);
				}
			} else {
				deleteMap.clear();
			}

		} else {
			for (Commodity com : list) {
				com.setSelect(isChecked);
				CommodityDao.saveCommodity(com);
			}
		}
		listAdapter.notifyDataSetChanged();
		countCost();
	}
}
