package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import common.AppPrefs;
import common.ApiRequest;

/**
 * Settings screen that builds one dialog per device command and sends the chosen value through
 * ApiRequest. Which options a dialog offers, and how a choice is encoded, depend on deviceType,
 * and sometimes on deviceCode.
 */
public class Setting extends Activity implements ApiRequest.ResponseListener {

	// ==========================================================
	// 实例成员
	// ==========================================================

	private int deviceType;
	private String deviceCode;

	private int savedLedIndex;
	private int savedLsnIndex;
	private int ledIndex;
	private int lsnIndex;
	private int defaultStep = 1;
	private String defaultNote = "";
	private String savedMode = "";
	private int extension;
	private int extvalue;
	private String pendingMessage;

	private String lastCommandText;
	private String deviceStatusText;
	private String deviceInfoCache;
	private ProgressDialog pd;

	private String centerNumber;
	private String pendingNumber;

	private String centerPhone;
	private String centerPhone2;

	private String lastActionText;

	java.util.Timer timer;

	private String commandType;
	private List<Integer> titleIds;
	private String extraText;

	// UI
	LinearLayout dialogLayout;
	Spinner spinner;
	EditText editText;
	AlertDialog.Builder dialogBuilder;

	// Handler
	private Handler commandHandler;
	private Handler dismissProgressHandler;
	private Handler pollHandler;

	private final int MSG_TIMEOUT;
	private final int MSG_REFRESH;
	private final int dismissWhat;

	private void showExtDialog() {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		String[] gpslist = { getResources().getString(2131427457),
				getResources().getString(2131427690) };
		ArrayAdapter<String> gpsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gpslist);

