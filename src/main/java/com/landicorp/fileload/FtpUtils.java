package com.landicorp.fileload;

import com.landicorp.poslog.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * FTP 客户端（一个控制连接，被动模式传文件）。
 */
public class FtpUtils {
    private static final String TAG = "landi_tag_andcomlib_FtpUtils";

    private boolean debug;
    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private int timeout;

    /**
     * @param debug 是否把每条命令和应答写入日志
     */
    public FtpUtils(boolean debug) {
        this.debug = debug;
    }

    /**
     * 连接服务器
     *
     * @return 服务器的欢迎应答码（220 为就绪），连接失败为 -1
     */
    public int __ftpConnect(String ip, int port, int timeout) {
        this.timeout = timeout;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeout);
            socket.setSoTimeout(timeout);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            return readReply();
        } catch (IOException e) {
            Log.i(TAG, "connect failed: " + e);
            __ftpDisconnect();
            return -1;
        }
    }

    /**
     * 断开控制连接
     *
     * @return 原来是否已连接
     */
    public boolean __ftpDisconnect() {
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.i(TAG, "close failed: " + e);
        }
        socket = null;
        return true;
    }

    public boolean __ftpLogin(String user, String password) {
        int code = command("USER " + user);
        if (code == 331) {
            code = command("PASS " + password);
        }
        return code == 230;
    }

    public boolean __ftpLogOut() {
        return command("QUIT") == 221;
    }

    /**
     * 上传文件（二进制、被动模式）
     *
     * @param localFile  本地文件
     * @param remoteFile 服务器上的路径
     * @return 传输结束的应答码（226 为成功），出错为 -1
     */
    public int upLoadFile(String localFile, String remoteFile) {
        if (command("TYPE I") != 200) {
            return -1;
        }
        String pasv = commandLine("PASV");
        if (pasv == null || !pasv.startsWith("227")) {
            return -1;
        }
        // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
        String[] f = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
        String host = f[0] + "." + f[1] + "." + f[2] + "." + f[3];
        int port = Integer.parseInt(f[4].trim()) * 256 + Integer.parseInt(f[5].trim());
        Socket data = new Socket();
        try {
            data.connect(new InetSocketAddress(host, port), timeout);
            int code = command("STOR " + remoteFile);
            if (code != 150 && code != 125) {
                data.close();
                return code;
            }
            InputStream in = new FileInputStream(localFile);
            OutputStream out = data.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            data.close();
            return readReply();
        } catch (IOException e) {
            Log.i(TAG, "upload failed: " + e);
            try {
                data.close();
            } catch (IOException ignored) {
            }
            return -1;
        }
    }

    private int command(String line) {
        String reply = commandLine(line);
        return reply == null ? -1 : code(reply);
    }

    /** 发一条命令，返回应答的最后一行，出错为 null */
    private String commandLine(String line) {
        if (socket == null) {
            return null;
        }
        try {
            if (debug) {
                Log.i(TAG, "> " + line);
            }
            writer.write(line + "\r\n");
            writer.flush();
            return readReplyLine();
        } catch (IOException e) {
            Log.i(TAG, line + " failed: " + e);
            return null;
        }
    }

    private int readReply() throws IOException {
        return code(readReplyLine());
    }

    /** 读一个应答（多行应答读到 "码+空格" 的结束行） */
    private String readReplyLine() throws IOException {
        String end = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (debug) {
                Log.i(TAG, "< " + line);
            }
            if (end == null) {
                end = line.substring(0, 3) + " ";
            }
            if (line.length() <= 3 || line.startsWith(end)) {
                return line;
            }
        }
        throw new IOException("connection closed");
    }

    private static int code(String reply) {
        return Integer.parseInt(reply.substring(0, 3));
    }
}
