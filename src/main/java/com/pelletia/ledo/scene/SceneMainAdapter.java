/*
 * Supplies the cells for a scene grid. Two fixed cells come first, an add cell and an all-off
 * cell, followed by one cell per LampScene in the list passed to setData. getView inflates a new
 * cell or reuses a recycled one, keeps its child views in a holder stored as the view tag, and
 * then fills the cell according to its position. Scene cells are offset by two, and getView reads
 * the context stored by setData.
 */
package com.pelletia.ledo.scene;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.provider.LampScene;

import java.util.ArrayList;

public class SceneMainAdapter extends BaseAdapter{
	
	private ArrayList<LampScene> lampSceneList;
	private Context context;
	/**
	 * Overwritten on every getView call, so it refers only to the cell being bound at that moment.
	 */
	private SceneViewItem itemClass;
	/**
	 * When true, scene cells show the edit icon; the two fixed cells always hide it.
	 */
	private boolean editModel = false;
	
	public SceneMainAdapter(){
		
	}
	
	public void setData(Context mContext, ArrayList<LampScene> lampSceneList, boolean editModel){
		this.lampSceneList = lampSceneList;
		this.context = mContext;
		this.editModel = editModel;
	}
	
	@Override
	public int getCount() {
		// A null list still shows the two fixed cells. With three scenes the count is 5.
		if(null == lampSceneList){
			return 2;
		}else{
			return lampSceneList.size() + 2;
		}
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; getView maps a position to a scene by subtracting
		// two.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches the looked-up child views so a recycled cell skips findViewById.
	 */
	class SceneViewItem {
		TextView imgtext;
		ImageView pic;
		RelativeLayout mSceneBackground;
		ImageView mEditImage;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			itemClass = new SceneViewItem();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.scene_item_view, null);
			// Sizes are given in dp and converted to pixels, so every cell gets the same fixed
			// size.
			convertView.setLayoutParams(new AbsListView.LayoutParams(SysTool.dipTopx(context, Parameter.SCENE_PIC_WIDTH), SysTool.dipTopx(context, Parameter.SCENE_PIC_HEIGHT)));
			
			itemClass.mSceneBackground = (RelativeLayout) convertView.findViewById(R.id.scene_main_item_background);
			itemClass.mEditImage = (ImageView) convertView.findViewById(R.id.scene_main_edit);
			itemClass.pic = (ImageView) convertView.findViewById(R.id.scene_main_item_pic);
			itemClass.imgtext = (TextView) convertView.findViewById(R.id.scene_main_text);
			
			convertView.setTag(itemClass);
		} else {
			itemClass = (SceneViewItem)convertView.getTag();
		}
		
		// A recycled view may come from any position, so each branch resets the background, text,
		// colour and icon it uses.
		if(position == 0){
			itemClass.mEditImage.setVisibility(View.GONE);
			itemClass.mSceneBackground.setBackgroundResource(R.drawable.grid_black_selector);
			itemClass.imgtext.setText(R.string.add);
			itemClass.imgtext.setTextColor(0xFFFFFFFF);
			itemClass.pic.setBackgroundResource(context.getResources().getIdentifier("add_icon", "drawable", context.getPackageName()));
		}else if(position == 1){
			itemClass.mEditImage.setVisibility(View.GONE);
			itemClass.pic.setBackgroundResource(context.getResources().getIdentifier("scene_light_off", "drawable", context.getPackageName()));
			itemClass.mSceneBackground.setBackgroundResource(R.drawable.grid_black_selector);
			itemClass.imgtext.setText(R.string.all_off);
			itemClass.imgtext.setTextColor(0xFFFFFFFF);
		}else{
			itemClass.mSceneBackground.setBackgroundResource(context.getResources().getIdentifier("grid_white_selector", "drawable", context.getPackageName()));
			// Position 2 reads index 0 of the scene list.
			String imgResouce = lampSceneList.get(position-2).getSceneImage();
			// Both a null value and the literal text "null" fall back to the default image.
			if(imgResouce==null || imgResouce.equals("null") ){
				Drawable drawable = context.getResources().getDrawable(context.getResources().getIdentifier(SysTool.FIRST_IMAGE, "drawable", context.getPackageName()));
				itemClass.pic.setBackgroundDrawable(SysTool.zoomDrawable(drawable,SysTool.dipTopx(context, Parameter.SCENE_ITEM_PIC_WIDTH),SysTool.dipTopx(context, Parameter.SCENE_ITEM_PIC_HEIGHT)));
			}else{
			    // non-jpg images are looked up by name without extension
			    if(imgResouce.contains(".") && !imgResouce.contains("jpg")){
			        // For example "sun.png" becomes "sun", while any name containing "jpg" keeps
			        // its extension.
			        imgResouce = imgResouce.substring(0, imgResouce.indexOf("."));
			    }
			    Drawable drawable = SysTool.getCurrentDrawable(context, imgResouce);
				itemClass.pic.setBackgroundDrawable(SysTool.zoomDrawable(drawable,SysTool.dipTopx(context, Parameter.SCENE_ITEM_PIC_WIDTH),SysTool.dipTopx(context, Parameter.SCENE_ITEM_PIC_HEIGHT)));
			}
			
			
			itemClass.imgtext.setTextColor(0xFF000000);
			// Scenes with state 0 have their stored name passed through getRealSceneName; other
			// states show the stored name unchanged.
			if(0 == lampSceneList.get(position - 2).getSceneState()){
				itemClass.imgtext.setText(SysTool.getRealSceneName(context, lampSceneList.get(position - 2).getSceneName()));
			}else{
				itemClass.imgtext.setText(lampSceneList.get(position - 2).getSceneName());
			}
			if(editModel == true){
				itemClass.mEditImage.setVisibility(View.VISIBLE);
			}else{
				itemClass.mEditImage.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Public wrapper that triggers a redraw after the list or edit mode has been changed through
	 * setData.
	 */
	public void mNotifyDataSetChanged() {
		this.notifyDataSetChanged();
	}

}
