/*
 * Base for filter panels. A subclass builds its own content view, and initView wraps it in a
 * shared layout. That layout's frame holds the content, and its shadow area closes the panel when
 * tapped. Closing empties the parent container.
 */
package me.pritenia.pritenia.view.dialog.commoditylistdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.pritenia.pritenia.R;

/**筛选菜单基类*/
public abstract class BaseFiltrateDialogView extends FrameLayout implements View.OnClickListener{
	
	protected LayoutInflater inflater;
	private View baseView;
	
	public BaseFiltrateDialogView(Context context) {
		this(context,null);
	}

	public BaseFiltrateDialogView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public BaseFiltrateDialogView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	/**
	 * The base constructors do not call this. Each subclass calls it at the end of its own
	 * constructor, after setting the fields its getContentView reads.
	 */
	protected void initView() {
		inflater=LayoutInflater.from(getContext());
		baseView=inflater.inflate(R.layout.filtrate_dialog_base_layout, null);
		FrameLayout commodity_dialog_frame=(FrameLayout) baseView.findViewById(R.id.commodity_dialog_frame);
		View commodity_dialog_shadow=baseView.findViewById(R.id.commodity_dialog_shadow);
		commodity_dialog_shadow.setOnClickListener(this);
		
		View contentView=getContentView();
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		commodity_dialog_frame.addView(contentView);
		
		addView(baseView);
	}
	
	/**设置内容*/
	abstract protected View getContentView();

	public void onClick(View v) {
		close();
	}

	/**
	 * Removes every child of the parent, not just this view, so anything else in that container is
	 * removed too.
	 */
	protected void close(){
		ViewGroup parent=(ViewGroup) getParent();
		parent.removeAllViews();
		
	}
	
	
	
}
