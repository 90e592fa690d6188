/*
 * Feeds a ViewPager one image page per HomeImg, loading each picture with ImageLoader and opening
 * WebActivity with the item's link on tap. destroyItem parks removed views in a pool that
 * instantiateItem draws from before inflating, so pages and their Holder tags are reused.
 */
package me.pritenia.pritenia.adapter.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.WebActivity;
import me.pritenia.pritenia.bean.HomeImg;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.net.MyURL;

public class ImagePagerAdapter extends PagerAdapter {
	private List<HomeImg> imgs;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	/**
	 * Pool of detached page views: destroyItem adds to it, and instantiateItem takes the first one
	 * out.
	 */
	private List<View> views = new ArrayList<>();
	private Context context;

	public ImagePagerAdapter(Context context, List<HomeImg> imgs) {
		this.imgs = imgs;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		views.add((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view;
		Holder holder;
		// A pooled view already carries the Holder tag set when it was first inflated.
		if (views.size() > 0) {
			view = views.get(0);
			views.remove(0);
			holder = (Holder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.image_layout, null);
			holder = new Holder();
			holder.imgView = (ImageView) view.findViewById(R.id.img_layout_iv);
			view.setTag(holder);
		}
		container.addView(view);

		imageLoader.displayImage(MyURL.getImgUrl(imgs.get(position).getPlayimg()), holder.imgView, AppConstant.options_empty);
		// The listener is set again on every bind, so a reused view opens the link for its current
		// position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no logged-in user the URL ends in an empty "&phone="; page is 1-based, so
				// position 0 sends 1.
				String phone = "";
				if (AppState.getInstance().user != null)
					phone = AppState.getInstance().user.getPhone();
				context.startActivity(new Intent(context, WebActivity.class).putExtra("title", "吉厨")
						.putExtra("url", imgs.get(position).getPlaylink() + "&phone=" + phone)
						.putExtra("page", position + 1));
			}
		});
		return view;
	}


	class Holder {
		ImageView imgView;
	}


}
