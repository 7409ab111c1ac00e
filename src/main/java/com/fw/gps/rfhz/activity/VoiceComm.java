/*
 * Shows a chat-like history of voice clips and images exchanged with one device, lets the user
 * record and send voice or pick, crop and send a picture, and polls for new entries. onCreate
 * picks the device id, sends the first paged GetVoiceImgList request and wires up the record
 * button, the image dialog and pull-to-refresh. Every request reports back to onResponse, which
 * branches on the request code and updates the shared voices list, the adapter and the
 * maxVoiceId/maxImgId cursors. While the activity is resumed, a background thread posts to handler
 * every five seconds, and handler asks for entries newer than those cursors. Images go from camera
 * or album to crop to a PNG hex upload, driven by request codes 0, 1 and 2 in onActivityResult.
 */
package com.fw.gps.rfhz.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;
import com.fw.gps.util.MListView;
import com.fw.gps.util.RecordButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import m.VoiceItem;

import common.ApiRequest;
import common.ApiRequest.ResponseListener;
import common.AppPrefs;
import common.AudioRecorder;
import o.ImageUtils;
import o.PhotoPickDialog;
import o.VoiceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceComm extends Activity implements ResponseListener{
	private TextView titleView;
	/**
	 * Shared list backing the adapter. Older pages are inserted at the front and new or sent items
	 * are appended at the end, so the last index holds the newest entry.
	 */
	private List<VoiceItem> voices=new ArrayList<VoiceItem>();
	private int deviceId;
	private MListView voiceList;
	private VoiceAdapter adapter;
	RecordButton recordButton;
	/**
	 * Highest known voice id, sent as the VoiceId cursor when polling. A value of -1 means no list
	 * response has set it yet, so polling is skipped.
	 */
	private int maxVoiceId=-1;
	/**
	 * Highest known image id, sent as ImgID when polling.
	 */
	private int maxImgId=-1;
	private Thread pollThread=null;
	/**
	 * History page to request. Pull-to-refresh increments it, so each refresh fetches the next
	 * page.
	 */
	private int pageNo=1;
	/**
	 * Set by pull-to-refresh so the next list reply ends the refresh animation instead of jumping
	 * to the last row.
	 */
	private boolean refreshing=false;
	PhotoPickDialog dialog;
    /**
     * Request codes given to ApiRequest and echoed back to onResponse to choose the branch that
     * parses the reply.
     */
    private final int typeVoiceList=0;
    private final int typeSendVoice=1;
    private final int typeVoiceNew=2;
    private final int typeSendImg=3;
    private final int sourceAll=0;
    private final int sourceUser=1;
    private final int sourceDevice=2;
    /**
     * Duration of the last recording, kept so the SendVoice reply can show it on the new item.
     */
    private float recordLength;
    /**
     * File name under ImagePath on external storage, shared by the camera, crop and read steps. It
     * is saved in the instance state so it survives the activity being recreated while another app
     * is in front.
     */
    String photoName;
    /**
     * Hex text of the cropped PNG, set just before sendImage runs.
     */
    private String imgHex;
    private int permissionRequestCode=1;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Requests one page of 30 entries for the current pageNo; the reply is handled in the
     * typeVoiceList branch of onResponse.
     */
    private void loadVoiceList()
    {
    	ApiRequest request=new ApiRequest(this, typeVoiceList,null,"GetVoiceImgList");
    	HashMap<String,Object> params=new HashMap<String, Object>();
    	params.put("DeviceID", deviceId);
    	params.put("PageNo", pageNo);
    	params.put("PageCount", 30);
    	request.setResponseListener(this);
    	request.execute(params);
    }

    private void loadNewVoices()
    {
    	// Polling waits until a list reply has set the cursor. On the first load, state 2002 sets
    	// it to 0, so polling still starts when there is no history.
    	if(maxVoiceId==-1)
    		return;
    	ApiRequest request=new ApiRequest(this, typeVoiceNew, false, "GetVoiceImgNew");
    	HashMap<String,Object> params=new HashMap<String, Object>();
    	params.put("DeviceID", deviceId);
    	// Both cursors go out together so the reply only needs to carry entries newer than each of
    	// them.
    	params.put("VoiceId", maxVoiceId);
    	params.put("ImgID",maxImgId);
    	request.setResponseListener(this);
    	request.execute(params);
    }
    
    /**
     * Replaces any open picker dialog with a new one. The camera button starts request 0 with a
     * timestamped output file, the album button starts request 1 with an image pick intent, and
     * both results arrive in onActivityResult.
     */
    private void showImageDialog() {
		if(dialog!=null)
			dialog.cancel();
		dialog=new PhotoPickDialog(this, R.style.ImageDialog);
		dialog.show();
		dialog.cameraButton.setText(R.string.takeAPhoto);
		dialog.albumButton.setText(R.string.selectAnImage);
		dialog.cancelButton.setText(R.string.cancel);
		
		dialog.cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

				// The name is set before launching so onActivityResult can find the capture by the
				// same name; it has the form image followed by 14 timestamp digits and .png.
				photoName="image"+makeTimestamp()+".png";
				
				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight to this file under ImagePath instead of returning the
				// picture in the intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/ImagePath",photoName)));
				startActivityForResult(intent,0);
			}
		});
		
		dialog.albumButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
				Intent intent =new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});
	}
    
    /**
     * Uploads the current imgHex; the reply is parsed under typeSendImg.
     */
    private void sendImage()
    {
    	ApiRequest request=new ApiRequest(this, typeSendImg,false, "SendImg");
    	HashMap<String,Object> params=new HashMap<String, Object>();
    	params.put("DeviceID", deviceId);
    	params.put("ImgHex",imgHex);
    	request.setResponseListener(this);
    	request.execute(params);
    }
    
    /**
     * Reads the recorded AMR file in 1 KB chunks and appends each chunk's hex, two lowercase
     * digits per byte, so an N-byte file gives a 2N-character string. It then posts that string
     * with the length truncated to whole seconds.
     */
    private void sendVoice(float length)
    {
	    this.recordLength=length;
	    FileInputStream fin;
	    String fileHex="";
		try {
			// The file is always read from this fixed path under the app's files directory.
			fin = new FileInputStream(new File(Application.getInstance().getContext().getFilesDir().getAbsolutePath()+"/TestRecord/SendVoice.amr"));
			byte[] buffer=new byte[1024];
			int readed;
			// Only the first readed bytes are encoded because the last read usually fills the
			// buffer only partly; for example, a 2500-byte file is read as 1024, 1024 and 452
			// bytes.
			while((readed=fin.read(buffer))>0)
				fileHex+=bytesToHexPrefix(buffer, readed);
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    ApiRequest request=new ApiRequest(this, typeSendVoice,null,"SendVoice");
	    HashMap<String,Object> params=new HashMap<String, Object>();
	    params.put("DeviceID", deviceId);
	    params.put("Type","0");
	    params.put("Voice", fileHex);
	    // The cast truncates, so 3.8 seconds is sent as 3.
	    params.put("Length", (int)length);
	    request.setResponseListener(this);
	    request.execute(params);
    }
    
    /**
     * Masks each byte to 0–255 and pads it to two digits, so 0x0A becomes "0a" and -1 becomes
     * "ff". A null or empty array returns null rather than an empty string.
     */
    public static String bytesToHex(byte[] bytes) { 
        StringBuilder sb=new StringBuilder(""); 
        if(bytes!=null && bytes.length>0)
        { 
            for (int i=0; i<bytes.length ;i++) 
            { 
                String hex = Integer.toHexString(bytes[i] & 0xFF); 
                if(hex.length()<2) 
                    sb.append(0); 
                sb.append(hex); 
            } 
            return sb.toString(); 
        }
        return null; 
    }
    
    /**
     * Same encoding, but only for the first length bytes. Returns null when length is zero,
     * negative or larger than the array.
     */
    public static String bytesToHexPrefix(byte[] bytes,int length) { 
        StringBuilder sb=new StringBuilder(""); 
        if(bytes!=null && bytes.length>0 && length>0 && length<=bytes.length)
        { 
            for (int i=0; i<length ;i++) 
            { 
                String hex = Integer.toHexString(bytes[i] & 0xFF); 
                if(hex.length()<2) 
                    sb.append(0); 
                sb.append(hex); 
            } 
            return sb.toString(); 
        }
        return null; 
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voice_comm);
        
        // Restores photoName after a recreation, for example while the camera was in front, so
        // onActivityResult still finds the file.
        if(savedInstanceState!=null)
        {
        	photoName=savedInstanceState.getString("photoName");
        }
        
        Intent intent=getIntent();
        titleView=(TextView)findViewById(R.id.title);
        // A non-zero deviceId extra takes priority; otherwise the device saved in AppPrefs is
        // used. A value of 0 counts as not given.
        if(intent.getIntExtra("deviceId", 0) != 0)
        {
			deviceId=intent.getIntExtra("deviceId", 0);
			titleView.setText(intent.getStringExtra("deviceName"));
        }
        else
        {
			deviceId=AppPrefs.getInstance(this).getDeviceId();
			titleView.setText(AppPrefs.getInstance(this).getDeviceName());
        }
        
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        findViewById(R.id.addImage).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageDialog();
			}
		});
        
        // The add-image button is made visible only when the stored device model equals 163.
        if(AppPrefs.getInstance(this).getDeviceModel()==163)
        {
        	this.findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
        
        recordButton=(RecordButton)this.findViewById(R.id.voice);
        recordButton.setAudioRecord(new AudioRecorder());
        
        // When recording finishes, sendVoice uploads the recorded file together with the duration
        // in seconds.
        recordButton.setOnFinish(new RecordButton.OnFinishedRecordListener() {
			
			@Override
			public void onFinishedRecord(String audioPath, float seconds) {
				sendVoice(seconds);
			}
		});
        
        // onResponse uses adapter and voiceList, which are assigned just below, so this reply must
        // not be delivered before onCreate finishes.
        loadVoiceList();
        
        voiceList=(MListView)this.findViewById(R.id.voiceList);
        adapter=new VoiceAdapter(this, voices);
        voiceList.setAdapter(adapter);
        // Keeps the newest entry, which is at the bottom, in view.
        voiceList.setSelection(voiceList.getCount()-1);
        voiceList.setOnRefreshListener(new MListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// pageNo is incremented before the request goes out, so the refresh asks for the
				// following page.
				pageNo++;
				loadVoiceList();
				refreshing=true;
			}
		});
        
        requestRecordPermission();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Lets the adapter free what it holds once the screen is gone.
		if(adapter!=null)
			adapter.release();
	}
	
	@Override
	protected void onPause() {
    	// Clears the foreground device while paused. Interrupting the poll thread wakes it from
    	// sleep, and the InterruptedException ends its loop.
    	AppPrefs.getInstance(this).setForeground(0);
		if(pollThread!=null)
			pollThread.interrupt();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Records which device's conversation is currently on screen.
		AppPrefs.getInstance(this).setForeground(this.deviceId);
		
		// Polls the server for new messages every five seconds
		pollThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while(true)
					{
						handler.sendEmptyMessage(0);
						Thread.sleep(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		pollThread.start();
		
		super.onResume();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		outState.putString("photoName", this.photoName);
		super.onSaveInstanceState(outState);
	}
	
    /**
     * mkdir creates only the last path element, so missing parents are not created. Any exception
     * is swallowed.
     */
    public static void ensureDirectory(String pathname) {
        try {
            File file = new File(pathname);
            if (!file.exists()) {
                file.mkdir();
                System.out.println("no exists");
            }else{
                System.out.println("exists");
            }
        } catch (Exception e) {
        }
    }
    
	/**
	 * Launches a crop at a 19:32 aspect ratio with a 380×640 output (380/640 = 19/32). The output
	 * is written as a PNG to a new timestamped file under ImagePath rather than returned in the
	 * intent, and the result comes back as request 2.
	 */
	public void cropImage(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 19);
        intent.putExtra("aspectY", 32);
        intent.putExtra("outputX", 380);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        
        // The new name replaces photoName, so request 2 reads the cropped file rather than the
        // source image.
        photoName="image"+makeTimestamp()+".png";
        
        ensureDirectory(Environment.getExternalStorageDirectory()+"/ImagePath");
        
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/ImagePath",photoName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        
        startActivityForResult(intent, 2);
    }
    
	private String formatNow()
	{
		return dateFormat.format(new Date()).toString();
	}
	
	private String makeTimestamp()
	{
		// Produces 14 digits, year down to seconds, used to make file names distinct.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
		// Request 0 is recognised by the capture file existing, not by resultCode or the returned
		// intent. A capture that wrote no file is ignored.
		if(requestCode==0 && new File(Environment.getExternalStorageDirectory()+"/ImagePath/"+photoName).exists())
		{
			ImageUtils.deleteFile(photoName);
			cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/ImagePath/"+photoName)));
		}
		
		// Album and crop results need the returned intent, so a null intent, such as after a
		// cancel, skips both.
		if(intent!=null)
		{
			if(requestCode==1)
			{
				Uri uri=intent.getData();
				cropImage(uri);
			}
			else if(requestCode==2)
			{
				readCapturedImage(intent);
			}
		}
    }
	
    /**
     * Decodes the file named by photoName, scales it with ImageUtils.scale, PNG-encodes it to hex
     * and uploads it.
     */
    private void readCapturedImage(Intent data)
	{
	    try 
	    {
			Bitmap bitmap = ImageUtils.scale(BitmapFactory.decodeStream(new FileInputStream(Environment.getExternalStorageDirectory()+"/ImagePath/"+photoName)));
		    imgHex=bytesToHex(toPng(bitmap));
		    sendImage();
	    } 
	    catch (FileNotFoundException e) 
	    {
			e.printStackTrace();
		}
	}
    
    /**
     * Runs on the main thread for every poll tick. Exceptions from loadNewVoices are caught so
     * that one failed tick does not stop later ones.
     */
    private Handler handler=new Handler()
    {

		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				super.handleMessage(msg);
				loadNewVoices();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
    	
    };
    
    public byte[] toPng(Bitmap bitmap)
    {
    	ByteArrayOutputStream baos=new ByteArrayOutputStream();
    	// PNG is lossless, so the quality value 50 has no effect on the output.
    	bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		return baos.toByteArray();
    }

	/**
	 * Every reply is JSON with a state field, and only 0 counts as success. A JSONException stops
	 * the current branch, but items already added to voices stay in the list.
	 */
	@Override
	public void onResponse(String url, int requestCode, String response) 
	{
		try 
		{
			JSONObject json=new JSONObject(response);
			int state = json.getInt("state");

			if(requestCode==this.typeVoiceList)
			{
				if(state==0)
				{
					JSONArray array=json.getJSONArray("arr");
					for(int i=0;i<array.length();i++)
					{
						JSONObject item=array.getJSONObject(i);
						VoiceItem vi=new VoiceItem();
						vi.setId(item.getString("ID"));
						if(voices.size()==0)
						{
							maxVoiceId=Integer.parseInt(vi.getId());
						}
						vi.setPath(item.getString("Path"));
						vi.setCreateTime(item.getString("CreateTime"));
						vi.setLength(item.getString("Length")+"\"");
						// Source "1" maps to false and anything else to true; locally sent items
						// always use true.
						if(item.getString("Source").equals("1"))
							vi.setSource(false);
						else
							vi.setSource(true);
						vi.setDeviceId(deviceId);
						vi.setType(item.getString("Type"));
						
						if(voices.size()==0)
				        	maxVoiceId=Integer.parseInt(vi.getId());
						
						// Inserting at index 0 reverses the array order and places the page ahead
						// of what is already loaded; for example, arr [c,b,a] added to [d,e] gives
						// [a,b,c,d,e].
						voices.add(0, vi);
					}

					// The server's maxVoiceID and maxImgID become the poll cursors, replacing any
					// value set in the loop.
					maxVoiceId=json.getInt("maxVoiceID");
					maxImgId=json.getInt("maxImgID");
					adapter.notifyDataSetChanged();
					// A refresh ends its animation and keeps the position; the initial load
					// instead scrolls to the newest row.
					if(refreshing)
					{
						voiceList.onRefreshComplete();
						refreshing=false;
					}
					else
						voiceList.setSelection(voiceList.getCount()-1);
				}
				else if(state==2002)
				{
	        		Toast.makeText(this,R.string.no_more_data, Toast.LENGTH_LONG).show();
					if(refreshing)
					{
						voiceList.onRefreshComplete();
						refreshing=false;
					}
					// Setting the cursor to 0 lets polling begin when the device has no history.
					if(maxVoiceId==-1)
		        		maxVoiceId=0;
				}
			}
			else if(requestCode==this.typeVoiceNew)
			{
				if(state==0)
				{
					JSONArray array=json.getJSONArray("arr");
					for(int i=0;i<array.length();i++)
					{
						JSONObject item=array.getJSONObject(i);
						VoiceItem vi=new VoiceItem();
						vi.setId(item.getString("ID"));
						vi.setPath(item.getString("Path"));
						vi.setCreateTime(item.getString("CreateTime"));
						if(item.getString("Source").equals("1"))
							vi.setSource(false);
						else
							vi.setSource(true);
						vi.setType(item.getString("Type"));
						vi.setLength(item.getString("Length")+"\"");

			        	// Type "1" is a voice and advances maxVoiceId; any other type advances
			        	// maxImgId, so the next poll asks only for later ids.
			        	if(vi.getType().equals("1"))
			        		maxVoiceId=Integer.parseInt(vi.getId());
			        	else
			        		maxImgId=Integer.parseInt(vi.getId());
						
						voices.add(vi);
					}
					adapter.notifyDataSetChanged();
					voiceList.setSelection(voiceList.getCount()-1);
				}
			}
			else if(requestCode==this.typeSendVoice)
			{
				if(state==0)
				{
					VoiceItem vi=new VoiceItem();
					// The sent voice gets an id one above the last list item, so a last id of "57"
					// gives "58", or maxVoiceId+1 when the list is empty. That id then becomes the
					// voice cursor.
					if(voices.size()!=0)
						vi.setId(String.valueOf(Integer.valueOf(voices.get(voices.size()-1).getId())+1));
					else
						vi.setId(String.valueOf(maxVoiceId+1));
					
					vi.setCreateTime(formatNow());
					vi.setPath(json.getString("Path"));
					vi.setSource(true);
					vi.setLength((int)this.recordLength+"\"");
					vi.setType("1");
					voices.add(vi);
					adapter.notifyDataSetChanged();
					voiceList.setSelection(voiceList.getCount()-1);
					
					maxVoiceId=Integer.parseInt(vi.getId());
				}
			}
			else if(requestCode==this.typeSendImg)
			{
				if(state==0)
				{
					VoiceItem vi=new VoiceItem();
					// Image items take their id from the server reply, and that id becomes the
					// image cursor.
					vi.setId(json.getString("imgID"));
					vi.setCreateTime(formatNow());
					vi.setPath(json.getString("Path"));
					vi.setSource(true);
					vi.setLength((int)this.recordLength+"\"");
					vi.setType("2");
					voices.add(vi);
					adapter.notifyDataSetChanged();
					voiceList.setSelection(voiceList.getCount()-1);
					
					maxImgId=Integer.parseInt(vi.getId());
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void requestRecordPermission()
	{
		// Below Android M the permission is granted at install time, so no request is made. From M
		// on, the request is made only when the permission is not yet granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int i = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
			if (i == PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}else{
			return;
		}

		this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},permissionRequestCode);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		if(grantResults.length==1)
		{
			int result=grantResults[0];
		}
	}
}
