/*
 * Loads the task list from the gateway on a worker thread at start, then keeps two lists. taskList
 * is what the screen shows, and gatewayTasks holds clones of what the gateway last accepted. Every
 * change, from the adapter or from the add/edit screen, goes through saveTasks, which shows the
 * new list at once and writes it. On success the fallback list is refreshed; on failure the screen
 * returns to it. Edit mode only changes how the adapter draws rows and stops row taps from opening
 * a task.
 */
package com.pelletia.ledo.timetask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.ledo.util.Parameter;
import com.pelletia.ledo.util.SysTool;
import com.pelletia.ledo.widget.CustomToast;
import com.pelletia.ledo.widget.LampProgressDialog;
import com.pelletia.tikteck.R;
import com.pelletia.viwa.TaskInfo;
import com.pelletia.viwa.ViwaHandle;
import com.pelletia.viwa.provider.ViwaManager;

import java.util.ArrayList;

/**
 * A device's (or a group's) timer tasks, as the gateway keeps them: lists them, adds and edits
 * them through TimeTaskAddModifyActivity, switches or deletes them, and writes each change back.
 * A device keeps at most six.
 */
public class TimeTaskListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TimeTaskListAdapter.OnTimeTaskChangeListener {
	private static final int MAX_TASKS = 6;
	private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
	/** The tasks as the gateway holds them, shown again when it refuses a write. */
	private ArrayList<TaskInfo> gatewayTasks = new ArrayList<TaskInfo>();
	private TimeTaskListAdapter adapter;
	private ListView listView;
	private String gatewayID, model, groupName;
	private ArrayList<String> viwaList;
	private boolean isEdit = false;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_task_list_view1);
		Intent intent = getIntent();
		model = intent.getStringExtra(Parameter.TIME_TASK_MODE);
		gatewayID = intent.getStringExtra("GATEWAY_ID");
		viwaList = intent.getStringArrayListExtra("VIWA_LIST");
		groupName = intent.getStringExtra(Parameter.GROUP_NAME);
		((TextView) findViewById(R.id.time_list_title)).setText("group model".equals(model) ? groupName
				: ViwaManager.getViwaNameWithID(this, viwaList.get(0)));
		listView = (ListView) findViewById(R.id.time_task_list);
		adapter = new TimeTaskListAdapter(this, this);
		// The adapter shows the empty list until the gateway answers.
		adapter.setData(taskList, isEdit);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.time_task_list_addbtn).setOnClickListener(this);
		findViewById(R.id.time_task_list_view_edit_btn).setOnClickListener(this);
		findViewById(R.id.time_list_retbtn).setOnClickListener(this);
		progressDialog = LampProgressDialog.create(this, getString(R.string.get_timer_task_config));
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// The read uses only the first id, while saveTasks writes to the whole viwaList.
				final ArrayList<TaskInfo> tasks = ViwaHandle.getTimerTask(gatewayID, viwaList.get(0));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// null means the read failed. Both lists then stay empty, so a later
						// refused write falls back to an empty list.
						if (tasks == null) {
							CustomToast.showToast(TimeTaskListActivity.this, R.string.net_exception, 3000);
						} else {
							// copy() clones each task, so the fallback list does not share the
							// shown list's objects.
							gatewayTasks = copy(tasks);
							showTasks(tasks);
						}
					}
				});
			}
		}.start();
	}

	private static ArrayList<TaskInfo> copy(ArrayList<TaskInfo> tasks) {
		ArrayList<TaskInfo> copy = new ArrayList<TaskInfo>();
		for (TaskInfo task : tasks) {
			copy.add(task.clone());
		}
		return copy;
	}

	private void showTasks(ArrayList<TaskInfo> tasks) {
		taskList = tasks;
		adapter.setData(taskList, isEdit);
		listView.setAdapter(adapter);
		adapter.mNotifyDataSetChanged();
	}

	/** Shows the list and writes it to the gateway; a refused write shows the gateway's list again. */
	private void saveTasks(final ArrayList<TaskInfo> tasks) {
		// The new list is shown before the write, and stays on screen until the result arrives.
		showTasks(tasks);
		new Thread() {
			@Override
			public void run() {
				final int result = ViwaHandle.setTimerTask(gatewayID, viwaList, tasks);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == 0) {
							gatewayTasks = copy(tasks);
						} else {
							showTasks(copy(gatewayTasks));
						}
						// Result 3 opens the gateway key dialog unless SysTool.showPwdDialog is
						// set; any other non-zero result shows the network toast, and so does 3
						// when the flag is set.
						if (result == 3 && !SysTool.showPwdDialog) {
							SysTool.showSetKeyDialog(TimeTaskListActivity.this, gatewayID, false, false, false, false);
						} else if (result != 0) {
							CustomToast.showToast(TimeTaskListActivity.this, R.string.net_exception, 3000);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void timeTaskChangeListener(ArrayList<TaskInfo> taskInfoList) {
		saveTasks(taskInfoList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_list_retbtn:
			finish();
			break;
		case R.id.time_task_list_view_edit_btn:
			isEdit = !isEdit;
			showTasks(taskList);
			break;
		case R.id.time_task_list_addbtn:
			// At six tasks the add screen is not opened; a list longer than six from the gateway
			// is still shown.
			if (taskList.size() >= MAX_TASKS) {
				CustomToast.showToast(this, R.string.time_task_limit_six, 3000);
			} else {
				openTask(Parameter.TIME_TASK_ADD, -1);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a row tap does nothing.
		if (!isEdit) {
			openTask(Parameter.TIME_TASK_EDIT, position);
		}
	}

	private void openTask(String mode, int index) {
		Intent intent = new Intent(this, TimeTaskAddModifyActivity.class);
		intent.putExtra(Parameter.TIME_TASK_INTENT, mode);
		intent.putExtra(Parameter.TIME_TASK_MODIFY_INDEX, index);
		if (index >= 0) {
			// The task and its index go to the edit screen, which returns both on save.
			intent.putExtra(Parameter.TASK_INFO_LIST, taskList.get(index));
		}
		intent.putExtra(Parameter.TIME_TASK_MODE, model);
		intent.putExtra(Parameter.GROUP_NAME, groupName);
		intent.putStringArrayListExtra("viwaid_list", viwaList);
		startActivityForResult(intent, Parameter.TASK_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Parameter.TASK_REQUEST_CODE && resultCode == Parameter.TASK_RESULT_CODE) {
			TaskInfo task = (TaskInfo) data.getSerializableExtra(Parameter.TASK_INFO_LIST);
			int index = data.getIntExtra(Parameter.TIME_TASK_MODIFY_INDEX, -1);
			// A new list is built, so taskList is replaced only through saveTasks. An index of -1
			// appends, so adding to three tasks makes the new one the fourth.
			ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>(taskList);
			if (index >= 0) {
				tasks.set(index, task);
			} else {
				tasks.add(task);
			}
			saveTasks(tasks);
		}
	}
}
