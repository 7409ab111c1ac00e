/*
 * Draws a line chart of temperature readings that arrive as a JSON string in the fragment
 * arguments. After the view is inflated, onActivityCreated reads the "Result" and "DateIndex"
 * arguments. parseResultJson then turns each "arr" entry into a TempPoint, shifting its time from
 * UTC to the device zone, and refreshChart passes the points to the activity's MoreLineView.
 * onResponse rebuilds the points from a server reply and redraws the same chart.
 */
package com.fw.gps.rfhz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fw.charts.MoreLineView;
import com.fw.gps.rfhz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import m.TempPoint;

import common.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureDataSheet extends Fragment implements ApiRequest.ResponseListener{

	private String dateType;
	private String resultJson;
	private List<TempPoint> dataPoints;

	/**
	 * Both patterns are HH:mm. formatTime switches inputFormat's time zone between calls, so
	 * outputFormat is a separate object that keeps the default zone.
	 */
	SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
	SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Expects resultJson to be set already. On a JSON error the trace is printed and the chart is
	 * not redrawn, and the list may be left empty or partly filled.
	 */
	private void parseResultJson() {
		JSONObject jo;
		try {
			jo = new JSONObject(resultJson);
			// Parse json into the data point list
			dataPoints = new ArrayList<TempPoint>();
			JSONArray jsonArray = jo.getJSONArray("arr");
			int jsonLength = jsonArray.length();

			for (int i = 0; i < jsonLength; i++) {
				JSONObject job = jsonArray.getJSONObject(i);
				TempPoint point = new TempPoint();
				point.setTime(formatTime(job.getString("time")));
				point.setTemp(job.getString("temp"));
				dataPoints.add(point);
			}
			refreshChart();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the chart up in the activity's view tree, so it must run after this fragment's layout
	 * is attached. Each time becomes an x-axis label. Each temperature string is parsed and
	 * rounded to an int, so "23.6" plots as 24, and all values form one series.
	 */
	public void refreshChart() {
		WindowManager wm = getActivity().getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		// Initial MoreLineView
		MoreLineView moreLine;
		moreLine = (MoreLineView) getActivity().findViewById(R.id.moreLineView);
		moreLine.setShowPopup(1);

		// Set bottomTextList
		ArrayList<String> bottomTextList = new ArrayList<String>();
		if (dateType == "DAY") {
			for (int i = 0; i < dataPoints.size(); i++) {
				bottomTextList.add(dataPoints.get(i).getTime());
			}
		} else {
			for (int i = 0; i < dataPoints.size(); i++) {
				bottomTextList.add(dataPoints.get(i).getTime());
			}
		}
		moreLine.setBottomTextList(bottomTextList);

		// Set dataList
		ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
		ArrayList<Integer> charList = new ArrayList<Integer>();
		for (int j = 0; j < dataPoints.size(); j++) {
			charList.add((int) Math.round(Double.parseDouble(dataPoints.get(j).getTemp())));
		}
		dataLists.add(charList);

		moreLine.setDataList(dataLists);
	}

	@Override
	public void onResponse(String path, int state, String result) {
		// Only state 0 is parsed. Unlike parseResultJson, times here are kept as received, with no
		// zone conversion.
		if (state == 0) {
			try {
				JSONObject jo = new JSONObject(result);
				int ret = jo.getInt("state");
				if (ret == 0) {
					dataPoints = new ArrayList<TempPoint>();
					JSONArray jArray = jo.getJSONArray("arr");
					int length = jArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject job = jArray.getJSONObject(i);
						TempPoint point = new TempPoint();
						point.setTime(job.getString("time"));
						point.setTemp(job.getString("temp"));
						dataPoints.add(point);
					}
					refreshChart();
				} else if (ret == 2002) {
					Toast.makeText(getActivity(), R.string.session_timeout, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.timeout, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads an HH:mm string as UTC and returns it in the device's default zone. For example,
	 * "08:30" with a UTC+8 default zone becomes "16:30".
	 */
	public String formatTime(String time) {

		Date utcTime = null;
		Date localTime = null;

		inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			utcTime = inputFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The UTC instant is formatted in the local zone and parsed back, so outputFormat prints
		// the local clock time.
		inputFormat.setTimeZone(TimeZone.getDefault());
		String localStr = inputFormat.format(utcTime.getTime());
		try {
			localTime = inputFormat.parse(localStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return outputFormat.format(localTime);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing key leaves the matching field null.
		if (getArguments().containsKey("Result")) {
			resultJson = getArguments().getString("Result");
		}
		if (getArguments().containsKey("DateIndex")) {
			dateType = getArguments().getString("DateIndex");
		}
		parseResultJson();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_measure_data_sheet, container,
				false);
	}

}
