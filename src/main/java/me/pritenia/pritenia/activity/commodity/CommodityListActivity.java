/*
 * Lists commodities for a chosen category, market and sort order, with pull-to-refresh paging,
 * filter panels and a cart count badge. onCreate copies the category position from Intent extras
 * into ClassifyDialogView's static fields and picks selectClassify from
 * ClassifyFragment.classifyList. initView builds the list, panels and listeners, then calls
 * getTitleData to load markets for the current province and city. On success that picks a market
 * and calls setTitleData, which builds the market panel and makes the first getData call. getData
 * fetches page pager, then either replaces or extends list and enables pull-up only while pages
 * remain. selectRank and selectMarket are static, so the last sort and market carry over to later
 * instances.
 */
package me.pritenia.pritenia.activity.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.activity.SearchActivity;
import me.pritenia.pritenia.activity.fragment.ClassifyFragment;
import me.pritenia.pritenia.adapter.listview.CommodityListAdapter;
import me.pritenia.pritenia.bean.Classify2;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Market;
import me.pritenia.pritenia.bean.MarketAddress2;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.RankCode;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.CommodityEngine;
import me.pritenia.pritenia.engine.LocationEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.dialog.commoditylistdialog.ClassifyDialogView;
import me.pritenia.pritenia.view.dialog.commoditylistdialog.MarketDialogView;
import me.pritenia.pritenia.view.dialog.commoditylistdialog.RankDialogView;

