/*
 * Shows an order confirmation screen for the cart items whose ids arrive in the "ids" extra. It
 * groups them by the market prefix of their address, with one IndentItemView per group, and then
 * submits the order. Loading runs as a strict chain of callbacks: delivery types, then the address
 * list, then the logistics costs for each group, then take times; any error shows the message and
 * closes the screen. The chosen delivery type, address, take time and two coupons live in fields
 * shared by the pickers, onActivityResult and submitIndent, and refreshPayMoney recomputes the
 * shown total after each change.
 */
package me.pritenia.pritenia.activity.indent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.activity.user.AddressListActivity;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.bean.LogisticsCost;
import me.pritenia.pritenia.bean.LogisticsType;
import me.pritenia.pritenia.bean.ShippingAddress;
import me.pritenia.pritenia.bean.TakeTime;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.engine.ShippingAddressEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.CallBack2;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.dialog.SelectDialog;
import me.pritenia.pritenia.view.module.IndentItemView;

public class VerifyIndentActivity extends BaseActivity
{
    private TextView verify_deliver_tv;
    private TextView comodity_list_cart_num_tv;
    private TextView verify_indent_taketime_tv;
    private TextView verify_deliver_indent_coupon_tv;
    private TextView verify_deliver_logistics_coupon_tv;

    private LinearLayout indent_list_frame;

    private TextView user_info_address_name_tv;
    private TextView user_info_address_phone_tv;
    private TextView user_info_address_info_tv;

    /**
     * Local commodity ids given by the caller; initCommodity passes them to the DAO to build list.
     */
    private long[] ids;
    /**
     * All delivery types from the server; if the server returned null this stays null, and
     * selectDeliver and submitIndent then refuse to proceed with "物流未知".
     */
    private List<LogisticsType> logisticsType;
    /**
     * Current delivery type, the first of the server list by default; id 2 removes the logistics
     * cost from the total and switches every group view to setNotExtract(true).
     */
    private LogisticsType seletctLogisticsType;
    private ShippingAddress selectAddress;
    /**
     * Flat list of every commodity in the order; submitIndent sends and later deletes these, not
     * the grouped lists.
     */
    private List<Commodity> list;
    /**
     * One logistics cost per group, matched to groups purely by position in the order the cost
     * request was built.
     */
    private List<Double> logisticsCosts;
    private List<TakeTime> times;
    private TakeTime selectTakeTime;
    private Coupon seletctCoupon;
    private Coupon seletctLogisticsCoupon;

    /**
     * Groups and their views are filled in the same loop, so index i in indent_list,
     * indent_view_list and logisticsCosts always refers to the same market.
     */
    private List<List<Commodity>> indent_list;

