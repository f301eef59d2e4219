// Stand-in for the Bluetooth link between the phone and the PAX A80 reader (test side, a Robolectric
// shadow; the phone's radio and the reader cannot be had here): the phone's Bluetooth serial socket
// (Robolectric's) with the PAX reader stand-in at its far end. Connecting opens a link to
// PaxReader, what the app writes reaches the reader and the reader's answers are what it reads.
// (Robolectric's own socket streams are pipes that refuse a write once the thread that last read has
// ended, and MPosApi reads each answer on a new thread.) src/test/resources/robolectric.properties
// lists it under shadows=, so it applies to every run of the app in Robolectric.
package com.pax.bluetoothutils;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowPaxReaderSocket extends ShadowBluetoothSocket {

    private PaxReader.Link link;

    private synchronized PaxReader.Link link() {
        if (link == null) {
            link = PaxReader.connect();
        }
        return link;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        link();
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return link().getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return link().getOutputStream();
    }

    @Implementation
    @Override
    protected synchronized void close() throws IOException {
        super.close();
        if (link != null) {
            link.close();
        }
    }
}
