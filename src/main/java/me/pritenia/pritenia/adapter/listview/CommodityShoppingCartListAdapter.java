/*
 * Shows shopping-cart commodities in a list, grouped by market, where the market is the part of a
 * commodity's address before the first "-". analyze() builds marketMap from the shared list, and
 * getView and the market checkbox read that map, so analyze() has to run after the list changes
 * and before rows are bound. Each recycled row holds its own listener objects, and getView points
 * them at the row's current position. Quantity and selection changes are saved through
 * CommodityDao and reported through OnCheckBoxChange. In delete mode the checkboxes mark ids in
 * selectDeleteMap and leave the commodities' own selection alone.
 */
package me.pritenia.pritenia.adapter.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.dialog.ImageDialog;

public class CommodityShoppingCartListAdapter extends BaseAdapter
{
    /**
     * Used to show toasts, the confirm dialog and the image dialog from the row listeners.
     */
    private Context context;

    /**
     * The caller's list itself, not a copy, so removing a row after a confirmed delete also
     * changes the caller's list. Rows are looked up in it by position.
     */
    private List<Commodity> list;

    private LayoutInflater inflater;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Switches what both checkboxes mean: marking for deletion when true, cart selection when
     * false.
     */
    private boolean isDeleteMode;

    /**
     * Ids of the commodities marked for deletion. Only the keys matter, because every put stores
     * 0.
     */
    private Map<Long, Integer> selectDeleteMap = new HashMap<>();

    /**
     * Maps a market key to the commodities in that market, in list order. analyze() rebuilds it
     * from scratch.
     */
    private Map<String, List<Commodity>> marketMap = new HashMap<>();
    
    int clickEdit = -1;

    /**
     * Returns the live map rather than a copy, so the caller sees marks made later and can clear
     * them.
     */
    public Map<Long, Integer> getSelectDeleteMap()
    {
        return selectDeleteMap;
    }

