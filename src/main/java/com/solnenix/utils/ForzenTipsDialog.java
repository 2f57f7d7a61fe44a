/*
 * Shows err_layout with the forzen_user_tips string as its message; setTextView replaces that
 * message. textView exists only between onCreate and onStop, so setTextView must be called after
 * the dialog is shown and before it stops.
 */
package com.solnenix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.solnenix.R;

public class ForzenTipsDialog extends Dialog {
	private final static String TAG = "ForzenTipsDialog";
	private Context ctx;
	private TextView textView;
	
	public ForzenTipsDialog(Context context) {
		super(context);
		ctx = context;
	}
	
	public ForzenTipsDialog(Context context, int theme) {
		super(context, theme);
		ctx = context;
	}
	
	protected ForzenTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		ctx = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.err_layout);
		textView = (TextView) findViewById(R.id.content_v);
		textView.setText(ctx.getResources().getString(R.string.forzen_user_tips));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		textView = null;
	}
	
	public void setTextView(String txt) {
		textView.setText(txt);
	}
}
