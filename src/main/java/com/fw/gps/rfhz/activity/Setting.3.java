package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fw.gps.rfhz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import util.AppPrefs;
import util.ApiRequest;

public class Setting extends Activity implements ApiRequest.ResponseListener {


    /**
     * Request code passed to startActivityForResult by openTimingSwitch.
     */
    private static final int REQUEST_SPOF = 3;
    /**
     * These dialog views are shared fields. Every dialog method replaces them, and every button
     * handler reads them when clicked, so only one of these dialogs may be open at a time or a
     * handler reads another dialog's views.
     */
    Spinner spinner;
    EditText editText;
    AlertDialog.Builder dialogBuilder;
    LinearLayout dialogLayout;
    EditText inputField2, inputField3;

    /**
     * Used only to pre-select the interval spinner. The initial 30 matches no option.
     */
    private int defaultRetryCount = 30;
    /**
     * Holds the interval in seconds after a choice is confirmed; 30 is its starting value.
     */
    private int defaultTimeout = 30;
    private int lastStatusCode;
    private ListView listView;
    List<String> deviceNameList;
    private List<Integer> titleIds;
    private String language, fieldA, deviceId, fieldC;
    private String responseStatus;
    private String commandType;
    private String defaultTimeZone;

    // Calendar instance for time handling
    private Calendar calendar = Calendar.getInstance();

    // Time format
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    // Default timing switch values
    private String defaultAlarm = "00,00,1,0,0,1111111";
    private String defaultAlarmBackup = "00,00,0,0,0,1111111";

    // Saved time range, comma separated
    private String sosNumbers;

    private int deviceType;
    private int fonMode;

    /**
     * This field is final with no initializer, so every constructor must assign it exactly once.
     */
    private final int sendTimeout;
    private String savedSosNumber1, savedSosNumber2;

    /**
     * Read in a field initializer, which runs during construction and before onCreate.
     */
    private String timeZone = AppPrefs.getInstance(this).getTimeZone();




    // ------------------------------------------------------------------------
    // Dialog and command methods related to sending commands
    // ------------------------------------------------------------------------

    private void showEditDialog(String command, int titleIndex) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        // First editable field - prefilled with the first saved number
        editText = new EditText(this);
        editText.setHint(R.string.contactnumber);
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setText(savedSosNumber1);
        dialogLayout.addView(editText);

        // Second editable field - prefilled with the second saved number
        inputField2 = new EditText(this);
        inputField2.setHint(R.string.contactnumber);
        inputField2.setFocusable(true);
        inputField2.setInputType(InputType.TYPE_CLASS_PHONE);
        inputField2.setText(savedSosNumber2);
        dialogLayout.addView(inputField2);

        // Third editable field - prefilled with the third saved value
        inputField3 = new EditText(this);
        inputField3.setHint(R.string.contactnumber);
        inputField3.setFocusable(true);
        inputField3.setInputType(InputType.TYPE_CLASS_PHONE);
        // The third field is prefilled from language, not from a saved number.
        inputField3.setText(language);
        dialogLayout.addView(inputField3);

        dialogBuilder = new AlertDialog.Builder(this);
        // titleIndex must be a valid index into titleIds, or get throws.
        dialogBuilder.setTitle(titleIds.get(titleIndex))
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the three entries in fieldA, deviceId and fieldC, overwriting
                        // what these fields held before. Empty fields still keep their slot, e.g.
                        // "123,,".
                        fieldA = editText.getText().toString();
                        deviceId = inputField2.getText().toString();
                        fieldC = inputField3.getText().toString();

