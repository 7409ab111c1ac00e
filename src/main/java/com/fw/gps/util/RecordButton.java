/*
 * A button that records audio while held down. ACTION_DOWN starts the AudioRecorder given via
 * setAudioRecord and notes the time; UP or CANCEL stops it. The listener gets the file path and
 * duration only when the start succeeded, the gesture ended with UP rather than CANCEL, and it
 * lasted at least one second. setAudioRecord must be called before the first touch.
 */
package com.fw.gps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.IOException;

import common.AudioRecorder;

/** Hold to record, release to finish: the listener gets the file and its length in seconds. */
public class RecordButton extends Button {

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, float seconds);
    }

    /**
     * Supplied by the caller and used for start, stop and the file path.
     */
    private AudioRecorder recorder;

    private OnFinishedRecordListener finishedRecordListener;
    /**
     * 0 marks a recording that failed to start.
     */
    private long startTime;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioRecord(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    public void setOnFinish(OnFinishedRecordListener listener) {
        finishedRecordListener = listener;
    }

    public void setTvText(String text) {
        setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                try {
                    recorder.start();
                    startTime = System.currentTimeMillis();
                } catch (IOException | RuntimeException e) {
                    // Marks the failed start so release does not report a recording.
                    startTime = 0;
                }
                // Returning true keeps the later UP and CANCEL events coming to this button.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // Stopped on both UP and CANCEL, so a cancelled gesture still ends the recording.
                recorder.stop();
                // Holding for 2500 ms gives 2.5 seconds; after a failed start this value is
                // meaningless but is not used.
                float seconds = (System.currentTimeMillis() - startTime) / 1000f;
                // A press shorter than one second, a cancel or a failed start discards the
                // recording without calling the listener.
                if (startTime > 0 && event.getAction() == MotionEvent.ACTION_UP && seconds >= 1 && finishedRecordListener != null) {
                    finishedRecordListener.onFinishedRecord(recorder.getFilePath(), seconds);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
