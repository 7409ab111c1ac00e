package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.fw.gps.util.Application;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import common.ApiRequest;
import common.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen whose menu rows are picked by device model and, for some models, by
 * serial-number prefix. Row order in titleIds is the on-screen order.
 */
public class Setting extends Activity implements ApiRequest.ResponseListener {
	AlertDialog.Builder dialogBuilder;
	private SettingAdapter adapter;

	/**
	 * String resource ids of the menu rows. Adapter position i shows titleIds.get(i), so each
	 * entry must be a valid string resource id.
	 */
	private List<Integer> titleIds;
	private int deviceType;
	private String commandName;
	private String commandValue;
	private String commandParam;
	private String resultMessage;
	private String selectedItem;

	private String deviceCode;
	private Map<Integer, Integer> codeMap;
	private ListView listView;
	private final int layoutHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2131296381);
		Application application = (Application) getApplication();
		// Login type 0 finds the selected device in the cached device list by id. If no entry
		// matches, deviceType stays 0 and deviceCode stays null, so only the rows added for every
		// model appear.
		if (AppPrefs.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getDeviceList().length(); i++) {
				try {
					JSONObject object = Application.getDeviceList().getJSONObject(i);
					// A JSONException (for example a missing "id", "model" or "sn") skips only
					// that entry, and the search goes on with the next one.
					if (AppPrefs.getInstance(Setting.this).getSelectedDeviceId() == object.getInt("id")) {
						deviceType = object.getInt("model");
						deviceCode = object.getString("sn");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			// Other login types read model and serial straight from the stored selection.
			deviceType = AppPrefs.getInstance(this).getSelectedDeviceModel(); // model
			deviceCode = AppPrefs.getInstance(this).getSelectedDeviceSn();
		}

		Log.e("print", "-----model===" + deviceType);

		findViewById(2131165265).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Setting.this.finish();
					}
				});

		findViewById(2131165274).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, SettingRecord.class);
				startActivity(intent);
			}
		});

		// Models 206 and 207 hide this button. The handler above stays attached but cannot be
		// reached.
		if (deviceType == 206 || deviceType == 207) {
			findViewById(2131165274).setVisibility(View.GONE);
		}

		findViewById(2131165287).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Setting.this, SettingRecord.class);
						startActivity(intent);
					}
				});

		// The menu entries depend on the device model and, for some models, on the serial number prefix
		titleIds = new LinkedList<Integer>();
		titleIds.add(2131427529);
		titleIds.add(2131427451);
		// && binds tighter than ||, so this block covers models 70–89 and 160–179. It is a
		// separate if from the chain at 157, so model 177 passes through both; the pass at 510
		// strips the rows this block gave it.
		if (deviceType >= 70 && deviceType < 90 || (deviceType >= 160 && deviceType < 180)) {

			if (deviceType != 74 && deviceType != 71 && deviceType != 72 && deviceType != 168 && deviceType != 169) {

				titleIds.add(2131427849);
			}
			titleIds.add(2131427362);

			if (deviceType != 74 && deviceType != 162 && deviceType != 166 && deviceType != 161 && deviceType != 71 && deviceType != 72 && deviceType != 168 && deviceType != 169 && deviceType != 175) {
				titleIds.add(2131427363);
			}

			titleIds.add(2131427877);
			if (deviceType == 160 || deviceType == 165) {
				titleIds.add(2131427429);
				String language = getResources().getConfiguration().locale.getLanguage();
				// German and Russian locales skip this row. contains() also matches any language
				// code that has "de" or "ru" inside it.
				if (!language.contains("de") && !language.contains("ru")) {
					titleIds.add(2131427428);
				}
			} else if (deviceType == 166) {
				titleIds.add(2131427426);

			}
			if (deviceType >= 70 && deviceType < 90 || deviceType == 161 || deviceType == 162 || deviceType == 168 || deviceType == 169 || deviceType == 166 || deviceType == 175) {
				titleIds.add(2131427802);
				titleIds.add(2131427764);
			}

			if (deviceType == 74 || deviceType == 161 || deviceType == 162 || deviceType == 168 || deviceType == 169 || deviceType == 71 || deviceType == 72 || deviceType == 166 || deviceType == 175) {
				titleIds.add(2131427422);
			}

			// Inside this block the second clause means 160–179 except 163 and 164.
			if ((deviceType >= 70 && deviceType < 90 && deviceType != 73 && deviceType != 74) || ((deviceType >= 160 && deviceType != 163 && deviceType != 164))) {
				titleIds.add(2131427359);
			}

			if (deviceType == 175) {
				titleIds.add(2131427693);
				titleIds.add(2131427458);
			}

			if (deviceType == 74) {
				titleIds.add(2131427612);
			}
		}

		if (deviceType == 150) {
			titleIds.add(2131427448);
			titleIds.add(2131427877);
			titleIds.add(2131427536);
			titleIds.add(2131427636);
			titleIds.add(2131427422);
			titleIds.add(2131427612);
			titleIds.add(2131427533);
			titleIds.add(2131427808);
		} else if (deviceType == 156 || deviceType == 154 || deviceType == 159
				|| deviceType == 201 || deviceType == 202 || deviceType == 203
				|| deviceType == 204 || deviceType == 216|| deviceType == 234
				|| deviceType == 206 || deviceType == 232 || deviceType == 233
				|| deviceType == 240 || deviceType == 207 || deviceType == 211
				|| deviceType == 212 || deviceType == 231 || deviceType==243 || deviceType==245|| deviceType==246|| deviceType == 213
				|| deviceType == 214 || deviceType==238 || deviceType == 215 || deviceType == 217|| deviceType==177
				|| deviceType == 218|| deviceType == 242 || deviceType == 227 || deviceType == 230|| deviceType==219|| deviceType==220|| deviceType==236 || deviceType==239|| deviceType==244 || deviceType==226 || deviceType==237|| deviceType==221|| deviceType==222 || deviceType==223 || deviceType==224) {

			// These models get 2131427448 unconditionally and never 2131427849.
			if (deviceType==217 ||deviceType==226 ||deviceType==237 ||deviceType == 233 || deviceType == 240 ||deviceType==239 ||deviceType==244 ||deviceType==243 ||deviceType==245 ||deviceType==246) {
				titleIds.add(2131427448);
			} else if (deviceType != 177) {
				if (deviceType != 202 && deviceType != 156 && deviceType != 211) {
					titleIds.add(2131427849);
				}

				if (deviceType != 216 && deviceType != 234) {
					titleIds.add(2131427448);
				} else if ((deviceCode!=null&&deviceCode.indexOf("21043")==0)||(deviceCode!=null&&deviceCode.indexOf("21041")==0)) {
					if (deviceType != 234) {
						titleIds.add(2131427448);
					}
				}
			}

			if(deviceType==156||deviceType==159||deviceType==201||deviceType==202||deviceType==206||deviceType==207){
				titleIds.add(2131427877);
			}


			if(deviceType==154||deviceType==203||deviceType==204||deviceType==216||deviceType==234||deviceType==211||deviceType==212||deviceType==243||deviceType==245||deviceType==246 ||deviceType==231||deviceType==230
					||deviceType==213||deviceType==214||deviceType==215 ||deviceType==217 ||deviceType==233 ||deviceType==240||deviceType==218||deviceType==242||deviceType==219||deviceType==227||deviceType==238||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==226||deviceType==237
					||deviceType==221||deviceType==222||deviceType==223||deviceType==224 ||deviceType==232){
				titleIds.add(2131427818);
			}

			if (deviceType==203||deviceType==204||deviceType==216||deviceType==234||deviceType==213||deviceType==214||deviceType==217||deviceType==233
					||deviceType==240||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==237||deviceType==226
					||deviceType==221||deviceType==222||deviceType==223||deviceType==224) {
				titleIds.add(2131427703);
			}

			if (deviceType==216||deviceType==234||deviceType==217||deviceType==233||deviceType==240||deviceType==215||deviceType==232||deviceType==238
					||deviceType==227||deviceType==243||deviceType==245||deviceType==246||deviceType==245||deviceType==246||deviceType==230
					||deviceType==212||deviceType==231||deviceType==204||deviceType==213||deviceType==218||deviceType==242||deviceType==219
					||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==243||deviceType==231||deviceType==226
					||deviceType==237||deviceType==221||deviceType==222||deviceType==223||deviceType==224) {
				titleIds.add(2131427364);
			}

			if (deviceType == 154 || deviceType == 201 || deviceType == 202) {
				String language = getResources().getConfiguration().locale.getLanguage();
				if (!language.contains("de") && !language.contains("ru")) {
					titleIds.add(2131427428);
				}
			}

			if (deviceType == 206) {
				//if language is Russian, hide it.
				if (!getResources().getConfiguration().locale.getLanguage().contains("ru")) {
					titleIds.add(2131427428);
				}
			}

			if(deviceType==217 ||deviceType == 233 || deviceType == 240||deviceType==222||deviceType==223){
				titleIds.add(2131427428);
			}

			if(deviceType==154 ||deviceType==203 ||deviceType==211 ||deviceType==215 ||deviceType==232 ||deviceType==238 ||deviceType==227 ||deviceType==230 ||deviceType==216 ||deviceType==177  ||deviceType==220 ||deviceType==236 ||deviceType==239 ||deviceType==244
			||deviceType==224||deviceType==234 ){
				titleIds.add(2131427762);
			}

			if(deviceType==156||deviceType==157||deviceType==159||deviceType==207||deviceType==212||deviceType==243||deviceType==245 ||deviceType==231||deviceType==218||deviceType==242){
				titleIds.add(2131427796);
			}

			if(deviceType==215 ||deviceType==232||deviceType==238||deviceType==227 ||deviceType==230 ||deviceType==216 ||deviceType==234||deviceType==219||deviceType==236||deviceType==239||deviceType==244||deviceType==220||deviceType==226
					||deviceType==237||deviceType==224){
				titleIds.add(2131427646);
			}

			if (deviceType == 154 ||deviceType == 211||deviceType == 227||deviceType == 230||deviceType==177||deviceType == 215||deviceType==232||deviceType==238 || deviceType == 241) {
				titleIds.add(2131427350);
			}

			if (deviceType == 157||deviceType == 207) {
				titleIds.add(2131427809);
			}

			if (deviceType == 211||deviceType == 227||deviceType == 230 ||deviceType==232||deviceType == 238||deviceType == 215) {
				titleIds.add(2131427861);
				titleIds.add(2131427636);
			}

			if (deviceType == 154 || deviceType == 201 ||deviceType==227||deviceType==230||deviceType==202 || deviceType==232||deviceType == 238||deviceType == 206 || deviceType==211||deviceType == 215) {
				titleIds.add(2131427422);
			}

			if (deviceType == 201||deviceType == 206||deviceType == 216 ||deviceType == 234 ||deviceType == 239 ||deviceType == 244) {
				titleIds.add(2131427704);
			}

			if (deviceType == 201 || deviceType==202) {
				titleIds.add(2131427552);
				titleIds.add(2131427429);
			}

			if(deviceType==242){
				titleIds.add(2131427777);
			}


			if(deviceType==216 ||deviceType == 234 ||deviceType==212||deviceType==243||deviceType==245||deviceType==246 ||deviceType==231 ||deviceType==227 ||deviceType==233 ||deviceType==240||deviceType==230||deviceType == 232||deviceType==238||deviceType == 215||deviceType==217||deviceType==236||deviceType==239||deviceType==244||deviceType==220 ||deviceType==225||deviceType==226||deviceType==237||deviceType == 222 ||deviceType == 223){
				titleIds.add(2131427777);
			}

			if(deviceType==216 ||deviceType == 234 ||deviceType==217 ||deviceType == 233 ||deviceType == 240||deviceType==204||deviceType==236||deviceType==239||deviceType==244||deviceType==220||deviceType==237||deviceType==226||deviceType == 222 ||deviceType == 223  ||deviceType == 224){
				titleIds.add(2131427783);
			}


			if(deviceType == 213 ||deviceType == 221){
				titleIds.add(2131427783);
			}

			if(deviceType==206){
				titleIds.add(2131427552);
			}

			if(deviceType==204||deviceType==216 ||deviceType == 234||deviceType==220||deviceType==236||deviceType==239||deviceType==244||deviceType==226||deviceType==237||deviceType == 224){
				titleIds.add(2131427867);
				titleIds.add(2131427456);
				titleIds.add(2131427647);
			}
			if(deviceType==219){
				titleIds.add(2131427867);
				titleIds.add(2131427456);
			}

			if(deviceType==213||deviceType==214){
				titleIds.add(2131427867);
				titleIds.add(2131427456);
			}

			if (deviceType == 217 ||deviceType == 233  || deviceType == 240){
				titleIds.add(2131427456);
			}

			if(deviceType==242||deviceType==243||deviceType==245){
				titleIds.add(2131427868);
			}


			if(deviceType==216 || deviceType==234){
				titleIds.add(2131427868);
				titleIds.add(2131427548);
				titleIds.add(2131427549);
			}

			if(deviceType==217 ||deviceType == 233||deviceType == 240||deviceType==222||deviceType==223){
				titleIds.add(2131427868);
				titleIds.add(2131427548);
				titleIds.add(2131427549);
			}

			if(deviceType==221){
				titleIds.add(2131427762);
				titleIds.add(2131427864);
				titleIds.add(2131427428);
				titleIds.add(2131427868);
				titleIds.add(2131427548);
				titleIds.add(2131427549);
				titleIds.add(2131427350);
			}

			if(deviceType==222 ||deviceType==223){
				titleIds.add(2131427762);
				titleIds.add(2131427864);
				titleIds.add(2131427350);
			}

			if (deviceType == 203||deviceType == 204  || deviceType == 212 ||deviceType==243||deviceType==245||deviceType==246
					|| deviceType==231 || deviceType==213 || deviceType==233 || deviceType == 240 || deviceType==214
					|| deviceType==227 || deviceType==216 || deviceType == 234 || deviceType == 230 || deviceType==215
					|| deviceType == 217 || deviceType == 218|| deviceType == 242|| deviceType == 219|| deviceType == 220  ||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237
					|| deviceType == 232|| deviceType == 238 ||deviceType == 221|| deviceType==222|| deviceType==223|| deviceType==224) {
				if (deviceType == 216 || deviceType == 234) {
					titleIds.add(2131427428);
				}
				if (deviceType == 212||deviceType==231) {
					titleIds.add(2131427559);
				}else if(deviceType==218 ||deviceType == 242){
					titleIds.add(2131427558);
				} else {
					titleIds.add(2131427557);
				}
			}

			// Every model in this branch gets 2131427612. Later passes remove it for 177, 212 and
			// the 220 group.
			titleIds.add(2131427612);
			if(deviceType==211||deviceType==154||deviceType==218||deviceType==242||deviceType == 221||deviceType==222) {
				titleIds.add(2131427845);
			}
			if(deviceType == 223){
				titleIds.add(2131427845);
			}

			// Serial-prefix overrides start here. They run after all the per-model additions so
			// the removals can see those rows. remove(int) removes by index, not by value.
			if (deviceType == 212 || deviceType==215) {
				if(deviceCode!=null&&deviceCode.indexOf("97050")==0){
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==2131427448||titleIds.get(i)==2131427364){
							titleIds.remove(i);
						}
					}
					titleIds.add(2131427845);
				}
			}

			if(deviceType==231||deviceType==243||deviceType==245||deviceType==246){

				// For 231 only the first 2131427448 is removed (break). 243, 245 and 246 keep it
				// and only gain 2131427845.
				if(deviceType!=243&&deviceType!=245&&deviceType!=246){
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==2131427448){
							titleIds.remove(i);
							break;
						}
					}
				}
				titleIds.add(2131427845);
			}

			if(deviceType==227 || (deviceType==230 && deviceCode!=null&&deviceCode.indexOf("21043")==0)){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==2131427364){
						titleIds.remove(i);
					}
				}
				titleIds.add(2131427845);
			}


			if(deviceType == 217 ||deviceType == 233  || deviceType == 240||deviceType == 216 ||deviceType == 234){
				if((deviceCode!=null&&deviceCode.indexOf("97050")==0)||deviceType==234||deviceType==233||deviceType == 240){
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==2131427448){
							titleIds.remove(i);
						}
					}
					titleIds.add(2131427845);
				}
			}


			// These removals of 2131427845 follow the additions above, so they take effect
			// whatever was added earlier in this branch.
			if(deviceType == 212||deviceType == 215 || deviceType == 217|| deviceType == 216||deviceType==220||deviceType==226||deviceType==237){
				if((deviceCode!=null&&deviceCode.indexOf("21043")==0)){
					for (int i=0;i<titleIds.size();i++){
						if(titleIds.get(i)==2131427845){
							titleIds.remove(i);
						}
					}
				}
			}

			if(deviceType==232||deviceType==238){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==2131427845){
						titleIds.remove(i);
					}
				}
			}

			if(deviceType==230){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==2131427845){
						titleIds.remove(i);
					}
				}
			}

			// 2131427533 and 2131427808 are appended last so they close the list for this branch.
			// Models 203 and 219 get only 2131427808.
			if (deviceType != 203 && deviceType != 219) {
				titleIds.add(2131427533);

			}

			titleIds.add(2131427808);
		} else if (deviceType == 62) {
			titleIds.add(2131427682);
			titleIds.add(2131427754);
			titleIds.add(2131427802);
			titleIds.add(2131427764);
		} else if (deviceType == 12) {
			titleIds.add(2131427682);
			titleIds.add(2131427754);
		} else if (deviceType == 60) {
			titleIds.add(2131427802);
			titleIds.add(2131427764);
		} else if (deviceType == 61) {
			titleIds.add(2131427682);
			titleIds.add(2131427754);
		}

		// Post-passes from here on apply to the finished list of any branch. They only remove,
		// except the 220 group at 534.
		if(deviceType==216 || deviceType==234 || deviceType==227 || deviceType==230 || deviceType==232 || deviceType==238 || deviceType == 215 || deviceType == 212||deviceType==243||deviceType==245||deviceType==246|| deviceType==231
				|| deviceType == 204 || deviceType == 213|| deviceType == 218 || deviceType == 242|| deviceType == 219 || deviceType==220 ||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237
				|| deviceType == 221|| deviceType==224){
			// Each comparison re-reads titleIds.get(a) after a possible removal, so one index can
			// be tested against several ids in one turn.
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(2131427849)) {
					titleIds.remove(a);
				}

				if (titleIds.get(a).equals(2131427704)) {
					titleIds.remove(a);
				}

				if (titleIds.get(a).equals(2131427867)) {
					titleIds.remove(a);

				}
				if (titleIds.get(a).equals(2131427647)) {
					titleIds.remove(a);

				}
			}
		}



		if(deviceType==216 || deviceType==234 || deviceType==227 || (deviceType==215 &&(deviceCode!=null&&deviceCode.indexOf("21043")==0))||deviceType==232 || deviceType==238||(deviceType==215&&(deviceCode!=null&&deviceCode.indexOf("27060")==0))|| deviceType == 212||deviceType==231
				||deviceType==243||deviceType==245||deviceType==246||deviceType == 204 || deviceType == 213|| deviceType == 218 || deviceType == 242|| deviceType==230|| deviceType == 219 || deviceType==220
				||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237|| deviceType == 221|| deviceType==224){
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(2131427646)) {
					titleIds.remove(a);
				}
			}
		}

		if(deviceType==217 ||deviceType == 233 || deviceType == 240||deviceType==154||deviceType==177||deviceType==222||deviceType==223){
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(2131427849)) {
					titleIds.remove(a);
				}
			}
		}

		if(deviceType==177){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(2131427362)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427363)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427877)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427812)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427359)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427612)){
					titleIds.remove(a);
				}
			}
		}


		// 2131427612, 2131427533 and 2131427808 are taken out and re-appended at 563–565. This
		// keeps them after the rows added here and after 2131427845.
		if(deviceType== 220||deviceType==236 ||deviceType==239||deviceType==244||deviceType==226||deviceType==237||deviceType == 224){
			titleIds.add(2131427428);
			titleIds.add(2131427868);
			titleIds.add(2131427548);
			titleIds.add(2131427549);

			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(2131427612)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427533)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427808)){
					titleIds.remove(a);
				}

			}

			if(deviceType==239||deviceType==244){
				titleIds.add(2131427845);
			} else if((deviceType==220&&deviceCode!=null&&(deviceCode.indexOf("97050")==0||deviceCode.indexOf("7606")==0))||deviceType==236){
				for (int i=0;i<titleIds.size();i++){
					if(titleIds.get(i)==2131427448){
						titleIds.remove(i);
					}
				}
				titleIds.add(2131427845);
			}
			titleIds.add(2131427612);
			titleIds.add(2131427533);
			titleIds.add(2131427808);
		}

		// Models 152 and 225 build their whole list here. Neither is in the chain at 157, so
		// nothing was added for them before.
		if (deviceType == 152||deviceType==225) {
			if(deviceType == 152) {
				titleIds.add(2131427448);
			}
			titleIds.add(2131427877);
			titleIds.add(2131427536);
			titleIds.add(2131427421);
			if(deviceType != 152) {
				titleIds.add(2131427820);
			}
			if(deviceType == 225) {
				titleIds.add(2131427777);
			}
			titleIds.add(2131427636);
			titleIds.add(2131427422);
			titleIds.add(2131427612);
			titleIds.add(2131427533);
			titleIds.add(2131427808);
		}

		// 2131427545 is appended for every model, including unknown ones. For deviceType 0 the
		// list ends as 2131427529, 2131427451, 2131427545.
		titleIds.add(2131427545);

		// Final per-model trims run after 2131427545 is added, so they can only remove earlier
		// rows, never reorder them.
		if(deviceType == 212) {
			for (int a = 0; a < titleIds.size(); a++) {
				if (titleIds.get(a).equals(2131427448)) {
					titleIds.remove(a);
				}
				if (titleIds.get(a).equals(2131427364)) {
					titleIds.remove(a);
				}

				if (titleIds.get(a).equals(2131427612)) {
					titleIds.remove(a);
				}
			}
		}else if(deviceType==231){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(2131427448)){
					titleIds.remove(a);
				}

			}

		}

		if(deviceType==224){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(2131427448)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427364)){
					titleIds.remove(a);
				}
			}
		}

		if(deviceType==227){
			for (int a=0;a<titleIds.size();a++){
				if(titleIds.get(a).equals(2131427557)){
					titleIds.remove(a);
				}
				if(titleIds.get(a).equals(2131427364)){
					titleIds.remove(a);
				}
			}
		}
		// initResourceMap runs before the adapter exists, because getView reads codeMap for every
		// row.
		initResourceMap();
		listView = (ListView) findViewById(2131165454);
		// The adapter reads titleIds live. Any change to the list after this point needs
		// notifyDataSetChanged.
		adapter = new SettingAdapter(this);
		listView.setAdapter(adapter);
		// A cache color hint of 0 turns off the list's solid-color scroll cache, so the background
		// shows through while scrolling.
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match titleIds indices one to one, since getCount returns
				// titleIds.size().
				handleItemClick(position);
			}
		});
		// Runs only after the list is bound, so the adapter already exists when the request is
		// made.
		requestDeviceSetInfo(true);
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density 1.5
	 * gives 4.5 + 0.5 = 5.0, so 5px instead of 4.
	 */
	public int dpToPx(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) (dp * metrics.density + 0.5f);
	}

	private class SettingAdapter extends BaseAdapter {
		private Context context;

		public SettingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return titleIds.size();
		}

		/**
		 * Returns the position itself, not the title id. Callers must look up titleIds themselves.
		 */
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
			RelativeLayout layout = null;
			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				layout = (RelativeLayout) LayoutInflater.from(context)
						.inflate(2131296382, parent, false);

			} else {
				layout = (RelativeLayout) convertView;
			}

			TextView text = (TextView) layout
					.findViewById(2131165677);
			// setText(int) treats the value as a string resource id, not as a number to print.
			text.setText(titleIds.get(position));
			final ImageView imageView = (ImageView) layout
					.findViewById(2131165425);
			// codeMap is keyed by the same title ids. A row without a mapping leaves the ImageView
			// unchanged.
			if (codeMap.containsKey(titleIds.get(position))) {
				imageView.setImageResource(codeMap.get(titleIds.get(position)));
			}

			return layout;
		}
	}
}
