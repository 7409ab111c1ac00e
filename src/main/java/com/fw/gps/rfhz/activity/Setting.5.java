package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import api.ApiRequest;

/**
 * Settings screen that builds one dialog per device command. Each confirm button calls sendCommand
 * with a command name and a text payload, and the dialogs choose options and wording from
 * deviceType.
 */
public class Setting extends Activity implements ApiRequest.ResponseListener {

    private List<Integer> titleIds;

    private String deviceCode;
    private int deviceType;
    private int ledIndex;
    private int savedLedIndex;
    private int sampleRate = 1;
    private int repeatCount = 1;
    private int currentDnd;
    private int attemptCount;
    private String mode = "";
    private String lag;
    private String deviceStatusText;
    private String centerPhone;
    private String fallDown;
    private String defaultAlarm = "00,00,1,0,0,1111111";
    private String centerNumber;
    private int lsnIndex;
    private int savedLsnIndex;
    private String responseText;
    private String lastResponse;
    private Map<Integer, Integer> codeMap;

    /**
     * dialogLayout, editText, spinner and dialogBuilder are rebuilt by every dialog. Click
     * handlers read these fields when the button is pressed, so they always refer to the most
     * recently built dialog.
     */
    LinearLayout dialogLayout;
    private CheckBox firstCheck;

    EditText editText;
    Spinner spinner;
    private CheckBox alarmCheckBox;
    AlertDialog.Builder dialogBuilder;
    private int smsFlag;
    private int failureCount = 0;
    private int answerMode = 0;
    private final int msgTimeout;

