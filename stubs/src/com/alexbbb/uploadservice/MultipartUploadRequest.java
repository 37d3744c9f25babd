// Stand-in for android-upload-service's com.alexbbb.uploadservice.MultipartUploadRequest: a
// multipart/form-data POST (HttpURLConnection) of form fields and files, run on a background
// thread; progress, errors and the server's reply (code + body) go out through UploadService's
// broadcasts.
package com.alexbbb.uploadservice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers headers, form fields and files, each file kept index-aligned with its prebuilt part
 * header, then startUpload() parses the URL on the caller's thread, so a malformed URL throws
 * there, and upload() runs on a new thread. The body size is summed before connecting because
 * fixed-length streaming needs the exact byte count, and it uses file lengths read at that moment.
 * Progress is broadcast only when the whole percentage changes, then once more at 100 after the
 * trailer. A non-2xx reply is read from the error stream, and any exception becomes an error
 * broadcast.
 */
public class MultipartUploadRequest {
    private static final String CRLF = "\r\n";

    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<String[]> parameters = new ArrayList<String[]>();
    private final List<File> files = new ArrayList<File>();
    private final List<String> fileHeaders = new ArrayList<String>();

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public void addFileToUpload(String path, String parameterName, String fileName, String contentType)
            throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        files.add(file);
        fileHeaders.add("Content-Disposition: form-data; name=\"" + parameterName + "\"; filename=\""
                + fileName + "\"" + CRLF + "Content-Type: " + contentType + CRLF + CRLF);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
    }

    public void startUpload() throws MalformedURLException {
        final URL url = new URL(serverUrl);
        new Thread("upload-" + uploadId) {
            @Override
            public void run() {
                upload(url);
            }
        }.start();
    }

    private void upload(URL url) {
        HttpURLConnection connection = null;
        try {
            String boundary = "-------UploadService" + System.currentTimeMillis();
            byte[] boundaryLine = ("--" + boundary + CRLF).getBytes("US-ASCII");
            byte[] trailer = ("--" + boundary + "--" + CRLF).getBytes("US-ASCII");
            byte[] crlf = CRLF.getBytes("US-ASCII");

            ByteArrayOutputStream fields = new ByteArrayOutputStream();
            for (String[] parameter : parameters) {
                fields.write(boundaryLine);
                fields.write(("Content-Disposition: form-data; name=\"" + parameter[0] + "\"" + CRLF + CRLF
                        + (parameter[1] == null ? "" : parameter[1]) + CRLF).getBytes("UTF-8"));
            }
            List<byte[]> partHeaders = new ArrayList<byte[]>();
            long total = fields.size() + trailer.length;
            for (int i = 0; i < files.size(); i++) {
                byte[] header = fileHeaders.get(i).getBytes("UTF-8");
                partHeaders.add(header);
                total += boundaryLine.length + header.length + files.get(i).length() + crlf.length;
            }

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            OutputStream out = connection.getOutputStream();
            long written = 0;
            int lastProgress = -1;
            fields.writeTo(out);
            written += fields.size();
            byte[] buffer = new byte[4096];
            for (int i = 0; i < files.size(); i++) {
                out.write(boundaryLine);
                out.write(partHeaders.get(i));
                written += boundaryLine.length + partHeaders.get(i).length;
                InputStream in = new FileInputStream(files.get(i));
                try {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        written += read;
                        int progress = (int) (written * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            UploadService.broadcastProgress(context, uploadId, progress);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write(crlf);
                written += crlf.length;
            }
            out.write(trailer);
            out.close();
            UploadService.broadcastProgress(context, uploadId, 100);

            int code = connection.getResponseCode();
            InputStream body = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            UploadService.broadcastCompleted(context, uploadId, code, readBody(body));
        } catch (Exception e) {
            UploadService.broadcastError(context, uploadId, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return body.toString("UTF-8");
    }
}
