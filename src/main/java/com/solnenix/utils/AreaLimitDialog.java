/*
 * Shows a dialog whose title and body come from ShareAdapter under the keys limit_title and
 * limit_tips, with one button that notifies an optional OnResultListener. The button's touch
 * listener and click listener share the isTouch flag. A press that starts with a touch reports
 * once, from ACTION_DOWN. A click with no ACTION_DOWN before it, such as one made by key on the
 * focused button, reports from onClick instead. The listener is read when the button is pressed,
 * so it may be set before or after the dialog is shown.
 */
package com.solnenix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class AreaLimitDialog extends Dialog {
	private TextView titleV;
	private TextView contentV;
	private Button btnV;
	private OnResultListener onResultListener;
	/**
	 * Set on ACTION_DOWN and cleared by the next click, so a single touch press does not call
	 * onResult from both listeners.
	 */
	private boolean isTouch;
	public AreaLimitDialog(Context context) {
		super(context);
	}
	
	public AreaLimitDialog(Context context, int theme) {
		super(context, theme);
	}
	protected AreaLimitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.area_limit_layout);
		
		titleV = (TextView) findViewById(R.id.area_title);
		contentV = (TextView) findViewById(R.id.area_content);
		btnV = (Button) findViewById(R.id.area_btn);
		
		
		// ShareAdapter is built from the static MainActivity.ctx rather than this dialog's
		// context, so that field must already be set when the dialog is created.
		ShareAdapter shareAdapter = ShareAdapter.getInstance(MainActivity.ctx);
		String title = shareAdapter.getString("limit_title");
		String content = shareAdapter.getString("limit_tips");
		
		titleV.setText(title);
		contentV.setText(content);
		
		btnV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each press reports first and sets isTouch, so the click that follows it does not
				// report again. Returning false still lets that click through.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouch = true;
					if(onResultListener != null)
						onResultListener.onResult();
				}
				return false;
			}
		});
		
		btnV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only reports for a click that had no ACTION_DOWN before it; the flag is
				// then reset so the next touch press starts fresh.
				if(!isTouch && onResultListener != null)
					onResultListener.onResult();
				isTouch = false;
			}
		});
		
		// 设置获取焦点，以方便手机遥控
		btnV.setFocusable(true);
		btnV.setFocusableInTouchMode(true);
		//请求获得焦点
		btnV.requestFocus();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}
	
	public static interface OnResultListener {
		public void onResult(); 
	}
}
