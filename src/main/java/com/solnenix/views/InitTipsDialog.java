/*
 * Shows the init_tips_dialog layout in a themed dialog with no buttons or listeners of its own;
 * only the three-argument constructor sets the layout.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;

import com.solnenix.R;

public class InitTipsDialog extends Dialog 
{
	public InitTipsDialog(Context context)
	{
		super(context);
	}

	protected InitTipsDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public InitTipsDialog(Context context,int theme,String tipsStr)
	{
		super(context, theme);
		setContentView(R.layout.init_tips_dialog);
	}
}
