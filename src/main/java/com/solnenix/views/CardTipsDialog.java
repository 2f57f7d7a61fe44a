/*
 * Shows the result of a card check in one of two layouts chosen by the constructor's flag. With
 * the flag true, ok is centered, relabelled and the only button; with it false, both buttons show,
 * clicking ok sends message 37 to MainActivity before dismissing, and cancel only dismisses. Both
 * buttons switch text color with focus.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class CardTipsDialog extends Dialog 
							implements View.OnClickListener,
									   View.OnFocusChangeListener{
	
	private Context ctx = null;
	private Button okBtn;
	private Button cancelBtn;
	private TextView contentView;
	/**
	 * Copied from the constructor's flag; onClick reads it to decide whether ok sends message 37.
	 */
	private boolean cardFlag = false;
	
	/**
	 * Neither this constructor nor the one-argument one sets a layout or finds the buttons; only
	 * the three-argument constructor does.
	 */
	protected CardTipsDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		ctx = context;
	}

	public CardTipsDialog(Context context) {
		super(context);
		ctx = context;
	}
	
	public CardTipsDialog(Context context, int theme, boolean flag) {
		super(context, theme);
		ctx = context;
		setContentView(R.layout.card_tips_dialog_view);
		cardFlag = flag;
		
		okBtn = (Button)this.findViewById(R.id.card_tips_ok_btn);
		cancelBtn = (Button)this.findViewById(R.id.card_tips_cancel_btn);
		contentView = (TextView)this.findViewById(R.id.card_tips_content);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		okBtn.setOnFocusChangeListener(this);
		cancelBtn.setOnFocusChangeListener(this);
		
		Resources res = ctx.getResources();
		
		if(flag == true) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) okBtn.getLayoutParams();
			// Centering ok and setting cancel to GONE leaves a single button in the middle.
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			okBtn.setLayoutParams(layoutParams);
			okBtn.setText(res.getString(R.string.commit_text));
			cancelBtn.setVisibility(View.GONE);
			contentView.setText(res.getString(R.string.num_and_ps_right));
		}else{
			okBtn.setText(res.getString(R.string.input_again));
			cancelBtn.setText(res.getString(R.string.do_nothing));
			contentView.setText(res.getString(R.string.num_and_ps_no_right));
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()) {
		case R.id.card_tips_cancel_btn:
			if(hasFocus == true)
				cancelBtn.setTextColor(Color.parseColor("#fef4a4"));
			else
				cancelBtn.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.card_tips_ok_btn:
			if(hasFocus == true)
				okBtn.setTextColor(Color.parseColor("#fef4a4"));
			else
				okBtn.setTextColor(Color.parseColor("#ffffff"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.card_tips_cancel_btn:
			dismiss();
			break;
		case R.id.card_tips_ok_btn:
			// Only the false-flag layout sends message 37, with no bundle; in the true case ok
			// just closes.
			if(cardFlag != true)
				MainActivity.sendMyMsg(37, null, 0);
			dismiss();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	
}
