/*
 * Shows the photos stored for the device selected in prefs: a large picture on top and, below it,
 * a ViewFlipper whose pages hold three thumbnails each. fetchPhotos asks GetDevicePhoto for the
 * list, onResponse stores the base URLs and the photos array, and populateGallery rebuilds the
 * pages and shows the first photo. currentIndex, photos and thumbs are shared by the thumbnail
 * clicks, the delete button and populateGallery, and a successful DelDevicePhoto reply triggers a
 * fresh fetch. Swipes and the prev and next buttons page the flipper.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fw.gps.rfhz.R;

import java.util.HashMap;

import common.AppPrefs;
import common.ImageLoader;
import common.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pic extends Activity implements ApiRequest.ResponseListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    private ImageView mainImage;

    /**
     * One view per entry of photos, at the same index, so thumbs[currentIndex] is the highlighted
     * thumbnail.
     */
    private ImageView[] thumbs;

    private Button deleteButton;
    private Button prevButton;
    private Button nextButton;

    /**
     * Index into photos of the photo shown large; populateGallery resets it to 0 and a thumbnail
     * click sets it from the view id.
     */
    private int currentIndex;
    private JSONArray photos;

    private ViewFlipper flipper;

    private ImageLoader imageLoader;
    /**
     * Base URLs from the list reply; each photo's photoName is appended to smallUrl for thumbnails
     * and to imgUrl for the large picture.
     */
    private String smallUrl;
    private String imgUrl;

    /**
     * 0 means nothing loaded yet: onWindowFocusChanged does the first load, and onResume reloads
     * only when prefs now hold another device.
     */
    private int deviceId = 0;
    TextView titleText;

    DisplayMetrics metrics;

    private GestureDetector gestureDetector;

    /**
     * requestCode 0 is the GetDevicePhoto list and 100 is the DelDevicePhoto result. State 2002 means
     * the device has no photos.
     */
    @Override
    public void onResponse(String method, int requestCode, String result) {

        try {
            if (requestCode == 0) {
                JSONObject jObject = new JSONObject(result);
                int state = jObject.getInt("state");
                if (state == 0) {
                    if (requestCode == 0) {
                        imgUrl = jObject.getString("imgUrl");
                        smallUrl = jObject.getString("smallUrl");
                        photos = jObject.getJSONArray("photos");
                        populateGallery();
                    }
                } else if (state == 2002) {
                    // No photos left: the gallery and the time of a deleted photo go too.
                    photos = new JSONArray();
                    populateGallery();
                    ((TextView) findViewById(R.id.timeTextView)).setText("");
                    Toast.makeText(this, R.string.photo_not_exists, 3000).show();
                    return;
                } else {
                    Toast.makeText(this, R.string.get_photo_fail, 3000).show();
                    return;
                }
            } else if (requestCode == 100) {
                // The delete reply is a plain integer, not JSON; 1 means deleted, and the fetch
                // then rebuilds the gallery with currentIndex back at 0.
                int status = Integer.parseInt(result);
                if (status == 1) {
                    Toast.makeText(this, R.string.del_photo_ok, 3000).show();
                    fetchPhotos();
                } else
                    Toast.makeText(this, R.string.del_photo_fail, 3000).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_pic);

        mainImage = (ImageView) this.findViewById(R.id.bigImage);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout.LayoutParams params = null;

        // The large picture fills the width at a 4:3 ratio with integer division first; for
        // example, 1080 px wide gives 1080 / 4 * 3 = 810 px high.
        params = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels / 4 * 3);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mainImage.setLayoutParams(params);

        titleText = (TextView) this.findViewById(R.id.title_text);

        flipper = (ViewFlipper) findViewById(R.id.gallery);
        // This activity is the detector's listener; touches reach it through onTouch on thumbnails
        // and through onTouchEvent elsewhere.
        gestureDetector = new GestureDetector(this);

        imageLoader = ImageLoader.getInstance(this);

        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        this.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fetchPhotos();
            }
        });

        deleteButton = (Button) findViewById(R.id.deleteButton);
        prevButton = (Button) findViewById(R.id.prevButton);
        // The buttons only page the flipper; they change neither currentIndex nor the large
        // picture.
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.slide_in_left));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.slide_out_right));
                flipper.showPrevious();
            }
        });
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.slide_in_right));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(Pic.this, R.anim.slide_out_left));
                flipper.showNext();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing to delete when no list has loaded, when it is empty, or when
                // currentIndex is past its end.
                if (photos == null || photos.length() <= 0 || currentIndex >= photos.length()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Pic.this);
                builder.setMessage(R.string.delete_photo_prompt);
                builder.setTitle(R.string.delete_photo_prompt_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // currentIndex is read when OK is pressed, so the photo deleted is the
                            // one shown at that moment.
                            JSONObject photo = photos.getJSONObject(currentIndex);
                            ApiRequest apiRequest = new ApiRequest(Pic.this, 100, true, "DelDevicePhoto");
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("PhotoID", photo.getString("id"));

                            apiRequest.setResponseListener(Pic.this);
                            apiRequest.execute(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    private void fetchPhotos() {
        // A placeholder shows while the list loads, and request code 0 routes the reply to the
        // list branch.
        mainImage.setImageResource(R.drawable.default_photo);
        ApiRequest apiRequest = new ApiRequest(this, 0, true, "GetDevicePhoto");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppPrefs.getInstance(this).getDeviceId());
        params.put("TimeZones", AppPrefs.getInstance(this).getTimeZone());

        apiRequest.setResponseListener(this);
        apiRequest.execute(params);
    }

    private float touchDownX;

    private float touchUpX;
    private float touchDownY;
    private float touchUpY;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only if a device was already shown and prefs now name a different one.
        if (deviceId != 0 && deviceId != AppPrefs.getInstance(this).getDeviceId()) {
            deviceId = AppPrefs.getInstance(this).getDeviceId();
            titleText.setText(AppPrefs.getInstance(this).getDeviceName());
            fetchPhotos();
        }
    }

    private void populateGallery() {
        flipper.removeAllViews();
        LinearLayout.LayoutParams params = null;
        LinearLayout layout = null;

        // getWidth is 0 until the flipper has been laid out. For example, a 1080 px flipper gives
        // w = 360 and h = 240, a 3:2 thumbnail.
        int w = flipper.getWidth() / 3;
        int h = (int) (w / 3.0F * 2.0F);
        Log.i("width", String.valueOf(w));

        params = new LinearLayout.LayoutParams(w, h);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // The old highlight is cleared while thumbs and currentIndex still refer to the old list,
        // before both are replaced.
        if (thumbs != null && thumbs.length > 0) {
            thumbs[currentIndex].setBackgroundResource(R.drawable.white);
        }
        currentIndex = 0;
        thumbs = new ImageView[photos.length()];

        for (int index = 0; index < photos.length(); index++) {
            try {
                JSONObject photo = photos.getJSONObject(index);
                // The first photo fills the large picture and the time text, matching currentIndex
                // 0.
                if (index == 0) {
                    imageLoader.displayImage(mainImage, imgUrl + photo.getString("photoName"), R.drawable.default_photo);
                    TextView tv = (TextView) this.findViewById(R.id.timeTextView);
                    tv.setText(photo.getString("createTime"));
                }
                // A new horizontal page starts at every third photo, so 7 photos give pages of 3,
                // 3 and 1; index 0 always starts one, so layout is set before the first addView.
                if (index % 3 == 0) {
                    layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    flipper.addView(layout);
                }

                ImageView image = new ImageView(this);
                image.setPadding(10, 10, 10, 10);
                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setAdjustViewBounds(true);
                image.setMaxHeight(h);
                image.setMaxWidth(w);
                // The view id is the index, which the click listener reads back to find the photo.
                image.setId(index);
                image.setOnTouchListener(this);
                thumbs[index] = image;

                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Clears the old highlight, updates the time and large picture, then
                            // highlights the tapped thumbnail.
                            thumbs[currentIndex].setBackgroundResource(R.drawable.white);
                            currentIndex = v.getId();
                            JSONObject photo = photos.getJSONObject(currentIndex);
                            TextView tv = (TextView) findViewById(R.id.timeTextView);
                            tv.setText(photo.getString("createTime"));
                            imageLoader.displayImage(mainImage, imgUrl + photo.getString("photoName"), R.drawable.default_photo);
                            thumbs[currentIndex].setBackgroundResource(R.drawable.black);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                imageLoader.displayThumbnail(image, smallUrl + photo.getString("photoName"), R.drawable.white, w, h);
                layout.addView(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only a non-empty list gets a highlight, on currentIndex 0.
        if (thumbs.length > 0) {
            thumbs[currentIndex].setBackgroundResource(R.drawable.black);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Example: a fling from x 500 to 350 gives 150 > 100 and shows the next page; from 350 to
        // 500 gives -150 and shows the previous one. A move of 100 px or less either way returns
        // false, and velocity plays no part.
        if (e1.getX() - e2.getX() > 100) {
            // Fling left
            flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
            flipper.showNext();
            return true;
        } else if (e1.getX() - e2.getX() < -100) {
            // Fling right
            flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
            flipper.showPrevious();
            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes go to the detector, so swipes outside the thumbnails
        // also page the flipper.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // With deviceId 0 the second test means prefs hold a non-zero id; this first load happens
        // once, since deviceId is non-zero afterwards.
        if (deviceId == 0 && deviceId != AppPrefs.getInstance(this).getDeviceId()) {
            deviceId = AppPrefs.getInstance(this).getDeviceId();
            titleText.setText(AppPrefs.getInstance(this).getDeviceName());
            fetchPhotos();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false on down and on short taps leaves the event to the thumbnail's own
        // handling, so its click listener still fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();

            gestureDetector.onTouchEvent(event);

            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            touchUpX = event.getX();
            touchUpY = event.getY();
            // Example: down at x 200 and up at 203 differ by 3 px and count as a tap; 200 to 20
            // differ by 180 px and go to the detector as a possible fling.
            if ((Math.abs(touchDownX - touchUpX) < 6))// 容错
            {
                return false;
            }
            if (Math.abs(touchDownX - touchUpX) > 60) {
                // 这里需要回传事件
                return gestureDetector.onTouchEvent(event);
            }
        }

        // Move events, and up events whose moves fall between 6 and 60 px, also reach the
        // detector, and its result becomes this listener's result.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes the detector report every down event as handled.
        return true;
    }
}