                        // Combine with commas
                        String combined = fieldA + "," + deviceId + "," + fieldC;
                        // The parameter is the three entries joined by commas. A comma typed
                        // inside an entry adds an extra slot and shifts the ones after it.
                        sendCommand(command, combined, 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showTimeRangeDialog() {
        String[] timeValues = null;
        if (sosNumbers != null && sosNumbers.length() > 4) {
            timeValues = sosNumbers.split(",");
        }

        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both parameter objects are shared by several views, so changing a margin here affects
        // every view added with that object.
        layoutParams.setMargins(20, 0, 0, 0);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(20, 0, 0, 0);

        // First period label
        LinearLayout firstLabelContainer = new LinearLayout(this);
        LinearLayout.LayoutParams firstLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstLabelParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(firstLabelContainer, firstLabelParams);

        TextView firstPeriodLabel = new TextView(this);
        firstPeriodLabel.setText(getResources().getString(R.string.firstperiod));
        firstLabelContainer.addView(firstPeriodLabel, layoutParams);

        // First period input
        LinearLayout secondLabelContainer = new LinearLayout(this);
        LinearLayout.LayoutParams secondLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondLabelParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(secondLabelContainer, secondLabelParams);

        inputField2 = new EditText(this);
        inputField2.setHint(getResources().getString(R.string.firstperiod));
        // The field is not focusable, so a tap reaches the click listener and opens the time
        // picker instead of a keyboard.
        inputField2.setCursorVisible(false); // Prevent cursor
        inputField2.setFocusable(false);
        inputField2.setFocusableInTouchMode(false);
        // inputField2 takes element 1 and needs at least two elements. editText below needs only
        // one.
        if (timeValues != null && timeValues.length >= 2) {
            inputField2.setText(timeValues[1]);
        }
        secondLabelContainer.addView(inputField2, inputParams);

        // Second period label
        LinearLayout thirdLabelContainer = new LinearLayout(this);
        LinearLayout.LayoutParams thirdLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thirdLabelParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(thirdLabelContainer, thirdLabelParams);

        TextView secondPeriodLabel = new TextView(this);
        secondPeriodLabel.setText(getResources().getString(R.string.secondperiod));
        thirdLabelContainer.addView(secondPeriodLabel, layoutParams);

        // Second period input
        LinearLayout timeInputContainer = new LinearLayout(this);
        LinearLayout.LayoutParams timeInputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeInputParams.setMargins(0, 5, 0, 0);
        dialogLayout.addView(timeInputContainer, timeInputParams);

        editText = new EditText(this);
        editText.setHint(getResources().getString(R.string.secondperiod));
        editText.setCursorVisible(false); // Make non-editable but clickable
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        if (timeValues != null && timeValues.length >= 1) {
            editText.setText(timeValues[0]);
        }
        timeInputContainer.addView(editText, inputParams);

        // Time picker logic
        View.OnClickListener timePickerListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // One listener serves both time fields. The cast holds because it is attached only
                // to EditTexts.
                final EditText field = (EditText) v;
                try {
                    // Parsing "HH:mm" sets only the hour and minute. The calendar's date becomes
                    // that of the parsed value, but only the hour and minute are used afterwards.
                    Date date = timeFormat.parse(field.getText().toString());
                    calendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Date fallback = new Date();
                    fallback.setHours(0);
                    fallback.setMinutes(0);
                    fallback.setSeconds(0);
                    calendar.setTime(fallback);
                }
                // The last argument selects the 24-hour picker, matching the "HH:mm" pattern used
                // to format the result.
                new TimePickerDialog(
                        Setting.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                view.clearFocus();
                                calendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
                                calendar.set(Calendar.MINUTE, view.getCurrentMinute());
                                // Formatted with two-digit fields, so hour 7 and minute 5 are
                                // written as "07:05", the same form the parse above accepts.
                                field.setText(timeFormat.format(calendar.getTime()));
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true).show();
            }
        };

