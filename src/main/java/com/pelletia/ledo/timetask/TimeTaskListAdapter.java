/*
 * Lists timed tasks in an Android ListView, one row per TaskInfo, and reports edits through
 * OnTimeTaskChangeListener. setData installs the list and clears a per-position row cache. getView
 * builds each row once from its task and returns the cached row afterwards. A row shows a clock
 * time or a sun-relative offset, the day period, and either type-specific state widgets or, in
 * edit mode, a delete button. A click on a row's clock icon flips the task's disable bit in place
 * and hands the same list to the listener, while delete hands it a new list without that row. The
 * day field is a hex value whose low seven bits are weekdays; any higher bit marks the task
 * disabled.
 */
package com.pelletia.ledo.timetask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.RoundRectButton;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeTaskListAdapter extends BaseAdapter implements View.OnClickListener{
    private static final String TAG = "qjp";
	/**
	 * Rows built so far, keyed by list position. getView ignores the recycled view and returns
	 * these, so a row keeps showing its task as it was when first built until setData replaces the
	 * map.
	 */
	private HashMap<Integer, View> rowListView;
	private Context context;
	private ArrayList<TaskInfo> taskList;
	private OnTimeTaskChangeListener listener;
	private Vibrator vibrator;
	/**
	 * Seven-digit day masks, Sunday first down to Monday last, that getCurrentDataValue shows as
	 * every day and as no day.
	 */
	private final String periodEveryday ="1111111";
	private final String periodToday ="0000000";
	/**
	 * When true, rows show the delete button instead of the state widgets.
	 */
	private boolean isEdit=false;
	
	public TimeTaskListAdapter(Context mContext , OnTimeTaskChangeListener mListener)
	{
		context=mContext;
		listener=mListener;
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	@SuppressLint("UseSparseArrays")
	public void setData(ArrayList<TaskInfo> mTaskList ,boolean isEdit){
		taskList=mTaskList;
		rowListView=new HashMap<Integer, View>();
		this.isEdit=isEdit;
	}
	
	@Override
	public int getCount() {
		return taskList==null?0:taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Position, not the passed-in view, decides reuse, and a cached row is returned as is with
		// no rebinding.
		View rowView = rowListView.get(position);
	    
	    if (rowView == null) {
	    	rowView = LayoutInflater.from(context).inflate(R.layout.time_task_item, null);
		    
		    TimeTaskItem taskItem = new TimeTaskItem();
		    taskItem.taskLogo = (ImageView) rowView.findViewById(R.id.time_task_item_logo);
		    // The position tag lets onClick find which task the icon and the delete button belong
		    // to.
		    taskItem.taskLogo.setTag(position);
		    taskItem.taskLogo.setOnClickListener(this);
		    if(isAlarmDisable(taskList.get(position).getDays())){
		    	taskItem.taskLogo.setBackgroundResource(R.drawable.clock_off);
		    }else{
		    	taskItem.taskLogo.setBackgroundResource(R.drawable.clock_on);
		    }
		    taskItem.timeTxt = (TextView)rowView.findViewById(R.id.time_task_item_time);
		    // Tasks whose event is "0002" store a sun-relative offset. The hour's binary form
		    // picks one of four phrases (after sunrise, before sunrise, after sunset, and any
		    // other value before sunset), and the minute is the offset in minutes.
		    if(taskList.get(position).getEvent().equals("0002")){
		    	if(Integer.toBinaryString(taskList.get(position).getHour()).equals("11111101")){
		    		taskItem.timeTxt.setText(context.getString(R.string.sun_rise_after)+" "
		    	    		+taskList.get(position).getMinute()+" "+context.getString(R.string.sun_min));
		    	}else if(Integer.toBinaryString(taskList.get(position).getHour()).equals("11111100")){
		    		taskItem.timeTxt.setText(context.getString(R.string.sun_rise_before)+" "
		    	    		+taskList.get(position).getMinute()+" "+context.getString(R.string.sun_min));
		    	}else if(Integer.toBinaryString(taskList.get(position).getHour()).equals("11111111")){
		    		taskItem.timeTxt.setText(context.getString(R.string.sun_set_after)+" "
		    	    		+taskList.get(position).getMinute()+" "+context.getString(R.string.sun_min));
		    	}else{
		    		taskItem.timeTxt.setText(context.getString(R.string.sun_set_before)+" "
		    	    		+taskList.get(position).getMinute()+" "+context.getString(R.string.sun_min));
		    	}
	        }else{
	        	// Other events show a clock time that SysTool formats from the hour and minute.
	        	taskItem.timeTxt.setText(SysTool.getCurrentTime(context,
		    			taskList.get(position).getHour(), taskList.get(position).getMinute()));
	        }
		    
		    taskItem.periodTxt = (TextView)rowView.findViewById(R.id.time_task_item_period);
	        taskItem.periodTxt.setText(getCurrentDataValue(taskList.get(position).getDays()));
	        taskItem.persentTxt = (TextView)rowView.findViewById(R.id.time_task_item_persent_txt);
			taskItem.colorBtn = (RoundRectButton)rowView.findViewById(R.id.time_task_item_round_button);
			taskItem.statusBtn = (ImageButton)rowView.findViewById(R.id.time_task_item_plug_stat_btn);
			taskItem.delBtn = (Button)rowView.findViewById(R.id.time_task_item_delete_btn);
			taskItem.delBtn.setOnClickListener(this);
			taskItem.delBtn.setTag(position);
		    if(!isEdit){
		    	taskItem.delBtn.setVisibility(View.GONE);
			    // Outside edit mode the task type decides which state widget the row shows;
			    // unlisted types hide the color and status widgets.
			    switch (taskList.get(position).getType()) {
				case 21:
					taskItem.colorBtn.setVisibility(View.GONE);
					taskItem.persentTxt.setVisibility(View.GONE);
					taskItem.statusBtn.setVisibility(View.VISIBLE);
			        // State "00000000" shows the off drawable, and any other state string shows
			        // on.
			        if(taskList.get(position).getState().equals("00000000")){
			        	taskItem.statusBtn.setBackgroundResource(R.drawable.plug_state_off);
			        }else{
			        	taskItem.statusBtn.setBackgroundResource(R.drawable.plug_state_on);
			        }
					break;
				case 25:
					taskItem.colorBtn.setVisibility(View.VISIBLE);
					taskItem.colorBtn.setColor(Color.parseColor("#ffffff"));
					taskItem.statusBtn.setVisibility(View.GONE);
					taskItem.persentTxt.setVisibility(View.VISIBLE);
					// Brightness is a hex byte scaled to a whole percent and truncated: "80" is
					// 128, and 128/255*100 = 50.19, shown as 50%.
					taskItem.persentTxt.setText(String.valueOf(
							(int)( Integer.parseInt(taskList.get(position).getBright(), 16)*1.0/255*100))+"%");
		        break;
				case 26:
				case 27:
					taskItem.colorBtn.setVisibility(View.VISIBLE);
					taskItem.statusBtn.setVisibility(View.GONE);
					taskItem.persentTxt.setVisibility(View.GONE);
					// Zero brightness shows opaque black. Otherwise the brightness hex becomes the
					// alpha of the color, so bright "80" with color "00ff00" gives "#8000ff00",
					// green at about half opacity.
					if(Integer.parseInt(taskList.get(position).getBright(), 16)==0){
						taskItem.colorBtn.setColor(Color.parseColor("#ff000000"));
					}else{
						taskItem.colorBtn.setColor(Color.parseColor("#"+
				    			taskList.get(position).getBright()+taskList.get(position).getColor()));
					}
					break;
				default:
					taskItem.colorBtn.setVisibility(View.GONE);
		        	taskItem.statusBtn.setVisibility(View.GONE);
		        	break;
		        }
		    }else{
		    	//编辑时隐藏四件套，显示竖排删除功能
		    	taskItem.persentTxt.setVisibility(View.GONE);
		    	taskItem.colorBtn.setVisibility(View.GONE);
		        taskItem.statusBtn.setVisibility(View.GONE);
		    }
		    rowView.setTag(taskItem);
		    rowListView.put(position, rowView);
	    }
		return rowView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_task_item_logo://定时任务开启关闭开关
			// The tag set in getView gives the row's index in taskList.
			int pos=(Integer) v.getTag();
			if(taskList!=null&&pos<=taskList.size()){
				// Toggles the bit above the seven weekdays. A binary form longer than seven digits
				// loses its leading digit, so "ff" (11111111) becomes 1111111, hex "7f". A shorter
				// one is padded to seven digits and gets a leading 1, so "05" (101) becomes
				// 10000101, hex "85".
				String period=Integer.toBinaryString(Integer.parseInt(taskList.get(pos).getDays(), 16));
				if(period.length()>7){
					period = period.substring(1);
				}else if(period.length()!=7){
					//如果周期不等于7位则用0补齐
					int len=period.length();
					for(int j=0;j<7-len;j++){
						period="0"+period;
					}
					period="1"+period;
				}else{
					period="1"+period;
				}
				int count=Integer.parseInt(period, 2);
				String dataStr=Integer.toHexString(count);
				// Keeps the day field at two hex digits, so 5 becomes "05".
				if(dataStr.length()<2){
					dataStr="0"+dataStr;
				}
				// The task changes in place and the same list object goes to the listener. The
				// cached row keeps its old icon until setData rebuilds the cache.
				taskList.get(pos).setDays(dataStr);
				listener.timeTaskChangeListener(taskList);
				vibrator.vibrate(200);
			}
			break;
		case R.id.time_task_item_delete_btn:
			// Deletion leaves taskList untouched and hands the listener a copy without the tagged
			// index.
			ArrayList<TaskInfo> mInfo=new ArrayList<TaskInfo>();
			int i=0;
			for (TaskInfo taskInfo : taskList) {
				if(!(i==(Integer)v.getTag())){
					mInfo.add(taskInfo);
				}
				i++;
			}
			listener.timeTaskChangeListener(mInfo);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * View holder stored as each row's tag.
	 */
	class TimeTaskItem{
		ImageView taskLogo;
		TextView timeTxt;
		TextView periodTxt;
		TextView persentTxt;
		RoundRectButton colorBtn;
		ImageButton statusBtn;
		Button delBtn;
	}
	/**
	 * Receives the whole task list after a toggle or a delete.
	 */
	interface OnTimeTaskChangeListener{
		public void timeTaskChangeListener(ArrayList<TaskInfo> taskInfoList);
	}
	
	/**
	 * 重新通知listView数据改变
	 */
	public void mNotifyDataSetChanged(){
		// Makes the list ask for rows again, but getView returns the cached rows unless setData
		// ran first.
		this.notifyDataSetChanged();
	}
	
	/**
	 * 判断定时任务是否开启或关闭
	 * @param dayHexStr
	 * @return true关闭，false开启
	 */
	private boolean isAlarmDisable(String dayHexStr){
		// Returns true when the day value's binary form has more than seven digits, that is, when
		// any bit above the weekday bits is set: "85" gives 10000101, disabled, and "05" gives
		// 101, enabled. A string longer than two characters is taken as binary digits already, so
		// only its length counts.
		String binStr;
		if(dayHexStr.length()>2){
			binStr=dayHexStr;
		}else{
			binStr=Integer.toBinaryString(Integer.parseInt(dayHexStr, 16));
		}
		if(binStr.length()>7) return true;
		return false;
	}
	
	/**
	 * 根据定时任务的周期参数显示具体周期
	 * @param hexStr
	 */
	private String getCurrentDataValue(String hexStr) {
		String binStr;
		if(hexStr.length()>2){
			binStr=hexStr;
		}else{
			binStr=Integer.toBinaryString(Integer.parseInt(hexStr, 16));
		}
		String orderStr="",retStr="";
		int signCount=-1;
		Log.d(TAG,"hexStr:"+hexStr);
		Log.d(TAG,"binStr:"+binStr);
		// Normalises the value to exactly seven digits. Short forms are left-padded with zeros,
		// and longer ones lose their leading digits, which drops the disable bit so a disabled
		// task still shows its days.
		int complementCount = 7-binStr.length();
		String complementStr="";
		if(complementCount>0){
			for(int i=0;i<complementCount;i++)
				complementStr="0"+complementStr; 
			binStr=complementStr+binStr;
		}else if(complementCount<0){
			binStr=binStr.substring(Math.abs(complementCount));
		}
			
	    if(binStr.equals(periodEveryday)){
	    	retStr=context.getString(R.string.everyday);
	    }else if(binStr.equals(periodToday)){
	    	retStr=context.getString(R.string.none);
	    }else{
			// Reversing makes index 0 the lowest bit, Monday, up to index 6, Sunday. signCount
			// ends as one less than the number of set days, which is the number of commas needed.
			for(int i = binStr.length()-1; i >=0; i--){
			    orderStr += binStr.substring(i, i+1);
			    if(binStr.substring(i, i+1).equals("1")){
			    	signCount++;
			    }
			}
			for(int i = 0; i <orderStr.length(); i++){
			    if(orderStr.substring(i, i+1).equals("1")){
			    	switch (i) {
					case 0:
						retStr +=context.getString(R.string.monday_period);
						break;
					case 1:
						retStr +=context.getString(R.string.tuesday_period);
						break;
					case 2:
						retStr +=context.getString(R.string.wednesday_period);
						break;
					case 3:
						retStr +=context.getString(R.string.thursday_period);
						break;
					case 4:
						retStr +=context.getString(R.string.friday_period);
						break;
					case 5:
						retStr +=context.getString(R.string.saturday_period);
						break;
					case 6:
						retStr +=context.getString(R.string.sunday_period);
						break;
					}
			    	// Adds a comma after every chosen day but the last. For example, "05" gives
			    	// 0000101, reversed 1010000, so the result is Monday's label, a comma, then
			    	// Wednesday's label.
			    	if(signCount>0){
			    		retStr+=",";
			    		signCount--;
			    	}
			    }		
			 }
	    }
		
		return retStr;
	}
}
