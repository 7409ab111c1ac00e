package common;

import com.fw.gps.util.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads files into the app's files folder. */
public class FileCopier {

    /** Saves the file at the URL as filesDir/subDir/fileName: its size, or -1 when it failed. */
    public static int download(String url, String subDir, String fileName) {
        File file = new File(Application.getInstance().getContext().getFilesDir(), subDir + fileName);
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int size = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; size += n) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            return size;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
