/*
 * Shows a fixed list of 15 phone-book slots for the current device and opens an editor for the
 * tapped slot. onCreate sets up the list and sends a GetDeviceSetInfo request with request index
 * 0. onResponse stores the avatar base URL and joins the PHBX1 to PHBX15 fields into bookData.
 * refreshContacts then rebuilds the 15 Contact entries from bookData and tells ContactAdapter to
 * redraw. A tapped row passes its slot data and the base URL to PhoneBook2Edit, and a RESULT_OK
 * return fetches the settings again with showProgress false.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.gps.model.XCRoundImageView;
import com.fw.gps.rfhz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import m.Contact;

import common.ApiRequest;
import common.AppPrefs;
import common.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBook2 extends Activity implements ApiRequest.ResponseListener {

    /**
     * Prefix taken from the PHBXURL field; each avatar file name is appended to it, both for
     * display here and when handed to the editor. It stays null until a reply carries that field.
     */
    private String avatarBaseUrl;
    /**
     * Null until a reply with state 0 arrives; refreshContacts parses it on every reply, including
     * replies with other states.
     */
    private String bookData;
    /**
     * Empty until the first reply; after each refreshContacts it holds exactly 15 entries, where
     * list position is slot number minus one, which the item click relies on.
     */
    private List<Contact> contacts;
    private ContactAdapter adapter;
    private ListView listView;
    private ImageLoader imageLoader;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful save from the editor reloads the list; the request code is not
        // checked.
        if (resultCode == RESULT_OK) {
            //刷新
            requestSettings(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_book2);

        imageLoader = ImageLoader.getInstance(this);

        findViewById(R.id.backView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        contacts = new LinkedList<Contact>();

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ContactAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0); //去掉滚动背景色
        listView.setTextFilterEnabled(true);//开启过滤

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {

                Intent intent = new Intent(PhoneBook2.this, PhoneBook2Edit.class);
                // The position indexes contacts directly because the adapter shows contacts in
                // list order; the index extra is the 1-based slot number the editor sends back as
                // the first command field.
                intent.putExtra("index", contacts.get(index).index);
                intent.putExtra("name", contacts.get(index).name);
                intent.putExtra("phone", contacts.get(index).phone);

                intent.putExtra("imgUrl", avatarBaseUrl);
                intent.putExtra("avatar", contacts.get(index).avatar);

                startActivityForResult(intent, 1);
            }
        });

        // The first load shows progress; the reload after an edit passes false.
        requestSettings(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取设备配置信息
     */
    private void requestSettings(boolean showProgress) {
        // Request index 0 routes the reply to the index == 0 branch of onResponse.
        ApiRequest request = new ApiRequest(this, 0, showProgress, "GetDeviceSetInfo");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        request.setResponseListener(this);
        request.execute(parameters);
    }

    /**
     * 刷新通讯录
     */
    private void refreshContacts() {

        // Slots are recreated blank on each call, so a slot emptied on the server shows as blank
        // instead of keeping its old name, phone or avatar.
        contacts.clear();
        for (int i = 0; i < 15; i++) {
            Contact c = new Contact();
            c.index = i + 1;
            contacts.add(c);
        }

        // onResponse builds bookData as 15 entries each prefixed with a line break, which no name
        // or number holds, so a successful load is at least 15 characters long. While it is null,
        // all 15 slots stay blank.
        if (bookData != null && bookData.length() > 14) {
            String[] p = bookData.split("\n");
            for (int i = 0; i < p.length; i++) {
                // The leading line break makes p[0] empty, and empty slots give empty pieces; both
                // fail this length test and are skipped.
                if (p[i] != null && p[i].length() > 3) {
                    String[] p2 = p[i].split(",");
                    // The first comma field is the 1-based slot number. For example,
                    // "3,A,123,b.png" fills contacts.get(2) with name A, phone 123 and avatar
                    // b.png. Slot numbers of 16 or more are dropped, and missing trailing fields
                    // leave that property null.
                    if (p2.length > 0 && Integer.parseInt(p2[0]) < 16) {
                        Contact c = contacts.get(Integer.parseInt(p2[0]) - 1);
                        if (p2.length > 1) {
                            c.name = p2[1];
                        }
                        if (p2.length > 2) {
                            c.phone = p2[2];
                        }
                        if (p2.length > 3) {
                            c.avatar = p2[3];
                        }
                    }
                }
            }
        }

        // Runs even when bookData is still null, so the list then shows 15 blank slots.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(String path, int index, String result) {

        if (index == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // getInt throws JSONException when state is missing, which skips refreshContacts
                // entirely.
                int state = jsonObject.getInt("state");

                if (state == 0) {
                    if (jsonObject.has("PHBXURL")) {
                        avatarBaseUrl = jsonObject.getString("PHBXURL");
                    }
                    // bookData is rebuilt from scratch on each successful reply. For example,
                    // PHBX1 = "1,A,1" with the other 14 fields empty gives "\n1,A,1" followed by
                    // 14 bare line breaks, 20 characters in all.
                    bookData = "";
                    for (int i = 1; i < 16; i++) {
                        // A missing or empty field adds only the separator, which keeps the
                        // 15-segment shape that refreshContacts expects.
                        if (jsonObject.has("PHBX" + i) && jsonObject.getString("PHBX" + i).length() > 0) {
                            bookData += "\n" + jsonObject.getString("PHBX" + i);
                        } else {
                            bookData += "\n";
                        }
                    }
                }

                refreshContacts();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private class ContactAdapter extends BaseAdapter {

        private Context context;

        public ContactAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // This is 0 before the first reply, so the list starts empty rather than showing blank
            // slots.
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the contact; callers read contacts directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout view;

            if (convertView == null) {
                view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.contact_item_list2, parent, false);
            } else {
                view = (RelativeLayout) convertView;
            }

            TextView nameText = (TextView) view.findViewById(R.id.nameText);
            // The name is shown only when the slot has a phone number, so a slot with a name but
            // no phone shows R.string.empty.
            if (contacts.get(position).phone != null && contacts.get(position).phone.length() > 0) {
                nameText.setText(contacts.get(position).name);
            } else {
                nameText.setText(R.string.empty);
            }

            TextView numberText = (TextView) view.findViewById(R.id.numberText);
            if (contacts.get(position).phone != null && contacts.get(position).phone.length() > 0) {
                numberText.setText(contacts.get(position).phone);
            } else {
                numberText.setText(R.string.not_set);
            }

            XCRoundImageView avatarView = (XCRoundImageView) view.findViewById(R.id.avatarView);

            // The row shows the full URL built from avatarBaseUrl plus the slot's file name.
            if (contacts.get(position).avatar != null && contacts.get(position).avatar.length() > 0) {
                imageLoader.displayImage(avatarView, avatarBaseUrl + contacts.get(position).avatar, 0);
            } else {
                avatarView.setTag("");
                // Rows are recycled, so the default image has to be set explicitly, or a previous
                // slot's avatar would remain on this row.
                avatarView.setImageResource(R.drawable.avator_default2_84);
            }

            return view;
        }

    }

}