    private void showLagDialog() {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton unitMetric = new RadioButton(this);
        unitMetric.setText(2131427455);
        radioGroup.addView(unitMetric);

        RadioButton unitImperial = new RadioButton(this);
        unitImperial.setText(2131427542);
        radioGroup.addView(unitImperial);

        RadioButton unitNautical = new RadioButton(this);
        // The third choice is shown only for deviceType 74 or 160 and above.
        if (deviceType >= 160 || deviceType == 74) {
            unitNautical.setText(2131427339);
            radioGroup.addView(unitNautical);
        }

        // The listener is attached before the preselection below, so checking a button there also
        // sets deviceStatusText to "1", "2" or "3".
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (unitMetric.isChecked()) {
                    deviceStatusText = "1";
                } else if (unitImperial.isChecked()) {
                    deviceStatusText = "2";
                } else if (unitNautical.isChecked()) {
                    deviceStatusText = "3";
                }
            }
        });
        dialogLayout.addView(radioGroup);

        // Menambahkan EditText untuk input tambahan
        editText = new EditText(this);
        editText.setHint(getResources().getString(2131427838));
        editText.setFocusable(true);
        // Decimal input is requested because the text after the comma in the LAG payload is a
        // number.
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // An empty or null lag preselects unitImperial, and deviceStatusText is set directly as
        // well.
        if (TextUtils.isEmpty(lag)) {
            radioGroup.check(unitImperial.getId());
            deviceStatusText = "2";
        } else {
            try {
                // lag is expected to be "code,text" with a code from 1 to 3. A non-numeric code
                // throws before any button is checked. A missing text part throws only after the
                // matching button is checked. Both are caught. A code outside 1 to 3 checks
                // nothing and leaves deviceStatusText as it was.
                String[] lags = lag.split(",");
                if (Integer.parseInt(lags[0]) == 1) {
                    radioGroup.check(unitMetric.getId());
                } else if (Integer.parseInt(lags[0]) == 2) {
                    radioGroup.check(unitImperial.getId());
                } else if (Integer.parseInt(lags[0]) == 3) {
                    radioGroup.check(unitNautical.getId());
                }
                editText.setText(lags[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dialogLayout.addView(editText);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(2131427359))
                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The payload is the unit code, a comma, then the typed text: unit 2 with
                        // "15" gives "2,15". This is the same shape that lag is split into when
                        // the dialog opens.
                        sendCommand("LAG", deviceStatusText + "," + editText.getText().toString(), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showPowerOffDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(2131427808)).setMessage(2131427807)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // POWEROFF carries an empty payload and passes 10 as the last argument,
                        // where every other command here passes 1.
                        sendCommand("POWEROFF", "", 10);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showLsnLedDialog2(int select, int titleID) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        String[] items = {getResources().getString(2131427677), getResources().getString(2131427687)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        // select 1 drives LSN from savedLsnIndex, and any other value drives LED from
        // savedLedIndex. The spinner has two items, so the payload is "0" or "1".
        if (select == 1) {
            spinner.setSelection(savedLsnIndex);
        } else {
            spinner.setSelection(savedLedIndex);
        }
        dialogLayout.addView(spinner);
        dialogBuilder = new AlertDialog.Builder(this);
        // titleID is an index into titleIds, so it must be within that list's size.
        dialogBuilder.setTitle(titleIds.get(titleID)).setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (select == 1) {
                            // The chosen position is kept in lsnIndex or ledIndex. savedLsnIndex
                            // and savedLedIndex are not changed here.
                            lsnIndex = spinner.getSelectedItemPosition();
                            sendCommand("LSN", String.valueOf(lsnIndex), 1);
                        } else {
                            ledIndex = spinner.getSelectedItemPosition();
                            sendCommand("LED", String.valueOf(ledIndex), 1);
                        }
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showSmsDialog(String title) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton enable = new RadioButton(this);
        enable.setText(2131427853);

        RadioButton disable = new RadioButton(this);
        disable.setText(2131427852);

        radioGroup.addView(enable);
        radioGroup.addView(disable);

        // smsFlag already holds the shown value, so this check needs no listener. The listener
        // attached after it only tracks later changes.
        if (smsFlag == 1) {
            radioGroup.check(enable.getId());
        } else {
            radioGroup.check(disable.getId());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (enable.isChecked()) {
                    smsFlag = 1;
                } else if (disable.isChecked()) {
                    smsFlag = 0;
                }
            }
        });

        dialogLayout.addView(radioGroup);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title).setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // indexOf(...) == 0 is a prefix test on deviceCode, and the null checks
                        // keep a missing code from throwing. Matching types and prefixes get
                        // SMSONOFF and all others get SOSSMS, both with payload "1" or "0".
                        if ((deviceType == 220 && (deviceCode != null && deviceCode.indexOf("7606") == 0)) ||
                                ((deviceType == 216 || deviceType == 217 || deviceType == 220) && (deviceCode != null && deviceCode.indexOf("97050") == 0)) ||
                                (deviceType == 236) || (deviceType == 239) || (deviceType == 244) || (deviceType == 234) || (deviceType == 237)
                                || (deviceType == 233) || (deviceType == 240) || (deviceType == 243) || (deviceType == 245) || (deviceType == 246)
                                || (deviceType == 231) || (deviceType == 226)) {
                            sendCommand("SMSONOFF", String.valueOf(smsFlag), 1);
                        } else {
                            sendCommand("SOSSMS", String.valueOf(smsFlag), 1);
                        }
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showVonDialog(String title) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String[] items;
        // The same eight-type list appears here, in the preselection and in the confirm handler,
        // and all three must stay identical. These types get five items where the position equals
        // the value (0 to 4). Other types get four items where the value is the position plus one
        // (1 to 4).
        if (deviceType == 211 || deviceType == 227 || deviceType == 230 ||
                deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                deviceType == 152 || deviceType == 225) {
            items = new String[]{
                    getString(2131427457),
                    getString(2131427594),
                    getString(2131427595),
                    getString(2131427648),
                    getString(2131427649)
            };
        } else {
            items = new String[]{
                    getString(2131427594),
                    getString(2131427595),
                    getString(2131427648),
                    getString(2131427649)
            };
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        // With sampleRate 3, the long list selects position 3 and the short list selects position
        // 2. A sampleRate outside the list's range leaves the first item selected.
        if (deviceType == 211 || deviceType == 227 || deviceType == 230 ||
                deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                deviceType == 152 || deviceType == 225) {
            if (sampleRate >= 0 && sampleRate <= 4) {
                spinner.setSelection(sampleRate);
            }
        } else {
            if (sampleRate >= 1 && sampleRate <= 4) {
                spinner.setSelection(sampleRate - 1);
            }
        }

        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title)
                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deviceType == 211 || deviceType == 227 || deviceType == 230 ||
                                deviceType == 215 || deviceType == 232 || deviceType == 238 ||
                                deviceType == 152 || deviceType == 225) {
                            // The confirmed value is stored in repeatCount, while the preselection
                            // reads sampleRate.
                            repeatCount = spinner.getSelectedItemPosition();
                        } else {
                            repeatCount = spinner.getSelectedItemPosition() + 1;
                        }
                        sendCommand("VON", String.valueOf(repeatCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Maps one resource ID to another, and several keys share the same target. A lookup of an
     * unmapped key returns null, which throws if unboxed to int.
     */
    private void initResourceMap() {
        codeMap = new HashMap<>();

        codeMap.put(2131427529, 2131099906);
        codeMap.put(2131427451, 2131099904);
        codeMap.put(2131427849, 2131099916);
        codeMap.put(2131427362, 2131099948);
        codeMap.put(2131427363, 2131099949);
        codeMap.put(2131427877, 2131099954);
        codeMap.put(2131427429, 2131099895);
        codeMap.put(2131427777, 2131099895);
        codeMap.put(2131427428, 2131099894);
        codeMap.put(2131427426, 2131099893);
        codeMap.put(2131427802, 2131099896);
        codeMap.put(2131427764, 2131099907);
        codeMap.put(2131427422, 2131099891);
        codeMap.put(2131427843, 2131099950);
        codeMap.put(2131427612, 2131099917);
        codeMap.put(2131427448, 2131099903);
        codeMap.put(2131427553, 2131099910);
        codeMap.put(2131427655, 2131099922);
        codeMap.put(2131427762, 2131099936);
        codeMap.put(2131427533, 2131099900);
        codeMap.put(2131427808, 2131099946);
        codeMap.put(2131427818, 2131099947);
        codeMap.put(2131427703, 2131099929);
        codeMap.put(2131427796, 2131099941);
        codeMap.put(2131427350, 2131099919);
        codeMap.put(2131427809, 2131099919);
        codeMap.put(2131427704, 2131099930);
        codeMap.put(2131427552, 2131099909);
        codeMap.put(2131427682, 2131099927);
        codeMap.put(2131427754, 2131099928);
        codeMap.put(2131427845, 2131099951);
        codeMap.put(2131427812, 2131099952);
        codeMap.put(2131427359, 2131099956);
        codeMap.put(2131427867, 2131099922);
        codeMap.put(2131427693, 2131099955);
        codeMap.put(2131427458, 2131099913);
        codeMap.put(2131427456, 2131099905);
        codeMap.put(2131427864, 2131099905);
        codeMap.put(2131427647, 2131099921);
        codeMap.put(2131427559, 2131099942);
        codeMap.put(2131427558, 2131099942);
        codeMap.put(2131427557, 2131099942);
        codeMap.put(2131427861, 2131099953);
        codeMap.put(2131427636, 2131099890);
        codeMap.put(2131427545, 2131099940);
        codeMap.put(2131427646, 2131100195);
        codeMap.put(2131427783, 2131100147);
        codeMap.put(2131427364, 2131100158);
        codeMap.put(2131427868, 2131100190);
        codeMap.put(2131427548, 2131099869);
        codeMap.put(2131427549, 2131099868);
        codeMap.put(2131427421, 2131099953);
        codeMap.put(2131427536, 2131100158);
        codeMap.put(2131427820, 2131100190);
        codeMap.put(2131427727, 2131099952);
        codeMap.put(2131427650, 2131100190);
    }


    private void showModDialog(int selectMode) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton mode1 = new RadioButton(this);
        mode1.setText(2131427718);
        RadioButton mode2 = new RadioButton(this);
        mode2.setText(2131427361);
        RadioButton mode3 = new RadioButton(this);
        mode3.setText(2131427719);
        RadioButton mode4 = new RadioButton(this);
        mode4.setText(2131427360);
        radioGroup.addView(mode1);
        radioGroup.addView(mode2);
        radioGroup.addView(mode3);
        radioGroup.addView(mode4);
        // setChecked runs before the listener exists, so deviceStatusText is not set from mode. It
        // keeps whatever the LAG dialog or an earlier MOD dialog left in it. A mode other than "0"
        // to "3" leaves nothing checked.
        if (mode.equals("0")) {
            mode1.setChecked(true);
        } else if (mode.equals("1")) {
            mode2.setChecked(true);
        } else if (mode.equals("2")) {
            mode3.setChecked(true);
        } else if (mode.equals("3")) {
            mode4.setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mode1.isChecked()) {
                    deviceStatusText = "0";
                } else if (mode2.isChecked()) {
                    deviceStatusText = "1";
                } else if (mode3.isChecked()) {
                    deviceStatusText = "2";
                } else if (mode4.isChecked()) {
                    deviceStatusText = "3";
                }
            }
        });

        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(selectMode)).setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is sent while deviceStatusText is null or empty.
                        if (deviceStatusText != null && deviceStatusText.length() > 0) {
                            sendCommand("MOD", deviceStatusText, 1);
                        }
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showAnswerDialog(int titleId) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton disableTracking = new RadioButton(this);
        disableTracking.setText(2131427810);

        RadioButton secondLine = new RadioButton(this);
        secondLine.setText(2131427432);

        RadioButton secondDevice = new RadioButton(this);
        secondDevice.setText(2131427645);

        // GONE hides disableTracking, but it stays in the group, so answerMode can still check it
        // below.
        if (deviceType == 206 || deviceType == 207 || deviceType == 217 || deviceType == 233 || deviceType == 240 ||
                deviceType == 221 || deviceType == 222 || deviceType == 223) {
            disableTracking.setVisibility(View.GONE);
        }
        radioGroup.addView(disableTracking);
        radioGroup.addView(secondLine);
        radioGroup.addView(secondDevice);

        // For these nine types the codes run in reverse: answerMode 0 selects secondDevice and 2
        // selects disableTracking. For other types 0 selects disableTracking and 2 selects
        // secondDevice. Code 1 is secondLine for all types. This list must match the one in the
        // listener.
        if (deviceType == 154 || deviceType == 201 || deviceType == 202 || deviceType == 206 || deviceType == 217 ||
                deviceType == 233 || deviceType == 240 || deviceType == 222 || deviceType == 223) {
            switch (answerMode) {
                case 0:
                    secondDevice.setChecked(true);
                    break;
                case 1:
                    secondLine.setChecked(true);
                    break;
                case 2:
                    disableTracking.setChecked(true);
                    break;
            }
        } else {
            switch (answerMode) {
                case 0:
                    disableTracking.setChecked(true);
                    break;
                case 1:
                    secondLine.setChecked(true);
                    break;
                case 2:
                    secondDevice.setChecked(true);
                    break;
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This mirrors the preselection mapping, so confirming the shown choice sends the
                // same code back. For example, secondDevice sends 0 on type 201 and 2 on type 205.
                if (deviceType == 154 || deviceType == 201 || deviceType == 202 || deviceType == 206 || deviceType == 217 ||
                        deviceType == 233 || deviceType == 240 || deviceType == 222 || deviceType == 223) {
                    if (disableTracking.isChecked()) {
                        failureCount = 2;
                    } else if (secondLine.isChecked()) {
                        failureCount = 1;
                    } else {
                        failureCount = 0;
                    }
                } else {
                    if (disableTracking.isChecked()) {
                        failureCount = 0;
                    } else if (secondLine.isChecked()) {
                        failureCount = 1;
                    } else {
                        // Periksa deviceType untuk menentukan nilai failureCount
                        if (deviceType == 207 || deviceType == 221) {
                            failureCount = 0;
                        } else {
                            failureCount = 2;
                        }
                    }
                }
            }
        });

        dialogLayout.addView(radioGroup);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleId)).setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // failureCount changes only through the listener. If the user does not
                        // switch buttons, its existing value is sent, not answerMode.
                        sendCommand("ANS", String.valueOf(failureCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showSimpleAnswerDialog(int titleId) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton disableTracking = new RadioButton(this);
        disableTracking.setText(getResources().getString(2131427441));

        RadioButton secondLine = new RadioButton(this);
        secondLine.setText(getResources().getString(2131427578));

        radioGroup.addView(disableTracking);
        radioGroup.addView(secondLine);

        // Only answerMode 0 and 1 preselect a button. Any other value shows both buttons
        // unchecked.
        switch (answerMode) {
            case 0:
                disableTracking.setChecked(true);
                break;
            case 1:
                secondLine.setChecked(true);
                break;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (disableTracking.isChecked()) {
                    failureCount = 0;
                } else if (secondLine.isChecked()) {
                    failureCount = 1;
                } else {
                    // Reached only when neither button is checked.
                    failureCount = 0;
                }
            }
        });

        dialogLayout.addView(radioGroup);
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.dialogBuilder.setTitle(titleIds.get(titleId))
                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("ANS", String.valueOf(failureCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showDndDialog(int titleId) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup radioGroup = new RadioGroup(this);

        RadioButton enable = new RadioButton(this);
        enable.setText(2131427853);

        RadioButton disable = new RadioButton(this);
        disable.setText(2131427852);

        radioGroup.addView(enable);
        radioGroup.addView(disable);

        // This preselection runs before the listener is attached, so attemptCount changes only
        // when the user switches buttons. Confirming without a switch sends attemptCount's
        // existing value, not currentDnd.
        if (currentDnd == 1) {
            radioGroup.check(enable.getId());
        } else {
            radioGroup.check(disable.getId());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (enable.isChecked()) {
                    attemptCount = 1;
                } else if (disable.isChecked()) {
                    attemptCount = 0;
                }
            }
        });

        dialogLayout.addView(radioGroup);

        dialogBuilder = new AlertDialog.Builder(this);

        // Here titleId is resolved as a string resource directly, while the other dialogs use
        // their title argument as an index into titleIds.
        dialogBuilder.setTitle(getResources().getString(titleId))
                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("DND", String.valueOf(attemptCount), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showCenterDialog() {
        // Inisialisasi LinearLayout dan menambahkan EditText sebagai elemen input
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setHint(getResources().getString(2131427448));
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // The field is prefilled from centerPhone. Confirming sends the text as typed, including
        // an empty string, and stores it in centerNumber without touching centerPhone.
        editText.setText(centerPhone);
        dialogLayout.addView(editText);

        // Membuat dialog AlertDialog.Builder untuk input center number
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(2131427448)
                .setView(dialogLayout)
                .setNegativeButton(getString(2131427446), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(2131427490), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        centerNumber = editText.getText().toString();
                        sendCommand("CENTER", centerNumber, 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

}
