/*
 * Password dialog that pre-fills the user-id field from MainActivity.usrId and reports (password,
 * isCancel) to OnResultListener. Login with an empty trimmed password shows an error toast and
 * reports nothing; otherwise it reports isCancel false. The cancel button and the Back key both
 * report isCancel true with the current trimmed text. The soft keyboard starts hidden and is
 * toggled by pressing the user-id field, and each time the window gains focus, input focus moves
 * to the password field.
 */
package com.solnenix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnenix.MainActivity;
import com.solnenix.R;

public class LoginDialog extends Dialog {
	private final static String TAG = "LoginDialog";
	/**
	 * Shared by the user-id field's touch and click listeners so one press toggles the keyboard
	 * once.
	 */
	private boolean isTouch = false;
	private Context ctx;
	private EditText userIdEditV;
	private EditText userPsEditV;
	private Button commitBtn;
	private Button cancelBtn;
	private InputMethodManager imm;
	private OnResultListener onResultListener;
	
	public LoginDialog(Context context) {
		super(context);
		ctx = context;
	}
	
	public LoginDialog(Context context, int theme) {
		super(context, theme);
		ctx = context;
	}
	
	protected LoginDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		ctx = context;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//软键盘不会自动弹出
		
		setContentView(R.layout.login_dialog);
		imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);//初始化 
		userIdEditV = (EditText) findViewById(R.id.input_user_id_v);
		userPsEditV = (EditText)findViewById(R.id.input_user_ps_v);
		commitBtn = (Button) findViewById(R.id.login_btn_v);
		cancelBtn = (Button) findViewById(R.id.cancel_btn_v);
		userIdEditV.setText(MainActivity.usrId);
		userPsEditV.setText("");
		userIdEditV.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Unlike the other dialogs, this reacts to any touch event while isTouch is false,
				// not only ACTION_DOWN. The flag then blocks the move and up events of the same
				// gesture until the click clears it.
				if(!isTouch) {
					isTouch = true;
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				return false;
			}
		});
		userIdEditV.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// A click with no touch before it, such as one made by key, toggles the keyboard
				// here.
				if(!isTouch)
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				isTouch = false;
			}
		});
		commitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String passwd = userPsEditV.getText().toString().trim();
				// The text is trimmed first, so a password of only spaces counts as empty and is
				// rejected with the ps_err message.
				if(TextUtils.isEmpty(passwd)) {
					View layout = getLayoutInflater().inflate(R.layout.err_layout, null);
					TextView textView = (TextView)layout.findViewById(R.id.content_v);
					textView.setText(ctx.getResources().getString(R.string.ps_err));
					
					Toast toast = new Toast(ctx);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
							0, PixelFormat.formatDipToPx(ctx, 70));
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
					return;
				}
					
				if(onResultListener != null)
					onResultListener.onResult(userPsEditV.getText().toString().trim(), false);
			}

			
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onResultListener != null)
					onResultListener.onResult(userPsEditV.getText().toString().trim(), true);
			}

			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancel when the key goes down, then the default handling still runs, so
		// the dialog closes as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && onResultListener != null)
			onResultListener.onResult(userPsEditV.getText().toString().trim(), true);
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, not only the first, so the password field takes focus again
		// each time the window is refocused.
		if(hasFocus) {
			// 设置获取焦点，以方便手机遥控
			userPsEditV.setFocusable(true);
			userPsEditV.setFocusableInTouchMode(true);
			//请求获得焦点
			userPsEditV.requestFocus();
		}
	}
	
	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}
	
	public static interface OnResultListener {
		public void onResult(String password, boolean isCancel); 
	}
}
