/*
 * Offers an update download, runs it on a worker thread and then offers to install the result.
 * Pressing install hides the choice buttons, shows the progress views and starts UpdateVersion.
 * That thread streams serUrl into a file in the external storage root and sends progress
 * percentages to mHandler. When it finishes, it puts the directory and file name into extras,
 * posts message 49 to MainActivity and sends DOWNLOAD_OVER. mHandler, created with the dialog,
 * then relabels the background button so that pressing it resends message 49. The thread and the
 * button share serUrl, extras and installStr.
 */
package com.solnenix.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnenix.MainActivity;
import com.solnenix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDialog extends Dialog implements View.OnClickListener
{
	private static final String TAG = "DownloadDialog";
	
	/**
	 * These two codes are the only message kinds mHandler handles; the worker thread sends both.
	 */
	private final int LAUNCHER_DOWNLOAD_PROGRESS = 0x101;
	private final int DOWNLOAD_OVER = 0x100;

	private Context ctx = null;
	private TextView tipsView,progressView = null;
	private ProgressBar vBar = null;
	private Button downBtn,cancelBtn,backGroundBtn = null;
	/**
	 * The thread sets this to null when it ends, whether it succeeded or not, so any later run
	 * returns at once.
	 */
	private String serUrl = null;
	/**
	 * Serves both as the button label set after DOWNLOAD_OVER and as the value onClick compares
	 * against to decide between installing and dismissing.
	 */
	private String installStr = null;
	/**
	 * Only the themed constructor creates this bundle; the worker thread fills in "path" and
	 * "file-name".
	 */
	private Bundle extras = null;
	
	public DownloadDialog(Context context)
	{
		super(context);
		ctx = context;
	}

	/**
	 * Only this constructor inflates the layout and finds the views that onClick and mHandler use.
	 */
	public DownloadDialog(Context context, int theme,String url,String updateTips)
	{
		super(context, theme);
		setContentView(R.layout.download_update_view);

		ctx = context;
		serUrl = url;
		extras = new Bundle();
		
		backGroundBtn = (Button)findViewById(R.id.download_update_background);
		vBar = (ProgressBar)findViewById(R.id.progressBar);
		tipsView = (TextView)findViewById(R.id.download_update_tips);
		progressView = (TextView)findViewById(R.id.progressText);
		downBtn = (Button)findViewById(R.id.download_update_install);
		cancelBtn = (Button)findViewById(R.id.download_update_cancel);
		
		tipsView.setText(updateTips);
		installStr = ctx.getResources().getString(R.string.install);
		
		downBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backGroundBtn.setOnClickListener(this);
	}
	
	protected DownloadDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		ctx = context;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.download_update_cancel:
				dismiss();
				break;
				
			case R.id.download_update_install:
				{
					// Swaps the dialog into progress mode and moves focus to the background button
					// so that it can be reached without touch.
					downBtn.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.GONE);
					vBar.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.VISIBLE);
					backGroundBtn.setVisibility(View.VISIBLE);
					backGroundBtn.setFocusable(true);
					backGroundBtn.setFocusableInTouchMode(true);
					backGroundBtn.requestFocus();
					
					UpdateVersion updateVersion = new UpdateVersion();
					updateVersion.start();
				}
				break;
				
			case R.id.download_update_background:
				// Before the download ends, the button shows its layout text and pressing it only
				// dismisses the dialog while the thread keeps running; after DOWNLOAD_OVER its
				// label equals installStr and pressing it reposts message 49.
				if(backGroundBtn.getText().toString().trim().equals(installStr))
				{
					if(extras != null)
						MainActivity.sendMyMsg(49, extras, 0);
				}else
				{
					this.dismiss();     //程序在后台继续运行
				}
				break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}
	
