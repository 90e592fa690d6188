/*
 * Fills a list of shipping address rows from a List<ShippingAddress> and reports taps on each
 * row's edit, delete and default controls to one OnAddressListListener set by the owner. Each
 * inflated row carries a Holder with its views and its three listeners. When a row is recycled,
 * the listeners are kept and only given the new position, so callbacks carry the position the row
 * currently shows. The adapter never changes the list or the default flag itself; it only reports
 * positions.
 */
package me.pritenia.pritenia.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.ShippingAddress;

public class AddressListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ShippingAddress> list;
    private OnAddressListListener onAddressListListener;

    public AddressListAdapter(Context context, List<ShippingAddress> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the size on each call, so the owner can change the shared list and call
        // notifyDataSetChanged without creating a new adapter.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int item, View view, ViewGroup parent) {
        Holder holder = null;
        MyEditBtnClickListener editBtnClickListener = null;
        MyDeleteBtnClickListener deleteBtnClickListener = null;
        MyDefultBtnClickListener defaultCheckdListener = null;
        if (view == null) {
            view = inflater.inflate(R.layout.address_item_layout, null);
            holder = new Holder();
            holder.address_contact_tv = (TextView) view.findViewById(R.id.address_contact_tv);
            holder.address_phone_tv = (TextView) view.findViewById(R.id.address_phone_tv);
            holder.address_addressinfo_tv = (TextView) view.findViewById(R.id.address_addressinfo_tv);
            holder.address_default_rb = (CheckBox) view.findViewById(R.id.address_default_rb);
            holder.address_edit_btn = (Button) view.findViewById(R.id.address_edit_btn);
            holder.address_delete_btn = (Button) view.findViewById(R.id.address_delete_btn);
            // Listeners are created once per inflated view and reused, rather than allocated on
            // every bind.
            defaultCheckdListener = new MyDefultBtnClickListener(holder.address_default_rb, item);
            editBtnClickListener = new MyEditBtnClickListener(item);
            deleteBtnClickListener = new MyDeleteBtnClickListener(item);
            holder.address_default_rb.setOnClickListener(defaultCheckdListener);
            holder.address_edit_btn.setOnClickListener(editBtnClickListener);
            holder.address_delete_btn.setOnClickListener(deleteBtnClickListener);
            holder.editBtnClickListener = editBtnClickListener;
            holder.deleteBtnClickListener = deleteBtnClickListener;
            holder.defaultCheckdListener = defaultCheckdListener;
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
            // A recycled view may have shown a different row, so each listener is pointed at the
            // current position before the row is bound.
            holder.editBtnClickListener.setItem(item);
            holder.deleteBtnClickListener.setItem(item);
            holder.defaultCheckdListener.setItem(item);
        }
        ShippingAddress shippingAddress = list.get(item);
        holder.address_contact_tv.setText(shippingAddress.getUsername());
        holder.address_phone_tv.setText(shippingAddress.getPhone());
        holder.address_addressinfo_tv.setText(shippingAddress.getAddress());
        // Only an isdefault value of 1 shows as checked; any other value shows as unchecked.
        holder.address_default_rb.setChecked(shippingAddress.getIsdefault() == 1);
        return view;
    }

    private class Holder {
        TextView address_contact_tv, address_phone_tv, address_addressinfo_tv;
        CheckBox address_default_rb;
        Button address_edit_btn, address_delete_btn;
        MyEditBtnClickListener editBtnClickListener;
        MyDeleteBtnClickListener deleteBtnClickListener;
        MyDefultBtnClickListener defaultCheckdListener;
    }

    private class MyEditBtnClickListener implements View.OnClickListener {

        int item;

        MyEditBtnClickListener(int item){
            this.item = item;
        }

        public void setItem(int item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored; the delete and default listeners follow the
            // same rule.
            if (onAddressListListener != null) {
                onAddressListListener.onEdit(item);
            }
        }
    }

    private class MyDeleteBtnClickListener implements View.OnClickListener {

        int item;

        MyDeleteBtnClickListener(int item){
            this.item = item;
        }

        public void setItem(int item) {
            this.item = item;
        }
        @Override
        public void onClick(View view) {
            if (onAddressListListener != null) {
                onAddressListListener.onDelete(item);
            }
        }
    }

    private class MyDefultBtnClickListener implements View.OnClickListener {
        CheckBox address_default_rb;
        int item;

        public MyDefultBtnClickListener(CheckBox address_default_rb, int item){
            this.address_default_rb = address_default_rb;
            this.item = item;
        }

        public void setItem(int item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // A CheckBox toggles itself before its click listener runs, so isChecked being true
            // here means the box was unchecked when tapped. Only that case asks the owner to make
            // this row the default.
            if (address_default_rb.isChecked() && onAddressListListener != null) {
                onAddressListListener.onSetDefault(item);
            }
            // Undoes the tap's toggle, so the box keeps its previous state until the owner updates
            // the data and the row is rebound. Tapping an already checked box therefore changes
            // nothing.
            address_default_rb.setChecked(!address_default_rb.isChecked());
        }
    }

    public void setOnAddressListListener(OnAddressListListener onAddressListListener) {
        this.onAddressListListener = onAddressListListener;
    }

    /**
     * Each callback receives the row's position, which indexes the list passed to the constructor.
     */
    public interface OnAddressListListener{
        void onEdit(int position);
        void onDelete(int position);
        void onSetDefault(int position);
    }
}
