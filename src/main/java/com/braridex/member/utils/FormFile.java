/*
 * Describes one file to upload and builds a multipart/form-data POST by hand over
 * HttpURLConnection. Each text field becomes a part, and then each FormFile is streamed from disk
 * as its own part. A closing boundary follows, and then the reply is read. The shorter post
 * overloads all end in the array version and differ only in host and in how many files they pass.
 */
package com.braridex.member.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传的文件 and the multipart/form-data POST that sends text fields and files together.
 */
public class FormFile {
    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT = 30 * 1000;

    /* 上传文件的名称 */
    private String filename;
    /* 上传的文件 */
    private File file;
    /* 请求参数名称 */
    private String parameterName;
    /* 内容类型 */
    private String contentType = "application/octet-stream";

    /**
     * @param filename      file name sent in the part header
     * @param file          file whose bytes are sent
     * @param parameterName form field name
     * @param contentType   content type (or an extension such as "jpg"); null for octet-stream
     */
    public FormFile(String filename, File file, String parameterName, String contentType) {
        this.filename = filename;
        this.file = file;
        this.parameterName = parameterName;
        if (contentType != null) {
            // A value with "/" is used as is, for example "image/png". Otherwise it is taken as an
            // extension, so "PNG" becomes image/png and "txt" becomes octet-stream.
            this.contentType = contentType.contains("/") ? contentType : guessType(contentType);
        }
    }

    private static String guessType(String ext) {
        // Lower-casing first means "JPG" and "jpg" both map to image/jpeg.
        String e = ext.toLowerCase();
        if (e.equals("jpg") || e.equals("jpeg")) {
            return "image/jpeg";
        } else if (e.equals("png")) {
            return "image/png";
        } else if (e.equals("mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    public String getFilename() {
        return filename;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }

    public static String post(String actionUrl, Map<String, String> params, FormFile file) throws Exception {
        // The host is "", so actionUrl must be the full address.
        return post("", actionUrl, params, new FormFile[]{file});
    }

    public static String post(String host, String actionUrl, Map<String, String> params) throws Exception {
        // Sends text fields only. The body still ends with the closing boundary.
        return post(host, actionUrl, params, new FormFile[0]);
    }

    public static String post(String host, String actionUrl, Map<String, String> params, FormFile file) throws Exception {
        return post(host, actionUrl, params, new FormFile[]{file});
    }

    /**
     * 提交表单: posts the text fields and the files (null entries are skipped) as
     * multipart/form-data to host + actionUrl and returns the reply body.
     *
     * @throws IOException on a failed connection or an HTTP status other than 200
     */
    public static String post(String host, String actionUrl, Map<String, String> params, FormFile[] files) throws Exception {
        // A random boundary keeps the separator from matching anything in the field values or file
        // bytes.
        String boundary = "---------" + UUID.randomUUID().toString().replace("-", "");
        // A null host counts as "", so the address is just actionUrl.
        HttpURLConnection conn = (HttpURLConnection) new URL((host == null ? "" : host) + actionUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("Charset", CHARSET);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n");
                    sb.append("Content-Type: text/plain; charset=").append(CHARSET).append("\r\n\r\n");
                    // A null value is sent as an empty field instead of the text "null".
                    sb.append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
                    out.write(sb.toString().getBytes(CHARSET));
                }
            }
            if (files != null) {
                for (FormFile f : files) {
                    // Null entries, and entries whose file is null, are skipped without any part
                    // being written.
                    if (f == null || f.getFile() == null) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"").append(f.getParameterName())
                            .append("\"; filename=\"").append(f.getFilename()).append("\"\r\n");
                    sb.append("Content-Type: ").append(f.getContentType()).append("\r\n\r\n");
                    out.write(sb.toString().getBytes(CHARSET));
                    InputStream in = new FileInputStream(f.getFile());
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    // The CRLF after the file bytes ends the part before the next boundary line.
                    out.write("\r\n".getBytes(CHARSET));
                }
            }
            // The trailing "--" marks the end of the whole body.
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException and no
            // body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the reply declares.
            return body.toString(CHARSET);
        } finally {
            // Runs whether the post succeeds or throws, so the connection is always released.
            conn.disconnect();
        }
    }
}
