package common;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.fw.gps.util.Application;

import java.io.File;
import java.io.IOException;

/** Records the microphone to SendVoice.amr in its save directory (filesDir/TestRecord unless set). */
public class AudioRecorder {

    private String saveDirectory = Application.getInstance().getContext().getFilesDir().getAbsolutePath() + "/TestRecord";
    private MediaRecorder recorder;
    private boolean autoPlay;

    public void setSaveDirectory(String directory) {
        saveDirectory = directory;
    }

    /** Whether a recording plays back once it is finished. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getFilePath() {
        return saveDirectory + "/SendVoice.amr";
    }

    public void start() throws IOException {
        new File(saveDirectory).mkdirs();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getFilePath());
        recorder.prepare();
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped at once: nothing was recorded
            }
            recorder.release();
            recorder = null;
            if (autoPlay) {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(getFilePath());
                    player.prepare();
                    player.start();
                } catch (IOException | RuntimeException e) {
                    player.release();
                }
            }
        }
    }
}
