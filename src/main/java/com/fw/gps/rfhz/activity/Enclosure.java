/*
 * Shows a settings menu for the current device, offering the geofence screen and, for some device
 * models, a Wi-Fi screen. onCreate works out the device model, builds the menu as a list of string
 * resource ids, and binds it to MenuAdapter. A tap passes the row position to openMenuItem, which
 * starts the matching activity.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import common.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class Enclosure extends Activity
{
    private ListView listView;
    private MenuAdapter adapter;
    private List<Integer> menuItems;
    /**
     * Maps a menu item's string id to its icon drawable; items missing from the map keep the row's
     * default image.
     */
    private Map<Integer, Integer> iconMap;
    /**
     * Stays 0 when no device-list entry matches, so the Wi-Fi item is then left out.
     */
    private int model;

    private void initIconMap()
    {
        iconMap = new HashMap<Integer, Integer>();
        iconMap.put(R.string.module_device_zone, R.drawable.geofence);
        iconMap.put(R.string.module_wifi, R.drawable.d_w);
    }

    /**
     * Menu entries are matched by their string resource id, so changing the item order in the list
     * does not change which screen opens.
     */
    private void openMenuItem(int position)
    {
        if (menuItems.get(position).equals(R.string.module_device_zone))
        {
            Intent intent = new Intent();
            intent.setClass(this, DeviceZone.class);
            startActivity(intent);
        }
        else if (menuItems.get(position).equals(R.string.module_wifi))
        {
            Intent intent = new Intent();
            intent.setClass(this, Wifi.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_enclosure);

        Application app = (Application) getApplication();

        // Login type 0 finds the model in the shared device list by matching the stored device id;
        // any other login type uses the stored model.
        if (AppPrefs.getInstance(this).getLoginType() == 0)
            for (int i = 0; i < Application.getDeviceList().length(); i++)
            {
                try
                {
                    JSONObject j = Application.getDeviceList().getJSONObject(i);
                    if (AppPrefs.getInstance(this).getDeviceId() == j.getInt("id"))
                    {
                        model = j.getInt("model");
                        break;
                    }
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        else
            model = AppPrefs.getInstance(this).getDeviceModel();

        menuItems = new LinkedList<Integer>();
        // The geofence item is always listed; Wi-Fi is added only when Wi-Fi support is on and the
        // model is one of those listed below.
        menuItems.add(R.string.module_device_zone);
        // the Wi-Fi module is offered only to these device models
        if (AppPrefs.getInstance(this).getWifiSupport() != 0 && (model == 157 || model == 156 || model == 159 || model == 154 || model == 201 || model == 202
                || model == 204 || model == 206 || model == 207 || model == 211 || model == 232 || model == 238 || model == 212
                || model == 231 || model == 243 || model == 245 || model == 246 || model == 213 || model == 214 || model == 215 || model == 227
                || model == 230 || model == 234 || model == 216 || model == 233 || model == 240 || model == 217 || model == 220 || model == 236
                || model == 239 || model == 244 || model == 237 || model == 221|| model == 222|| model == 223|| model == 224
                || model == 225|| model == 226|| model == 152
                ))
            menuItems.add(R.string.module_wifi);

        initIconMap();

        listView = (ListView) findViewById(R.id.dev_inf_list);
        adapter = new MenuAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openMenuItem(position);
            }
        });
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.tv_title_bar);
        tv.setText(R.string.device_conf);
    }

    /**
     * Each row shows menuItems[position] as text, with its icon from iconMap.
     */
    private class MenuAdapter extends BaseAdapter
    {
        private Context context;

        public MenuAdapter(Context ctx)
        {
            context = ctx;
        }

        @Override
        public int getCount()
        {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position rather than the item; callers use the position to look up
            // menuItems.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            RelativeLayout v;
            // Reuses the recycled row when one is given, so only the text and icon are set again.
            if (convertView == null)
                v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.row_common_list, parent, false);
            else
                v = (RelativeLayout) convertView;

            TextView t = (TextView) v.findViewById(R.id.cv_text);
            t.setText(menuItems.get(position));

            ImageView iv = (ImageView) v.findViewById(R.id.cv_image);
            if (iconMap.containsKey(menuItems.get(position)))
                iv.setImageResource(iconMap.get(menuItems.get(position)));

            return v;
        }
    }
}
