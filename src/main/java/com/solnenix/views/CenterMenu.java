/*
 * A menu dialog with a card-info entry, a wrap-around picker over the decoder string array, and a
 * commit button. selDecIndex starts at MainActivity.curDecIndex and is stepped by the arrow and
 * center views through touch, click or D-pad left and right; commit sends message 34 with
 * dec_index only when the pick differs from curDecIndex, otherwise shows a toast, and dismisses
 * either way. Touch listeners do the work and set isTouch so the click that follows skips.
 * isDecFocus, set when the center text gains focus and cleared when card info or commit does,
 * gates the D-pad keys.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class CenterMenu extends Dialog {

	private Context ctx = null;
	private Button commitBtn;
	private TextView cardInfoBtn;
	private RelativeLayout decoderLayout;
	private ImageView decLeftBtn;
	private TextView decCenterBtn;
	private ImageView decRightBtn;
	/**
	 * Read only by onKeyDown: left and right move the selection only while it is true.
	 */
	private boolean isDecFocus = false;
	/**
	 * Working selection into decArr; MainActivity sees it only when commit sends it.
	 */
	private int selDecIndex = 0;
	
	private String[] decArr = null;
	private static final String TAG = "CenterMenu";
	/**
	 * Set by the touch listeners and never cleared in this class, so after the first touch every
	 * click listener here skips its work.
	 */
	private boolean isTouch = false;
	
	protected CenterMenu(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		ctx = context;
	}

	public CenterMenu(Context context) {
		super(context);
		ctx = context;
	}

	public CenterMenu(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.menu_view);
		ctx = context;
		// Starts at the active index so commit can tell whether the pick changed.
		selDecIndex = MainActivity.curDecIndex;
		
		decArr = ctx.getResources().getStringArray(R.array.decoder);
		
		cardInfoBtn = (TextView)findViewById(R.id.input_cardinfo_layout);
		decCenterBtn = (TextView)findViewById(R.id.decoder_center_text);
		// curDecIndex has to be a valid index into decArr, or this line throws
		// ArrayIndexOutOfBoundsException.
		decCenterBtn.setText(decArr[MainActivity.curDecIndex]);
		decLeftBtn = (ImageView)findViewById(R.id.decoder_left_btn);
		decRightBtn = (ImageView)findViewById(R.id.decoder_right_btn);
		commitBtn = (Button)findViewById(R.id.menu_commit_btn);
		
		cardInfoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "cardInfoBtn onClick");
				if(isTouch == false) {
					MainActivity.sendMyMsg(37, null, 0);
				}
			}
			
		});
		
		cardInfoBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "cardInfoBtn onTouch");
				// isTouch is set on every touch event, but message 37 goes out on the press only,
				// once per tap.
				isTouch = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					MainActivity.sendMyMsg(37, null, 0);
				}
				return false;
			}
			
		});
		
		decCenterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTouch == false) {
					// Steps forward with wrap-around: with three entries, index 2 goes to 0.
					selDecIndex++;
					if(selDecIndex >= decArr.length) {
						selDecIndex = 0;
					}
					decCenterBtn.setText(decArr[selDecIndex]);
					decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
				}
			}
			
		});

		decCenterBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "decCenterBtn onTouch");
				// Unlike the other touch listeners, this one sets isTouch only on the press.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouch = true;
					selDecIndex++;
					if(selDecIndex >= decArr.length) {
						selDecIndex = 0;
					}
					decCenterBtn.setText(decArr[selDecIndex]);
					decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
				}
				return false;
			}
			
		});
		
		decLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTouch == false) {
					// Steps back with wrap-around: from 0 it goes to decArr.length - 1, so 2 for
					// three entries. The left arrow shows pressed and the right one normal.
					selDecIndex--;
					if(selDecIndex < 0) {
						selDecIndex = decArr.length - 1;
					}
					decLeftBtn.setImageResource(R.drawable.arrow_left_pressed);
					decRightBtn.setImageResource(R.drawable.arrow_right_normal);
					decCenterBtn.setText(decArr[selDecIndex]);
					decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
				}
			}
			
		});
		
		decLeftBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "decCenterBtn onTouch");
				isTouch = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					selDecIndex--;
					if(selDecIndex < 0) {
						selDecIndex = decArr.length - 1;
					}
					decLeftBtn.setImageResource(R.drawable.arrow_left_pressed);
					decRightBtn.setImageResource(R.drawable.arrow_right_normal);
					decCenterBtn.setText(decArr[selDecIndex]);
					decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
				}
				return false;
			}
			
		});
		
		decRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTouch == false) {
					// Mirror of the left arrow: index 2 of three wraps to 0, and the right arrow
					// shows pressed.
					selDecIndex++;
					if(selDecIndex >= decArr.length) {
						selDecIndex = 0;
					}
					decLeftBtn.setImageResource(R.drawable.arrow_left_normal);
					decRightBtn.setImageResource(R.drawable.arrow_right_pressed);
					decCenterBtn.setText(decArr[selDecIndex]);
					decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
				}
			}
			
		});
		
		decRightBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "decRightBtn onTouch");
				isTouch = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					selDecIndex++;
					if(selDecIndex >= decArr.length) {
						selDecIndex = 0;
					}
					decLeftBtn.setImageResource(R.drawable.arrow_left_normal);
					decRightBtn.setImageResource(R.drawable.arrow_right_pressed);
					decCenterBtn.setText(decArr[selDecIndex]);
					decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
				}
				return false;
			}
			
		});
		
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTouch == false) {
					// Only a pick different from curDecIndex is sent; picking the active decoder
					// shows the decoder_same toast and sends nothing.
					if(selDecIndex != MainActivity.curDecIndex) {
						Bundle b = new Bundle();
						b.putInt("dec_index", selDecIndex);
						MainActivity.sendMyMsg(34, b, 0);
					}else{
						showToast(ctx.getResources().getString(R.string.decoder_same));
					}
					// Closes the menu in both cases.
					dismiss();
				}
			}
			
		});
		

		commitBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "commitBtn onTouch");
				isTouch = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// Commits on the press only; later events of the same tap just keep isTouch
					// set.
					if(selDecIndex != MainActivity.curDecIndex) {
						Bundle b = new Bundle();
						b.putInt("dec_index", selDecIndex);
						MainActivity.sendMyMsg(34, b, 0);
					}else{
						showToast(ctx.getResources().getString(R.string.decoder_same));
					}
					dismiss();
				}
				return false;
			}
			
		});
		

		cardInfoBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "cardInfoBtn onFocusChange");
				if(hasFocus == true) {
					// !hasFocus is false here, so focusing card info switches off D-pad stepping.
					isDecFocus = !hasFocus;
					cardInfoBtn.setTextColor(Color.parseColor("#fef4a4"));
				}else{
					cardInfoBtn.setTextColor(Color.parseColor("#ffffff"));
				}
			}
			
		});
		
		decCenterBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true) {
					// Only focus gain sets isDecFocus. Losing focus leaves it set until cardInfoBtn
					// or commitBtn gains focus and clears it.
					isDecFocus = hasFocus;
					// No else branch, so the center text keeps the focus color after losing focus
					// until onKeyDown resets it on up or down.
					decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
				}
			}
			
		});
		
		commitBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true) {
					// Clears isDecFocus as card info does; commit shows focus by swapping its
					// background rather than its text color.
					isDecFocus = !hasFocus;
					commitBtn.setBackgroundResource(R.drawable.bg_menu_btn_focus);
				}else{
					commitBtn.setBackgroundResource(R.drawable.bg_menu_btn_normal);
				}
			}
			
		});
		
		// Starting on card info leaves isDecFocus false, so left and right do nothing until the
		// center text takes focus.
		cardInfoBtn.requestFocus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		// Up and down reset both arrows and the center text to normal; left and right step the
		// selection only while isDecFocus is set, with the same wrap-around as the arrow views.
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			decLeftBtn.setImageResource(R.drawable.arrow_left_normal);
			decRightBtn.setImageResource(R.drawable.arrow_right_normal);
			decCenterBtn.setTextColor(Color.parseColor("#ffffff"));
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(isDecFocus) {
				selDecIndex--;
				if(selDecIndex < 0) {
					selDecIndex = decArr.length - 1;
				}
				decLeftBtn.setImageResource(R.drawable.arrow_left_pressed);
				decRightBtn.setImageResource(R.drawable.arrow_right_normal);
				decCenterBtn.setText(decArr[selDecIndex]);
				decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(isDecFocus) {
				selDecIndex++;
				if(selDecIndex >= decArr.length) {
					selDecIndex = 0;
				}
				decLeftBtn.setImageResource(R.drawable.arrow_left_normal);
				decRightBtn.setImageResource(R.drawable.arrow_right_pressed);
				decCenterBtn.setText(decArr[selDecIndex]);
				decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
			}
			break;
		}

		// The key is always passed on, so default handling such as focus movement still runs after
		// the switch.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	
	/**
	 * Same wrap-around step as the left arrow, but it sets the arrows' backgrounds instead of
	 * their images; the View argument is not read.
	 */
	public void leftDecFunc(View view) {
		selDecIndex--;
		if(selDecIndex < 0) {
			selDecIndex = decArr.length - 1;
		}
		decLeftBtn.setBackgroundResource(R.drawable.arrow_left_pressed);
		decRightBtn.setBackgroundResource(R.drawable.arrow_right_normal);
		decCenterBtn.setText(decArr[selDecIndex]);
		decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
	}
	
	/**
	 * Forward counterpart of leftDecFunc, wrapping from the last index to 0.
	 */
	public void rightDecFunc(View view) {
		selDecIndex++;
		if(selDecIndex >= decArr.length) {
			selDecIndex = 0;
		}
		decLeftBtn.setBackgroundResource(R.drawable.arrow_left_normal);
		decRightBtn.setBackgroundResource(R.drawable.arrow_right_pressed);
		decCenterBtn.setText(decArr[selDecIndex]);
		decCenterBtn.setTextColor(Color.parseColor("#fef4a4"));
	}
	
	/**
	 * Builds a short custom toast from toast_layout with the text in toast_text, placed top center
	 * and pushed down by the show_toast_yOffset dimension in pixels.
	 */
	public void showToast(String content){
	    LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView textView = (TextView)layout.findViewById(R.id.toast_text);
		textView.setText(content);
		int offset = (int)ctx.getResources().getDimension(R.dimen.show_toast_yOffset);
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, offset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
