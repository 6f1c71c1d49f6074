/*
 * Shows the built-in scene pictures in a grid dialog. The picture list is read once when the
 * dialog is built, and both the cells and the click handler index into that same list. Tapping a
 * cell stores the name as the current picture, calls back with that name and closes the dialog.
 */
package com.pelletia.ledo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.pelletia.ledo.util.SysTool;
import com.pelletia.tikteck.R;

import java.util.ArrayList;

/**
 * A dialog with the built-in pictures to give a scene; picking one makes it the current picture
 * and calls back with its name.
 */
public class SelectImgActivity extends AlertDialog implements AdapterView.OnItemClickListener {
	private final CustomInterface.ICallBack callBack;
	/**
	 * Read once when the dialog is constructed, so a position in the grid always maps to the same
	 * name for the adapter and for onItemClick.
	 */
	private final ArrayList<String> pictures = SysTool.getDefaultNativePic();

	public SelectImgActivity(Context context, CustomInterface.ICallBack callBack) {
		super(context);
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_image_grid);
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.select_image_item, pictures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.select_image_item, parent, false);
				// A recycled cell gets its background redrawn every time, so it never shows a
				// stale picture; each picture is scaled to 60 by 60 before it is set.
				view.findViewById(R.id.wp).setBackgroundDrawable(SysTool.zoomDrawable(
						SysTool.getCurrentDrawable(getContext(), pictures.get(position)), 60, 60));
				return view;
			}
		});
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The shared current name is set before the callback runs, so a callback that reads
		// SysTool.currentImagePathNameString already sees the new pick.
		SysTool.currentImagePathNameString = pictures.get(position);
		callBack.CallBack(pictures.get(position));
		dismiss();
	}
}
