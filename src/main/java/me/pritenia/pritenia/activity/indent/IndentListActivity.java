/*
 * Lists the user's orders of one type with pull-down refresh and pull-up paging, backed by
 * IndentEngine.findIndentList. The list field is shared with IndentListAdapter, so every change is
 * followed by notifyDataSetChanged. Tapping a row opens IndentInfoActivity for its result, and its
 * pay action builds an IndentPay for PayActivity. Results from the detail screen either reload
 * from page 1 or replace this screen with CommentActivity.
 */
package me.pritenia.pritenia.activity.indent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.listview.IndentListAdapter;
import me.pritenia.pritenia.adapter.listview.IndentListAdapter.OnAddressListListener;
import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.bean.IndentPay.IndentCommodity;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class IndentListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Filter from the "type" extra: 1 to 4 pick a titled subset, anything else (default 0) is
     * titled all orders; the value is passed to findIndentList as is.
     */
    private int type;

    private PullToRefreshListView list_listview;

    private List<Indent> list = new ArrayList<Indent>();

    private IndentListAdapter adapter;

    /**
     * page is the next page to request and advances only after a successful, non-empty load;
     * pagerCount is the last page count reported by the server.
     */
    private int page = 1, pagerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_pull);
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        switch (type) {
            case 1:
                setMyTitle("待付款");
                break;
            case 2:
                setMyTitle("待收货");
                break;
            case 3:
                setMyTitle("待评论");
                break;
            case 4:
                setMyTitle("已完成");
                break;
            default:
                setMyTitle("全部订单");
                break;
        }
        list_listview = (PullToRefreshListView) findViewById(R.id.list_listview);
        // Starts with both pull directions; getData narrows it to pull-down only once no further
        // page remains.
        list_listview.setMode(Mode.BOTH);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.empty_layout, null);
        list_listview.getRefreshableView().setEmptyView(view);
        adapter = new IndentListAdapter(this, list);
        list_listview.getRefreshableView().setAdapter(adapter);
        list_listview.getRefreshableView().setOnItemClickListener(this);
        list_listview
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down restarts at page 1, which also makes the next success clear
                        // the list before appending.
                        page = 1;
                        getData(false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up requests the page already advanced by the previous success.
                        getData(false);
                    }

                });
        adapter.setOnAddressListListener(new OnAddressListListener() {
            @Override
            public void onItemClick(int item) {
                Intent intent = new Intent(getContext(),
                        IndentInfoActivity.class);
                // Adapter callbacks pass an index straight into list, unlike onItemClick, which
                // has an offset.
                intent.putExtra("dno", list.get(item).getDno());
                startActivityForResult(intent, 1);
            }

            @Override
            public void onPay(int item) {
                // Same IndentPay packing as IndentInfoActivity: needs at least one commodity and
                // charges getFee.
                Indent indent = list.get(item);
                IndentPay data = new IndentPay();
                IndentCommodity goods = data.new IndentCommodity();
                goods.setName(indent.getGoods().get(0).getName());
                goods.setInstruction(indent.getGoods().get(0).getInstro());
                data.setGoods(goods);
                List<String> ordersno = new ArrayList<String>();
                ordersno.add(indent.getDno());
                data.setOrdersno(ordersno);
                data.setPaycost(indent.getFee());
                Intent intent = new Intent(getContext(), PayActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
        // Only the first load and reloads after a detail result pass true and show the wait
        // dialog; pulls rely on the refresh indicator.
        getData(true);
    }

    private void getData(final boolean isShow) {
        if (isShow) {
            showWaitDialog("请稍等...");
        }
        IndentEngine.findIndentList(type, page, new CallBack<Paging<List<Indent>>>() {
            @Override
            public void onSuccess(Paging<List<Indent>> data) {
                list_listview.onRefreshComplete();
                if (isShow) {
                    closeWaitDialog();
                }
                // A null page or null data empties the list, and the branch below then drops to
                // pull-down only.
                if (data == null || data.getData() == null) {
                    list.clear();
                } else {
                    pagerCount = data.getPagecount();
                    // Page 1 replaces the contents; later pages append.
                    if (page <= 1) {
                        list.clear();
                    }
                    list.addAll(data.getData());
                }
                // Example with pagecount 3: loading page 1 advances page to 2, loading 2 advances
                // it to 3, and loading 3 fails 3 < 3, so mode becomes PULL_FROM_START and page
                // stays at 3 until a pull-down resets it.
                if (page < pagerCount && data != null && data.getData()!=null && data.getData().size() != 0) {
                    list_listview.setMode(Mode.BOTH);
                    ++page;
                } else {
                    list_listview.setMode(Mode.PULL_FROM_START);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                if (isShow) {
                    closeWaitDialog();
                }
                T.show(getContext(), message);
                list_listview.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getContext(), IndentInfoActivity.class);
        // position is one higher than the list index here, so position 1 opens list.get(0);
        // position 0 is treated as a row before the data.
        intent.putExtra("dno", list.get(position - 1).getDno());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Cancel or delete in the detail screen returned RESULT_OK, so the list reloads
                // from page 1.
                if (resultCode == RESULT_OK) {
                    page = 1;
                    getData(true);
                } else if (resultCode == IndentInfoActivity.INDENT_SUCCEED) {
                    // After a confirmed receipt this list closes and the comment screen opens with
                    // the returned Indent.
                    finish();
                    Serializable indent = data.getSerializableExtra("indent");
                    Intent intent = new Intent(getContext(), CommentActivity.class);
                    intent.putExtra("data", indent);
                    startActivity(intent);
                }
                break;
        }
    }
}
