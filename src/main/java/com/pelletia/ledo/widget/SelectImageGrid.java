/*
 * Shows a dialog with a grid of picture thumbnails and applies the one the user taps to a colour
 * picker. The image list comes from SysTool.getDefaultNativePic(). A tap logs an analytics event
 * tagged by network mode and stores the chosen name in the shared static
 * SysTool.currentImagePathNameString. It then decodes the picture, scales it to the picker width
 * and hands it to the HuePickView. Finally it writes the name into the TextView and dismisses the
 * dialog. The picker, name view and width are set only by the four-argument constructor.
 */
package com.pelletia.ledo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.util.UserEvent;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.ViwaLib;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class SelectImageGrid extends AlertDialog
{
	private GridView gridview;
	private HuePickView mPickerView;

	private ArrayList<String> allImg;
	private int mWidth = 0;
	
	private TextView nameView;

	private Context mContext;

	public SelectImageGrid(Context context, Window window) {
		super(context);
	}

	public SelectImageGrid(Context context,HuePickView picker,TextView textview,int paramWidth) {
		super(context);
		mPickerView = picker;
		nameView = textview;
		mContext = context;
		mWidth = paramWidth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_image_grid);

		// Both branches load the same list; a mounted card only adds creating the image folder
		// first, so it exists before any files are read from it.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File mFile = new File(SysTool.IMAGE_PATH);
			if (!mFile.exists())
			{
				mFile.mkdirs();
			}
			allImg = SysTool.getDefaultNativePic();
		}
		else
		{
			allImg = SysTool.getDefaultNativePic();
		}	

		gridview = (GridView) findViewById(R.id.grid);
		myAdapter adp = new myAdapter(getContext(), allImg, R.layout.select_image_item);
		gridview.setAdapter(adp);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override		
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				if(!UserEvent.EVENT_DEBUG_MODE){
					if(ViwaLib.ViwaGetNetMode()==Parameter.IntraNetModel){
						MobclickAgent.onEvent(SelectImageGrid.this.mContext, "colorlamp_lan_select_pic");
					}else
						MobclickAgent.onEvent(SelectImageGrid.this.mContext, "colorlamp_wlan_select_pic");
				}
				
				try{
				// The static field is read by other code to know which picture is current.
				SysTool.currentImagePathNameString = allImg.get(position);	
				Bitmap mBitmap;
				// Names in SysTool.defaultImage are drawable resource names looked up by
				// identifier; any other name is a file under SysTool.IMAGE_PATH.
				if(SysTool.defaultImage.contains(SysTool.currentImagePathNameString)){
					mBitmap =SysTool.decodeSampledBitmapFromResource( mContext.getResources(), 
							mContext.getResources().getIdentifier( SysTool.currentImagePathNameString, "drawable", mContext.getPackageName()), 200, 200);
							
		        }else{
		        	mBitmap =SysTool.decodeSampledBitmapFromExternalResource( mContext.getResources(), 
		        			SysTool.IMAGE_PATH+SysTool.currentImagePathNameString, 200, 200);
		        }

				// Scales so the width matches the picker and the aspect ratio is kept, e.g. mWidth
				// 600 and a 200x150 decode give Scale 3.0 and a 600x450 bitmap.
				float Scale = (float)((double) mWidth/mBitmap.getWidth());			
				// copy(..., true) yields a mutable ARGB_8888 bitmap, separate from the scaled one.
				Bitmap mScaleBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(mBitmap.getWidth()*Scale), (int)(mBitmap.getHeight()*Scale), true).copy(Bitmap.Config.ARGB_8888, true);

				mPickerView.setBitmap(mScaleBitmap);
				// The decoded source is recycled once the scaled copy exists.
				mBitmap.recycle();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
				nameView.setText(allImg.get(position));
				SelectImageGrid.this.dismiss();				
			}
		});
	}

	public class myAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<String> list;
		private int layout;
		private LayoutInflater mInflater;

		public myAdapter()
		{
		}

		public myAdapter(Context context, ArrayList<String> mList, int layout)
		{
			this.context = context;
			this.list = mList;
			this.layout = layout;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Each call inflates a new item layout; convertView is not used.
			View view = mInflater.inflate(layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.wp);

			img.setBackgroundDrawable(zoomShowImage(list.get(position), img));

			return view;
		}

		/**
		 * Membership is checked against a list fetched from SysTool on every call, and both
		 * branches shrink the drawable to 60x60 for the thumbnail.
		 */
		private Drawable zoomShowImage(String fileName, ImageView img)
		{

			if (SysTool.getDefaultNativePic().contains(fileName))
			{
				return SysTool.zoomDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(fileName,
						"drawable", mContext.getPackageName())), 60,60);
			}

			return SysTool.zoomDrawable(Drawable.createFromPath(SysTool.IMAGE_PATH + fileName), 60, 60);
		}
	}

}
