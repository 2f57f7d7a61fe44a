/*
 * Asks the user to confirm leaving the app. Only the themed constructor inflates the layout and
 * wires both buttons for clicks and focus. Cancel closes the dialog. OK posts message 38 to
 * MainActivity and does not close the dialog itself. Focus changes recolour the text of whichever
 * button gained or lost focus.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class ExitAppDialog extends Dialog implements View.OnClickListener,View.OnFocusChangeListener
{
	private static final String TAG = "ExisAppDialog";
	
	private Context ctx = null;			//ExitAppDialog实例上下文
	private Button okBtn,cancelBtn = null;

	public ExitAppDialog(Context context)
	{
		super(context);
		ctx = context;
	}

	protected ExitAppDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		ctx = context;
	}
	
	public ExitAppDialog(Context context,int theme)
	{
		super(context, theme);
		
		ctx = context;
		setContentView(R.layout.exit_dialog_view);
		
		okBtn = (Button)findViewById(R.id.exit_ok_btn);
		cancelBtn = (Button)findViewById(R.id.exit_cancel_btn);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnFocusChangeListener(this);
		cancelBtn.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.exit_cancel_btn:
				this.dismiss();
				break;
				
				case R.id.exit_ok_btn:				
					// The dialog stays open here; only message 38 is sent.
					MainActivity.sendMyMsg(38, null, 0);
					break;
				}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Gaining focus sets the highlight colour and losing it restores white, so exactly the
		// focused button stands out when moving between the two.
		switch(v.getId())
		{
			case R.id.exit_cancel_btn:
				if(hasFocus)
				{
					cancelBtn.setTextColor(Color.parseColor("#fef4a4"));
				}else
				{
					 cancelBtn.setTextColor(Color.parseColor("#ffffff"));
				}
				break;
				
				case R.id.exit_ok_btn:
					if(hasFocus)
					{
						okBtn.setTextColor(Color.parseColor("#fef4a4"));
					}else
					{
						okBtn.setTextColor(Color.parseColor("#ffffff"));
					}
					break;
		}		
	}

	/**
	 * dismiss follows the default handling, so Back closes the dialog even if it was made
	 * non-cancelable.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}
	
}