//    UpdateVersion 类实现  相关  更新操作  作用
//    1)从指定的URL连接   到 服务端更新新版本主程序 
//    2)将从服务端下载下来的新版本主程序保存到本地具体下载路径
//    3)更新安装下载好的新版本主程序，在原来的基础上进行覆盖
	
	class UpdateVersion extends Thread
	{
		 /**
		  * Runs off the UI thread: it connects, copies the stream to disk, then reports the file
		  * to MainActivity.
		  */
		 public void run(){
	         // 步骤  1: 从指定的URL连接   到 服务端更新新版本主程序 
	                      // 判断是否有软件的更新地址   如果有地址的情况下
	                      if (serUrl == null || serUrl.equals("")) {
	                              return;
	                      }
	                      InputStream is = null;
	                      URL url = null;
	                      URLConnection urlConn = null;
	                    

	                      FileOutputStream fileOutputStream = null;       //写入文件流 
	                      
	                      int downLength = 0;             //记录正在下载文件的长度
	                      
	                       //  步骤  2: 将从服务端下载下来的新版本主程序保存到本地具体下载路径
	                      File download=new File(Environment.getExternalStorageDirectory().getAbsolutePath());
	                      // The file name is the text after the last "/": "a/b/c.apk" gives
	                      // "c.apk". A URL without "/" gives lastIndexOf -1, so the whole URL is
	                      // used.
	                      String apkName = serUrl.substring(serUrl.lastIndexOf("/")+1,serUrl.length());
	                      Log.d(TAG, "apkName = "+apkName);
	                      String filePath=download.getAbsolutePath()+File.separator+apkName;
	                      
	                      try {
	                                      File file = new File(filePath);
	                                      // An existing file of that name is removed; the
	                                      // FileOutputStream opened below creates the file either
	                                      // way.
	                                      if(file.exists()){
	                                              file.delete();      //删除历史 文件
	                                      }else{
	                                              file.createNewFile();
	                                      }

	                                      url = new URL(serUrl);
	                                      urlConn = url.openConnection();
	                                      // The timeout covers only establishing the connection,
	                                      // not the reads that follow.
	                                      urlConn.setConnectTimeout(10000);      //连接超时10秒
	                                      urlConn.connect();                     //正式建立HTTP连接
	                                      is = urlConn.getInputStream();//获得输入流
	                                      fileOutputStream = new FileOutputStream(filePath);   //创建的指定下载 路径
	                   
	                                      byte buffer[] = new byte[1024];
	                                      int numread = 0;                                                          
	                                      int fileLength = 0;             //下载文件的总长度
	                           
	                                      // getContentLength returns -1 when the server gives no
	                                      // length, which switches the loop below into
	                                      // read-until-end mode.
	                                      fileLength = urlConn.getContentLength();     //下载文件的总长度
	                                      Log.d(TAG, "totalLen "+fileLength );
	                           
	                                      // With no length given (-1), reading goes on to the end of the stream
	                                      while(fileLength < 0 || downLength < fileLength) {                        //未下载完成时继续读取
	                                              // read blocks until at least one byte arrives,
	                                              // returns up to 1024 bytes, and returns -1 at the
	                                              // end of the stream.
	                                              numread = is.read(buffer);                      //读到buffer中
	                                              if(numread < 0 && fileLength < 0)
	                                                      break;
	                                              fileOutputStream.write(buffer, 0, numread);     //写入指定文件
	                                              downLength +=numread;         //已下载的长度
	                                              // Progress is reported only when the length is
	                                              // known. The long multiply keeps large files from
	                                              // overflowing int: 30,000,000 bytes times 100
	                                              // exceeds 2,147,483,647. 512 of 2048 bytes gives 25.
	                                              if(mHandler!=null && fileLength > 0){
	                                                    Message msg=new Message();
	                                                    msg.arg1 = (int)((downLength*100L)/fileLength);       //进度条需要显示的进度值
	                                                    msg.what=LAUNCHER_DOWNLOAD_PROGRESS;                            //进度条需要显示的值发送进度条Handler处理                                
	                                                    mHandler.sendMessage(msg);                    //进度条进行相关更新操作
	                                              }                      
	                                      }
	                                      fileOutputStream.flush();
	                                      
	                                      //  步骤  3: 更新安装下载好的新版本主程序，在原来的基础上进行覆盖
	                                      extras.putString("path", download.getAbsolutePath());
	                                      extras.putString("file-name", apkName);
	                                      
	                                      MainActivity.sendMyMsg(49, extras, 0);
	                                      
	                                      // Sent after message 49, and only on success, so the
	                                      // button switches to the install label once the file is
	                                      // complete.
	                                      mHandler.sendEmptyMessage(DOWNLOAD_OVER);
	                              }catch (Exception e) {
	                                      // On any failure the partial file is deleted and
	                                      // DOWNLOAD_OVER is never sent, so the button keeps its
	                                      // background-mode behaviour.
	                                      Log.e(TAG, "update err "+e);
	                                      new File(filePath).delete();      // no partial file is left
	                              }finally{
	                                      serUrl = null;               //软件更新安装包的URL地址值设置为空
	                                      
	                                      // Each stream is closed in its own try, so a failure
	                                      // closing the input still lets the file stream close.
	                                      if(is != null){
	                                              try{
	                                                     is.close();
	                                             }catch(Exception e){
	                                                     Log.e(TAG, "close url err");
	                                             }
	                                      }
	                                      if(fileOutputStream != null){
	                                              try{
	                                            	  fileOutputStream.close();
	                                             }catch(Exception e){
	                                                     Log.e(TAG, "close file err");
	                                             }
	                                      }
	                   	}             
	    
	 }
	}
    
    /**
     * Created when the dialog is constructed, so handleMessage runs on that thread's looper and
     * the worker thread never touches the views directly.
     */
    Handler mHandler=new Handler(){
          public void handleMessage(Message msg){
               switch (msg.what) {
               case DOWNLOAD_OVER:
            	   // This label is exactly what onClick compares with installStr to switch the
            	   // button into install mode.
            	   backGroundBtn.setText(installStr);
            	   break;
            	   
               case LAUNCHER_DOWNLOAD_PROGRESS:
                     // arg1 holds a percentage from 0 to 100 computed by the worker thread.
                     int val = msg.arg1;      //下载进度值
             
                     if(progressView != null)
                           progressView.setText(val + "%");
                     if(vBar!=null){
                     	vBar.setProgress(val);                                    //值实时更新到进度条
                     }
                     
                     break;
               }
        }
    };
}
