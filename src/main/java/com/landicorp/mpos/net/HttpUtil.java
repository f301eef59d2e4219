/*
 * Sends blocking HTTP GET or form-encoded POST requests and returns the response body as a string.
 * Both methods open a connection with a three-minute connect timeout, require status 200, read the
 * body through readStream and then disconnect. Any other status is thrown as a
 * NullPointerException carrying the status code; this exception is unchecked and is separate from
 * the declared IOException.
 */
package com.landicorp.mpos.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * 3*60*1000 = 180000 ms; it is used only as the connect timeout, and no read timeout is set.
     */
    private static final int TIMEOUT_MS = 3 * 60 * 1000;
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static final int HTTP_OK = 200;

    public static String get(String httpTarget) throws IOException {
        URL url = new URL(httpTarget);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setRequestMethod(METHOD_GET);
        connection.setRequestProperty("accept", "*/*");
        connection.connect();

        int responseCode = connection.getResponseCode();
        // The success branch is empty; only the else branch acts.
        if (responseCode == HTTP_OK) {
        } else {
            throw new NullPointerException("请求失败:" + responseCode);
        }

        String text = readStream(connection.getInputStream());
        connection.disconnect();

        return text;
    }

    public static String post(String httpTarget, String parameter) throws IOException {
        // The body is encoded before the request is built so that Content-Length counts bytes, not
        // characters; for example "a=中" is 3 characters but 5 UTF-8 bytes.
        byte[] data = parameter.getBytes("utf-8");
        URL url = new URL(httpTarget);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod(METHOD_POST);
        connection.setRequestProperty("Connection", "Keep-Alive");
        // \u8bbe\u7f6e\u7f16\u7801
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Length", String.valueOf(data.length));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.connect();
        // The body is written and the stream closed before getResponseCode(), which waits for the
        // server's reply.
        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
        dos.write(data);
        dos.flush();
        dos.close();
        int responseCode = connection.getResponseCode();
        if (responseCode == HTTP_OK) {
        } else {
            throw new NullPointerException("请求失败,responseCode:" + responseCode);
        }

        String text = readStream(connection.getInputStream());
        connection.disconnect();
        return text;
    }

    /**
     * A read error is printed and rethrown. Bytes are decoded with the platform default charset.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // Reads until read() returns -1, buffering the whole body in memory before decoding.
            while ((len = inputStream.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        byte[] byteArray = data.toByteArray();	// 字节数组
        return new String(byteArray);			// 转换成字符串
    }


}