        // Both fields share one listener and the same calendar. Each tap first re-seeds the
        // calendar from the tapped field.
        editText.setOnClickListener(timePickerListener);
        inputField2.setOnClickListener(timePickerListener);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.swithtime)
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.swithclose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends whatever responseStatus last held. Until the positive button has
                        // run once in this activity that is null; afterwards it is the last range
                        // that was sent.
                        sendCommand("SPOFOFF", responseStatus, 1);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.swithon), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String period1Start = editText.getText().toString();
                        String period1End = inputField2.getText().toString();
                        responseStatus = period1Start + "," + period1End + "," + "," + "";
                        sendCommand("SPOF", responseStatus, 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showFontDialog() {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String[] fontOptions = {
                getResources().getString(R.string.standard),
                getResources().getString(R.string.bigfont)
        };
        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fontOptions);
        spinner = new Spinner(this);
        spinner.setAdapter(fontAdapter);
        // fonMode must be 0 or 1, the only positions in fontOptions.
        spinner.setSelection(fonMode);
        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.adjustfont)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position itself is the parameter: "0" for standard, "1" for the big
                        // font.
                        lastStatusCode = spinner.getSelectedItemPosition();
                        sendCommand("FON", String.valueOf(lastStatusCode), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showTimeZoneDialog() {
        String[] timeZones = {
                "(UTC-12:00) International Date Line West",
                "(UTC-11:00) Coordinated Universal Time-11",
                "(UTC-10:00) Hawaii",
                "(UTC-09:00) Alaska",
                "(UTC-08:00) Baja California",
                "(UTC-08:00) Pacific Time (US & Canada)",
                "(UTC-07:00) Arizona",
                "(UTC-07:00) Chihuahua, La Paz, Mazatlan",
                "(UTC-07:00) Mountain Time (US &amp; Canada)",
                "(UTC-06:00) Central America",
                "(UTC-06:00) Central Time (US & Canada)",
                "(UTC-06:00) Guadalajara, Mexico City, Monterrey",
                "(UTC-06:00) Saskatchewan",
                "(UTC-05:00) Bogota, Lima, Quito",
                "(UTC-05:00) Eastern Time (US & Canada)",
                "(UTC-05:00) Indiana (East)",
                "(UTC-04:30) Caracas",
                "(UTC-04:00) Asuncion",
                "(UTC-04:00) Atlantic Time (Canada)",
                "(UTC-04:00) Cuiaba",
                "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan",
                "(UTC-04:00) Santiago",
                "(UTC-03:30) Newfoundland",
                "(UTC-03:00) Brasilia",
                "(UTC-03:00) Buenos Aires",
                "(UTC-03:00) Cayenne, Fortaleza",
                "(UTC-03:00) Greenland",
                "(UTC-03:00) Montevideo",
                "(UTC-03:00) Salvador",
                "(UTC-02:00) Coordinated Universal Time-02",
                "(UTC-02:00) Mid-Atlantic",
                "(UTC-01:00) Azores",
                "(UTC-01:00) Cape Verde Is.",
                "(UTC) Casablanca",
                "(UTC) Casablanca",
                "(UTC) Dublin, Edinburgh, Lisbon, London",
                "(UTC) Monrovia, Reykjavik",
                "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna",
                "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague",
                "(UTC+01:00) Brussels, Copenhagen, Madrid, Paris",
                "(UTC+01:00) Sarajevo, Skopje, Warsaw, Zagreb",
                "(UTC+01:00) West Central Africa",
                "(UTC+01:00) Windhoek",
                "(UTC+02:00) Amman",
                "(UTC+02:00) Athens, Bucharest",
                "(UTC+02:00) Beirut",
                "(UTC+02:00) Cairo",
                "(UTC+02:00) Damascus",
                "(UTC+02:00) Harare, Pretoria",
                "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius",
                "(UTC+02:00) Istanbul",
                "(UTC+02:00) Jerusalem",
                "(UTC+02:00) Nicosia",
                "(UTC+03:00) Baghdad",
                "(UTC+03:00) Kaliningrad, Minsk",
                "(UTC+03:00) Kuwait, Riyadh",
                "(UTC+03:00) Nairobi",
                "(UTC+03:30) Tehran",
                "(UTC+04:00) Abu Dhabi, Muscat",
                "(UTC+04:00) Baku",
                "(UTC+04:00) Moscow, St. Petersburg, Volgograd",
                "(UTC+04:00) Port Louis",
                "(UTC+04:00) Tbilisi",
                "(UTC+04:00) Yerevan",
                "(UTC+04:30) Kabul",
                "(UTC+05:00) Islamabad, Karachi",
                "(UTC+05:00) Tashkent",
                "(UTC+05:30) Chennai, Kolkata, Mumbai, New Delhi",
                "(UTC+05:30) Sri Jayawardenepura",
                "(UTC+05:45) Kathmandu",
                "(UTC+06:00) Astana",
                "(UTC+06:00) Dhaka",
                "(UTC+06:00) Ekaterinburg",
                "(UTC+06:30) Yangon (Rangoon)",
                "(UTC+07:00) Bangkok, Hanoi, Jakarta",
                "(UTC+07:00) Novosibirsk",
                "(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi",
                "(UTC+08:00) Krasnoyarsk",
                "(UTC+08:00) Kuala Lumpur, Singapore",
                "(UTC+08:00) Perth",
                "(UTC+08:00) Taipei",
                "(UTC+08:00) Ulaanbaatar",
                "(UTC+09:00) Irkutsk",
                "(UTC+09:00) Osaka, Sapporo, Tokyo",
                "(UTC+09:00) Seoul",
                "(UTC+09:30) Adelaide",
                "(UTC+09:30) Darwin",
                "(UTC+10:00) Brisbane",
                "(UTC+10:00) Canberra, Melbourne, Sydney",
                "(UTC+10:00) Guam, Port Moresby",
                "(UTC+10:00) Hobart",
                "(UTC+10:00) Yakutsk",
                "(UTC+11:00) Solomon Is., New Caledonia",
                "(UTC+11:00) Vladivostok",
                "(UTC+12:00) Auckland, Wellington",
                "(UTC+12:00) Coordinated Universal Time+12",
                "(UTC+12:00) Fiji",
                "(UTC+12:00) Magadan",
                "(UTC+12:00) Petropavlovsk-Kamchatsky - Old",
                "(UTC+13:00) Nuku&#39;alofa",
                "(UTC+13:00) Samoa"
        };

        // Time zone identifiers matching the display names above
        deviceNameList = Arrays.asList("Dateline Standard Time", "UTC-11", "Hawaiian Standard Time", "Alaskan Standard Time", "Pacific Standard Time (Mexico)", "Pacific Standard Time", "US Mountain Standard Time", "Mountain Standard Time (Mexico)", "Mountain Standard Time", "Central America Standard Time", "Central Standard Time", "Central Standard Time (Mexico)", "Canada Central Standard Time", "SA Pacific Standard Time", "Eastern Standard Time", "US Eastern Standard Time", "Venezuela Standard Time", "Paraguay Standard Time", "Atlantic Standard Time", "Central Brazilian Standard Time", "SA Western Standard Time", "Pacific SA Standard Time", "Newfoundland Standard Time", "E. South America Standard Time", "Argentina Standard Time", "SA Eastern Standard Time", "Greenland Standard Time", "Montevideo Standard Time", "Bahia Standard Time", "UTC-02", "Mid-Atlantic Standard Time", "Azores Standard Time", "Cape Verde Standard Time", "Cape Verde Standard Time", "UTC", "GMT Standard Time", "Greenwich Standard Time", "W. Europe Standard Time", "Central Europe Standard Time", "Romance Standard Time", "Central European Standard Time", "W. Central Africa Standard Time", "Namibia Standard Time", "Jordan Standard Time", "GTB Standard Time", "Middle East Standard Time", "Egypt Standard Time", "Syria Standard Time", "South Africa Standard Time", "FLE Standard Time", "Turkey Standard Time", "Israel Standard Time", "E. Europe Standard Time", "Arabic Standard Time", "Kaliningrad Standard Time", "Arab Standard Time", "E. Africa Standard Time", "Iran Standard Time", "Arabian Standard Time", "Azerbaijan Standard Time", "Russian Standard Time", "Mauritius Standard Time", "Georgian Standard Time", "Caucasus Standard Time", "Afghanistan Standard Time", "Pakistan Standard Time", "West Asia Standard Time", "India Standard Time", "Sri Lanka Standard Time", "Nepal Standard Time", "Central Asia Standard Time", "Bangladesh Standard Time", "Ekaterinburg Standard Time", "Myanmar Standard Time", "SE Asia Standard Time", "N. Central Asia Standard Time", "China Standard Time", "North Asia Standard Time", "Singapore Standard Time", "W. Australia Standard Time", "Taipei Standard Time", "Ulaanbaatar Standard Time", "North Asia East Standard Time", "Tokyo Standard Time", "Korea Standard Time", "Cen. Australia Standard Time", "AUS Central Standard Time", "E. Australia Standard Time", "AUS Eastern Standard Time", "West Pacific Standard Time", "Tasmania Standard Time", "Yakutsk Standard Time", "Central Pacific Standard Time", "Vladivostok Standard Time", "New Zealand Standard Time", "UTC+12", "Fiji Standard Time", "Magadan Standard Time", "Kamchatka Standard Time", "Tonga Standard Time", "Samoa Standard Time");

        // timeZones and deviceNameList are parallel by position. The spinner shows timeZones, and
        // the selected position indexes deviceNameList, so both must keep the same length and
        // order.
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeZones);
        spinner = new Spinner(this);
        spinner.setAdapter(timeZoneAdapter);
        // Set the default selection based on saved device time zone
        spinner.setSelection(deviceNameList.indexOf(timeZone));
        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.setdevicetimezone)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before execute, so the value is already in place whenever the
                        // response listener runs.
                        commandType = "UpdateDeviceTimeZone";
                        defaultTimeZone = deviceNameList.get(spinner.getSelectedItemPosition());

                        ApiRequest api = new ApiRequest(Setting.this, 3, (String) getResources().getText(R.string.api_version), "UpdateDeviceTimeZone");
                        HashMap<String, String> data = new HashMap<>();

                        data.put("DeviceID", AppPrefs.getInstance(Setting.this).getDeviceId());
                        data.put("TimeZone", deviceNameList.get(spinner.getSelectedItemPosition()));

                        api.setListener(Setting.this);
                        api.execute(data);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }





    private void openTimingSwitch() {
        Intent intent = new Intent(this, TimingSwitch.class);
        // Both extras carry comma-separated strings in the same shape as defaultAlarm and
        // defaultAlarmBackup.
        intent.putExtra("SPOF4GGJ", defaultAlarm);
        intent.putExtra("SPOF4GKJ", defaultAlarmBackup);
        // The result comes back with request code REQUEST_SPOF (3), so the code checked when the
        // result arrives must match it.
        startActivityForResult(intent, REQUEST_SPOF);
    }

    private void showGetTempDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.info_upgrade).setMessage(R.string.info_showWarn)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // GETTEMP is sent with an empty parameter, and only after the user
                        // confirms the warning.
                        sendCommand("GETTEMP", "", 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private void showIntervalDialog(String command, int titleIndex) {
        dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        // Prepare options array based on device type
        String[] intervalOptions;
        // The same three device types are tested again when pre-selecting and when mapping the
        // result. All three checks must stay identical, or positions map to the wrong intervals.
        if (deviceType == 202 || deviceType == 156 || deviceType == 211) {
            intervalOptions = new String[]{
                    getResources().getString(R.string.sleep),  // 0 = sleep
                    getResources().getString(R.string.mins1),  // 1 = 1 min
                    getResources().getString(R.string.min10),  // 2 = 10 min
                    getResources().getString(R.string.hour1),  // 3 = 1 hour
                    getResources().getString(R.string.hours6), // 4 = 6 hours
                    getResources().getString(R.string.hours12)  // 5 = 12 hours
            };
        } else {
            intervalOptions = new String[]{
                    getResources().getString(R.string.mins1),  // 0
                    getResources().getString(R.string.min10),  // 1
                    getResources().getString(R.string.hour1),  // 2
                    getResources().getString(R.string.hours12) // 3
            };
        }

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalOptions);
        spinner = new Spinner(this);
        spinner.setAdapter(intervalAdapter);

        // Pre-select the spinner based on current defaultRetryCount
        if (deviceType == 202 || deviceType == 156 || deviceType == 211) {
            // Pre-selection maps seconds to a position. For example, 3600 selects position 3 in
            // the six-item list and position 2 in the four-item list. A value with no matching
            // case, such as the initial 30, leaves the spinner on position 0.
            switch (defaultRetryCount) {
                case 60: spinner.setSelection(1); break;
                case 600: spinner.setSelection(2); break;
                case 3600: spinner.setSelection(3); break;
                case 21600: spinner.setSelection(4); break;
                case 43200: spinner.setSelection(5); break;
                case 65000: spinner.setSelection(0); break;
            }
        } else {
            switch (defaultRetryCount) {
                case 60: spinner.setSelection(0); break;
                case 600: spinner.setSelection(1); break;
                case 3600: spinner.setSelection(2); break;
                case 43200: spinner.setSelection(3); break;
            }
        }
        dialogLayout.addView(spinner);

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleIds.get(titleIndex)).setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen position is turned back into seconds and stored in
                        // defaultTimeout only; defaultRetryCount is not changed here. Example:
                        // position 0 becomes 65000 (sleep) for the three listed types, and 60 for
                        // all others.
                        defaultTimeout = spinner.getSelectedItemPosition();
                        if (deviceType == 202 || deviceType == 156 || deviceType == 211) {
                            switch (defaultTimeout) {
                                case 0: defaultTimeout = 65000; break;   // sleeping
                                case 1: defaultTimeout = 60; break;
                                case 2: defaultTimeout = 600; break;
                                case 3: defaultTimeout = 3600; break;
                                case 4: defaultTimeout = 21600; break;
                                case 5: defaultTimeout = 43200; break;
                                default: defaultTimeout = 30; break;
                            }
                        } else {
                            // This list has four options, so positions 0 to 3 all match a case.
                            // Each is replaced by its seconds value, e.g. 3 becomes 43200.
                            switch (defaultTimeout) {
                                case 0: defaultTimeout = 60; break;
                                case 1: defaultTimeout = 600; break;
                                case 2: defaultTimeout = 3600; break;
                                case 3: defaultTimeout = 43200; break;
                            }
                        }
                        sendCommand(command, String.valueOf(defaultTimeout), 1);
                    }
                });
        dialogBuilder.create();
        dialogBuilder.show();
    }

}