    private List<IndentItemView> indent_view_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_indent);
        // getLongArrayExtra returns null when the caller did not set "ids"; the value goes
        // straight to the DAO either way.
        ids = getIntent().getLongArrayExtra("ids");

        // initView ends by calling initCommodity, which starts the network chain, so every view
        // must be bound before that happens.
        initView();
    }

    private void initView()
    {
        this.setMyTitle("确定订单");

        verify_deliver_tv = (TextView) findViewById(R.id.verify_deliver_tv);
        comodity_list_cart_num_tv = (TextView) findViewById(R.id.comodity_list_cart_num_tv);
        verify_indent_taketime_tv = (TextView) findViewById(R.id.verify_indent_taketime_tv);
        user_info_address_name_tv = (TextView) findViewById(R.id.user_info_address_name_tv);
        user_info_address_phone_tv = (TextView) findViewById(R.id.user_info_address_phone_tv);
        user_info_address_info_tv = (TextView) findViewById(R.id.user_info_address_info_tv);
        verify_deliver_indent_coupon_tv = (TextView) findViewById(R.id.verify_deliver_indent_coupon_tv);
        verify_deliver_logistics_coupon_tv = (TextView) findViewById(R.id.verify_deliver_logistics_coupon_tv);

        indent_list_frame = (LinearLayout) findViewById(R.id.indent_list_frame);

        initCommodity();
    }

    private void initCommodity()
    {
        list = CommodityDao.findCommodityByIds(ids);
        indent_list = new ArrayList<>();

        // group the commodities by market (the part of the address before "-")
        Map<String, List<Commodity>> map = new HashMap<>();

        // A commodity that fails the market lookup is grouped under 未知市场, as the cart does.
        for (int i = 0; i < list.size(); i++)
        {
            Commodity commodity = list.get(i);

            String market;
            try
            {
                // For an address like "A-12" this yields "A"; a null address throws, and so does
                // an address of just "-" because split then returns an empty array, and the catch
                // sends both to the unknown market.
                market = commodity.getAddress().split("-")[0];
            } catch (Exception e)
            {
                e.printStackTrace();
                // The address is overwritten in the same market-dash form so that it matches the
                // group it is placed in.
                commodity.setAddress("未知市场-0");
                market = "未知市场";
            }

            List<Commodity> arrayList;
            if (map.containsKey(market))
            {
                arrayList = map.get(market);
            } else
            {
                arrayList = new ArrayList<>();
                map.put(market, arrayList);
            }

            arrayList.add(commodity);
        }

        // HashMap iteration order is unspecified, so groups may appear in a different order than
        // in the cart; the order stays consistent here because both lists are filled in this one
        // loop.
        for (String key : map.keySet())
        {
            List<Commodity> marketCommodities = map.get(key);
            indent_list.add(marketCommodities);

            IndentItemView itemView = new IndentItemView(getContext(), marketCommodities);
            indent_view_list.add(itemView);

            indent_list_frame.addView(itemView);
        }

        // Shows the goods total before any logistics cost is known; setLogisticsData refreshes it
        // again once the costs arrive.
        refreshPayMoney();

        getLogisticsType();
    }

    private void getLogisticsType()
    {
        showWaitDialog("正在获取配送方式...");
        IndentEngine.findLogisticsType(new CallBack<List<LogisticsType>>()
        {
            @Override
            public void onSuccess(List<LogisticsType> data)
            {
                closeWaitDialog();
                // A null list leaves the delivery type unselected, but the chain still moves on to
                // the address step.
                if (data != null)
                {
                    logisticsType = data;
                    seletctLogisticsType = logisticsType.get(0);
                    verify_deliver_tv.setText(seletctLogisticsType.getName());
                }

                // Each step starts the next one only from its success callback, so the four
                // requests never overlap and each one can rely on the fields set before it.
                getAddress();

            }

            @Override
            public void onError(int code, String message)
            {
                closeWaitDialog();
                T.show(getContext(), message);
                // Closing on any error keeps the screen from staying open with half-loaded
                // selections.
                finish();
            }
        });
    }

    private void getAddress()
    {
        showWaitDialog("正在收货地址...");

        ShippingAddressEngine.findAddressList(new CallBack<List<ShippingAddress>>()
        {
            @Override
            public void onSuccess(List<ShippingAddress> data)
            {
                closeWaitDialog();

                // With no saved address the labels keep their layout text, and submitIndent later
                // asks the user to choose one.
                if (data != null && data.size() > 0)
                {
                    selectAddress = data.get(0);
                    showAddress();

                }

                getLogisticsData();
            }

            @Override
            public void onError(int code, String message)
            {
                closeWaitDialog();
                T.show(getContext(), message);
                finish();
            }
        });
    }

    private void getLogisticsData()
    {
        // Builds one entry per group in indent_list order, each with an empty market name and the
        // id and quantity of every item; two groups give
        // [{"market":"","goods":[{"id":..,"num":..}]},{...}].
        JSONArray jsonArray = new JSONArray();

        for (List<Commodity> map_list : indent_list)
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("market", "");

            JSONArray jsonAr = new JSONArray();

            for (Commodity commodity : map_list)
            {
                JSONObject jobj = new JSONObject();
                jobj.put("id", commodity.getId());
                jobj.put("num", commodity.getShoppingNum());

                jsonAr.add(jobj);

            }

            jsonObj.put("goods", jsonAr);

            jsonArray.add(jsonObj);
        }

        showWaitDialog("正在计算运费...");
        IndentEngine.logisticsCount(jsonArray.toJSONString(), new CallBack<LogisticsCost>()
        {
            @Override
            public void onSuccess(LogisticsCost data)
            {
                closeWaitDialog();
                // The returned list is read by index in setLogisticsData, so it must hold at least
                // one entry per group.
                logisticsCosts = data.getData();

                findTakeTime();
            }

            @Override
            public void onError(int code, String message)
            {
                closeWaitDialog();
                T.show(getContext(), message);
                finish();
            }
        });
    }

    private void findTakeTime()
    {
        showWaitDialog("正在获取配送时间...");
        IndentEngine.findTakeTime(new CallBack<List<TakeTime>>()
        {
            @Override
            public void onSuccess(List<TakeTime> data)
            {
                closeWaitDialog();

                times = data;
                // The first take time becomes the default; submitIndent reads selectTakeTime
                // without a null check and relies on this default.
                selectTakeTime = times.get(0);
                verify_indent_taketime_tv.setText(selectTakeTime.getTime());

                setLogisticsData();
            }

            @Override
            public void onError(int code, String message)
            {
                closeWaitDialog();
                T.show(getContext(), message);
                finish();
            }
        });
    }

    private void setLogisticsData()
    {
        for (int i = 0; i < indent_view_list.size(); i++)
        {
            // Cost i goes to view i because both follow the group order used to build the request.
            indent_view_list.get(i).setLogistics(logisticsCosts.get(i));
        }
        refreshPayMoney();
    }

    /**
     * Dispatches clicks by view id; request codes 1, 2 and 3 started here are matched again in
     * onActivityResult.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.verify_indent_address_ll://选择收货地址
                // 0 is sent as selectId while no address has been chosen yet.
                long id = 0;
                if (selectAddress != null)
                {
                    id = selectAddress.getId();
                }
                startActivityForResult(new Intent(getContext(), AddressListActivity.class).putExtra("isSelect", true).putExtra("selectId", id), 1);
                break;
            case R.id.verify_deliver_line://选择配送方式
                selectDeliver();
                break;
            case R.id.verify_indent_taketime://选择收货时间
                selectTakeTime();
                break;
            case R.id.verify_indent_discount_line://选择优惠券
            {
                // The goods coupon picker receives the summed goods of all groups without
                // logistics cost, for example 30 + 20 = 50.
                double sum = 0;
                for (IndentItemView indent_item : indent_view_list)
                {
                    sum += indent_item.getSum();
                }
                startActivityForResult(new Intent(this, CouponIndentActivity.class).putExtra("isSelect", true).putExtra("cost", sum), 2);
                break;
            }
            case R.id.verify_postage_discount_line://选择邮费优惠券

            {
                double sum = 0;
                for (IndentItemView indent_item : indent_view_list)
                {
                    sum += indent_item.getSum();
                }
                // Same goods-only sum, but request code 3 routes the result to the logistics
                // coupon instead.
                startActivityForResult(new Intent(this, CouponLogisticsActivity.class).putExtra("isSelect", true).putExtra("cost", sum), 3);
                break;
            }
            case R.id.verify_submit_btn://提交订单
                submitIndent();
                break;
        }
    }

    private void submitIndent()
    {
        // The take time comes from the load chain; the delivery type may be missing when the
        // server listed none.
        if (seletctLogisticsType == null)
        {
            T.show(getContext(), "物流未知");
        } else if (selectAddress != null)
        {
            JSONObject jsonObject = new JSONObject();
            // The server receives the address id, delivery type id and take time id, not their
            // display texts.
            jsonObject.put("consigne", selectAddress.getId());
            jsonObject.put("pstype", seletctLogisticsType.getId());
            jsonObject.put("receivetime", selectTakeTime.getId());

            JSONArray goods = new JSONArray();
            // Items are sent from the flat list with their quantity and the remark entered for
            // each one, regardless of grouping.
            for (Commodity commodity : list)
            {
                JSONObject comJson = new JSONObject();
                comJson.put("id", commodity.getId());
                comJson.put("num", commodity.getShoppingNum());
                comJson.put("comment", commodity.getRemark());
                goods.add(comJson);
            }

            // juan holds zero, one or two coupon ids, with the goods coupon before the logistics
            // coupon.
            JSONArray juan = new JSONArray();
            if (seletctCoupon != null)
            {
                juan.add(seletctCoupon.getId());
            }

            if (seletctLogisticsCoupon != null)
            {
                juan.add(seletctLogisticsCoupon.getId());
            }

            jsonObject.put("goods", goods);
            jsonObject.put("juan", juan);
            showWaitDialog("正在提交订单...");
            IndentEngine.submitIndent(jsonObject.toJSONString(), new CallBack2<IndentPay, Long>()
            {
                @Override
                public void onSuccess(IndentPay data)
                {
                    closeWaitDialog();
                    // A null pay result is treated as a failure and leaves the local items in
                    // place.
                    if (data != null)
                    {
                        //删除购物车里面的数据
                        for (Commodity com : list)
                        {
                            // Items leave the local store only after the server has accepted the
                            // order and returned payment data.
                            CommodityDao.deleteCommodity(com.getId());
                        }

                        startActivity(new Intent(getContext(), PayActivity.class).putExtra("data", data));
                    } else
                    {
                        T.show(getContext(), "提交失败");
                    }
                }

                @Override
                public void onError(int code, Long data)
                {
                    closeWaitDialog();
                    // Here data is the id of the commodity the server rejected; it is looked up
                    // locally to name it in the message.
                    Commodity commodity = CommodityDao.findCommodity(data);
                    if (commodity == null)
                    {
                        // When the id is not in the local store, a placeholder carries the raw id
                        // in its name so that the message still points at the item.
                        commodity = new Commodity();
                        commodity.setName("未知商品:" + data);
                    }
                    switch (code)
                    {
                        // Code 2 reports the item as missing, 3 as taken off sale and 4 as out of
                        // stock; any other code gives the generic failure text.
                        case 2:
                            T.show(getContext(), "\"" + commodity.getName() + "\"不存在");
                            break;
                        case 3:
                            T.show(getContext(), "\"" + commodity.getName() + "\"已下架");
                            break;
                        case 4:
                            T.show(getContext(), "\"" + commodity.getName() + "\"库存不足");
                            break;
                        default:
                            T.show(getContext(), "提交失败");
                            break;
                    }
                }

                @Override
                public void onErrorInfo(int code, String data)
                {
                    // The server's own message text is shown unchanged.
                    closeWaitDialog();
                    T.show(getContext(), data);
                }
            });
        } else
        {
            T.show(getContext(), "请选择收货地址");
        }

    }

    private void selectDeliver()
    {
        if (logisticsType != null)
        {
            SelectDialog selectDialog = new SelectDialog(this);
            // Dialog items follow logisticsType order, so the clicked index maps straight back to
            // a type.
            String[] delivers = new String[logisticsType.size()];
            for (int i = 0; i < logisticsType.size(); i++)
            {
                delivers[i] = logisticsType.get(i).getName();
            }

            selectDialog.setItem(delivers);
            selectDialog.setTitle("物流配送");
            selectDialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener()
            {
                @Override
                public void click(int item)
                {
                    seletctLogisticsType = logisticsType.get(item);
                    verify_deliver_tv.setText(seletctLogisticsType.getName());

                    // Type 2 sets setNotExtract(true) on every group and any other type sets it
                    // back to false; refreshPayMoney applies the matching rule to the total.
                    if (seletctLogisticsType.getId() == 2)
                    {
                        for (IndentItemView view : indent_view_list)
                        {
                            view.setNotExtract(true);
                        }
                        refreshPayMoney();
                    } else
                    {
                        for (IndentItemView view : indent_view_list)
                        {
                            view.setNotExtract(false);
                        }
                        refreshPayMoney();
                    }
                }
            });
        } else
        {
            T.show(getContext(), "物流未知");
        }

    }

    private void selectTakeTime()
    {
        // times is set only after the full load chain succeeds, so the picker refuses to open
        // before that.
        if (times != null)
        {
            SelectDialog selectDialog = new SelectDialog(getContext());
            selectDialog.setTitle("配送时间");
            String[] time = new String[times.size()];
            for (int i = 0; i < times.size(); i++)
            {
                time[i] = times.get(i).getTime();
            }
            selectDialog.setItem(time);
            selectDialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener()
            {
                @Override
                public void click(int item)
                {
                    // Only the selection and its label change; the total does not depend on the
                    // take time.
                    selectTakeTime = times.get(item);
                    verify_indent_taketime_tv.setText(selectTakeTime.getTime());
                }
            });
        } else
        {
            T.show(getContext(), "配送时间未知");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1://收货地址
                // A cancelled picker returns another result code and leaves the previous selection
                // untouched.
                if (resultCode == Activity.RESULT_OK)
                {
                    // The address picker returns the chosen address as a serializable "address"
                    // extra; both coupon pickers use "data".
                    selectAddress = (ShippingAddress) data.getSerializableExtra("address");
                    showAddress();
                }
                break;
            case 2://商品优惠卷
                if (resultCode == Activity.RESULT_OK)
                {
                    seletctCoupon = (Coupon) data.getSerializableExtra("data");
                    showCoupon();
                }
                break;
            case 3://邮费优惠卷
                if (resultCode == Activity.RESULT_OK)
                {
                    seletctLogisticsCoupon = (Coupon) data.getSerializableExtra("data");
                    showLogisticsCoupon();
                }
                break;
        }

    }

    private void showAddress()
    {
        if (selectAddress != null)
        {
            user_info_address_name_tv.setText(selectAddress.getUsername());
            user_info_address_phone_tv.setText(selectAddress.getPhone());
            user_info_address_info_tv.setText(selectAddress.getAddress());
        }
    }

    private void showCoupon()
    {
        if (seletctCoupon != null)
        {
            verify_deliver_indent_coupon_tv.setText(seletctCoupon.getName());
        }
        // Runs even when the coupon is null so the total always reflects the current selections.
        refreshPayMoney();
    }

    private void showLogisticsCoupon()
    {
        if (seletctLogisticsCoupon != null)
        {
            verify_deliver_logistics_coupon_tv.setText(seletctLogisticsCoupon.getName());
        }
        refreshPayMoney();
    }

    private void refreshPayMoney()
    {
        // Example: groups with goods sums 30 and 20 and logistics costs 5 and 8, a goods coupon of
        // 10 and a logistics coupon of 20 give 50 - 10 = 40 and 13 - 20 = -7, clamped to 0, so the
        // shown total is 40.
        double sum = 0, logisticsCost = 0;

        for (IndentItemView indent_item : indent_view_list)
        {
            sum += indent_item.getSum();
            // delivery type 2 carries no logistics cost
            if (seletctLogisticsType != null && seletctLogisticsType.getId() == 2)
            {
                continue;
            }
            logisticsCost += indent_item.getLogisticsCost();
        }

        if (seletctCoupon != null)
        {
            // If the cost has a fraction, intValue() drops it, so 10.6 counts as 10; only the
            // logistics part below is clamped at zero.
            sum -= seletctCoupon.getCost().intValue();
        }

        if (seletctLogisticsCoupon != null)
        {
            logisticsCost -= seletctLogisticsCoupon.getCost().intValue();
            // The logistics coupon can at most cancel the logistics cost; it never reduces the
            // goods sum.
            if (logisticsCost < 0)
            {
                logisticsCost = 0;
            }
        }

        sum += logisticsCost;

        // The final amount is shown through the shared number format in AppConstant.
        comodity_list_cart_num_tv.setText(AppConstant.nformat.format(sum));
    }
}