    public CommodityShoppingCartListAdapter(Context context, List<Commodity> list)
    {
        this.context = context;
        this.list = list;
        // The inflater is created once here and reused for every new row view.
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * 分析购物车数据，按市场分
     */
    public void analyze()
    {
        // Clearing first keeps repeated calls from adding a commodity twice to its group.
        marketMap.clear();
        if (list != null)
        {
            for (Commodity commodity : list)
            {
                try
                {
                    String address = commodity.getAddress();
                    String[] split;
                    try
                    {
                        // A null address throws here. The commodity is then filed under the
                        // unknown-market label, and its address is rewritten so later splits agree
                        // with it.
                        split = address.split("-");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        split = new String[] { "未知市场", "0" };
                        commodity.setAddress("未知市场-0");
                    }
                    List<Commodity> marketCommodities;
                    // Groups by the first segment only. For example, "Riverside-12" and
                    // "Riverside-3" share the key "Riverside", and an address with no "-" is its
                    // own key.
                    if (marketMap.containsKey(split[0]))
                    {
                        marketCommodities = marketMap.get(split[0]);
                    }
                    else
                    {
                        marketCommodities = new ArrayList<>();
                        marketMap.put(split[0], marketCommodities);
                    }
                    marketCommodities.add(commodity);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any other failure leaves this commodity out of marketMap, and a toast names
                    // it.
                    T.show(context, commodity.getName() + "地址异常");
                }
            }
        }
    }

    public void setDeleteMode(boolean isDeleteMode)
    {
        // Does not clear selectDeleteMap, so marks stay across mode switches until the caller
        // clears them. The list needs a refresh to show the new mode.
        this.isDeleteMode = isDeleteMode;
    }

    public boolean isDeleteMode()
    {
        return isDeleteMode;
    }

    /**
     * Caches a row's views and listener instances so that binding a recycled row needs no
     * findViewById calls and creates no listeners.
     */
    private class Holder
    {
        CheckBox commodity_item_cb;

        TextView commodity_item_title_tv;

        TextView commodity_item_sales_tv;

        TextView commodity_item_market_tv;

        TextView commodity_item_price_tv;

        TextView commodity_item_unit_tv;

        ImageView commodity_item_img_iv;

        TextView commodity_item_title_market_tv;

        TextView commodity_item_count_tv;

        TextView commodity_item_info_tv;

        EditText commodity_item_num_et;

        OnMarketClickListener onMarketClickListener;

        NumberBtnClickListener subtractBtnClick;

        NumberBtnClickListener plusBtnClick;

        OnCheckBoxClickListener onCheckBoxClickListener;

        View commodity_item_title;

        MyOnFocusChangeListener onFocusChange;

        ImageClickListener imgClick;

        OnMyClickListener onMyClick;

        CheckBox commodity_item_market_cb;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;

        if (convertView == null)
        {
            // Runs only for a fresh row view. The listeners made here stay with the view for its
            // whole life and are pointed at a position on every bind below.
            convertView = inflater.inflate(R.layout.commodity_list_shoppingcart_item, null);

            View commodity_item_subtract_btn = convertView.findViewById(R.id.commodity_item_subtract_btn);

            View commodity_item_plus_btn = convertView.findViewById(R.id.commodity_item_plus_btn);

            EditText commodity_item_num_et = (EditText) convertView.findViewById(R.id.commodity_item_num_et);

            holder = new Holder();
            holder.commodity_item_num_et = commodity_item_num_et;
            holder.subtractBtnClick = new NumberBtnClickListener(false);
            holder.plusBtnClick = new NumberBtnClickListener(true);

            commodity_item_subtract_btn.setOnClickListener(holder.subtractBtnClick);

            commodity_item_plus_btn.setOnClickListener(holder.plusBtnClick);

            convertView.setTag(holder);

            holder.onMyClick = new OnMyClickListener();
            convertView.setOnClickListener(holder.onMyClick);

            holder.commodity_item_img_iv = (ImageView) convertView.findViewById(R.id.commodity_item_img_iv);

            holder.commodity_item_title_tv = (TextView) convertView.findViewById(R.id.commodity_item_title_tv);

            holder.commodity_item_sales_tv = (TextView) convertView.findViewById(R.id.commodity_item_sales_tv);

            holder.commodity_item_market_tv = (TextView) convertView.findViewById(R.id.commodity_item_market_tv);

            holder.commodity_item_price_tv = (TextView) convertView.findViewById(R.id.commodity_item_price_tv);

            holder.commodity_item_unit_tv = (TextView) convertView.findViewById(R.id.commodity_item_unit_tv);

            holder.commodity_item_title_market_tv = (TextView) convertView.findViewById(R.id.commodity_item_title_market_tv);

            holder.commodity_item_count_tv = (TextView) convertView.findViewById(R.id.commodity_item_count_tv);

            holder.commodity_item_info_tv = (TextView) convertView.findViewById(R.id.commodity_item_info_tv);

            holder.commodity_item_cb = (CheckBox) convertView.findViewById(R.id.commodity_item_cb);
            
            holder.commodity_item_market_cb = (CheckBox) convertView.findViewById(R.id.commodity_item_market_cb);
            

            holder.commodity_item_title = convertView.findViewById(R.id.commodity_item_title);

            OnCheckBoxClickListener onCheckBoxClickListener = new OnCheckBoxClickListener();
            holder.onCheckBoxClickListener = onCheckBoxClickListener;

            OnMarketClickListener onMarketClickListener = new OnMarketClickListener();
            holder.onMarketClickListener = onMarketClickListener;

            holder.commodity_item_market_cb.setOnClickListener(holder.onMarketClickListener);
            onMarketClickListener.setCommodity_item_market_cb(holder.commodity_item_market_cb);
            
            holder.commodity_item_cb.setOnClickListener(holder.onCheckBoxClickListener);
            onCheckBoxClickListener.setCommodity_item_cb(holder.commodity_item_cb);

            holder.onFocusChange = new MyOnFocusChangeListener(commodity_item_num_et);

            commodity_item_num_et.setOnFocusChangeListener(holder.onFocusChange);

            holder.imgClick = new ImageClickListener();
            holder.commodity_item_img_iv.setOnClickListener(holder.imgClick);
        }
        else
        {
            // A recycled row reuses the listeners stored with it.
            holder = (Holder) convertView.getTag();
        }
        // Recycled views serve different rows, so every listener must learn the current position
        // before any click. Without this, a click would act on whatever row the view showed
        // before.
        holder.subtractBtnClick.setItem(position);
        holder.plusBtnClick.setItem(position);
        holder.onCheckBoxClickListener.setItem(position);
        holder.onFocusChange.setItem(position);
        holder.onMarketClickListener.setItem(position);
        holder.imgClick.setItem(position);
        holder.onMyClick.setItem(position);

        Commodity commodity = list.get(position);

        // The stored copy wins for quantity and selection. This also syncs the in-memory
        // commodity, so the plus, minus and select logic below sees saved values.
        Commodity shopCom = CommodityDao.findCommodity(commodity.getId());
        if (shopCom != null)
        {
            holder.commodity_item_num_et.setText(shopCom.getShoppingNum() + "");
            commodity.setShoppingNum(shopCom.getShoppingNum());
            commodity.setSelect(shopCom.isSelect());
        }

        // In delete mode, the item box reflects selectDeleteMap. The market box is checked only
        // when every commodity of the market is marked. For example, if the market holds ids 1 and
        // 2, marks {1} leave it unchecked and marks {1,2} check it.
        if (isDeleteMode)
        {
            if (selectDeleteMap.containsKey(commodity.getId()))
            {
                holder.commodity_item_cb.setChecked(true);
            }
            else
            {
                holder.commodity_item_cb.setChecked(false);
            }
            
            String[] split;
            try
            {
                split = commodity.getAddress().split("-");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                split = new String[] { "未知市场", "0" };
                commodity.setAddress("未知市场-0");
            }
            // Reads the grouping built by analyze(). That call has to happen before a delete-mode
            // bind, because the loop iterates the group it gets here.
            List<Commodity> marketCommodities = marketMap.get(split[0]);
            boolean isDeleteAll = true;
            for (Commodity marketCommodity : marketCommodities)
            {
                if (!selectDeleteMap.containsKey(marketCommodity.getId()))
                {
                    isDeleteAll = false;
                }
            }
            holder.commodity_item_market_cb.setChecked(isDeleteAll);
        }
        else
        {
            // Outside delete mode, the item box shows the commodity's saved cart selection.
            if (commodity.isSelect())
            {
                holder.commodity_item_cb.setChecked(true);
            }
            else
            {
                holder.commodity_item_cb.setChecked(false);
            }
        }

        imageLoader.displayImage(MyURL.getImgUrl(commodity.getImg()), holder.commodity_item_img_iv, AppConstant.options);


        holder.commodity_item_unit_tv.setText(commodity.getUnit());

        holder.commodity_item_title_tv.setText(commodity.getName());
        holder.commodity_item_sales_tv.setText("销量:" + commodity.getSalecount() + "斤");
        holder.commodity_item_market_tv.setText(commodity.getAddress());
        // Cost is formatted with the shared number format and followed by the unit, as in cost
        // "元/" unit.
        holder.commodity_item_price_tv.setText(AppConstant.nformat.format(commodity.getCost()) + "元" + "/" + commodity.getUnit());
        
        holder.commodity_item_unit_tv.setText(commodity.getUnit());
        
        holder.commodity_item_count_tv.setText("库存:" + commodity.getCount() + commodity.getUnit());
        
        holder.commodity_item_info_tv.setText(commodity.getInstro());

        // The market header shows only on the first row of each run of equal market keys. For rows
        // "A-1", "A-2", "B-1", headers appear at positions 0 and 2. This assumes the list is
        // already ordered by market.
        String[] lastSplit = null;
        String[] nowSplit = null;
        if (position > 0)
        {
            Commodity lastCom = list.get(position - 1);
            if (!TextUtils.isEmpty(lastCom.getAddress()))
            {
                try
                {
                    lastSplit = lastCom.getAddress().split("-");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    lastSplit = new String[] { "未知市场", "0" };
                }
            }
            else
            {
                // An empty address compares as the empty key, so consecutive empty addresses share
                // one header.
                lastSplit = new String[] { "", "" };
            }
        }

        if (!TextUtils.isEmpty(commodity.getAddress()))
        {
            try
            {
                nowSplit = commodity.getAddress().split("-");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                lastSplit = new String[] { "未知市场", "0" };
            }
        }
        else
        {
            nowSplit = new String[] { "", "" };
        }

        // Position 0 always gets a header. The check on position comes first, so lastSplit, which
        // stays null at position 0, is never read there.
        if (position != 0 && lastSplit[0].equals(nowSplit[0]))
        {
            holder.commodity_item_title.setVisibility(View.GONE);
        }
        else
        {
            holder.commodity_item_title.setVisibility(View.VISIBLE);
            holder.commodity_item_title_market_tv.setText(nowSplit[0]);
            // The normal-mode market box is checked only when every commodity in the market is
            // selected. In delete mode the box was already set from selectDeleteMap above.
            if (!isDeleteMode)
            {
                String[] split;
                try
                {
                    split = commodity.getAddress().split("-");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    split = new String[] { "未知市场", "0" };
                }
                if (marketMap.containsKey(split[0]))
                {
                    List<Commodity> marketCommodities = marketMap.get(split[0]);
                    boolean selectAll = true;
                    for (Commodity marketCommodity : marketCommodities)
                    {
                        if (!marketCommodity.isSelect())
                        {
                            selectAll = false;
                        }
                    }
                    holder.commodity_item_market_cb.setChecked(selectAll);
                }
            }
        }

        return convertView;
    }

    /**
     * Toggles one commodity, either as a delete mark or as a cart selection, depending on the
     * mode.
     */
    private class OnCheckBoxClickListener implements View.OnClickListener
    {
        int item;

        CheckBox commodity_item_cb;

        public void setItem(int item)
        {
            this.item = item;
        }

        public void setCommodity_item_cb(CheckBox commodity_item_cb)
        {
            this.commodity_item_cb = commodity_item_cb;
        }

        @Override
        public void onClick(View v)
        {
            // A CheckBox has already flipped its state when onClick runs, so this is the new
            // state.
            boolean checked = commodity_item_cb.isChecked();
            if (isDeleteMode)
            {
                if (checked)
                {
                    // Delete marks touch only the map. The commodity's cart selection and stored
                    // copy stay unchanged.
                    selectDeleteMap.put(list.get(item).getId(), 0);
                }
                else
                {
                    selectDeleteMap.remove(list.get(item).getId());
                }
            }
            else
            {
                Commodity commodity = list.get(item);
                commodity.setSelect(checked);
                // Persists the selection so the stored-copy check in getView keeps it after the
                // row is rebound.
                CommodityDao.saveCommodity(commodity);
            }

            if (onCheckBoxChange != null)
            {
                // Lets the owner react to the new selection or marks.
                onCheckBoxChange.onChange();
            }
        }
    }

    /**
     * One instance per button. isPlus picks the direction, and item is the row it acts on.
     */
    private class NumberBtnClickListener implements View.OnClickListener
    {
        boolean isPlus;

        int item;

        NumberBtnClickListener(boolean isPlus)
        {
            this.isPlus = isPlus;
        }

        public void setItem(int item)
        {
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            if (isPlus)
            {
                Commodity commodity = list.get(item);

                // 如果商品没有库存了,或者购买数量已不小于库存
                if (commodity.getCount() == 0 || commodity.getCount() <= commodity.getShoppingNum())
                {
                    T.show(context, "\"" + commodity.getName() + "\"库存不足");
                    return;
                }
                commodity.setShoppingNum(commodity.getShoppingNum() + 1);
                CommodityDao.saveCommodity(commodity);
            }
            else
            {
                final Commodity commodity = list.get(item);

                // Going down to zero asks for removal instead. At quantity 1, minus opens the
                // dialog, and quantity 2 simply becomes 1.
                if (commodity.getShoppingNum() - 1 <= 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("删除商品");
                    builder.setMessage("是否删除该商品?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Saving quantity 0 records the removal in storage before the row
                            // leaves the list.
                            commodity.setShoppingNum(0);
                            CommodityDao.saveCommodity(commodity);
                            // Guards against the list having shrunk while the dialog was open.
                            if (list.size() > item)
                            {
                                list.remove(item);
                            }
                            // Regroups the markets, because the removed commodity would otherwise
                            // stay in its marketMap group and affect the all-selected checks.
                            analyze();
                            if (onCheckBoxChange != null)
                            {
                                onCheckBoxChange.onNumChange();
                            }
                            notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Returns here so nothing changes until the user answers the dialog. The
                    // refresh for that case happens in the confirm handler.
                    return;
                }
                commodity.setShoppingNum(commodity.getShoppingNum() - 1);
                CommodityDao.saveCommodity(commodity);
            }
            // Reached after a normal plus or minus step. The refresh rebinds rows, and the new
            // quantity is shown from the stored copy.
            if (onCheckBoxChange != null)
            {
                onCheckBoxChange.onNumChange();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds its own row's quantity field. It reads the typed text from that field and writes a
     * corrected value back to it.
     */
    private class MyOnFocusChangeListener implements View.OnFocusChangeListener
    {
        private TextView tv;

        private int item;

        MyOnFocusChangeListener(TextView tv)
        {
            this.tv = tv;
        }

        public void setItem(int item)
        {
            this.item = item;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // The typed quantity is applied only when the field loses focus. Empty, zero, negative
            // or non-numeric text becomes 1: "" gives 1, "0" gives 1, "-3" gives 1, "abc" gives 1,
            // and "12" gives 12, within the stock.
            if (!hasFocus)
            {
                String string = tv.getText().toString();
                int num = 1;
                try
                {
                    if (!TextUtils.isEmpty(string))
                    {
                        // A value outside int range, such as "99999999999", also throws
                        // NumberFormatException, so num stays 1.
                        num = Integer.valueOf(string);
                        if (num <= 0)
                        {
                            num = 1;
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    Commodity commodity = list.get(item);
                    // More than the stock is refused as plus refuses it, and the old quantity stays.
                    if (num > commodity.getCount())
                    {
                        T.show(context, "\"" + commodity.getName() + "\"库存不足");
                        num = commodity.getShoppingNum();
                        tv.setText(num + "");
                    }
                    // Saves only on a real change, so leaving the field without editing writes
                    // nothing.
                    if (commodity.getShoppingNum() != num)
                    {
                        commodity.setShoppingNum(num);
                        CommodityDao.saveCommodity(commodity);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Fires on every focus loss, even when nothing changed. The field already shows
                // the value, so the list is not refreshed here.
                if (onCheckBoxChange != null)
                {
                    onCheckBoxChange.onNumChange();
                }
            }
        }
    }

    private class ImageClickListener implements View.OnClickListener
    {
        int item;

        public void setItem(int item)
        {
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            // Opens the commodity's image at full size in a dialog, using the same URL mapping as
            // the row thumbnail.
            ImageDialog imageDialog = new ImageDialog(context);
            imageDialog.loadUrl(MyURL.getImgUrl(list.get(item).getImg()));
            imageDialog.show();
        }

    }

    /**
     * Receives whole-row clicks forwarded by OnMyClickListener. It may be null, in which case row
     * clicks do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    private class OnMyClickListener implements View.OnClickListener
    {
        int item;

        public void setItem(int item)
        {
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            if (onItemClickListener != null)
            {
                // The parent argument is always null and the id is the clicked view's id, so the
                // listener must rely on position alone.
                onItemClickListener.onItemClick(null, v, item, v.getId());
            }
        }
    }

    /**
     * Applies the market box to every commodity sharing this row's market key, using the group
     * built by analyze().
     */
    private class OnMarketClickListener implements View.OnClickListener
    {
        int item;

        CheckBox commodity_item_market_cb;

        public void setItem(int item)
        {
            this.item = item;
        }

        public void setCommodity_item_market_cb(CheckBox commodity_item_market_cb)
        {
            this.commodity_item_market_cb = commodity_item_market_cb;
        }

        @Override
        public void onClick(View v)
        {
            // As with the item box, this is the state after the click flipped it.
            boolean checked = commodity_item_market_cb.isChecked();
            
            Commodity commodity = list.get(item);

            
            String[] split;
            try
            {
                split = commodity.getAddress().split("-");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                split = new String[] { "未知市场", "0" };
            }
            // In delete mode, all ids of the market are marked or unmarked. The refresh lets each
            // item box follow.
            if (isDeleteMode)
            {
                List<Commodity> marketCommodities = marketMap.get(split[0]);
                
                if(checked)
                {
                    for (Commodity marketCommodity : marketCommodities)
                    {
                        selectDeleteMap.put(marketCommodity.getId(), 0);
                    }
                }
                else
                {
                    for (Commodity marketCommodity : marketCommodities)
                    {
                        // Removes only ids that are present, leaving marks in other markets
                        // untouched.
                        if (selectDeleteMap.containsKey(marketCommodity.getId()))
                        {
                            selectDeleteMap.remove(marketCommodity.getId());
                        }
                    }
                }
                notifyDataSetChanged();
            }
            else
            {
                // In normal mode each commodity of the market gets the new selection and is saved.
                // No refresh is done here, so the item boxes update on the next rebind.
                List<Commodity> marketCommodities = marketMap.get(split[0]);
                for (Commodity marketCommodity : marketCommodities)
                {
                    marketCommodity.setSelect(checked);
                    CommodityDao.saveCommodity(marketCommodity);
                }
            }

            if (onCheckBoxChange != null)
            {
                onCheckBoxChange.onChange();
            }
        }
    }

    /**
     * Owner callbacks. onChange follows selection or mark changes, and onNumChange follows
     * quantity changes and removals. May be null, and every call site checks it.
     */
    private OnCheckBoxChange onCheckBoxChange;

    public void setOnCheckBoxChange(OnCheckBoxChange onCheckBoxChange)
    {
        this.onCheckBoxChange = onCheckBoxChange;
    }

    /**
     * Implemented by the owner to react to cart edits made inside the list.
     */
    public interface OnCheckBoxChange
    {
        void onChange();

        void onNumChange();
    }
}
