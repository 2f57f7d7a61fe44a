/*
 * Collects a card number and password in a dialog and passes them to MainActivity. The constructor
 * inflates the layout, sizes both hints and wires every field and button; submit trims both
 * inputs, sends either the joined pair or a failure flag through MainActivity.sendMyMsg, and
 * dismisses. Touch and click listeners share isTouch: a touch does the work and the click after it
 * skips, while a click with no touch before it does the work itself. onStop empties both fields.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class CardDialog extends Dialog
								implements View.OnFocusChangeListener {

	private Context ctx;
	private static final String TAG = "CardDialog";
	private EditText editIDView;
	private EditText editPSView;
	private Button submitBtn;
	private Button cancelBtn;
	private boolean editIDFocus = false;
	private boolean editPSFocus = false;
	/**
	 * Set by every touch listener and cleared only by the two field click listeners; while it is
	 * true, the field, submit and cancel click listeners skip their work.
	 */
	private boolean isTouch = false;
	private InputMethodManager imm = null;
	
	public CardDialog(Context context, int theme) {
		super(context, theme);
		// Keeps the keyboard hidden when the dialog takes focus; the field handlers below toggle
		// it on demand.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.register_card_layout);
		ctx = context;
		editIDView = (EditText)findViewById(R.id.card_id_input);
		editPSView = (EditText)findViewById(R.id.card_ps_input);
		submitBtn = (Button)findViewById(R.id.card_input_submit);
		cancelBtn = (Button)findViewById(R.id.card_input_cancel);

		SpannableString ss = new SpannableString(ctx.getResources().getString(R.string.input_card_num_tips));
		// getDimension returns pixels, the unit AbsoluteSizeSpan(int) takes; the same span object
		// then sizes both hints.
		int size = (int)ctx.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editIDView.setHint(new SpannedString(ss));
		
		SpannableString ss1 = new SpannableString(ctx.getResources().getString(R.string.input_card_ps_tips));
		ss1.setSpan(ass, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editPSView.setHint(new SpannedString(ss1));
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		editIDView.setOnFocusChangeListener(this);
		editPSView.setOnFocusChangeListener(this);
		submitBtn.setOnFocusChangeListener(this);
		cancelBtn.setOnFocusChangeListener(this);
		

		editIDView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each press on a field clears the field and toggles the keyboard. The click that
				// follows sees isTouch set, skips the clear, and resets the flag.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouch = true;
					editIDView.setText("");
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
			
		});
		
		editPSView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouch = true;
					editPSView.setText("");
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
			
		});
		
		editIDView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reached with isTouch false only for a click that had no touch first, so this
				// does the clearing and keyboard toggle that onTouch would otherwise have done.
				if(isTouch == false) {
					editIDView.setText("");
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Cleared on every field click so the next click without a touch is handled again.
				isTouch = false;
			}
			
		});
		
		editPSView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTouch == false) {
					editPSView.setText("");
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				isTouch = false;
			}
			
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTouch == false) {
					String id = editIDView.getText().toString().trim();
					String passwd = editPSView.getText().toString().trim();
					// Lengths are checked after trim, so " 123456789012 " counts as 12. With ID
					// 123456789012 and password 0123456789 the bundle holds
					// "123456789012,0123456789"; any other lengths, empty fields included, send
					// message 32 with card-result false instead.
					if((12 == id.length()) && (10 == passwd.length())) {
						 Bundle b = new Bundle();
						 b.putString("card-info", id + "," + passwd);
						 MainActivity.sendMyMsg(36, b, 0);
					}else{
						Bundle bb = new Bundle();
						bb.putBoolean("card-result", false);
						MainActivity.sendMyMsg(32, bb, 0);
					}
					// The dialog closes whether the input passed or failed.
					dismiss();
				}
			}
			
		});
		
		submitBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Setting isTouch here keeps the click handler from sending a second time for the
				// same tap. Only the press sends, not the moves and the lift that follow it.
				isTouch = true;
				if(event.getAction() != MotionEvent.ACTION_DOWN)
					return false;
				String id = editIDView.getText().toString().trim();
				String passwd = editPSView.getText().toString().trim();
				if((12 == id.length()) && (10 == passwd.length())) {
					 Bundle b = new Bundle();
					 b.putString("card-info", id + "," + passwd);
					 MainActivity.sendMyMsg(36, b, 0);
				}else{
					Bundle bb = new Bundle();
					bb.putBoolean("card-result", false);
					MainActivity.sendMyMsg(32, bb, 0);
				}
				dismiss();
				// Returning false leaves the tap to the button's own handling, so its click
				// listener still runs and then skips because isTouch is set.
				return false;
			}
			
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isTouch == false) {
					dismiss();
				}
			}
			
		});
		
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event here dismisses, not only the press; isTouch stops the click
				// listener from dismissing again.
				isTouch = true;
				dismiss();
				return false;
			}
			
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Fields record their focus in editIDFocus or editPSFocus and hide the keyboard through
		// editPSView's window token, which both fields share as views of this dialog's window.
		// Buttons take the focus color while focused and white otherwise.
		switch(v.getId()) {
		case R.id.card_id_input:
			editIDFocus = hasFocus;
			imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
			break;
		case R.id.card_ps_input:
			editPSFocus = hasFocus;
			imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
			break;
		case R.id.card_input_submit:
			if(hasFocus == true) {
				submitBtn.setTextColor(Color.parseColor("#fef4a4"));
			}else{
				submitBtn.setTextColor(Color.parseColor("#ffffff"));
			}
			break;
		case R.id.card_input_cancel:
			if(hasFocus == true) {
				cancelBtn.setTextColor(Color.parseColor("#fef4a4"));
			}else{
				cancelBtn.setTextColor(Color.parseColor("#ffffff"));
			}
			break;
		}
	}

	/**
	 * Runs when the dialog stops, so the next showing starts with blank fields.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		editIDView.setText("");
		editPSView.setText("");
	}
	
}
