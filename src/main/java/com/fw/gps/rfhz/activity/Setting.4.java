package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import api.ApiRequest;

/**
 * The settings screen. Each row's title resource id selects a dialog or screen, and the choice
 * made there is sent to the device as a named command. It implements ApiRequest.ResponseListener
 * to take the replies.
 */
public class Setting extends Activity implements ApiRequest.ResponseListener {
    private int appLockWindow;
    LinearLayout dialogLayout;
    private int commandCode1;
    EditText inputField1;
    private int commandCode2;
    EditText inputField2;
    EditText inputField3;
    private String dhbId;
    Spinner spinner;
    AlertDialog.Builder dialogBuilder;
    private String pendingValue;
    List<String> deviceNameList;
    private int pendingSetting;
    private int commandId;
    private ProgressDialog progressDialog;
    Timer timer;
    private String clockValue;
    private String clockValueBackup;
    private String deviceStatusText;
    private String deviceImgUrl;
    private ListView listView;
    private SettingAdapter adapter;
    private List<Integer> titleIds;
    private String deviceName;
    private Map<Integer, Integer> iconMap;
    private String autoHsw;
    private String deviceInfoText;
    private int autoHswSelection;
    private int deviceType;
    private int fallbackModel;
    private String fallDown;
    private String lastResponse;
    private CheckBox alarmCheckBox;
    private CheckBox firstCheck;
    private String commandType;
    private int defaultSize = 1;
    private String defaultText = "";
    private String clockHour = "";
    private String clockMinute = "";
    private String clockWeek = "";
    private String defaultAlarm = "00,00,1,0,0,1111111";
    private String defaultAlarmBackup = "00,00,0,0,0,1111111";
    private final int commandTimeout;
    private Handler progressDismissHandler;
    private Handler refreshHandler;
    private Handler commandHandler;
    private final int msgSuccess;
    private final int msgFailure;
    private final int msgTimeout;

    /**
     * Builds the HORN dialog: a two-option spinner whose selected position is sent as the command
     * value.
     */
    private void showHornDialog() {
        this.dialogLayout = new LinearLayout(this);
        this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
        
        String[] options = {
            this.getResources().getString(2131427677), 
            this.getResources().getString(2131427687)
        };
        
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
        this.spinner = new Spinner(this);
        this.spinner.setAdapter(spinnerAdapter);
        
        // Set selection based on fallbackModel
        if (this.fallbackModel == 0) {
            this.spinner.setSelection(0);
        } else {
            if (this.fallbackModel == 1) {
                this.spinner.setSelection(1);
            } else {
                this.spinner.setSelection(0);
            }
        }
        
        this.dialogLayout.addView(this.spinner);
        
        // Build dialog
        this.dialogBuilder = new AlertDialog.Builder(this);
        
        this.dialogBuilder.setTitle(this.getResources().getString(2131427426))
                    .setView(this.dialogLayout)
                    .setNegativeButton(this.getString(2131427446), 
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                    .setPositiveButton(this.getString(2131427490), 
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                // The value is the spinner position as text: "0" for the first
                                // option and "1" for the second.
                                Setting.this.sendCommand("HORN", 
                                    String.valueOf(Setting.this.spinner.getSelectedItemPosition()), 1);
                            }
                        });
        
