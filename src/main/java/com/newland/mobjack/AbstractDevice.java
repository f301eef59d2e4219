/*
 * Wraps one DeviceChannel as a Device and routes every request through the inherited
 * DeviceCallExecutor helpers. It passes itself to those helpers so they can check isAlive and
 * reach the channel through getConnection. Liveness is simply the channel's connected state, so
 * while the channel reports it is not connected, every execute fails before anything is sent.
 * destroy closes the shared channel. The bundle is any object the caller attaches, kept only for
 * getBundle.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.Device;
import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;
import com.newland.me11.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public abstract class AbstractDevice extends DeviceCallExecutor implements Device {

    protected DeviceChannel connection;
    private Object bundle;

    public AbstractDevice(DeviceChannel connection) {
        this.connection = connection;
    }

    /**
     * A timeout of -1 is used underneath, so this always waits on the channel's untimed send.
     */
    public TaskResult execute(Request2 request) {
        return super.send(this, request);
    }

    public TaskResult executeWithTimeout(Request2 request, long timeout, TimeUnit timeUnit) {
        return super.sendWithTimeout(this, request, timeout, timeUnit);
    }

    /**
     * Lets subclasses apply the same cancel and failure handling to a TaskResult they obtained
     * some other way; a USER_CANCELED result comes back as null.
     */
    protected TaskResult processResponse(TaskResult result) {
        return super.checkResponse(this, result);
    }

    public <T extends AbstractProcessDeviceEvent> void executeWithListener(Request2 request, long timeout, TimeUnit timeUnit, DeviceEventListener<T> listener
            , ResultMapper<T> mapper) {
        super.sendWithListener(this, request, timeout, timeUnit, listener, mapper);
    }

    public <T extends AbstractProcessDeviceEvent> void executeWithListener(Request2 request, DeviceEventListener<T> listener
            , ResultMapper<T> mapper) {
        super.sendWithListener(this, request, listener, mapper);
    }

    protected DeviceChannel getConnection() {
        return this.connection;
    }

    @Override
    public void destroy() {
        connection.close();
    }

    @Override
    public Object getBundle() {
        return bundle;
    }


    @Override
    public boolean isAlive() {
        return connection.isConnected();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("not support yet!");
    }

    @Override
    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }
}
