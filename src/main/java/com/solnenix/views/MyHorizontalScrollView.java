/*
 * Keeps a horizontally scrolling strip of text items, held in a static MyLinearLayout shared by
 * every instance, whose first child is treated as the selected one. D-pad left and right keys
 * rotate the strip by moving its last item to the front or its first item to the end, and the
 * registered layout listener then focuses and highlights whatever child is first. Focus gains and
 * clicks compare the focused or clicked text with MainActivity.prevFocusText and post handler
 * messages through MainActivity.sendMyMsg when it changes. Clicks and touches also restart the
 * delayed message 14.
 */
package com.solnenix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnenix.MainActivity;
import com.solnenix.R;
import com.solnenix.utils.ChalAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener{
	private final static String TAG = "SolneNix/MyHorizontalScrollView";
	private Context ctx;
	/**
	 * Static, so all instances and MainActivity share one strip; each onFinishInflate replaces it
	 * with the strip of the view just inflated.
	 */
	public static MyLinearLayout childGroup = null;
	/**
	 * While true, the layout listener neither arms the focus flag nor moves focus to the first
	 * item.
	 */
	public static boolean noFocus = false;
	/**
	 * Cleared by the first flagged focus gain, so onFocusChange reports at most once per armed
	 * relayout.
	 */
	private boolean onLayoutChangeFlag = false;
	private String removeViewText = null;
	private ChalAdapter adapter = null;
	private String focusText = null;
	/**
	 * Registered on childGroup; it focuses the first child and paints it in the highlighted style,
	 * which onKey undoes before each rotation.
	 */
	MyLinearLayout.MyLayoutChangeListener listener =  new MyLinearLayout.MyLayoutChangeListener(){

		@Override
		public void onLayoutChange() {
			if (!noFocus) {
				// Every relayout arms the flag, so the next focus gain on a kind reports it.
				onLayoutChangeFlag = true;
				View view = MyHorizontalScrollView.childGroup.getChildAt(0);
				if (view != null) {
					view.requestFocus();
					view.setBackgroundResource(R.drawable.chal_title_item_focus);
					((TextView) view).setTextColor(Color.parseColor("#fef4a4"));
				}
			}
		}
		
	};
	public MyHorizontalScrollView(Context context) {
		super(context);
		this.ctx = context;
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);  
        this.ctx = context;
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.ctx = context;
		// Made in code, the view has no children yet, so the inflated strip keeps childGroup.
		MyLinearLayout group = (MyLinearLayout) findViewById(R.id.linearlayout);
		if (group != null) {
			childGroup = group;
			childGroup.addMyLayoutChangeListener(listener);
		}
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/** 
     * 根据XML生成视图工作完成.该函数在生成视图的最后调用，在所有子视图添加完之后. 
     * 即使子类覆盖了 onFinishFlate 方法，也应该调用父类的方法，使该方法得以执行. 
     */  
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflation is done, so the strip child exists; the cast needs R.id.linearlayout to be a
		// MyLinearLayout.
		childGroup = (MyLinearLayout) findViewById(R.id.linearlayout);
		childGroup.addMyLayoutChangeListener(listener);
	}
	
	/**
	 * Rebuilds the strip in list order, so an empty list leaves it empty; each addRight also
	 * scrolls back to the start.
	 */
	public void setLayoutView(List<String> list){
		childGroup.removeAllViews();
		for (int i = 0, len = list.size(); i < len; i++) {
			addRight(createView(list.get(i)));
		}
	}
	
	public boolean addRight(View view) {  
        boolean isAdd = false;  
        int tmpWidth = 0;  
  
        if(view != null && childGroup != null) {
        	childGroup.addView(view);
        	
        	isAdd = true;
        	tmpWidth = view.getLayoutParams().width;
        	if (tmpWidth == 0) {
        		tmpWidth = (int) ctx.getResources().getDimension(R.dimen.top_chal_kind_textview_width);
			}
        	// Scrolling to x=0 keeps the first item, the selected one, in view after appending.
        	scrollTo(0, 0);
        }  
        
        return isAdd;  
    }
	public boolean addLeft(View view) {  
	        boolean isAdd = false;  
	        int tmpWidth = 0;  
	  
	        if (view != null && childGroup != null) {  
	        	childGroup.addView(view,0);  
	        	isAdd = true;  
	        	tmpWidth = view.getLayoutParams().width;
	        	if (tmpWidth == 0) {
	        		tmpWidth = (int) ctx.getResources().getDimension(R.dimen.top_chal_kind_textview_width);
				}
	            // Prepending pushes every item right by tmpWidth, so a 200 px item added at
	            // scrollX 0 moves the view to 200 and the old items stay put; a layout width of 0
	            // falls back to the kind-width dimension.
	            scrollTo(getScrollX() + tmpWidth, 0);  
	        }  
	  
	        return isAdd;  
	    }
	
	/**
	 * Builds one bold, centered, single-line item with the kind width and a text size in pixels,
	 * and wires this view as its focus, key and click listener; a marquee repeat of -1 scrolls
	 * overlong text without end.
	 */
	public View createView(String text) {
		int kindwidth = (int) ctx.getResources().getDimension(R.dimen.top_chal_kind_textview_width);
		int kindtextsize = (int) ctx.getResources().getDimension(R.dimen.top_chal_kind_textview_textsize);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				kindwidth,
				LayoutParams.MATCH_PARENT);
		TextView kindView = new TextView(ctx);
		kindView.setText(text);
		kindView.setTextSize(TypedValue.COMPLEX_UNIT_PX, kindtextsize);
		kindView.setGravity(Gravity.CENTER);
		kindView.setLayoutParams(params);
		kindView.setTextColor(Color.parseColor("#00FFFF"));
		kindView.setFocusable(true);
		kindView.setFocusableInTouchMode(true);

		kindView.setOnFocusChangeListener(this);
		kindView.setOnKeyListener(this);
		kindView.setOnClickListener(this);

		kindView.setSingleLine(true);
		kindView.setPadding(5, 0, 5, 0);
		kindView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		kindView.setMarqueeRepeatLimit(-1);
		TextPaint tp = kindView.getPaint();
		tp.setFakeBoldText(true); // 字体变粗
		return kindView;
	}

	/**
	 * Smooth-scrolls so the child at index page starts at the left edge; an index outside 0 to
	 * childCount-1 does nothing and returns false.
	 */
	public boolean scrollToPage(int page) {  
        boolean isScrollTo = false;  
  
        if (page >= 0 && childGroup != null && page < childGroup.getChildCount()) {  
            int toX = getChildLeft(page);  
            smoothScrollTo(toX, 0);
            isScrollTo = true;
        }  
  
        return isScrollTo;  
    }	
	/**
	 * An out-of-range index gives 0, the same as the first child.
	 */
	private int getChildLeft(int childPageNo) {  
        int toX = 0;  
  
        if (childPageNo >= 0 && childGroup != null && childPageNo < childGroup.getChildCount()) {  
            View view = childGroup.getChildAt(childPageNo);  
            toX = view.getLeft();  
        }  
  
        return toX;  
    }
	/**
	 * Removes the first child, scrolls back by its width and returns its trimmed text, or "" when
	 * the strip is empty.
	 */
	public String removeLeft() {  
        String exitContent = "";  
        int tmpWidth = 0;  
        if (childGroup != null && childGroup.getChildCount() > 0) {  
            View view = childGroup.getChildAt(0);  
            if(view != null) {  
                tmpWidth = view.getWidth();  
                childGroup.removeView(view);  
                scrollTo(getScrollX() - tmpWidth, 0); 
                exitContent = ((TextView) view).getText().toString().trim();
            }  
        }  
        return exitContent;  
    }  
  
    /** 
     * 从右侧删除一个child, 并返回其文本 
     *  
     * @return 右侧child的文本, 没有时返回空串 
     */  
    public String removeRight() {  
    	String exitContent = "";  
        int tmpWidth = 0;  
        if (childGroup != null && childGroup.getChildCount() > 0) {  
            View view = childGroup.getChildAt(childGroup.getChildCount() -1 );  
            if(view != null) {  
                tmpWidth = view.getWidth();  
                childGroup.removeView(view);  
                scrollTo(getScrollX() - tmpWidth, 0); 
                exitContent = ((TextView) view).getText().toString().trim();
            }  
        }  
        return exitContent;  
    }  
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    	// Only the first focus gain after an armed relayout counts; the flag is cleared in both
    	// branches, so later focus moves between items send nothing.
    	if (hasFocus && onLayoutChangeFlag) {
			focusText = ((TextView) v).getText().toString().trim();
			if (!MainActivity.prevFocusText.equals(focusText)) {
				onLayoutChangeFlag = false;
				MainActivity.prevFocusText = focusText;
				// Message 11 goes out only when the focused text differs from the stored one,
				// which is updated first.
				MainActivity.sendMyMsg(11, null, 0);
			}else{
				onLayoutChangeFlag = false;
			}
		}
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	// Only key-down is handled, so one press rotates once.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
			View view  = childGroup.getChildAt(0);
			if (view != null) {
				switch(keyCode){
				// LEFT moves the last item to the front, e.g. [A,B,C] becomes [C,A,B]; the old
				// first item is unhighlighted because it stops being first, and "" from an empty
				// strip skips re-adding.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					view.setBackgroundResource(R.drawable.chal_title_item_unfocus);
					((TextView) view).setTextColor(Color.parseColor("#00FFFF"));
					removeViewText = removeRight();
					if (!removeViewText.equals("")) addLeft(createView(removeViewText));
					break;
				// RIGHT moves the first item to the end, e.g. [A,B,C] becomes [B,C,A].
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					view.setBackgroundResource(R.drawable.chal_title_item_unfocus);
					((TextView) view).setTextColor(Color.parseColor("#00FFFF"));
					removeViewText = removeLeft();
					if (!removeViewText.equals("")) addRight(createView(removeViewText));
					break;
				}
			}
		}
    	// Returning false leaves the key to default handling such as focus search.
    	return false;
    }
    @Override
	public void onClick(View view) {
    	// Removing pending message 14 here and reposting it below with a 10000 ms delay restarts
    	// that countdown on every click.
    	MainActivity.myHandler.removeMessages(14);
    	String focusText = ((TextView) view).getText().toString().trim();
		// A click on the text already stored only resends message 53 for the vod item.
		if (!MainActivity.prevFocusText.equals(focusText)) {
			List<String> list = new ArrayList<String>();
			list.addAll(MainActivity.kinds);
			MainActivity.prevFocusText = focusText;
			int index = list.indexOf(MainActivity.prevFocusText);
			// Rotates the list so the clicked kind comes first and the kinds before it move to the
			// end in order: kinds [A,B,C,D] and a click on C give endList [A,B], then [C,A,B,D],
			// [C,B,D,A], [C,D,A,B]; index 0 or not found keeps the order.
			if (-1<index&&index!=0) {
				List<String> endList = new ArrayList<String>();
				String str = null;
				for (int i = 0; i < index; i++) {
					endList.add(list.get(i));
				}
				list.remove(index);
				list.add(0, MainActivity.prevFocusText);
				for (int i = 0, len=endList.size(); i < len; i++) {
					str = endList.get(i);
					list.remove(str);
					list.add(str);
				}
			}
			setLayoutView(list);
			// Message 53 is sent only for the item whose text equals the vod string, and before
			// message 11.
			if (focusText.equals(ctx.getResources().getString(R.string.vod))) {
    			MainActivity.sendMyMsg(53, null, 0);
    		}
			MainActivity.sendMyMsg(11, null, 0);
		}else{
			if (focusText.equals(ctx.getResources().getString(R.string.vod))) {
				MainActivity.sendMyMsg(53, null, 0);
			}
		}
		MainActivity.sendMyMsg(14, null, 10000L);
	}
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Touches on the strip restart the same 10000 ms message 14 as clicks, before normal
    	// scroll handling.
    	MainActivity.myHandler.removeMessages(14);
    	MainActivity.sendMyMsg(14, null, 10000L);
    	return super.onTouchEvent(ev);
    }
}
