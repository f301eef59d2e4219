/*
 * Holds one audio connection's parameter object and its connection type, and saves or loads the
 * parameters through a loader keyed "audio". Only TYPE_AUDIOJACK is handled by the converting
 * constructor and getDataFor. copy() and clone() give the copy its own parameters, while the copy
 * constructor shares them.
 */
package com.landicorp.robert.comm.audio;

import com.landicorp.robert.comm.data.AudioCommParam;
import com.landicorp.robert.comm.data.CommParamLoader;

public class AudioSession implements Cloneable {
    
    private AudioCommParam data = new AudioCommParam();
    private ConnectionType type;

    private static final String AUDIO_KEY = "audio";
    private CommParamLoader<AudioCommParam> dataStore = new CommParamLoader<AudioCommParam>(AUDIO_KEY);


    public enum ConnectionType {
        TYPE_AUDIOJACK, TYPE_BLUETOOTH
    }

    public AudioSession() {
    }

    public AudioSession(AudioSession src) {
        // Shares the same parameter object with src, so a change made through either session is
        // seen by both; copy() gives an independent one.
        this.data = src.data;
        this.type = src.type;
    }

    public AudioSession(Object data, ConnectionType type) {
        this.type = type;

        // For TYPE_BLUETOOTH the argument is ignored and the default empty parameters are kept;
        // for TYPE_AUDIOJACK a non-AudioCommParam argument throws ClassCastException.
        switch (this.type) {
            case TYPE_AUDIOJACK:
                this.data = ((AudioCommParam) data).copy();
                break;
        }
    }

    public AudioCommParam getData() {
        return data;
    }

    /**
     * Returns null for TYPE_BLUETOOTH.
     */
    public Object getDataFor(ConnectionType type) {
        Object cdata = null;
        switch (type) {
            case TYPE_AUDIOJACK:
                cdata = this.data;
                break;
        }
        return cdata;
    }

    @Override
    public synchronized String toString() {
        String result = "";
        if (this.data != null)
            result += this.data.toString();
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public synchronized AudioSession copy() {
        AudioSession copy = null;
        try {
            // super.clone copies the type and the loader reference; only data is replaced by its
            // own copy.
            copy = (AudioSession) super.clone();
            if (data != null) {
                copy.data = this.data.copy();
            } else {
                copy.data = null;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            copy = null;
        }
        return copy;
    }

    public synchronized boolean load(String filename) {
        // A failed load leaves data null, and save then returns false until a load succeeds.
        this.data = this.dataStore.loadFromFile(filename);
        return this.data != null;
    }

    public synchronized boolean save(String filename) {
        if (this.data == null) return false;
        return this.dataStore.saveToFile(filename, this.data);
    }
}
