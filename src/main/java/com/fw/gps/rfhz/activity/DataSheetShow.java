/*
 * Charts the health readings DataSheet passes in its arguments. onActivityCreated reads the Result
 * JSON and DateIndex. parseResult turns each entry of arr into a DataItem, and showChart feeds
 * that list to the MoreLineView found in the host activity. onResponse parses a tag 0 reply the
 * same way and redraws. Each item's time becomes a bottom label, and diya, gaoya and maibo become
 * three series in that order.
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

import java.util.ArrayList;
import java.util.List;

import model.DataItem;

import common.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSheetShow extends Fragment implements ApiRequest.ResponseListener  {
    private List<DataItem> list;
    private String result;
    private String dateIndex;

    /**
     * Replaces list on each call. A missing key or bad JSON stops the loop, so showChart is
     * skipped and the chart is left unchanged.
     */
    private void parseResult()
    {
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);

            list = new ArrayList<DataItem>();

            JSONArray array =  jsonObject.getJSONArray("arr");
            int len = array.length();

            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                DataItem dataItem = new DataItem();
                dataItem.setTime(object.getString("time"));
                dataItem.setDiya(object.getInt("diya"));
                dataItem.setGaoya(object.getInt("gaoya"));
                dataItem.setMaibo(object.getInt("maibo"));

                list.add(dataItem);
            }

            showChart();

        }  catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The chart view is looked up through the activity, so it must be in the activity's view
     * hierarchy when this runs.
     */
    public void showChart()
    {
        WindowManager wm = this.getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        MoreLineView lineView = (MoreLineView)getActivity().findViewById(R.id.myLineView);

        lineView.setShowPopup(1);

        ArrayList<ArrayList<Integer>> arrayList = new ArrayList<ArrayList<Integer>>();
        ArrayList<String> timeList = new ArrayList<String>();
        if(dateIndex == "DAY") {
            for(int i = 0; i < list.size(); i++) {
                timeList.add(list.get(i).getTime());
            }
        }else{
            for(int i = 0; i < list.size(); i++) {
                timeList.add(list.get(i).getTime());
            }
        }

        lineView.setBottomTextList(timeList);

        ArrayList<Integer> listDiya = new ArrayList<Integer>();
        ArrayList<Integer> listGaoya = new ArrayList<Integer>();
        ArrayList<Integer> listMaibo = new ArrayList<Integer>();

        // Entry i of each series and label i all come from the same DataItem, so the three lines
        // stay aligned with the time labels.
        for (int i = 0; i < list.size(); i++) {
            listDiya.add(list.get(i).getDiya());
            listGaoya.add(list.get(i).getGaoya());
            listMaibo.add(list.get(i).getMaibo());
        }

        arrayList.add(listDiya);
        arrayList.add(listGaoya);
        arrayList.add(listMaibo);

        lineView.setDataList(arrayList);
    }


    /**
     * Same parsing as parseResult, but on a fresh tag 0 reply; state 2002 reports the device
     * offline, and any other state reports a server error.
     */
    @Override
    public void onResponse(String tag, int tagid, String response) {
        if(tagid == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int state = jsonObject.getInt("state");

                if (state == 0) {

                    list = new ArrayList<DataItem>();

                    JSONArray array = jsonObject.getJSONArray("arr");
                    int len = array.length();

                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        DataItem dataItem = new DataItem();
                        dataItem.setTime(object.getString("time"));
                        dataItem.setDiya(object.getInt("diya"));
                        dataItem.setGaoya(object.getInt("gaoya"));
                        dataItem.setMaibo(object.getInt("maibo"));

                        list.add(dataItem);
                    }

                    showChart();

                } else if (state == 2002) {
                    Toast.makeText(DataSheetShow.this.getActivity(), R.string.reply_device_offline, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DataSheetShow.this.getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read after onCreateView has inflated data_sheet_show; parseResult needs Result to be
        // present.
        Bundle arguments = getArguments();

        if(arguments.containsKey("Result")) {
            result = getArguments().getString("Result");
        }

        if(arguments.containsKey("DateIndex")) {
            dateIndex = getArguments().getString("DateIndex");
        }

        parseResult();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.data_sheet_show, container, false);
    }
}
