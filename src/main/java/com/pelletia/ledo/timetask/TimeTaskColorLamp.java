/*
 * Drives one or more lamps from a colour picker and a brightness bar, sending each change while
 * the user drags, and returns the final colour, brightness and pick point to the caller. Colour
 * changes (six hex digits) and brightness changes (two hex digits) go into a shared
 * ColorDoubleBuffer. The synchronized listeners write that buffer, and a LooperThread drains it
 * through ViwaHandle.SetLampState, pausing 300 ms between sends. The runThread flag keeps CallBack
 * from starting a second sender while one is running. Failure codes from a send reach the UI
 * thread through handler, while onResume and the camera, gallery and crop results decide the
 * picker's background image.
 */
package com.pelletia.ledo.timetask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletia.ledo.CustomInterface;
import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.ColorDoubleBuffer;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.ledo.widget.HuePickView;
import com.pelletia.ledo.widget.SelectImageGrid;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.ViwaLib;
import com.pelletia.viwa.provider.ViwaManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Chooses colour and brightness for the lamps in viwaList and sends each change to them while the
 * user picks. The final choice and the pick point go back to the caller with
 * TIME_TASK_COLOR_LAMP_RESULT_CODE.
 */
@SuppressLint("HandlerLeak")
public class TimeTaskColorLamp extends Activity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener,HuePickView.OnColorChangedListener{
	private HuePickView mPickerView;
	private LinearLayout mLayout;
	private CustomInterface.ICallBack runInter;//接口变量定义
	private ColorDoubleBuffer colorBuffer;
	private SeekBar mSeekBar;
	private ImageButton saveOrRenameBtn;
	private TextView nameView;
	private TextView title;
	private ImageButton selectPicBtn;
	private SelectImageGrid mGrid;
	private ImageButton backBtn;
	private String mode;
	private File sdcardTempFile;	//user picture file
	private File sdcardTargetFile;
	private ArrayList<String> viwaList;
	/**
	 * Two hex digits for brightness. onCreate replaces the default with the "time_task_bright"
	 * extra, and every bar change replaces it after that.
	 */
	private String mSeekBarValue = Parameter.LAMP_ON;
	/**
	 * Colour used with brightness-only sends until the picker reports a colour.
	 */
	private String mGetCurrentColor = "ffffff";
	/**
	 * True while no sender thread is running. CallBack clears it before starting one, and the
	 * thread sets it back when it exits.
	 */
	private boolean runThread = true;//发送线程可启动标志
	private String gatewayID;
	private int ray_x,ray_y;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_tast_color_bright_view);
		gatewayID = SysTool.getCurrentGatewayID(this);
		mPickerView = new HuePickView(this, null);
		//传递参数
		viwaList = getIntent().getStringArrayListExtra("viwaid_list");
		ray_x = getIntent().getIntExtra("COORDINATE_X", 0);
		ray_y = getIntent().getIntExtra("COORDINATE_Y", 0);
		// The lamp type passed to the picker is 26 when the first ID starts with "26" and 27
		// otherwise. viwaList must be non-empty or get(0) throws.
		mPickerView.initHuePickView(this,viwaList.get(0).startsWith("26")?26:27, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(),getResources().getIdentifier(SysTool.FIRST_IMAGE, "drawable", getPackageName()));
		mPickerView.setOnColorChangedListener(this);
		mLayout = (LinearLayout)findViewById(R.id.time_task_color_bright_dragLayout);
		runInter = new interfaceListenFressBackColor();//实例一个运行接口
		colorBuffer = new ColorDoubleBuffer();
		mSeekBar = (SeekBar)findViewById(R.id.time_task_color_bright_progressBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBarValue = getIntent().getStringExtra("time_task_bright");
		mode = getIntent().getStringExtra(Parameter.TIME_TASK_MODE);
		// The brightness extra is parsed as hex, so "ff" sets progress 255 and "0a" sets 10. A
		// null or non-hex extra throws here.
		mSeekBar.setProgress(Integer.valueOf(mSeekBarValue, 16));
		saveOrRenameBtn = (ImageButton)findViewById(R.id.time_task_color_bright_drag_save_btn);
		saveOrRenameBtn.setOnClickListener(this);
		nameView = (TextView)findViewById(R.id.time_task_color_bright_pictureName);
		nameView.setText(SysTool.currentImagePathNameString);
		nameView.setVisibility(View.GONE);
		title = (TextView)findViewById(R.id.time_task_color_bright_view_title);
		if(mode.equals("group model"))//多灯模式
			title.setText(getIntent().getStringExtra(Parameter.GROUP_NAME));
		else//单灯模式
			title.setText(ViwaManager.getViwaNameWithID(this, viwaList.get(0)));
		selectPicBtn = (ImageButton)findViewById(R.id.time_task_color_bright_picture_button);
		selectPicBtn.setOnClickListener(this);
		if(viwaList.get(0).startsWith("27"))
			selectPicBtn.setVisibility(View.GONE);
		backBtn = (ImageButton)findViewById(R.id.time_task_color_bright_retbtn);
		backBtn.setOnClickListener(this);
		// Starts the point at (0, 0); onResume later moves it to the coordinates from the intent
		// when it sets the bitmap.
		mPickerView.setCurrentPoint(0, 0);
		mPickerView.setDefaultColor(mGetCurrentColor);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.time_task_color_bright_retbtn:
			finish();
			break;
		case R.id.time_task_color_bright_drag_save_btn:
			Intent _data = new Intent();
			// TIME_TASK_COLOR_LAMP_RESULT_CODE, not RESULT_OK, is what the caller checks. The
			// coordinates let the caller reopen with the same point.
			_data.putExtra("time_task_color", mPickerView.getCurrentColor());
			_data.putExtra("time_task_bright", mSeekBarValue);//亮度值
			_data.putExtra("COORDINATE_X", mPickerView.getLocation().x);
			_data.putExtra("COORDINATE_Y", mPickerView.getLocation().y);
			setResult(Parameter.TIME_TASK_COLOR_LAMP_RESULT_CODE,_data);
			finish();
			break;
		case R.id.time_task_color_bright_picture_button:
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				final CharSequence[] items ={getString(R.string.default_path),getString(R.string.gallery),getString(R.string.camera)};
	            AlertDialog dlg = new AlertDialog.Builder(this)
	                    .setTitle(R.string.choose_picture)
	                    .setItems(items, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int item) {
	                        	// Item 2 is the camera, item 1 the gallery, and item 0 the
	                        	// built-in image grid. The camera writes to a temp file that
	                        	// onActivityResult later crops.
	                        	if(item==2){
	                        		sdcardTempFile = SysTool.createFileByName(TimeTaskColorLamp.this,SysTool.TEMP_FILE);
	        						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(sdcardTempFile));
	        						startActivityForResult(intentFromCapture, 1);//take photo
	                        	}
	                        	else if(item==1){
	                        		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
	        						intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
	        						startActivityForResult(intentFromGallery, 2);//select picture
	                        	}
	                        	else{
	                        		mGrid = new SelectImageGrid(TimeTaskColorLamp.this,mPickerView,nameView,getWindowManager().getDefaultDisplay().getWidth());
	        						mGrid.show();
	                        	}
	                        }
	                    }).create();
	            dlg.show();
			}
			else{
				// Without mounted storage the choice dialog is skipped and the built-in grid opens
				// directly.
				mGrid = new SelectImageGrid(TimeTaskColorLamp.this,mPickerView,nameView,getWindowManager().getDefaultDisplay().getWidth());
				mGrid.show();
			}
			break;
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public synchronized void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Progress becomes two lowercase hex digits, 255 giving "ff" and 10 giving "0a". The
		// length of 2 is how LooperThread tells brightness from a six-digit colour.
		mSeekBarValue = String.format("%02x", progress);
		// Every move is sent only in intranet mode. Otherwise the bar's value reaches the lamps
		// only when the drag ends, through onStopTrackingTouch.
		if(ViwaLib.ViwaGetNetMode()==Parameter.IntraNetModel){//发送内网
			// If a send is already pending, the new value overwrites whatever waits behind it. So
			// after the current send, only the newest of a fast run of changes goes out.
			if(colorBuffer.SendBuffer==null){
				colorBuffer.SendBuffer = mSeekBarValue;
			}else{
				colorBuffer.WaitBuffer = mSeekBarValue;
			}
			runInter.CallBack((Object) null);
		}
	}
	@Override
	public synchronized void onStopTrackingTouch(SeekBar seekBar) {
		mSeekBarValue = String.format("%02x",seekBar.getProgress());
		if(colorBuffer.SendBuffer==null){
			colorBuffer.SendBuffer = mSeekBarValue;
		}else{
			colorBuffer.WaitBuffer = mSeekBarValue;
		}
		runInter.CallBack((Object) null);
	}
	@Override
	public synchronized void onColorChanged(int action, boolean isarc, String colorHex) {
		// Remembers the colour so later brightness sends keep it, then queues it the same way as a
		// brightness change.
		mGetCurrentColor = colorHex;
		if(colorBuffer.SendBuffer==null){
			colorBuffer.SendBuffer = colorHex;
		}else{
			colorBuffer.WaitBuffer = colorHex;
		}
		runInter.CallBack((Object) null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Lets a change start a sender again when the screen returns.
		runThread = true;//线程运行控制
		try{
			//加载背景图片
			if(mLayout!=null)
				mLayout.removeAllViews();
			// The list of bundled image names is built once and kept in SysTool for later use.
			if(SysTool.defaultImage==null){
				SysTool.defaultImage = SysTool.initDefaultNativePic();//初始化默认列表图片文件
			}
			Bitmap mBitmap;
			// A bundled name loads that drawable, and any other name is taken as a file under
			// IMAGE_PATH. If storage is not mounted or the file is gone, the first bundled image
			// is used and becomes the current name.
			if(SysTool.defaultImage.contains(SysTool.currentImagePathNameString)){//自带的
				mBitmap = SysTool.decodeSampledBitmapFromResource(getResources(),getResources().getIdentifier(SysTool.currentImagePathNameString, "drawable", getPackageName()), 200, 200);
			}else{
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					File mFile = new File(SysTool.IMAGE_PATH+SysTool.currentImagePathNameString);
					if(mFile.exists())
						mBitmap = SysTool.decodeSampledBitmapFromExternalResource(getResources(), SysTool.IMAGE_PATH+SysTool.currentImagePathNameString, 200, 200);
					else{
						mBitmap = SysTool.decodeSampledBitmapFromResource(getResources(),getResources().getIdentifier(SysTool.FIRST_IMAGE, "drawable", getPackageName()), 200, 200);
						SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
					}
				}else{
					mBitmap = SysTool.decodeSampledBitmapFromResource(getResources(),getResources().getIdentifier(SysTool.FIRST_IMAGE, "drawable", getPackageName()), 200, 200);
					SysTool.currentImagePathNameString = SysTool.FIRST_IMAGE;
				}
			}
			// Scales to the screen width while keeping the aspect ratio. For example, a 200x150
			// bitmap on a 1080-pixel-wide screen gets Scale 5.4 and becomes 1080x810.
			float Scale = (float)((getWindow().getWindowManager().getDefaultDisplay().getWidth()-0.0)/mBitmap.getWidth());
			Bitmap mScaleBitmap = Bitmap.createScaledBitmap(mBitmap,(int)(mBitmap.getWidth()*Scale),(int)(mBitmap.getHeight()*Scale), true);
			mBitmap.recycle();
			// The point passed in by the caller is restored here, so the picker opens where the
			// last choice was made.
			mPickerView.setCurrentPoint(ray_x, ray_y);
			mPickerView.setBitmap(mScaleBitmap);
			mLayout.addView(mPickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,mPickerView.getViewHeight()));
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag keeps CallBack from starting a sender. A sender already running sets
		// it back when it exits.
		runThread = false;//线程结束
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_CANCELED)
			return;
		// Request 1 is the camera. It is handled before the data check because, with EXTRA_OUTPUT
		// set, the photo is in sdcardTempFile and data may be null. Both it and the gallery (2) go
		// on to crop into sdcardTargetFile, and request 3 is that crop.
		if(requestCode==1){//拍照
			sdcardTargetFile = SysTool.createFileByName(this, null);
			if(sdcardTempFile==null)
				sdcardTempFile = SysTool.createFileByName(this, SysTool.TEMP_FILE);
		    startPhotoZoom(Uri.fromFile(sdcardTempFile), sdcardTargetFile);
		}
		if(data==null)
			return;
		else if(requestCode==2){//相册
			if(sdcardTargetFile==null)
				sdcardTargetFile = SysTool.createFileByName(this, null);
			startPhotoZoom(data.getData(), sdcardTargetFile);
		}
		// A finished crop makes the target file's name, the text after the last '/', the current
		// image. onResume then looks it up when the screen returns.
		if(requestCode==3){//裁剪
			Bundle extras = data.getExtras();
            if (extras != null) {
            	if(sdcardTargetFile!=null){
	                String pathString = sdcardTargetFile.getPath();
	                SysTool.currentImagePathNameString = pathString.substring(pathString.lastIndexOf("/")+1, pathString.length());
            	}else{
            		sdcardTargetFile = SysTool.createFileByName(this, SysTool.getTakePhotoName(this));
	            	String pathString = sdcardTargetFile.getPath();
					SysTool.currentImagePathNameString = pathString.substring(pathString.lastIndexOf("/")+1, pathString.length());
            	}
            }
		}
	}
	private void startPhotoZoom(Uri uri,File targetFile){
		SysTool.startPhotoZoom(this, uri, targetFile);
	}
	//下发命令
	private int SetLampState(String color,String brightness) {
		// The result stays -1 when the send throws. LooperThread treats it like any code other
		// than 3 or 4 and shows nothing.
		int result = -1;
		try {
			result = ViwaHandle.SetLampState(gatewayID, viwaList,color, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	class interfaceListenFressBackColor implements CustomInterface.ICallBack{
		private static final long serialVersionUID = 1L;
		@Override
		public void CallBack(Object... result) {
			// Only the caller that finds the flag set starts a thread. The rest rely on that
			// thread draining the buffer.
			if (runThread) {// 再当前线程结束，新线程才可以运行,防止第一次运行时重复运行
				runThread = false;
				LooperThread mthread = new LooperThread();
				mthread.start();
			}
		}
	}
	//线程
	class LooperThread extends Thread {
		@Override
		public void run() {
			// Each pass sends SendBuffer and then promotes WaitBuffer, so the loop ends once a
			// pass finds nothing waiting.
			while (colorBuffer.SendBuffer != null) {
				int result = -1;
				if(viwaList==null || viwaList.size()==0)
					return;
				// Six characters mean a colour, sent with the current brightness. Two mean a
				// brightness, sent with the last colour. Any other length sends nothing.
				switch(colorBuffer.SendBuffer.length()){
				case 6:
					Log.d("lampdbg","------------------color:"+colorBuffer.SendBuffer);
					try{
						result = SetLampState(colorBuffer.SendBuffer,mSeekBarValue);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 2:
					try{
						result = SetLampState(mGetCurrentColor, colorBuffer.SendBuffer);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
				// Codes 3 and 4 are handed to handler because dialogs and toasts must be shown on
				// the UI thread.
				switch(result){
				case 3:
					handler.sendEmptyMessage(3);
					break;
				case 4:
					handler.sendEmptyMessage(4);
					break;
				}
				// Under the lock that the changes above take, so none is lost in the move.
				synchronized (TimeTaskColorLamp.this) {
					colorBuffer.SendBuffer = colorBuffer.WaitBuffer;
					colorBuffer.WaitBuffer = null;
				}
				try{
					// Spaces sends at least 300 ms apart while the user keeps dragging.
					Thread.sleep(300);
				}catch (Exception e) {}
			}
			// Lets the next change start a new sender; a change made since the loop's last check
			// starts it now.
			synchronized (TimeTaskColorLamp.this) {
				runThread = true;
				if (colorBuffer.SendBuffer != null)
					runInter.CallBack();
			}
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 3://请输入密码
				// Skips the key dialog when SysTool records one as already showing, so repeated
				// failures during a drag open only one.
				if(!SysTool.showPwdDialog)
					SysTool.showSetKeyDialog(TimeTaskColorLamp.this, gatewayID, false, false, false, false);
				break;
			case 4://连接异常
				// Shows the network error with 3000 as the duration passed to CustomToast.
				CustomToast.showToast(TimeTaskColorLamp.this, getString(R.string.net_exception), 3000);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