public class CommodityListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private TextView commodity_list_classify_tv,commodity_list_market_tv,
            commodity_list_filtrate_tv,comodity_list_cart_num_tv;
    private PullToRefreshListView classify_list_lv;
    private CommodityListAdapter adapter;
    private FrameLayout commodity_dialog_frame;
    private RankDialogView rankDialogView;
    private ClassifyDialogView classifyDialogView;
    private MarketDialogView marketDialogView;
    /**
     * Next page to request. It is reset to 1 on pull-down or any filter change, and incremented
     * only after a page that leaves more to load.
     */
    private int pager=1;
    /**
     * Shared with the adapter; getData changes it in place and then calls notifyDataSetChanged.
     */
    private List<Commodity> list = new ArrayList<>();
    /**
     * Total page count reported by the last non-empty response.
     */
    private int pagerCount=1;
    /**
     * Static, so the sort choice survives across instances; it starts at 0. It is both the index
     * into RankCode.list and the rank sent with each request.
     */
    private static int selectRank;
    /**
     * Static and kept across instances; getTitleData sets it to the 全部市场 entry only while it is
     * still null.
     */
    public static Market selectMarket;
    private List<Market> markets;
    private Classify2 selectClassify;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_list);
        // Each extra falls back to 1 when missing. The parent and child item indexes are used just
        // below to select the category.
        ClassifyDialogView.checkClassifyId = getIntent().getLongExtra("classifyId",1);
        ClassifyDialogView.checkParentItem = getIntent().getIntExtra("classifyParantItem", 1);
        ClassifyDialogView.checkClassifyItem = getIntent().getIntExtra("checkClassifyItem",1);
        // With no category data there is nothing to index into, so the screen closes and the
        // return skips initView.
        if (ClassifyFragment.classifyList.size() == 0) {
            finish();
            T.show(getContext(), "数据异常");
            return;
        }
        // checkParentItem picks the top-level group and checkClassifyItem picks the entry within
        // that group's data.
        selectClassify = ClassifyFragment.classifyList.get(ClassifyDialogView.checkParentItem).getData().get(ClassifyDialogView.checkClassifyItem);
        initView();
    }
    private void initView(){
        setMyTitle("分类列表");
        setMyRightImg(R.drawable.ic_search);
        commodity_list_classify_tv = (TextView) findViewById(R.id.commodity_list_classify_tv);
        commodity_list_market_tv = (TextView) findViewById(R.id.commodity_list_market_tv);
        commodity_list_filtrate_tv = (TextView) findViewById(R.id.commodity_list_filtrate_tv);
        comodity_list_cart_num_tv = (TextView) findViewById(R.id.comodity_list_cart_num_tv);
        commodity_dialog_frame = (FrameLayout) findViewById(R.id.commodity_dialog_frame);
        classify_list_lv = (PullToRefreshListView) findViewById(R.id.classify_list_lv);
        // BOTH enables pull-down refresh and pull-up load-more; getData drops to PULL_FROM_START
        // once the last page has arrived.
        classify_list_lv.setMode(Mode.BOTH);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        classify_list_lv.getRefreshableView().setEmptyView(view);
        adapter = new CommodityListAdapter(this,list);
        classify_list_lv.getRefreshableView().setAdapter(adapter);
        classify_list_lv.setOnItemClickListener(this);
        classify_list_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1 so the response replaces the list. Pull-up keeps
                // pager, which getData already advanced, so that response appends. Both pass false
                // because the list's own pull indicator shows progress instead of a wait dialog.
                pager = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }
        });
        adapter.setOnCartNumChangeListener(new CommodityListAdapter.OnCartNumChangeListener() {
            @Override
            public void onChange() {
                try {
                    // The badge animates only when the stored cart size differs from the number
                    // shown, and is then set to the new size either way.
                    String nowText = comodity_list_cart_num_tv.getText().toString();
                    String newText = CommodityDao.findAllCommodity().size() + "";
                    if (!nowText.equals(newText)) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.commodity_list_num_anim);
                        comodity_list_cart_num_tv.startAnimation(animation);
                    }
                    comodity_list_cart_num_tv.
                            setText(CommodityDao.findAllCommodity().
                                    size() + "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        // A null result from CommodityDao shows 0 instead of failing.
        List<Commodity> findAllCommodity = CommodityDao.findAllCommodity();
        if (findAllCommodity!=null) {
            comodity_list_cart_num_tv.setText(findAllCommodity.size()+"");
        }else{
            comodity_list_cart_num_tv.setText("0");
        }
        // The panel opens with the current static selectRank checked, and the label shows the
        // matching RankCode.list entry.
        rankDialogView = new RankDialogView(getContext(), RankCode.list,selectRank);
        commodity_list_filtrate_tv.setText(RankCode.list.get(selectRank));
        rankDialogView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id i is used directly as the RankCode.list index and as the new
                // selectRank.
                commodity_list_filtrate_tv.setText(RankCode.list.get(i));
                selectRank = i;
                pager = 1;
                // Filter changes go back to page 1 and pass true so a wait dialog covers the
                // reload.
                getData(true);
            }
        });
        commodity_list_classify_tv.setText(selectClassify.getName());
        classifyDialogView = new ClassifyDialogView(this, ClassifyFragment.classifyList);
        classifyDialogView.setOnClassifyCheckedListener(new ClassifyDialogView.OnClassifyCheckedListener() {
            @Override
            public void onSelectClassify(Classify2 classify2) {
                selectClassify = classify2;
            	commodity_list_classify_tv.setText(selectClassify.getName());
            	pager=1;
            	getData(true);
            }
        });
        getTitleData();
    }
    /**
     * 获取城市及市场列表
     */
    private void getTitleData(){
        // This dialog stays up until onError closes it or the first getData response closes the
        // one it opens.
        showWaitDialog("请稍等...");
        CommodityEngine.findMarkets2(
                LocationEngine.province + "," + LocationEngine.city, new CallBack<MarketAddress2>() {
                    @Override
                    public void onSuccess(MarketAddress2 data) {
                        LocationEngine.city = data.getName();
                        markets = data.getData() == null ? new ArrayList<Market>() : data.getData();
                        // Joins every market id with '-'. For ids 3, 7 and 9 the builder holds
                        // "-3-7-9", and deleting the first character gives "3-7-9". With no
                        // markets the builder stays empty and the delete is skipped.
                        StringBuffer    addId    = new StringBuffer("");
                        for (Market market : markets) {
                            addId.append("-");
                            addId.append(market.getId());
                        }
                        if (addId.length() > 0) {
                            addId.deleteCharAt(0);
                        }
                        // A synthetic 全部市场 entry carrying the joined id is inserted at position 0,
                        // so choosing it sends every market id at once.
                        Market market = new Market();
                        market.setId(addId.toString());
                        market.setName("全部市场");
                        if (markets != null) {
                            markets.add(0,market);
                        }
                        // Broadcasts location_success on me.pritenia.pritenia.INTENT_ALL once the
                        // city and markets are known.
                        Intent intent = new Intent("me.pritenia.pritenia.INTENT_ALL");
                        intent.putExtra("intent_key",AppConstant.location_success);
                        sendBroadcast(intent);
                        // A market kept from an earlier visit is reused. Only a null selection
                        // defaults to position 0, the 全部市场 entry.
                        if (selectMarket == null && markets != null && markets.size() > 0) {
                            selectMarket = markets.get(0);
                        }
                        setTitleData();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Without a market list there is no market id for getData, so the screen
                        // closes.
                        T.show(getContext(), message);
                        finish();
                        closeWaitDialog();
                    }
                });
    }
    /**
     * Has to run after selectMarket is set, because it reads that market's name and passes it to
     * the panel as the initial choice. It ends with the first data load.
     */
    private void setTitleData(){
        commodity_list_market_tv.setText(selectMarket.getName());
        marketDialogView = new MarketDialogView(getContext(), markets, selectMarket);
        marketDialogView.setOnCheckedChangeListener(new MarketDialogView.OnMarketCheckedListener() {
            @Override
            public void onCheckedChanged(Market market) {
                commodity_list_market_tv.setText(market.getName());
                selectMarket  = market;
                pager=1;
                getData(true);
            }
        });
        getData(true);
    }
    /**
     * 获取数据
     */
    private void getData(boolean isShow){
        if (isShow) {
            showWaitDialog("正在获取数据...");
        }
        // Sends the page number, a null second argument, the category id, the market id (possibly
        // a joined form like "3-7-9") and the rank index.
        CommodityEngine.findCommodityList(pager, null, selectClassify.getId(),
                selectMarket.getId(), selectRank, new CallBack<Paging<List<Commodity>>>() {
                    @Override
                    public void onSuccess(Paging<List<Commodity>> data) {
                        closeWaitDialog();
                        classify_list_lv.onRefreshComplete();
                        // A missing response or body empties the list and leaves pagerCount
                        // unchanged.
                        if (data == null ||data.getData()==null) {
                            list.clear();
                        }else{
                            pagerCount = data.getPagecount();
                            // Page 1 replaces the list; later pages append to it.
                            if (pager<=1) {
                                list.clear();
                            }
                            list.addAll(data.getData());
                        }                        
                        // With pagecount 3, page 1 arrives and 1<3, so pager becomes 2 and pull-up
                        // stays on; page 2 moves pager to 3. When page 3 arrives, 3<3 fails, so
                        // the list switches to pull-down only and pager stays 3. An empty page
                        // stops paging the same way.
                        if (pager<pagerCount&&data!=null&&data.getData()!=null&&data.getData().size()!=0) {
                            classify_list_lv.setMode(Mode.BOTH);
                            pager++;
                        }else{
                            classify_list_lv.setMode(Mode.PULL_FROM_START);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String message) {
                        T.show(getContext(), message);
                        classify_list_lv.onRefreshComplete();
                        closeWaitDialog();
                    }
                });
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every row opens the same detail screen, and no item data goes with it.
        startActivity(new Intent(this,CommodityInfoActivity.class));
    }
    @Override
    public void onActionOperateClick(View view) {
        super.onActionOperateClick(view);
        startActivity(new Intent(this, SearchActivity.class));
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commodity_list_classify_btn:
                showFiltrateDialog(classifyDialogView);
                break;
            case R.id.commodity_list_market_btn:
                showFiltrateDialog(marketDialogView);
                break;
            case R.id.commodity_list_filtrate_btn:
                showFiltrateDialog(rankDialogView);
                break;
            case R.id.comodity_list_cart_btn:
                // Same return-home broadcast as the detail screen's cart button: go home on page
                // 2.
                sendBroadcast(
                        new Intent("me.pritenia.pritenia.INTENT_BACK")
                                .putExtra("BACK",AppConstant.BACK_HOME)
                                .putExtra("BACK_HOME_PAGE",2)
                );
                break;
        }
    }
    /**
     * Toggles a filter panel in the shared frame. An empty frame shows v, a frame already showing
     * v is emptied, and a frame showing another panel swaps it for v. This keeps at most one panel
     * visible.
     */
    private void showFiltrateDialog(View v){
        int childCount = commodity_dialog_frame.getChildCount();
        if (childCount==0) {
            commodity_dialog_frame.addView(v);
        }else{
            View view = commodity_dialog_frame.getChildAt(0);
            commodity_dialog_frame.removeAllViews();
            if (!view.equals(v)) {
                commodity_dialog_frame.addView(v);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and only leaves the screen when none is showing.
        int childCount = commodity_dialog_frame.getChildCount();
        if (childCount==0) {
            super.onBackPressed();
        }else{
            commodity_dialog_frame.removeAllViews();
        }
    }
}