        // Create and show dialog
        this.dialogBuilder.create();
        this.dialogBuilder.show();
    }
    
	/**
	 * Dispatches a tap on a settings row. Three device families exist. Types 70–89, 160–179 and
	 * those in isSpecialType dispatch on the row's title resource id. Types 90–99 and 180–199
	 * dispatch on the row position. All other types do nothing. position must be a valid index
	 * into titleIds.
	 */
	private void handleItemClick(int position) {
        // A local copy of the field. The type lists below read this copy, which equals the field
        // for the whole call.
        int deviceType = this.deviceType;
        
        // 定义设备类型判断条件
        boolean isType70to90 = deviceType >= 70 && deviceType < 90;
        boolean isType160to180 = deviceType >= 160 && deviceType < 180;
        boolean isSpecialType = deviceType == 12 || deviceType == 150 || deviceType == 152 || 
                               deviceType == 225 || deviceType == 156 || deviceType == 159 || 
                               deviceType == 234 || deviceType == 201 || deviceType == 202 ||
                               deviceType == 203 || deviceType == 204 || deviceType == 216 ||
                               deviceType == 206 || deviceType == 207 || deviceType == 154 ||
                               deviceType == 62 || deviceType == 60 || deviceType == 61 ||
                               deviceType == 211 || deviceType == 212 || deviceType == 231 ||
                               deviceType == 243 || deviceType == 245 || deviceType == 246 ||
                               deviceType == 213 || deviceType == 214 || deviceType == 237 ||
                               deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                               deviceType == 227 || deviceType == 230 || deviceType == 217 ||
                               deviceType == 233 || deviceType == 240 || deviceType == 218 ||
                               deviceType == 242 || deviceType == 219 || deviceType == 236 ||
                               deviceType == 239 || deviceType == 244 || deviceType == 220 ||
                               deviceType == 226 || deviceType == 221 || deviceType == 222 ||
                               deviceType == 223 || deviceType == 224;
        
        // The families are checked in this order and this branch returns. A type that is both
        // listed here and inside 90–99 or 180–199 would always take this branch.
        if (isType70to90 || isType160to180 || isSpecialType) {
            // 按列表项的标题资源 ID 分发
            if (this.titleIds.get(position).equals(2131427529)) {
                // 跳转到设备信息页面
                Intent intent = new Intent();
                intent.setClass(this, DeviceInfo.class);
                this.startActivity(intent);
                
            } else if (this.titleIds.get(position).equals(2131427451)) {
                // 跳转到密码页面
                Intent intent = new Intent();
                intent.setClass(this, Password.class);
                this.startActivity(intent);
                
            } else if (this.titleIds.get(position).equals(2131427849)) {
                // 177 lies inside 160–179 and is also listed here, so it sends UPLOAD while the
                // rest of that range sends D1.
                boolean needUploadInterval = deviceType == 150 || deviceType == 152 || deviceType == 225 || 
                                           deviceType == 156 || deviceType == 234 || deviceType == 159 || 
                                           deviceType == 201 || deviceType == 202 || deviceType == 203 || 
                                           deviceType == 204 || deviceType == 216 || deviceType == 206 || 
                                           deviceType == 207 || deviceType == 227 || deviceType == 230 || 
                                           deviceType == 232 || deviceType == 238 || deviceType == 154 || 
                                           deviceType == 211 || deviceType == 212 || deviceType == 231 || 
                                           deviceType == 243 || deviceType == 245 || deviceType == 246 ||
                                           deviceType == 213 || deviceType == 214 || deviceType == 215 || 
                                           deviceType == 177 || deviceType == 218 || deviceType == 242 || 
                                           deviceType == 219 || deviceType == 220 || deviceType == 236 || 
                                           deviceType == 239 || deviceType == 244 || deviceType == 226 || 
                                           deviceType == 237 || deviceType == 221 || deviceType == 224;
                                           
                // The same row sends a different command name depending on the type list. Adding a
                // type to the family without adding it here makes it use D1.
                if (needUploadInterval) {
                    this.showIntervalDialog("UPLOAD", position);
                } else {
                    this.showIntervalDialog("D1", position);
                }
                
            } else if (this.titleIds.get(position).equals(2131427703)) {
                // 电话簿逻辑
                boolean useNewPhoneBook = deviceType == 204 || deviceType == 216 || deviceType == 234 || 
                                        deviceType == 217 || deviceType == 233 || deviceType == 240 || 
                                        deviceType == 219 || deviceType == 236 || deviceType == 239 || 
                                        deviceType == 244 || deviceType == 220 || deviceType == 222 || 
                                        deviceType == 223 || deviceType == 224;
                
                Intent phoneBookIntent;
                // The two phone book screens take different extras. PhoneBook2 gets defaultText
                // and the image url under "dhb" and "imgUrl", while PhoneBook gets dhbId under
                // "dhb". Both results come back with request code 0.
                if (useNewPhoneBook) {
                    phoneBookIntent = new Intent(this, PhoneBook2.class);
                    phoneBookIntent.putExtra("dhb", this.defaultText);
                    phoneBookIntent.putExtra("imgUrl", this.deviceImgUrl);
                } else {
                    phoneBookIntent = new Intent(this, PhoneBook.class);
                    phoneBookIntent.putExtra("dhb", this.dhbId);
                }
                this.startActivityForResult(phoneBookIntent, 0);
                
            } else if (this.titleIds.get(position).equals(2131427845)) {
                // Listed types get the time range dialog instead of the timing switch screen.
                boolean noSwitch = deviceType == 227 || deviceType == 230 || deviceType == 211 || 
                                 deviceType == 154 || deviceType == 218 || deviceType == 221 || deviceType == 242;
                if (noSwitch) {
                    this.showTimeRangeDialog();
                } else {
                    this.openTimingSwitch();
                }
                
            } else if (this.titleIds.get(position).equals(2131427877)
                    || this.titleIds.get(position).equals(2131427818)) {
                // Listed types send "SOS" from this row; every other type in the family sends
                // "S8". Both title ids open the same dialog.
                boolean noSoS = deviceType == 154 || deviceType == 156 || deviceType == 233 || 
                              deviceType == 240 || deviceType == 159 || deviceType == 201 || 
                              deviceType == 202 || deviceType == 203 || deviceType == 204 || 
                              deviceType == 216 || deviceType == 206 || deviceType == 207 || 
                              deviceType == 211 || deviceType == 212 || deviceType == 231 || 
                              deviceType == 243 || deviceType == 245 || deviceType == 246 || 
                              deviceType == 213 || deviceType == 214 || deviceType == 215 || 
                              deviceType == 217 || deviceType == 234 || deviceType == 232 || 
                              deviceType == 238 || deviceType == 227 || deviceType == 230 || 
                              deviceType == 218 || deviceType == 242 || deviceType == 219 || 
                              deviceType == 236 || deviceType == 239 || deviceType == 244 || 
                              deviceType == 220 || deviceType == 237 || deviceType == 226 || 
                              deviceType == 221 || deviceType == 222 || deviceType == 150 || 
                              deviceType == 152 || deviceType == 225 || deviceType == 223 || 
                              deviceType == 224;
                              
                if (noSoS) {
                    this.showEditDialog("SOS", position);
                } else {
                    this.showEditDialog("S8", position);
                }
                
            } else if (this.titleIds.get(position).equals(2131427362)) {
                this.showSos1Dialog("S2", position);
                
            } else if (this.titleIds.get(position).equals(2131427363)) {
                this.showSos2Dialog("S28", position);
                
            } else if (this.titleIds.get(position).equals(2131427428)) {
                // Listed types use the simpler answer dialog. The rest of the family uses the full
                // one.
                boolean useDirectAnswer = deviceType == 220 || deviceType == 236 || deviceType == 239 || 
                                        deviceType == 244 || deviceType == 216 || deviceType == 234 || 
                                        deviceType == 224 || deviceType == 226 || deviceType == 237;
                                        
                if (useDirectAnswer) {
                    this.showSimpleAnswerDialog(position);
                } else {
                    this.showAnswerDialog(position);
                }
                
            } else if (this.titleIds.get(position).equals(2131427802)) {
                // 62 uses "111", 60 and 61 use "808SF", and all other types use "SCF0". The nested
                // ifs return early for the default case, so only 60 and 61 reach the 808SF call.
                if (deviceType == 62) {
                    this.showLevelRadioDialog("111", position);
                } else {
                    if (deviceType != 60) {
                        if (deviceType != 61) {
                            this.showLevelRadioDialog("SCF0", position);
                            return;
                        }
                    }
                    this.showLevelRadioDialog("808SF", position);
                }
                
            } else if (this.titleIds.get(position).equals(2131427764)) {
                // Same split as the row above, with "112", "808CF" and "SCF1". Only the default
                // and type 62 use showRadioDialog; 60 and 61 go through showLevelRadioDialog.
                if (deviceType == 62) {
                    this.showRadioDialog("112", position);
                } else {
                    if (deviceType != 60) {
                        if (deviceType != 61) {
                            this.showRadioDialog("SCF1", position);
                            return;
                        }
                    }
                    this.showLevelRadioDialog("808CF", position);
                }
                
            } else if (this.titleIds.get(position).equals(2131427422)) {
                this.showModDialog(position);
                
            } else if (this.titleIds.get(position).equals(2131427812)) {
                // LOC is sent directly with no dialog, and with 10 as the third argument where the
                // dialog paths pass 1.
                this.sendCommand("LOC", "", 10);
                
            } else if (this.titleIds.get(position).equals(2131427843)) {
                this.showTimeZoneDialog();
                
            } else if (this.titleIds.get(position).equals(2131427762)) {
                // defaultSize starts at 1, so the spinner opens on that value until something
                // updates it.
                this.showSpinnerDialog(this.getResources().getString(2131427762), 
                                      this.defaultSize, "REMOVE");
                
            } else if (this.titleIds.get(position).equals(2131427808)) {
                this.showPowerOffDialog();
                
            } else if (this.titleIds.get(position).equals(2131427533)) {
                this.confirmReset();
                
            } else if (this.titleIds.get(position).equals(2131427704)) {
                this.showPictureDialog();
                
            } else if (this.titleIds.get(position).equals(2131427552)) {
                this.showFontDialog();
                
            } else if (this.titleIds.get(position).equals(2131427612)) {
                this.showLzDialog();
                
            } else if (this.titleIds.get(position).equals(2131427655)) {
                this.showMonitorTitleDialog();
                
            } else if (this.titleIds.get(position).equals(2131427429)) {
                // The two DND rows share one dialog and are told apart by the title id passed in.
                this.showDndDialog(2131427429);
                
            } else if (this.titleIds.get(position).equals(2131427777)) {
                this.showDndDialog(2131427777);
                
            } else if (this.titleIds.get(position).equals(2131427359)) {
                this.showLagDialog();
                
            } else if (this.titleIds.get(position).equals(2131427553)) {
                this.showSosDialog();
                
            } else if (this.titleIds.get(position).equals(2131427448)) {
                this.showCenterDialog();
                
            } else if (this.titleIds.get(position).equals(2131427796)) {
                this.showLsnLedDialog(1, position);
                
            } else if (this.titleIds.get(position).equals(2131427350)) {
                this.showSoundOrLedDialog(1, position);
                
            } else if (this.titleIds.get(position).equals(2131427646)) {
                this.showGetTempDialog();
                
            } else if (this.titleIds.get(position).equals(2131427783)) {
                this.showProfileDialog();
                
            } else if (this.titleIds.get(position).equals(2131427809)) {
                this.showLsnLedDialog2(2, position);
                
            } else if (this.titleIds.get(position).equals(2131427426)) {
                this.showHornDialog();
                
            } else if (this.titleIds.get(position).equals(2131427693)) {
                this.showExtDialog();
                
            } else if (this.titleIds.get(position).equals(2131427458)) {
                this.showGprsDialog();
                
            } else if (this.titleIds.get(position).equals(2131427682)) {
                this.showResetDialog();
                
            } else if (this.titleIds.get(position).equals(2131427754)) {
                this.confirmSwitchMode();
                
            } else if (this.titleIds.get(position).equals(2131427559)) {
                this.showRingtoneDialog();
                
            } else if (this.titleIds.get(position).equals(2131427558)) {
                this.showFindConfirmDialog();
                
            } else if (this.titleIds.get(position).equals(2131427557)) {
                // For the listed types this row opens the same ringtone dialog as the 2131427559
                // row. Other types get the find dialog.
                boolean useRadioDialog = deviceType == 215 || deviceType == 232 || deviceType == 238 || 
                                       deviceType == 227 || deviceType == 230;
                if (useRadioDialog) {
                    this.showRingtoneDialog();
                } else {
                    this.showFindDialog();
                }
                
            } else if (this.titleIds.get(position).equals(2131427456)) {
                // This row and the 2131427864 row open Clock the same way, with type 1 and request
                // code 1. The result handler cannot tell which row started it.
                Intent intent6 = new Intent(this, Clock.class);
                intent6.putExtra("clock", this.clockValue);
                intent6.putExtra("type", 1);
                this.startActivityForResult(intent6, 1);
                
            } else if (this.titleIds.get(position).equals(2131427864)) {
                Intent intent7 = new Intent(this, Clock.class);
                intent7.putExtra("clock", this.clockValue);
                intent7.putExtra("type", 1);
                this.startActivityForResult(intent7, 1);
                
            } else if (this.titleIds.get(position).equals(2131427647)) {
                Intent intent8 = new Intent(this, Clock.class);
                intent8.putExtra("type", 2);

                boolean useNewClock = deviceType == 204 || deviceType == 216 || deviceType == 234 ||
                                    deviceType == 213 || deviceType == 214 || deviceType == 236 || 
                                    deviceType == 239 || deviceType == 244 || deviceType == 220 || 
                                    deviceType == 226 || deviceType == 237 || deviceType == 221 || 
                                    deviceType == 224;
                
                // Listed types get the clock value rebuilt from its three parts. For example,
                // clockHour "07", clockMinute "30" and clockWeek "1111111" give "07,30,1111111".
                // If the parts were never filled, the value is ",," because they start as empty
                // strings.
                if (useNewClock) {
                    // 创建时间字符串
                    String timeValue = this.clockHour + "," + 
                                     this.clockMinute + "," + 
                                     this.clockWeek;
                    intent8.putExtra("clock", timeValue);
                } else {
                    // Other types get clockValueBackup as stored. Both paths return with request
                    // code 2.
                    intent8.putExtra("clock", this.clockValueBackup);
                }
                
                this.startActivityForResult(intent8, 2);
                
            } else if (this.titleIds.get(position).equals(2131427867)) {
                this.showMonitorDialog();
                
            } else if (this.titleIds.get(position).equals(2131427861)) {
                // Both rows share showVonDialog and pass their own title text.
                this.showVonDialog(this.getResources().getString(2131427861));
                
            } else if (this.titleIds.get(position).equals(2131427421)) {
                this.showVonDialog(this.getResources().getString(2131427421));
                
            } else if (this.titleIds.get(position).equals(2131427636)) {
                this.showHOnDialog();
                
            } else if (this.titleIds.get(position).equals(2131427545)) {
                this.confirmFactoryReset();
                
            } else if (this.titleIds.get(position).equals(2131427364)) {
                this.showSmsDialog(this.getString(2131427364));
                
            } else if (this.titleIds.get(position).equals(2131427727)) {
                // APPLOCKWI 设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                this.dialogLayout.setPadding(50, 20, 50, 0);
                
                TextView descriptionText = new TextView(this);
                descriptionText.setText(2131427728);
                this.dialogLayout.addView(descriptionText);
                
                // 选项Spinner
                String[] options = {
                    this.getResources().getString(2131427730),
                    this.getResources().getString(2131427729)
                };
                
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
                this.spinner = new Spinner(this);
                this.spinner.setAdapter(spinnerAdapter);
                
                // 设置当前选择
                if (this.appLockWindow == 1) {
                    this.spinner.setSelection(1);
                }
                
                this.dialogLayout.addView(this.spinner);

                this.dialogBuilder = new AlertDialog.Builder(this);
                // titleIds.get(position) is an Integer, which unboxes to setTitle(int). The title
                // is therefore looked up as a string resource, not shown as the number.
                this.dialogBuilder.setTitle(this.titleIds.get(position))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(2131427446), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(2131427490), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       Setting.this.sendCommand("APPLOCKWI", 
                                           String.valueOf(Setting.this.spinner.getSelectedItemPosition()), 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(2131427868)) {
                // 自动Hsw设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);

                RadioGroup autoHswRadioGroup = new RadioGroup(this);
                
                RadioButton OnButton = new RadioButton(this);
                OnButton.setText(2131427852);
                
                RadioButton OffButton = new RadioButton(this);
                OffButton.setText(2131427853); 
                
                autoHswRadioGroup.addView(OnButton);
                autoHswRadioGroup.addView(OffButton);
                
                // The selection is reset each time the dialog opens, so a choice from an earlier,
                // cancelled dialog is not sent.
                this.autoHswSelection = 0;
                // 设置初始选择状态
                if (!TextUtils.isEmpty(this.autoHsw) && 
                    Integer.parseInt(this.autoHsw) != 0) {
                    this.autoHswSelection = Integer.parseInt(this.autoHsw);
                    autoHswRadioGroup.check(OffButton.getId());
                } else {
                    autoHswRadioGroup.check(OnButton.getId());
                }
                
                // 监听单选按钮状态变化
                autoHswRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (OnButton.isChecked()) {
                            Setting.this.autoHswSelection = 0;
                        } else if (OffButton.isChecked()) {
                            Setting.this.autoHswSelection = 1;
                        }
                    }
                });
                
                this.dialogLayout.addView(autoHswRadioGroup);
                
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(this.getString(2131427868))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(2131427446), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(2131427490), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       Setting.this.sendCommand("AUTOHSW", 
                                           String.valueOf(Setting.this.autoHswSelection), 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(2131427650)) {
                // 菜单声音设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                
                RadioGroup soundRadioGroup = new RadioGroup(this);
                
                RadioButton OnButton6 = new RadioButton(this);
                OnButton6.setText(2131427677);
                
                RadioButton OffButton6 = new RadioButton(this);
                OffButton6.setText(2131427687);
                
                soundRadioGroup.addView(OnButton6);
                soundRadioGroup.addView(OffButton6);
                
                // 设置初始选择状态
                if (!TextUtils.isEmpty(this.deviceInfoText) && 
                    !this.deviceInfoText.equals("1")) {
                    soundRadioGroup.check(OnButton6.getId());
                } else {
                    soundRadioGroup.check(OffButton6.getId());
                }
                
                this.dialogLayout.addView(soundRadioGroup);
                
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(this.getString(2131427650))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(2131427446), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(2131427490), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       Setting.this.sendCommand("MAINMENUVOICE", 
                                           OnButton6.isChecked() ? "0" : "1", 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(2131427548)) {
                // FallDown设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                
                LinearLayout.LayoutParams params;
                RelativeLayout fallDownRow = new RelativeLayout(this);
                // Row height and checkbox size go through dpToPx. The margins are raw pixel
                // values.
                params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    this.dpToPx(40.0f), 1.0f);
                params.setMargins(0, 5, 0, 0);
                this.dialogLayout.addView(fallDownRow, params);
                this.firstCheck = new CheckBox(this);

                // The background drawable shows the checked state. Removing the button drawable
                // keeps the default check mark from being drawn on top of it.
                this.firstCheck.setBackgroundResource(2131099746);
                this.firstCheck.setButtonDrawable(null);

                // 取消第一项时同时取消第二项
                this.firstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    // Unchecking fall detection also clears the alarm flag, so after that the
                    // value sent is "0,0". A stored "0,1" still loads as shown, because
                    // setChecked(false) on an already unchecked box does not fire this listener.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            Setting.this.alarmCheckBox.setChecked(false);
                        }
                    }
                });

                TextView fallDownText = new TextView(this);
                fallDownText.setText(2131427548);
                
                RelativeLayout.LayoutParams textParams;
                textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Vertically centred and pinned left with a 20 px inset, opposite the checkbox
                // that is pinned right.
                textParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                textParams.setMargins(20, 0, 0, 0);
                
                RelativeLayout.LayoutParams checkParams;
                checkParams = new RelativeLayout.LayoutParams(
                    this.dpToPx(80.0f),
                    this.dpToPx(30.0f));
                
                checkParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                checkParams.setMargins(0, 0, 20, 0);
                
                fallDownRow.addView(fallDownText, textParams);
                fallDownRow.addView(this.firstCheck, checkParams);
                
                RelativeLayout alarmRow = new RelativeLayout(this);
                params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    this.dpToPx(40.0f), 1.0f);
                params.setMargins(0, 5, 0, 0);
                // Type 221 never shows the alarm row, but the checkbox is still built. Its state
                // still goes into the FALLDOWN value, so that flag is sent as whatever fallDown
                // preset, or 0.
                if (deviceType != 221) {
                    this.dialogLayout.addView(alarmRow, params);
                }
                // alarmCheckBox must be assigned before firstCheck's state is set below, because
                // firstCheck's listener reads this field when it fires. Creating it after the
                // toggles would let the listener reach a null or a checkbox from an earlier
                // dialog.
                this.alarmCheckBox = new CheckBox(this);
                
                this.alarmCheckBox.setBackgroundResource(2131099746);
                this.alarmCheckBox.setButtonDrawable(null);
                
                TextView alarmText = new TextView(this);
                alarmText.setText(2131427551);
                
                RelativeLayout.LayoutParams alarmTextParams;
                alarmTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                alarmTextParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                alarmTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                alarmTextParams.setMargins(20, 0, 0, 0);
                
                RelativeLayout.LayoutParams alarmCheckParams;
                alarmCheckParams = new RelativeLayout.LayoutParams(
                    this.dpToPx(80.0f),
                    this.dpToPx(30.0f));
                alarmCheckParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                alarmCheckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                alarmCheckParams.setMargins(0, 0, 20, 0);
                
                alarmRow.addView(alarmText, alarmTextParams);
                alarmRow.addView(this.alarmCheckBox, alarmCheckParams);
                
                // fallDown is read only when it is exactly three characters, such as "1,0", which
                // gives fall detection on and alarm off. Any other length, or null, leaves both
                // boxes unchecked.
                if (this.fallDown != null && this.fallDown.length() == 3) {
                    String[] fallDownValues = this.fallDown.split(",");
                    
                    if (fallDownValues.length > 0 && fallDownValues[0].equals("1")) {
                        this.firstCheck.setChecked(true);
                    } else {
                        this.firstCheck.setChecked(false);
                    }
                    
                    if (fallDownValues.length > 1 && fallDownValues[1].equals("1")) {
                        this.alarmCheckBox.setChecked(true);
                    } else {
                        this.alarmCheckBox.setChecked(false);
                    }
                }
                
                this.dialogBuilder = new AlertDialog.Builder(this, 3);
                this.dialogBuilder.setTitle(this.titleIds.get(position))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(2131427446), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(2131427490), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       // 构建FALLDOWN命令值
                                       String fallDownValue = (Setting.this.firstCheck.isChecked() ? 
                                           "1" : "0") + "," + 
                                           (Setting.this.alarmCheckBox.isChecked() ? "1" : "0");
                                       
                                       Setting.this.sendCommand("FALLDOWN", fallDownValue, 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(2131427549)) {
                // LS设置
                this.dialogLayout = new LinearLayout(this);
                this.dialogLayout.setOrientation(LinearLayout.VERTICAL);
                
                LinearLayout.LayoutParams instructionParams;
                    instructionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                // Left, top and bottom margins are converted from dp here, unlike the raw-pixel
                // margins in the fall-down rows.
                instructionParams.setMargins(this.dpToPx(20.0f), 
                    this.dpToPx(8.0f), 0, this.dpToPx(8.0f));
                instructionParams.gravity = Gravity.CENTER_HORIZONTAL;
                
                TextView instructionText = new TextView(this);
                instructionText.setText(2131427550);
                this.dialogLayout.addView(instructionText, instructionParams);
                
                // 选项Spinner
                String[] options = {
                    this.getResources().getString(2131427625),
                    this.getResources().getString(2131427626),
                    this.getResources().getString(2131427627),
                    this.getResources().getString(2131427628),
                    this.getResources().getString(2131427629),
                    this.getResources().getString(2131427630),
                    this.getResources().getString(2131427631)
                };
                
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
                this.spinner = new Spinner(this);
                this.spinner.setAdapter(spinnerAdapter);
                
                // lastResponse is used directly as the option index, so a non-empty value must be
                // a decimal string from 0 to 6 to match the seven options. Empty or null selects
                // the first option.
                if (!TextUtils.isEmpty(this.lastResponse)) {
                    this.spinner.setSelection(Integer.parseInt(this.lastResponse));
                } else {
                    this.spinner.setSelection(0);
                }
                this.dialogLayout.addView(this.spinner);
                
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(this.getResources().getString(2131427549))
                           .setView(this.dialogLayout)
                           .setNegativeButton(this.getString(2131427446), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                   }
                               })
                           .setPositiveButton(this.getString(2131427490), 
                               new DialogInterface.OnClickListener() {
                                   
                                   public void onClick(DialogInterface dialog, int which) {
                                       // LSSET, HORN and APPLOCKWI all send the spinner position,
                                       // so the order of the options arrays is the value sent to
                                       // the device.
                                       Setting.this.sendCommand("LSSET", 
                                           String.valueOf(Setting.this.spinner.getSelectedItemPosition()), 1);
                                   }
                               });
                this.dialogBuilder.create();
                this.dialogBuilder.show();
                
            } else if (this.titleIds.get(position).equals(2131427536)) {
                // DON对话框
                String title = this.getResources().getString(2131427536);
                // DON and NON reuse showSpinnerDialog, each starting from its own stored code
                // (commandCode1 and commandCode2).
                this.showSpinnerDialog(title, this.commandCode1, "DON");
                
            } else if (this.titleIds.get(position).equals(2131427820)) {
                // NON对话框
                String title = this.getResources().getString(2131427820);
                this.showSpinnerDialog(title, this.commandCode2, "NON");
            }
            return;
        } else if (deviceType >= 90 && deviceType < 100 || deviceType >= 180 && deviceType < 200) {
            // 第二类设备 (90-100, 180-200)
            switch (position) {
                // Positions are fixed for this family: 0 opens device info and 1 opens the
                // password screen. Any other position does nothing.
                case 0: // 第一个选项
                    // 跳转到设备信息页面
                    Intent infoIntent = new Intent();
                    infoIntent.setClass(this, DeviceInfo.class);
                    this.startActivity(infoIntent);
                    break;
                    
                case 1: // 第二个选项
                    // 跳转到密码页面
                    Intent passwordIntent = new Intent();
                    passwordIntent.setClass(this, Password.class);
                    this.startActivity(passwordIntent);
                    break;
            }
        }
	}
}
