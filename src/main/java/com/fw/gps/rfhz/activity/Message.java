/*
 * Lists warning messages fetched from the server in pages of 30, deletes one after a long press
 * and confirmation, and asks before leaving the app on Back. requestWarnList sends the page in
 * pageNo and sets loading. onResponse clears loading, appends the parsed entries to warnings and
 * refreshes MessageAdapter, which draws straight from that list. The scroll listener asks for the
 * next page when the list rests on its last row, and the refresh button clears the list and
 * restarts at page 1. A long press stores the row in selectedIndex, and onResponse drops that
 * entry when a reply arrives with a nonzero state.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.rfhz.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import m.WarnMessage;

import common.AppPrefs;
import common.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends Activity implements ApiRequest.ResponseListener {

	private MessageAdapter adapter;
	private ListView listView;
	/**
	 * One past the last visible row. It is updated on every scroll and compared with the item
	 * count to detect the end of the list.
	 */
	private int lastVisibleEnd;
	private int pageNo = 1;
	private int totalPages;
	private List<WarnMessage> warnings;
	/**
	 * Position of the long-pressed row, or -1 when no delete is pending.
	 */
	private int selectedIndex = -1;
	/**
	 * Blocks a second page request while one is in flight.
	 */
	private boolean loading = false;

	private void requestWarnList() {
		loading = true;
		ApiRequest getWarnListRequest = new ApiRequest(this, 0, true, "GetWarnList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", AppPrefs.getInstance(this).getId());
		params.put("PageNo", pageNo);
		// Must stay equal to the 30 used to compute totalPages in onResponse.
		params.put("PageCount", 30);
		params.put("TypeID", AppPrefs.getInstance(this).getLoginType());
		params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		getWarnListRequest.setResponseListener(this);
		getWarnListRequest.execute(params);
	}

	@Override
	public void onResponse(String path, int state, String result) {
		// Cleared for every reply, including failures and delete replies, so paging can resume.
		loading = false;
		if (state == 0) {
			try {
				JSONObject jo = new JSONObject(result);
				int ret = jo.getInt("state");
				if (ret == 0) {
					JSONArray arr = jo.getJSONArray("arr");
					// Rounds the total count up to whole pages. A resSize of 61 gives (61 + 29) /
					// 30 = 3, and 0 gives 0, which stops further paging.
					totalPages = (jo.getInt("resSize") + 29) / 30;
					int len = arr.length();
					for (int i = 0; i < len; i++) {

						JSONObject msgObj = arr.getJSONObject(i);
						WarnMessage wm = new WarnMessage();
						wm.id = msgObj.getInt("id");
						wm.createDate = msgObj.getString("createDate");
						wm.deviceDate = msgObj.getString("deviceDate");
						wm.name = msgObj.getString("name");
						wm.warn = msgObj.getString("warn");
						warnings.add(wm);
					}
					// Entries are appended, so rows from earlier pages stay in place.
					adapter.notifyDataSetChanged();
				} else if (ret == 2002) {
					Toast.makeText(this, R.string.session_timeout, 3000).show();
				} else {
					Toast.makeText(this, R.string.timeout, 3000).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Any reply with a nonzero state is taken as the delete result. The long-pressed entry
			// is removed and the selection reset, so selectedIndex must still point at that row
			// here.
			warnings.remove(selectedIndex);
			selectedIndex = -1;
			adapter.notifyDataSetChanged();
		}
	}

	protected void showExitDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_app);
		builder.setTitle(R.string.app_name);// 设置提示消息的标题
		// 为对话框添加确定按钮
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Message.this, Alert.class);
				// The Alert service is stopped before the process is killed.
				stopService(intent);
				android.os.Process.killProcess(android.os.Process.myPid());// 杀掉进程

			}
		});
		// 为对话框添加一个取消按钮
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();// 创建对话框
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		warnings = new LinkedList<WarnMessage>();
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Example: after the first page of 30 rows, showing rows 20 to 29 gives
				// lastVisibleEnd 30, which equals the count. Page 2 is then requested once
				// scrolling stops, if totalPages is at least 2.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleEnd == adapter.getCount() && pageNo < totalPages && !loading) {
					pageNo++;
					requestWarnList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleEnd = firstVisibleItem + visibleItemCount;
			}

		});
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first means the page 1 reply rebuilds the list instead of adding
				// duplicates.
				warnings.clear();
				pageNo = 1;
				requestWarnList();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				selectedIndex = position;
				AlertDialog mDlg = new AlertDialog.Builder(Message.this).setTitle(R.string.app_name).setMessage(R.string.delete_message).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}

				}).create();

				mDlg.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {

						ApiRequest clearExceptionMessageByIDRequest = new ApiRequest(Message.this, 1, true, "ClearExceptionMessageByID");
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Login type 0 sends the account id, and other types send the user id.
						if (AppPrefs.getInstance(Message.this).getLoginType() == 0) {
							params.put("ID", AppPrefs.getInstance(Message.this).getId());
						}
						else {
							params.put("ID", AppPrefs.getInstance(Message.this).getUserId());
						}
						params.put("TypeID", AppPrefs.getInstance(Message.this).getLoginType());
						// The server identifies the message by its own id, not by its list
						// position.
						params.put("ExceptionID", warnings.get(selectedIndex).id);
						clearExceptionMessageByIDRequest.setResponseListener(Message.this);
						clearExceptionMessageByIDRequest.execute(params);
						dialog.dismiss();
					}
				});

				mDlg.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

				mDlg.show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		requestWarnList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			showExitDialog();
		}
		// Every key event is consumed, so Back never closes the activity directly. It only opens
		// the exit dialog, and repeats from a held key are ignored.
		return true;
	}

	/**
	 * Renders rows straight from warnings. getItem and getItemId both return the position.
	 */
	private class MessageAdapter extends BaseAdapter {

		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return warnings.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout rl = null;
			// Inflates a new row only when no recycled view is given.
			if (convertView == null) {
				rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.listview_msg, parent, false);
			}
			else {
				rl = (RelativeLayout) convertView;
			}

			TextView warnName = (TextView) rl.findViewById(R.id.msgTitle);
			warnName.setText(warnings.get(position).name);
			// Read entries are drawn grey and unread ones black, for the title, text and time
			// alike.
			if (warnings.get(position).read) {
				warnName.setTextColor(Color.rgb(96, 96, 96));
			}
			else {
				warnName.setTextColor(Color.rgb(0, 0, 0));
			}

			TextView warn = (TextView) rl.findViewById(R.id.msgContent);
			warn.setText(warnings.get(position).warn);
			if (warnings.get(position).read) {
				warn.setTextColor(Color.rgb(96, 96, 96));
			}
			else {
				warn.setTextColor(Color.rgb(0, 0, 0));
			}

			TextView sendTime = (TextView) rl.findViewById(R.id.sendTime);
			sendTime.setText(warnings.get(position).createDate);
			if (warnings.get(position).read) {
				sendTime.setTextColor(Color.rgb(96, 96, 96));
			}
			else {
				sendTime.setTextColor(Color.rgb(0, 0, 0));
			}

			return rl;
		}
	}
}
