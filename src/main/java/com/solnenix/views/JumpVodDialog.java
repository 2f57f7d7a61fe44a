/*
 * Asks the user to confirm jumping to VOD. Only the themed constructor inflates the layout and
 * wires both buttons. Cancel closes the dialog. OK posts message 40 to MainActivity and then
 * closes it.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class JumpVodDialog extends Dialog implements View.OnClickListener
{
	private static final String TAG = "ExisAppDialog";
	
	private Context ctx = null;			//JumpVodDialog实例上下文
	private Button okBtn,cancelBtn = null;

	public JumpVodDialog(Context context)
	{
		super(context);
		ctx = context;
	}

	protected JumpVodDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		ctx = context;
	}
	
	public JumpVodDialog(Context context,int theme)
	{
		super(context, theme);
		
		ctx = context;
		setContentView(R.layout.jump_vod_dialog_view);
		
		okBtn = (Button)findViewById(R.id.jump_vod_ok_btn);
		cancelBtn = (Button)findViewById(R.id.jump_vod_cancel_btn);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.jump_vod_cancel_btn:
				this.dismiss();
				break;
				
				case R.id.jump_vod_ok_btn:
					// Message 40 is posted before dismiss, so the request is queued even though
					// the dialog closes straight away.
					MainActivity.sendMyMsg(40, null, 0);
					this.dismiss();
					break;
		}		
	}
	
	/**
	 * Calling dismiss after the default handling closes the dialog on Back even when it is not
	 * cancelable.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}
	
}
