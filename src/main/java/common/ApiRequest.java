package common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fw.gps.rfhz.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One call of the platform's web API: POSTs the params form-encoded to api_url + method on a
 * background thread and hands the reply's text to the listener on the main thread.
 */
public class ApiRequest {

    public interface ResponseListener {
        void onResponse(String method, int requestCode, String result);
    }

    private final Context context;
    private final int requestCode;
    private final String method;
    private final String progressMessage;
    private ResponseListener listener;
    private ProgressDialog progressDialog;

    public ApiRequest(Context context, int requestCode, boolean showProgress, String method) {
        this(context, requestCode, showProgress ? context.getString(R.string.please_wait) : null, method);
    }

    /** A null progress message shows no dialog. */
    public ApiRequest(Context context, int requestCode, String progressMessage, String method) {
        this.context = context;
        this.requestCode = requestCode;
        this.progressMessage = progressMessage;
        this.method = method;
    }

    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void execute(final Map<String, Object> params) {
        if (progressMessage != null) {
            progressDialog = ProgressDialog.show(context, null, progressMessage, true, false);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = postForm(context.getString(R.string.api_url) + method, params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }).start();
    }

    private void deliver(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == null) {
            Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            listener.onResponse(method, requestCode, result);
        }
    }

    private static String postForm(String url, Map<String, Object> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