		spinner = new Spinner(this);
		spinner.setAdapter(gpsAdapter);
		// extension must be 0 or 1 to match the two-entry list. The value sent is the position
		// itself, not the label.
		spinner.setSelection(extension);
		dialogLayout.addView(spinner);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(2131427693))
				.setView(dialogLayout)
				.setNegativeButton(getString(2131427446),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(2131427490),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// spinner is a shared field that every dialog reassigns. This
								// handler reads whichever spinner was built last, which is this
								// dialog's while it is the one showing.
								int select = spinner.getSelectedItemPosition();
								extvalue = select;
								sendCommand("EXT", String.valueOf(extvalue), 1);
							}
						});
	
		dialogBuilder.create();
		dialogBuilder.show();
		
	}

	private void showPictureDialog() {
		// Type 206 gets a plain confirmation with no picker and always sends "1".
		if (deviceType == 206) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getResources().getString(2131427704))
					.setMessage(2131427830)
					.setNegativeButton(getString(2131427446),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(2131427490),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("PIC", "1", 1);
								}
							});
			dialogBuilder.create();
			dialogBuilder.show();
		} else {

			dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			String[] piclist;
			if (deviceType == 221 || deviceType == 222 || deviceType == 223) {
				piclist = new String[1];
				piclist[0] = "1";
			} else if (deviceType == 216 || deviceType == 217 || deviceType == 234) {
				// indexOf(...) == 0 is a prefix test on deviceCode. A null deviceCode skips it and
				// gets the three-entry list.
				if (deviceCode != null && (deviceCode.indexOf("21043") == 0
						|| deviceCode.indexOf("97050") == 0)) {
					piclist = new String[1];
					piclist[0] = "1";
				} else {
					piclist = new String[3];
					piclist[0] = "1";
					piclist[1] = "2";
					piclist[2] = "3";
				}
			} else if (deviceType == 233 || deviceType == 240) {
				piclist = new String[1];
				piclist[0] = "1";
			} else {
				piclist = new String[3];
				piclist[0] = "1";
				piclist[1] = "2";
				piclist[2] = "3";
			}

			ArrayAdapter<String> picadapt = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, piclist);

			spinner = new Spinner(this);
			spinner.setAdapter(picadapt);
			dialogLayout.addView(spinner);
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getResources().getString(2131427704))
					.setView(dialogLayout)
					.setNegativeButton(getString(2131427446),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(2131427490),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Spinner positions are 0-based and picture numbers start at
									// 1, so position 0 sends "1" and position 2 sends "3".
									int sel = spinner.getSelectedItemPosition()+1;
									sendCommand("PIC", String.valueOf(sel), 1);
								}
							});
			dialogBuilder.create();
			dialogBuilder.show();
		}
	}

	private void confirmReset() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(getResources().getString(2131427533))
				.setMessage(2131427751)
				.setNegativeButton(getString(2131427446),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(2131427490),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reset and factory reset use what code 10 rather than 1, so their
								// replies can be told apart.
								sendCommand("RESET", "", 10);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void confirmSwitchMode() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(
        	getResources().getString(2131427754))
            .setMessage(2131427830)
            .setNegativeButton(getString(2131427446),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
            .setPositiveButton(getString(2131427490),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch command depends on type: 12 sends "HFY", 61 sends "808CF",
                        // and every other type sends "110". None carries a parameter.
                        if (deviceType == 12) {
                            sendCommand("HFY", "", 1);
                        } else if (deviceType == 61) {
                            sendCommand("808CF", "", 1);
                        } else {
                            sendCommand("110", "", 1);
                        }
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

	private void showSpinnerDialog(String title, int defIndex, final String cmd) {
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		String[] gpslist = { getResources().getString(2131427457),
				getResources().getString(2131427690) };
		ArrayAdapter<String> gpsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gpslist);

		spinner = new Spinner(this);
		spinner.setAdapter(gpsAdapter);
		// defIndex must be 0 or 1, because the list always has two entries.
		spinner.setSelection(defIndex);
		// For type 238 an extra note is appended to the caller's title.
		if (deviceType == 238) {
			title +="  "+getResources().getString(2131427763);
		}
		dialogLayout.addView(spinner);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
				.setView(dialogLayout)
				.setNegativeButton(getString(2131427446),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(2131427490),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The choice also replaces defaultStep, so it outlives the dialog.
								defaultStep = spinner
										.getSelectedItemPosition();
								sendCommand(cmd, String.valueOf(defaultStep), 1);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void showRadioDialog(final String cmd, int titleIndex){
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup   radioGroup=new RadioGroup(this);   
        final RadioButton   postime=new RadioButton(this);     
        postime.setText(2131427692);   
        final RadioButton   posdis=new RadioButton(this);     
        posdis.setText(2131427365);  
        final RadioButton   posside=new RadioButton(this);     
        posside.setText(2131427860);  
        final RadioButton   posacc=new RadioButton(this);     
        posacc.setText(2131427819); 
        final  RadioButton   combine=new RadioButton(this);     
        combine.setText(2131427644); 
        
        // Which buttons appear depends on deviceType. A type outside both family ranges gets an
        // empty group, so OK then sends savedMode unchanged.
        if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
        	 if(deviceType==73){
        		 radioGroup.addView(postime);  
        	 }
        	 
        	 if(deviceType==71||deviceType==72||deviceType==73){
                 radioGroup.addView(posdis);  
        	 }
        	 if(deviceType==74||deviceType==73||deviceType==166){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
                 radioGroup.addView(combine);
        	 }
        	 
        	 if(deviceType==161||deviceType==162||deviceType==168||deviceType==169){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
        	 }
        }else if((deviceType>=90&&deviceType<100)||(deviceType>=180&&deviceType<200)){
        	 if(deviceType==181||deviceType==180||deviceType==92||deviceType==93){
                 radioGroup.addView(posside);  
        	 }if(deviceType==181||deviceType==90||deviceType==92||deviceType==93||deviceType==91){
                 radioGroup.addView(posacc); 
        	 }
        	 if(deviceType==180){
                 radioGroup.addView(combine); 
        	 }
        }
       
        // Preselect from the stored mode. Both encodings are accepted: two-digit codes ("01",
        // "02", "03") and single-digit ones ("0", "1", "2"). A code whose button was not added to
        // the group shows nothing checked.
        if(savedMode.equals("00")){
        	postime.setChecked(true);
        }else if(savedMode.equals("04")){
        	posdis.setChecked(true);
        }else if(savedMode.equals("01")){
        	posside.setChecked(true);
        }else if(savedMode.equals("0")){
        	posside.setChecked(true);
        }else if(savedMode.equals("02")){
        	posacc.setChecked(true);
        }else if(savedMode.equals("1")){
        	posacc.setChecked(true);
        }else if(savedMode.equals("03")){
        	combine.setChecked(true);
        }else if(savedMode.equals("2")){
        	combine.setChecked(true);
        }  
        // Seed the outgoing value with the stored mode, so pressing OK without touching the group
        // resends it as it was. The listener is attached only after seeding, so the setChecked
        // calls above never run it.
        deviceInfoCache = savedMode;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                     @Override
                     public void onCheckedChanged(RadioGroup group, int checkedId) {  
                    	 if(postime.isChecked()){
                    		 deviceInfoCache="00";
                    	 }else if(posdis.isChecked()){
                    		 deviceInfoCache="04";
                    	 }else if(posside.isChecked()){
                    		 // Types 70–89 and 160–179 use the two-digit codes and all other types
                    		 // the single-digit ones; for example, the same button sends "01" for
                    		 // type 74 and "0" for type 181.
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 deviceInfoCache="01";
                    		 }else{
                    			 deviceInfoCache="0";
                    		 }
                    	 }else if(posacc.isChecked()){
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 deviceInfoCache="02";
                    		 }else{
                             deviceInfoCache="1";
                    		 }
                    	 }else if(combine.isChecked()){
                    		 // This test is narrower than the ones above: within 160–179 only 166
                    		 // gets "03", so type 161 would send "2".
                    		 if((deviceType>=70&&deviceType<90)||(deviceType==166)){
                    			 deviceInfoCache="03";
                    		 }else{
                             deviceInfoCache="2";
                    		 }
                    	 }
                     }  
             }); 
        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        // titleIndex must be a valid index into titleIds.
        dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(2131427490),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sendCommand(cmd, deviceInfoCache, 1);
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
	}
	
	private void confirmFactoryReset() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(getResources().getString(2131427545))
				.setMessage(2131427546)
				.setNegativeButton(getString(2131427446),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(2131427490),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendCommand("FACTORY", "", 10);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();

	}

	/**
	 * The what code travels with the request to the listener: 10 for reset and factory reset, 1
	 * for every other command here. Only the latest commandType is kept on the instance, so a
	 * second send replaces it before the first reply arrives.
	 */
	private void sendCommand(String commandType, String Prama, int what) {
		this.commandType = commandType;
		ApiRequest query = new ApiRequest(this, what, true,
				"SendCommandByAPP");
		HashMap<String, Object> rawParams = new HashMap<String, Object>();
		// SN is always empty and Model always 0. The device is identified only by the DeviceID
		// kept in AppPrefs.
		rawParams.put("SN", "");
		rawParams.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
		rawParams.put("CommandType", commandType);
		rawParams.put("Model", 0);
		// Prama is sent as given; callers pass "" for commands without a value and raw user text
		// for the SOS numbers.
		rawParams.put("Paramter", Prama);
		query.setResponseListener(this);
		query.execute(rawParams);
	}
	private void showLsnLedDialog(final int type, int titleIndex) {
		String[] gpslist;
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		// These types get a three-entry list and all others two, so the index sent is 0–2 or 0–1.
		// The saved index used for preselection must fit the list for that type.
		if (deviceType == 211|| deviceType == 227|| deviceType == 230|| deviceType == 215|| deviceType == 232|| deviceType == 238|| deviceType == 217 || deviceType == 233 || deviceType == 240 ||deviceType == 222 || deviceType == 223) {
			gpslist = new String[3];
			gpslist[0] = getResources().getString(2131427677);
			gpslist[1] = getResources().getString(2131427623);
			gpslist[2] = getResources().getString(2131427624);
		} else {
			gpslist = new String[2];
			gpslist[0] = getResources().getString(2131427677);
			gpslist[1] = getResources().getString(2131427687);
		}

		ArrayAdapter<String> gpsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gpslist);

		spinner = new Spinner(this);
		spinner.setAdapter(gpsAdapter);

		// type 1 selects the LSN setting and any other value the LED setting; the same rule picks
		// the command sent on OK.
		if (type == 1)
			spinner.setSelection(savedLsnIndex);
		else
			spinner.setSelection(savedLedIndex);
		dialogLayout.addView(spinner);
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(titleIds.get(titleIndex).intValue())
				.setView(dialogLayout)
				.setNegativeButton(getString(2131427446),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(2131427490),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (type == 1) {
									lsnIndex = spinner
											.getSelectedItemPosition();
									sendCommand("LSN", String.valueOf(lsnIndex), 1);
								} else {
									ledIndex = spinner
											.getSelectedItemPosition();
									sendCommand("LED", String.valueOf(ledIndex), 1);
								}
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}
	private void showLevelRadioDialog(final String cmd, int titleIndex){
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup   radioGroup=new RadioGroup(this);   
        final RadioButton   postime=new RadioButton(this);     
        postime.setText(2131427692);   
        final RadioButton   posdis=new RadioButton(this);     
        posdis.setText(2131427365);  
        final RadioButton   posside=new RadioButton(this);     
        posside.setText(2131427860);  
        final RadioButton   posacc=new RadioButton(this);     
        posacc.setText(2131427819); 
        final  RadioButton   combine=new RadioButton(this);     
        combine.setText(2131427644); 
        
        // Option set per type is identical to showRadioDialog; only the codes differ.
        if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
        	 if(deviceType==73){
        		 radioGroup.addView(postime);  
        	 }
        	 
        	 if(deviceType==71||deviceType==72||deviceType==73){
                 radioGroup.addView(posdis);  
        	 }
        	 if(deviceType==74||deviceType==73||deviceType==166){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
                 radioGroup.addView(combine);
        	 }
        	 
        	 if(deviceType==161||deviceType==162||deviceType==168||deviceType==169){
                 radioGroup.addView(posside);  
                 radioGroup.addView(posacc); 
        	 }
        }else if((deviceType>=90&&deviceType<100)||(deviceType>=180&&deviceType<200)){
        	 if(deviceType==181||deviceType==180||deviceType==92||deviceType==93){
                 radioGroup.addView(posside);  
        	 }if(deviceType==181||deviceType==90||deviceType==92||deviceType==93||deviceType==91){
                 radioGroup.addView(posacc); 
        	 }
        	 if(deviceType==180){
                 radioGroup.addView(combine); 
        	 }
        }  
        // Level codes mirror the mode codes with a leading 1 for the two-digit family ("10"–"14");
        // the single-digit family still uses "0", "1", "2".
        if(defaultNote.equals("10")){
        	postime.setChecked(true);
        }else if(defaultNote.equals("14")){
        	posdis.setChecked(true);
        }else if(defaultNote.equals("11")){
        	posside.setChecked(true);
        }else if(defaultNote.equals("0")){
        	posside.setChecked(true);
        }else if(defaultNote.equals("12")){
        	posacc.setChecked(true);
        }else if(defaultNote.equals("1")){
        	posacc.setChecked(true);
        }else if(defaultNote.equals("13")){
        	combine.setChecked(true);
        }else if(defaultNote.equals("2")){
        	combine.setChecked(true);
        }  
        // Same seeding as in showRadioDialog: OK with no change sends defaultNote back.
        lastCommandText = defaultNote;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                     @Override
                     public void onCheckedChanged(RadioGroup group, int checkedId) {  
                    	 if(postime.isChecked()){
                    		 lastCommandText="10";
                    	 }else if(posdis.isChecked()){
                    		 lastCommandText="14";
                    	 }else if(posside.isChecked()){
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 lastCommandText="11";
                    		 }else{
                    			 lastCommandText="0";
                    		 }
                    	 }else if(posacc.isChecked()){
                    		 if((deviceType>=70&&deviceType<90)||(deviceType>=160&&deviceType<180)){
                    			 lastCommandText="12";
                    		 }else{
                    			 lastCommandText="1";
                    		 }
                    	 }else if(combine.isChecked()){
                    		 // As in showRadioDialog, only 70–89 and 166 map the combined option
                    		 // to the two-digit "13".
                    		 if((deviceType>=70&&deviceType<90)||(deviceType==166)){
                    			 lastCommandText="13";
                    		 }else{
                    			 lastCommandText="2";
                    		 }
                    	 }
                     }  
             });  
        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(2131427490),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sendCommand(cmd, lastCommandText, 1);
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
	}
	private void showProfileDialog(){
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        RadioGroup   radioGroup=new RadioGroup(this);   
        final RadioButton   profile1=new RadioButton(this);     
        profile1.setText(2131427784);   
        radioGroup.addView(profile1); 
        final RadioButton   profile2=new RadioButton(this);     
        profile2.setText(2131427785); 
        radioGroup.addView(profile2); 
        final RadioButton   profile3=new RadioButton(this);     
        profile3.setText(2131427786); 
        radioGroup.addView(profile3);
        final RadioButton   profile4=new RadioButton(this);     
        profile4.setText(2131427787); 
        // Type 255 offers only three profiles.
        if(deviceType!=255){
        	 radioGroup.addView(profile4); 
        }
        // Reset on every open. With no pendingNumber, nothing is checked and the OK button sends
        // nothing until the user picks a profile.
        deviceStatusText="";
        if(pendingNumber!=null&&pendingNumber.length()>0){
        	if(pendingNumber.equals("1")){
        		// check() selects by view id. The buttons were added to the group first, and the
        		// group gives each added button an id.
        		radioGroup.check(profile1.getId());
        		deviceStatusText="1";
        	}else if(pendingNumber.equals("2")){
        		radioGroup.check(profile2.getId());
        		deviceStatusText="2";
        	}else if(pendingNumber.equals("3")){
        		radioGroup.check(profile3.getId());
        		deviceStatusText="3";
        	}else if(pendingNumber.equals("4")){
        		radioGroup.check(profile4.getId());
        		deviceStatusText="4";
        	}else{
          		 radioGroup.check(profile1.getId());
          		deviceStatusText="1";
        	}
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
                     @Override
                     public void onCheckedChanged(RadioGroup group, int checkedId) {  
                    	 if(profile1.isChecked()){
                    		 deviceStatusText="1";
                    	 }else if(profile2.isChecked()){
                    		 deviceStatusText="2";
                    	 }else if(profile3.isChecked()){
                    		 deviceStatusText="3";
                    	 }else if(profile4.isChecked()){
                    		 deviceStatusText="4";
                    	 }
                     }  
             });
        dialogLayout.addView(radioGroup); 
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(2131427783))

                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(2131427490),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// Guards the case where the dialog opened with no selection and
                            	// the user pressed OK directly.
                            	if(deviceStatusText != null && deviceStatusText.length() > 0){
                            		pendingMessage = deviceStatusText;
                                    sendCommand("PROFILE", pendingMessage, 1);
                            	}
                                
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
	}
	private void showSos1Dialog(final String cmd, int titleIndex){
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		editText = new EditText(this);  

		editText.setHint("SOS1");
		editText.setFocusable(true);		
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefilled with the known first number. Whatever is in the field on OK, including empty
		// text, is stored in centerNumber and sent.
		editText.setText(centerPhone);

		dialogLayout.addView(editText);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
				.setView(dialogLayout)
				.setNegativeButton(getString(2131427446),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(2131427490),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// editText is a shared field that each text dialog replaces.
								// Reading it here takes this dialog's field as long as no other
								// text dialog was opened over it.
								centerNumber = editText.getText().toString();
								sendCommand(cmd, centerNumber, 1);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}
	
	private void showSos2Dialog(final String cmd, int titleIndex){
		dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		editText = new EditText(this);  

		editText.setHint("SOS2");
		editText.setFocusable(true);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		// Same as the SOS1 dialog, but prefilled from centerPhone2 and stored in lastActionText.
		editText.setText(centerPhone2);

		dialogLayout.addView(editText);

	    dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(titleIds.get(titleIndex).intValue())
				.setView(dialogLayout)
				.setNegativeButton(getString(2131427446),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(2131427490),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								lastActionText = editText.getText().toString();
								sendCommand(cmd, lastActionText, 1);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}
}
