/*
 * Edits one phone-book slot and sends it to the device as a PHBX command, then polls until the
 * device answers. onCreate fills the fields from the extras PhoneBook2 passes. Tapping the avatar
 * offers the camera or the gallery; both go through the system crop activity, and the cropped file
 * is encoded as hex of its PNG bytes in avatarHex. Saving sends the slot string with request index
 * 1, and a numeric reply is a command ID that is polled with GetResponse under request index 2
 * while a 50 s timer bounds the wait. A confirmed reply ends with RESULT_OK, which makes the list
 * reload.
 */
package com.fw.gps.rfhz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fw.gps.model.XCRoundImageView;
import com.fw.gps.rfhz.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import common.ApiRequest;
import common.AppPrefs;
import common.ImageLoader;
import o.PhotoPickDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBook2Edit extends Activity implements ApiRequest.ResponseListener, OnClickListener {
    /**
     * The take and choose codes also serve as permission request codes in checkPermissions, so
     * onRequestPermissionsResult can tell which action to resume.
     */
    private final int REQUEST_TAKE_PHOTO = 1;
    private final int REQUEST_CHOOSE_PHOTO = 2;
    private final int REQUEST_CROP_PHOTO = 3;
    /**
     * The 1-based slot number, sent as the first command field; it is 0 if the extra is missing.
     */
    private int contactIndex;
    private EditText nameEdit;
    private EditText phoneEdit;
    private String imgUrl;
    /**
     * 0 means no avatar is sent; 1 means the avatar was loaded from the server URL and is
     * re-encoded from the view at save time; 2 means a new picture was cropped here and is already
     * encoded in avatarHex.
     */
    private int avatarSource;
    private XCRoundImageView avatarView;
    private ImageLoader imageLoader;

    /**
     * These first name the camera output file and are then repointed by cropImage to the crop
     * output file. They survive recreation through onSaveInstanceState, so onActivityResult can
     * still find the file.
     */
    String photoPath;
    String photoName;

    PhotoPickDialog photoDialog;

    /**
     * Counts the GetResponse polls made for the current command; it is reset to 1 when a new
     * command ID arrives.
     */
    private int retryCount;
    /**
     * The ID parsed from the send reply, sent with each GetResponse poll.
     */
    private int commandId;

    /**
     * Bounds the whole wait for the device; it is cancelled by every terminal reply and set to
     * null when it fires.
     */
    Timer timeoutTimer;
    private ProgressDialog progressDialog;

    /**
     * Hex text of the avatar PNG, appended as the last command field.
     */
    private String avatarHex;

    //查询命令执行结果
    private Handler sendCommandHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // Each message issues one GetResponse poll with request index 2; the index == 2
                // branch of onResponse decides whether to schedule another.
                ApiRequest request = new ApiRequest(PhoneBook2Edit.this, 2, false, "GetResponse");
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("CommandID", commandId);
                parameters.put("TimeZones", AppPrefs.getInstance(PhoneBook2Edit.this).getTimeZone());
                request.setResponseListener(PhoneBook2Edit.this);
                request.execute(parameters);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler showProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // A new dialog is built on each message; a non-null progressDialog is how the
                // timeout task tells that a command is still pending.
                progressDialog = new ProgressDialog(PhoneBook2Edit.this);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    private Handler hideProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Setting the field to null tells the timeout task that the wait has already
                    // ended, so it shows no failure toast.
                    progressDialog = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // A message with what set to 1 means the device answered; any other value is a
                // failure. Both paths close the dialog and stop the timer, but only success sets
                // RESULT_OK and finishes.
                hideProgressHandler.sendEmptyMessage(0);

                if (msg.what == 1) {//成功
                    Toast.makeText(PhoneBook2Edit.this, R.string.success, 3000).show();

                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    finish();

                } else {
                    Toast.makeText(PhoneBook2Edit.this, R.string.command_failed, 3000).show();

                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    private byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality value 100 has no effect on PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Any dialog that is already open is cancelled first, so only one is shown. Each button closes
     * the dialog and then either starts its action or requests permissions, in which case
     * onRequestPermissionsResult starts the action later.
     */
    private void showPhotoDialog() {

        if (photoDialog != null) {
            photoDialog.cancel();
        }

        photoDialog = new PhotoPickDialog(this, R.style.ImageChooseDialog);
        photoDialog.show();
        photoDialog.takePhotoButton.setText(R.string.take_photo);
        photoDialog.pickPhotoButton.setText(R.string.choose_from_gallery);
        photoDialog.cancelButton.setText(R.string.cancel);

        photoDialog.takePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.cancel();

                if (checkPermissions(REQUEST_TAKE_PHOTO)) {
                    takePhoto();
                }

            }
        });
        photoDialog.pickPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.cancel();

                if (checkPermissions(REQUEST_CHOOSE_PHOTO)) {
                    pickFromGallery();
                }

            }
        });
    }


    /**
     * Each byte becomes two lower-case hex digits, and the mask maps negative bytes to 0 to 255;
     * for example, (byte) -1 becomes 255, which gives "ff", and 0x0A gives "0a" because of the
     * padding zero. Null or empty input returns null.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    private boolean checkPermissions(int code) {

        // Below API 23, permissions are granted at install time, so the caller goes ahead at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int result1 = checkSelfPermission(Manifest.permission.CAMERA);

        int result2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        int result3 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If any of the three permissions is missing, all three are requested together and false
        // is returned, so the caller does not start its action now.
        if (result1 != PackageManager.PERMISSION_GRANTED || result2 != PackageManager.PERMISSION_GRANTED || result3 != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[3];
            permissions[0] = Manifest.permission.CAMERA;
            permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
            permissions[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            requestPermissions(permissions, code);
            return false;
        } else {
            return true;
        }
    }

    private void pickFromGallery() {

        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The result arrives in the REQUEST_CHOOSE_PHOTO branch of onActivityResult, which sends
        // the picked URI to cropImage.
        startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);

    }

    private void sendPhoneBookCommand(String cmd, String parameter, int type) {

        // type becomes the request index, so the reply to a save (type 1) arrives in the index ==
        // 1 branch of onResponse.
        ApiRequest request = new ApiRequest(this, type, true, "SendCommandByAPP");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("SN", "");
        parameters.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        parameters.put("CommandType", cmd);
        parameters.put("Model", 0);
        parameters.put("Paramter", parameter);
        request.setResponseListener(this);
        request.execute(parameters);
    }

    /* 在 ImageView 中设置图片 */
    private void setAvatarBitmap(Bitmap bitmap) {

        // A null bitmap leaves the view, avatarHex and avatarSource unchanged.
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);

            // Encoding here means save can append avatarHex directly, because avatarSource 2 skips
            // re-encoding.
            avatarHex = bytesToHex(toPngBytes(bitmap));

            avatarSource = 2;
        }
    }

    /* 拍照 */
    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file lives in the app's own external files directory, named by a 14-digit timestamp
        // plus .jpg.
        photoPath = getApplicationContext().getExternalFilesDir("take").getPath() + "/";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        photoName = format.format(new Date()) + ".jpg";

        File file = new File(photoPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File photoFile = new File(photoPath, photoName);
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A content URI from the FileProvider registered under the package name plus
            // .fileprovider lets the camera app write into this app's private directory.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        } else {
            uri = Uri.fromFile(photoFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//指定图片输出地址  
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设置图像质量  

        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onResponse(String path, int index, String result) {
        if (index == 1) {
            Log.e("print", "------result----" + result);
            // The codes -1 to -5 each map to a failure message; any other reply is taken as the
            // command ID.
            if (result.equals("-1")) {
                Toast.makeText(PhoneBook2Edit.this, R.string.phone_not_found, 3000).show();
            } else if (result.equals("-2")) {
                Toast.makeText(PhoneBook2Edit.this, R.string.lbs_no_support, 3000).show();
            } else if (result.equals("-3")) {
                Toast.makeText(PhoneBook2Edit.this, R.string.command_not_exist, 3000).show();
            } else if (result.equals("-4")) {
                Toast.makeText(PhoneBook2Edit.this, R.string.no_support, 3000).show();
            } else if (result.equals("-5")) {
                Toast.makeText(PhoneBook2Edit.this, R.string.command_send_failed, 3000).show();
            } else {

                showProgressHandler.sendEmptyMessage(0);

                // Any previous timer is cancelled, so only one timeout is pending at a time.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }

                timeoutTimer = new Timer();
                // After 50 s, the failure is reported only if the dialog is still open; polling
                // itself ends after about 10 s plus request time.
                timeoutTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        // The task runs on the Timer's own thread, and Toast needs a Looper, so
                        // the rest runs on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (progressDialog != null) {
                                    Toast.makeText(PhoneBook2Edit.this, R.string.command_failed, 3000).show();
                                    hideProgressHandler.sendEmptyMessage(0);
                                }

                                timeoutTimer = null;
                            }
                        });

                    }
                }, 50000);//50s

                // This first poll counts as 1, so polls run at about 0, 5 and 10 s.
                retryCount = 1;
                commandId = Integer.parseInt(result);
                sendCommandHandler.sendEmptyMessage(0);

            }

        } else if (index == 2) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                int state = jsonObject.getInt("state");

                if (state == 0) {

                    int isResponse = jsonObject.getInt("isResponse");
                    if (isResponse == 0) {//继续等待返回

                        // For example, if all three polls return isResponse 0, the third sees
                        // retryCount 3, which is not less than 3, and reports failure through
                        // resultHandler.
                        if (retryCount < 3) {
                            retryCount++;
                            //延迟
                            sendCommandHandler.sendEmptyMessageDelayed(0, 5000);

                        } else {
                            resultHandler.sendEmptyMessage(0);
                        }


                    } else {//接收到返回

                        resultHandler.sendEmptyMessage(1);
                    }

                } else if (state == 2002) {

                    // State 2002 and every other nonzero state stop the wait at once with a
                    // service message; only the message text differs.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }

                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(PhoneBook2Edit.this, R.string.service_exception, 3000).show();

                } else {

                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }

                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(PhoneBook2Edit.this, R.string.service_error, 3000).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // photoPath and photoName still name the camera output file here, because
                // cropImage has not yet replaced them; the same content URI is rebuilt so the crop
                // app can read the file.
                if (resultCode == RESULT_OK && photoPath != null && photoName != null) {

                    File picture = new File(photoPath);
                    if (!picture.exists()) {
                        picture.mkdirs();
                    }
                    File photoFile = new File(photoPath, photoName);
                    Uri uri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    } else {
                        uri = Uri.fromFile(photoFile);
                    }

                    cropImage(uri);

                }

                break;
            case REQUEST_CHOOSE_PHOTO:

                if (resultCode == RESULT_OK) {

                    // The gallery's content URI is passed straight to the crop step.
                    cropImage(data.getData());

                }
                break;
            case REQUEST_CROP_PHOTO:
                // resultCode is not checked. If the crop output file was not written,
                // openInputStream throws FileNotFoundException and the avatar stays as it was.
                if (photoPath != null && photoName != null) {

                    Uri data2 = Uri.fromFile(new File(photoPath, photoName));

                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data2));
                        setAvatarBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }

                break;
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.saveButton) {

            // For example, slot 3, name A and phone 123 give "3,A,123,", and any avatar hex
            // follows the last comma. With avatarSource 0, the avatar field is left empty. This
            // order matches the fields PhoneBook2 parses.
            String parameter = contactIndex + "," + nameEdit.getText().toString() + "," + phoneEdit.getText().toString() + ",";
            if (avatarSource == 1) {//app

                // The server avatar is encoded from avatarView.getBitmap() at save time, so the
                // slot keeps its picture when only the text is edited.
                avatarHex = bytesToHex(toPngBytes(avatarView.getBitmap()));
                parameter += avatarHex;
            } else if (avatarSource == 2) {//拍照、本地图库
                parameter += avatarHex;
            }
            sendPhoneBookCommand("PHBX", parameter, 1);
        } else if (v.getId() == R.id.avatarView) {

            showPhotoDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The restored paths let onActivityResult find the camera or crop file after the activity
        // is recreated.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
            photoPath = savedInstanceState.getString("photoPath");
        }

        setContentView(R.layout.phone_book2_edit);

        imageLoader = ImageLoader.getInstance(this);

        findViewById(R.id.backView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        avatarView = (XCRoundImageView) findViewById(R.id.avatarView);

        Intent intent = getIntent();
        contactIndex = intent.getIntExtra("index", 0);
        imgUrl = intent.getStringExtra("imgUrl");

        // avatarSource becomes 1 only when both the base URL and the avatar name are present.
        // Otherwise it stays 0, and saving sends an empty avatar field unless a new picture is
        // picked.
        if (imgUrl != null && imgUrl.length() > 0 && intent.getStringExtra("avatar") != null && intent.getStringExtra("avatar").length() > 0) {
            avatarSource = 1;
            imageLoader.displayImage(avatarView, imgUrl + intent.getStringExtra("avatar"), 0);
        }

        nameEdit.setText(intent.getStringExtra("name"));
        phoneEdit.setText(intent.getStringExtra("phone"));

        findViewById(R.id.saveButton).setOnClickListener(this);
        avatarView.setOnClickListener(this);

        Log.i("PhoneBook2Edit", "onCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The outcome is judged by grantResults[0], which is the CAMERA entry in the order
        // checkPermissions requests them. Any request code other than REQUEST_TAKE_PHOTO resumes
        // the gallery pick.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                takePhoto();
            } else {
                pickFromGallery();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The paths must be saved so onCreate can restore them if the activity is destroyed while
        // the camera or crop app is in front.
        outState.putString("photoName", photoName);
        outState.putString("photoPath", photoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks a crop handler for a 132 x 132 JPEG at a 1:1 aspect (32:32), written to a new file.
     * photoPath and photoName are repointed to that file so the REQUEST_CROP_PHOTO branch reads
     * it.
     */
    public void cropImage(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 32);
        intent.putExtra("aspectY", 32);
        //outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 132);
        intent.putExtra("outputY", 132);

        photoPath = getApplicationContext().getExternalFilesDir("temp").getPath() + "/";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        photoName = format.format(new Date()) + ".jpg";

        File file = new File(photoPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File outFile = new File(photoPath, photoName);

        Uri outUri;

        //7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //前面的 authorities 需要和Manifest里面注册的一样
            outUri = FileProvider.getUriForFile(PhoneBook2Edit.this, getPackageName() + ".fileprovider", outFile);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        } else {
            outUri = Uri.fromFile(outFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Each app that can handle the crop intent is granted read and write access to the output
        // URI, so it can write the cropped image into this app's directory.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, outUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // If no crop handler is installed, nothing is started and the avatar stays unchanged.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        }
    }
}
