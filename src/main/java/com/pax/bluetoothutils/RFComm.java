/*
 * Holds one RFCOMM socket to a remote Bluetooth device and moves raw bytes over it. openDevice
 * creates and connects the socket once. While the socket field is non-null, write, read and
 * clearInputStream use its streams. closeDevice closes the socket and clears the field, so the
 * next openDevice builds a new one. Both read methods collect bytes until a frame whose length
 * sits in bytes 1 and 2 is complete, then return a copy sized to what arrived.
 */
package com.pax.bluetoothutils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class RFComm {
    private static final String TAG = RFComm.class.getSimpleName();

    private BluetoothAdapter mbtAdapt;
    private BluetoothDevice  mbtDev = null;
    /**
     * Non-null only while a connected socket is held; every failure path in openDevice and
     * closeDevice sets it back to null.
     */
    private BluetoothSocket  mbtSocket = null;
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord to select the remote
     * service.
     */
    private static final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public boolean openDevice(String bluetoothAddr) {
        String bAddr = bluetoothAddr;

        // When a socket is already held the call returns true at once and bluetoothAddr is
        // ignored, so switching devices needs closeDevice first.
        if (mbtSocket == null) {
            mbtAdapt = BluetoothAdapter.getDefaultAdapter();
            if (mbtAdapt == null)
                return false;

            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address, which
                // is reported as false.
                mbtDev = mbtAdapt.getRemoteDevice(bAddr);
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            try {
                mbtSocket = mbtDev.createRfcommSocketToServiceRecord(BT_UUID);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                mbtSocket = null;
                return false;
            }

            // Discovery is cancelled before connecting because an ongoing scan slows or disturbs
            // the connection attempt.
            mbtAdapt.cancelDiscovery();
            try {
                // connect blocks until the link is up or fails; on failure the half-made socket is
                // closed and dropped so the next call starts over.
                mbtSocket.connect();
                Log.d(TAG, "BT Connect OK");
            } catch (IOException e) {
                Log.e(TAG, "BT Connect failed");
                try {
                    mbtSocket.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
                mbtSocket = null;
                return false;
            }
        }

        return true;
    }

    public boolean closeDevice() {
        // The field is cleared whether close succeeds or throws; false only signals that close
        // raised an IOException.
        if (mbtSocket != null) {
            try {
                mbtSocket.close();
                mbtSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
                mbtSocket = null;

                return false;
            }
        }

        return true;
    }

    public boolean isConnected() {
        // True only means a socket object is held after a successful connect; a link dropped later
        // is not detected here.
        if (mbtSocket != null)
            return true;
        return false;
    }

    public byte[] read(int nTimeOut) {
        InputStream ins;
        byte[] byteRead = null;

        if (mbtSocket == null)
            return null;
        try {
            ins = mbtSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // polled every 500 ms
        int maxTimeOutCount = nTimeOut * 1000 / 500;
        // With nTimeOut 45 the limit is 45 * 1000 / 500 = 90 polls. The count resets each time
        // data arrives, so the limit measures silence between chunks, not total time.
        int nTimeOutCount = 0;
        int nTotal = 0;
        byte buffer[] = new byte[65535];
        while (true) {
            if (mbtSocket == null)
                return null;
            int nAvailable = 0;
            try {
                nAvailable = ins.available();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            nTimeOutCount++;
            // The limit is checked before sleeping, so on timeout whatever was already collected
            // is still returned, or null if nothing came.
            if (nTimeOutCount > maxTimeOutCount)
                break;

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Only the byte count seen before the sleep is read here; bytes arriving during the
            // sleep are picked up on the next pass.
            if (nAvailable > 0) {
                nTimeOutCount = 0;
                for (int i = 0; i < nAvailable; i++) {
                    try {
                        buffer[nTotal] = (byte) ins.read();
                        nTotal++;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // a frame is complete once the length in bytes 1-2 plus 5 framing bytes is received
            if (nTotal > 3) {
                // Example: bytes 1 and 2 of 0x00 0x0A give nLen 10, so the loop stops once at
                // least 15 bytes have arrived; more than 3 bytes are needed before the header is
                // read.
                int nLen = ((buffer[1] << 8) & 0xFF00) + (buffer[2] & 0x00FF);
                if (nLen + 5 <= nTotal)
                    break;
            }
        }

        if (nTotal > 0) {
            byteRead = new byte[nTotal];
            System.arraycopy(buffer, 0, byteRead, 0, nTotal);
        }

        return byteRead;
    }

    /**
     * Same frame collection as read(int), but polls every 100 ms with no limit, returning only
     * when a frame is complete or the socket or stream fails.
     */
    public byte[] read() {
        InputStream ins;
        byte[] byteRead = null;

        if (mbtSocket == null)
            return null;
        try {
            ins = mbtSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        int nTotal = 0;
        byte buffer[] = new byte[65535];
        while (true) {
            if (mbtSocket == null)
                return null;
            int nAvailable = 0;
            try {
                nAvailable = ins.available();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (nAvailable > 0) {
                for (int i = 0; i < nAvailable; i++) {
                    try {
                        buffer[nTotal] = (byte) ins.read();
                        nTotal++;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // a frame is complete once the length in bytes 1-2 plus 5 framing bytes is received
            if (nTotal > 3) {
                int nLen = ((buffer[1] << 8) & 0xFF00) + (buffer[2] & 0x00FF);
                if (nLen + 5 <= nTotal)
                    break;
            }
        }

        if (nTotal > 0) {
            byteRead = new byte[nTotal];
            System.arraycopy(buffer, 0, byteRead, 0, nTotal);
        }

        return byteRead;
    }

    /**
     * Writes the whole array and flushes; returns false when no socket is held or the stream
     * throws.
     */
    public boolean write(byte[] buffer) {
        boolean result;

        result = false;
        if (mbtSocket != null) {
            try {
                OutputStream ous = mbtSocket.getOutputStream();
                ous.write(buffer);
                ous.flush();

                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads and discards one byte at a time while available reports data; true once nothing is
     * pending, false on any stream error.
     */
    public boolean clearInputStream() {
        boolean result;
        InputStream ins;

        result = false;
        try {
            ins = mbtSocket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        while(true) {
            try {
                if (ins.available() <= 0) {
                    result = true;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            try {
                ins.read();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

        return result;
    }
}
