/*
 * Builds the rows of a product review list, one per Commodity, each showing a name, an image, a
 * star rating and an editable comment. Edits are written back into the same Commodity objects. The
 * rating listener stores the stars as an int, and the focus listener copies the comment text
 * whenever the field gains or loses focus. Each row's Holder keeps one listener of each kind, and
 * getView points them at the row's position before binding values.
 */
package me.pritenia.pritenia.adapter.listview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.net.MyURL;

public class CommentListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Commodity> list;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public CommentListAdapter(Context context, List<Commodity> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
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
        if (view == null) {
            view = inflater.inflate(R.layout.comment_list_item, null);
            holder = new Holder();
            holder.comment_commodity_comment_tv = (EditText) view.findViewById(R.id.comment_commodity_comment_tv);
            holder.comment_commodity_rating = (RatingBar) view.findViewById(R.id.comment_commodity_rating);
            holder.comment_commodity_name_tv = (TextView) view.findViewById(R.id.comment_commodity_name_tv);
            holder.comment_commodity_img = (ImageView) view.findViewById(R.id.comment_commodity_img);
            // Listeners are created once per inflated view. Their item index is set below on every
            // bind, for new and recycled rows alike.
            MyOnRatingBarChangeListener ratingBarChangeListener = new MyOnRatingBarChangeListener();
            holder.ratingBarChangeListener = ratingBarChangeListener;
            holder.comment_commodity_rating.setOnRatingBarChangeListener(ratingBarChangeListener);

            MyOnFocusChangeListener onFocusChangeListener = new MyOnFocusChangeListener();
            holder.onFocusChangeListener = onFocusChangeListener;
            holder.onFocusChangeListener.setTv(holder.comment_commodity_comment_tv);
            holder.comment_commodity_comment_tv.setOnFocusChangeListener(onFocusChangeListener);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Positions are set before setRating, so if that call fires the rating listener, the write
        // lands on the commodity now shown rather than on the row's previous one.
        holder.ratingBarChangeListener.setItem(item);
        holder.onFocusChangeListener.setItem(item);
        Commodity commodity = list.get(item);
        holder.comment_commodity_name_tv.setText(commodity.getName());
        // The image URL comes from the commodity's img field via MyURL.getImgUrl and is loaded by
        // Universal Image Loader with the shared display options.
        imageLoader.displayImage(MyURL.getImgUrl(commodity.getImg()), holder.comment_commodity_img, AppConstant.options);
        holder.comment_commodity_rating.setRating(commodity.getRating());
        if (!TextUtils.isEmpty(commodity.getComment())) {
            holder.comment_commodity_comment_tv.setText(commodity.getComment());
        } else {
            // Blanking the field matters for recycled rows, which would otherwise show a comment
            // typed for another commodity.
            holder.comment_commodity_comment_tv.setText("");
        }
        return view;
    }

    private class Holder {
        TextView comment_commodity_name_tv;
        ImageView comment_commodity_img;
        RatingBar comment_commodity_rating;
        EditText comment_commodity_comment_tv;
        MyOnFocusChangeListener onFocusChangeListener;
        MyOnRatingBarChangeListener ratingBarChangeListener;
    }

    private class MyOnRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

        private int item;

        public void setItem(int item) {
            this.item = item;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Ratings below one star are pushed back to 1 and not stored here; the stored value
            // changes only in the else branch.
            if (rating < 1) {
                ratingBar.setRating(1);
            } else {
                // The float is truncated to an int; for example, 3.5 is stored as 3.
                list.get(item).setRating((int)rating);
            }
        }
    }

    private class MyOnFocusChangeListener implements View.OnFocusChangeListener{

        private int item;
        private TextView tv;

        public void setItem(int item) {
            this.item = item;
        }

        public void setTv(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both gaining and losing focus, so the text is saved when the user leaves the
            // field. Text typed with no later focus change is not saved.
            String string = tv.getText().toString();
            list.get(item).setComment(string);
        }
    }
}
