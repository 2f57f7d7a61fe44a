/*
 * Asks for a code in an EditText and reports through OnResultListener whether it matched a fixed
 * value. After each text change, the trimmed input is compared; on a match psOk is set and
 * onResult(true) is called, and it is called again each time later edits bring the text back to
 * that value. If the dialog stops without a match, onStop reports false once. Touch and click
 * handlers share isTouch so the soft keyboard toggles once per press, and showTips shows a toast
 * built from err_layout.
 */
package com.solnenix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnenix.R;

public class ChalPsDialog extends Dialog {
	private static final String TAG = "ChalPsDialog"; 
	private OnResultListener onResultListener;
	private EditText psEditV;
	private InputMethodManager imm;
	/**
	 * Set on ACTION_DOWN and cleared by the following click, so one press toggles the keyboard
	 * only once.
	 */
	private boolean isTouch;
	private Context context;
	/**
	 * Once true it stays true, so onStop does not report a failure after a success.
	 */
	private boolean psOk = false;
	
	public ChalPsDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public ChalPsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	protected ChalPsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//软键盘不会自动弹出
		setContentView(R.layout.chal_ps_layout);
		
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//初始化 
		psEditV = (EditText) findViewById(R.id.chal_ps_edit_v);
		
		psEditV.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Each ACTION_DOWN toggles the keyboard and sets isTouch, so the click that
				// follows does not toggle it back. Returning false keeps normal EditText touch
				// handling.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouch = true;
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				}
				return false;
			}
		});
		
		psEditV.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(!isTouch)
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				isTouch = false;
			}
		});
		psEditV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MLog.d(TAG, "onTextChanged " + s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				MLog.d(TAG, "afterTextChanged");
				// Reads the field rather than s and trims it, so leading or trailing spaces around
				// the value still count as a match.
				final String psValue = psEditV.getText().toString().trim();
				if(psValue.equals("10086")) {
					MLog.d(TAG, "onTextChanged ok");
					psOk = true;
					if(onResultListener != null)
						onResultListener.onResult(psOk);
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The fields are cleared here, so showTips, which needs context, must not be called after
		// the dialog has stopped.
		psEditV = null;
		imm = null;
		context = null;
		if(!psOk && onResultListener != null)
			onResultListener.onResult(psOk);
	}
	
	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}
	
	public static interface OnResultListener {
		public void onResult(boolean isOk); 
	}
	
	public void showTips(String content) {
		View layout = getLayoutInflater().inflate(R.layout.err_layout, null);
		TextView textView = (TextView)layout.findViewById(R.id.content_v);
		textView.setText(content);
		
		// The toast sits top-centred, 70 dp down, converted to pixels by
		// PixelFormat.formatDipToPx.
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
				0, PixelFormat.formatDipToPx(context, 70));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
