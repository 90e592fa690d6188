package me.pritenia.pritenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled. It sets
 * itself as the pager's page listener (support-v4 r7 has only setOnPageChangeListener) and passes
 * every event on to a listener given through {@link #setOnPageChangeListener}.
 *
 * The page count is read from the pager's adapter whenever the dots are drawn, so a list that
 * grows after setViewPager shows its dots without being told: the adapter's observers are out of
 * reach in r7, so the view also rechecks the count after each layout pass of its window.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private static final float DEFAULT_RADIUS_DP = 3.5f;
	private static final float DEFAULT_GAP_DP = 7f;
	private static final float DEFAULT_STROKE_DP = 1f;
	private static final int DEFAULT_FILL_COLOR = 0xFFFFFFFF;
	private static final int DEFAULT_PAGE_COLOR = 0x66FFFFFF;
	private static final int DEFAULT_STROKE_COLOR = 0x33000000;

	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float radius;
	private float gap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float pageOffset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/** Page count used by the last measure, to notice when the adapter changed size. */
	private int measuredCount = -1;

	private final ViewTreeObserver.OnGlobalLayoutListener layoutWatcher =
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					checkCount();
				}
			};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		radius = DEFAULT_RADIUS_DP * density;
		gap = DEFAULT_GAP_DP * density;

		paintPage.setStyle(Paint.Style.FILL);
		paintPage.setColor(DEFAULT_PAGE_COLOR);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(DEFAULT_STROKE_DP * density);
		paintStroke.setColor(DEFAULT_STROKE_COLOR);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(DEFAULT_FILL_COLOR);
	}

	/** Colour of the current page's dot. */
	public void setFillColor(int color) {
		paintFill.setColor(color);
		invalidate();
	}

	/** Colour of the other dots. */
	public void setPageColor(int color) {
		paintPage.setColor(color);
		invalidate();
	}

	private int getCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(this);
			currentPage = viewPager.getCurrentItem();
		} else {
			currentPage = 0;
		}
		pageOffset = 0;
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		measuredCount = -1;
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		checkCount();
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
		}
		checkCount();
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	/** Re-measures when the adapter's size differs from the one last measured. */
	private void checkCount() {
		// A GONE view is never measured, so asking it to re-measure would loop layout passes.
		if (getVisibility() != GONE && getCount() != measuredCount) {
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(layoutWatcher);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeGlobalOnLayoutListener(layoutWatcher);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		measuredCount = count;
		int width = resolveDimension(widthMeasureSpec, desiredWidth(count));
		int height = resolveDimension(heightMeasureSpec, desiredHeight());
		setMeasuredDimension(width, height);
	}

	private int desiredWidth(int count) {
		float content = count <= 0 ? 0 : count * 2 * radius + (count - 1) * gap + paintStroke.getStrokeWidth();
		return (int) Math.ceil(getPaddingLeft() + getPaddingRight() + content);
	}

	private int desiredHeight() {
		return (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + paintStroke.getStrokeWidth());
	}

	private static int resolveDimension(int measureSpec, int desired) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		}
		if (mode == MeasureSpec.AT_MOST) {
			return Math.min(desired, size);
		}
		return desired;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		if (currentPage >= count) {
			currentPage = count - 1;
			pageOffset = 0;
		}
		float step = 2 * radius + gap;
		float rowWidth = count * 2 * radius + (count - 1) * gap;
		int left = getPaddingLeft();
		int innerWidth = getWidth() - left - getPaddingRight();
		int top = getPaddingTop();
		int innerHeight = getHeight() - top - getPaddingBottom();
		float firstX = left + (innerWidth - rowWidth) / 2f + radius;
		float cy = top + innerHeight / 2f;

		for (int i = 0; i < count; i++) {
			float cx = firstX + i * step;
			if (paintPage.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, radius, paintPage);
			}
			if (paintStroke.getStrokeWidth() > 0 && Color.alpha(paintStroke.getColor()) > 0) {
				canvas.drawCircle(cx, cy, radius - paintStroke.getStrokeWidth() / 2f, paintStroke);
			}
		}
		// The filled dot follows the finger between two pages; past the last page it stays put.
		float offset = currentPage < count - 1 ? pageOffset : 0;
		canvas.drawCircle(firstX + (currentPage + offset) * step, cy, radius, paintFill);
	}

	/** The page whose dot is filled. */
	public int getCurrentPage() {
		return currentPage;
	}

	/** Number of dots, read from the bound pager's adapter. */
	public int getPageCount() {
		return getCount();
	}
}
