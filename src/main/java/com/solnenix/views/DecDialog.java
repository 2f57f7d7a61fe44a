/*
 * Asks the user to confirm switching to the decoder at position decIndex in the R.array.decoder
 * list. Only the three-argument constructor inflates the layout and wires the buttons; the other
 * constructors leave them null. Confirming stores the index under "dec_index" through
 * ShareAdapter, copies it into MainActivity.curDecIndex, posts message 35 and closes the dialog.
 * Cancelling only closes it.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnenix.MainActivity;
import com.solnenix.R;
import com.solnenix.utils.ShareAdapter;

public class DecDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener
{
	private static final String TAG = "DecDialog";
	
	private Context ctx = null;			//DecDialog实例上下文
	private TextView decTipsText = null;
	private Button okBtn,cancelBtn = null;
	private int selDecIndex = 0;

	public DecDialog(Context context)
	{
		super(context);
		ctx = context;
	}
	
	/**
	 * decIndex must be a valid position in the decoder array, or the lookup for the prompt text
	 * throws.
	 */
	public DecDialog(Context context, int theme, int decIndex)
	{
		super(context, theme);
		
		ctx = context;
		setContentView(R.layout.dec_dialog_view);
		selDecIndex = decIndex;
		
		final String decArr[] = ctx.getResources().getStringArray(R.array.decoder);
			
		decTipsText = (TextView)findViewById(R.id.dec_tips_content);
		okBtn = (Button)findViewById(R.id.dec_ok_btn);
		cancelBtn = (Button)findViewById(R.id.dec_cancel_btn);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnFocusChangeListener(this);
		cancelBtn.setOnFocusChangeListener(this);
		
		// With decIndex 1, the prompt is the change_dec_head string, then "(", then the second
		// decoder name, then ") ? ".
		decTipsText.setText(ctx.getResources().getString(R.string.change_dec_head) + "("+decArr[decIndex]+") ? ");
	}

	protected DecDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		ctx = context;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.dec_ok_btn:
				ShareAdapter.getInstance(ctx).save("dec_index", selDecIndex);		//保存硬解参数
				// The static field is set before message 35 is posted, so whatever reads
				// curDecIndex while handling it sees the new index.
				MainActivity.curDecIndex = selDecIndex;
				MainActivity.sendMyMsg(35, null, 0);
				
				dismiss();
				break;
				
				case R.id.dec_cancel_btn:
					dismiss();
					break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
	}
	/**
	 * dismiss runs after the default handling, so the dialog closes even when it was made
	 * non-cancelable.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}	
}
