/*
 * Shows a single-button eco-mode notice. The themed constructor inflates the layout and wires the
 * button. Confirming cancels pending message 19, posts message 20 and closes the dialog.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class EcoModeDialog extends Dialog implements View.OnClickListener
{
	private Context ctx = null;
	private Button okBtn = null;

	public EcoModeDialog(Context context)
	{
		super(context);
		ctx = context;
	}
	
	protected EcoModeDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		ctx = context;
	}
	
	public EcoModeDialog(Context context,int theme)
	{
		super(context, theme);
		
		setContentView(R.layout.eco_mode_dialog_view);
		ctx = context;
		
		okBtn = (Button)findViewById(R.id.eco_mode_ok_btn);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.eco_mode_ok_btn:
				// Pending 19 messages are removed before 20 is posted, so a queued 19 cannot run
				// after the user has confirmed.
				MainActivity.myHandler.removeMessages(19);
				MainActivity.sendMyMsg(20, null, 0);
				dismiss();
				break;
		}		
	}
}
