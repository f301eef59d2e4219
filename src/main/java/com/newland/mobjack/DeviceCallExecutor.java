/*
 * Holds the shared send logic for devices: each call first checks that the device is still
 * connected, then sends the request on the device's channel either synchronously or
 * asynchronously. Synchronous results pass through checkResponse, which turns a user cancel into
 * null and a failure into a DeviceRTException. Asynchronous sends instead wrap the caller's typed
 * listener, so a ResultMapper converts the raw TaskResult before it is delivered with the handler
 * the channel supplies.
 */
package com.newland.mobjack;

import android.os.Handler;

import com.newland.me11.mtype.DeviceException;
import com.newland.me11.mtype.DeviceOutofLineException;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;
import com.newland.me11.mtype.event.DeviceEvent;
import com.newland.me11.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public abstract class DeviceCallExecutor {

    /**
     * Runs before every send, so a disconnected channel fails fast with DeviceOutofLineException
     * instead of a send attempt.
     */
    private void checkAlive(AbstractDevice device) {
        if (!device.isAlive()) {
            throw new DeviceOutofLineException("device is not alive!try to reconnect!");
        }
    }

    protected TaskResult send(AbstractDevice device, Request2 request) {
        return sendWithTimeout(device, request, -1, null);
    }

    /**
     * Any timeout of zero or less selects the untimed send; in that case timeUnit is not used and
     * may be null.
     */
    protected TaskResult sendWithTimeout(AbstractDevice device, Request2 request, long timeout, TimeUnit timeUnit) {
        checkAlive(device);
        TaskResult result;
        if (timeout <= 0) {
            result = device.getConnection().send(request);
        } else {
            result = device.getConnection().send(request, timeout, timeUnit);
        }
        return checkResponse(device, result);
    }

    /**
     * Only USER_CANCELED and FAILED are treated specially; every other status returns the result
     * unchanged. On failure, a DeviceRTException is rethrown as is, a DeviceException keeps its
     * code, and a missing or other error becomes code -100.
     */
    protected TaskResult checkResponse(AbstractDevice device, TaskResult result) {

        if (ResultStatus.USER_CANCELED == result.getStatus()) {
            return null;
        }

        if (ResultStatus.FAILED == result.getStatus()) {

            if (result.getError() == null) {
                throw new DeviceRTException(-100, "unknown exception!");
            }
            if (result.getError() instanceof DeviceRTException) {
                throw (DeviceRTException) result.getError();
            }
            if (result.getError() instanceof DeviceException) {
                DeviceException ex = (DeviceException) result.getError();
                throw new DeviceRTException(ex.getCode(), ex.getMessage(), ex);
            } else {
                Throwable ex = result.getError();
                throw new DeviceRTException(-100, ex.getMessage(), ex);
            }
        }
        return result;
    }


    /**
     * The reply does not pass through checkResponse here, so cancel and failure results reach the
     * mapper as plain TaskResults.
     */
    protected <T extends AbstractProcessDeviceEvent> void sendWithListener(AbstractDevice device, Request2 request, long timeout, TimeUnit timeUnit, final DeviceEventListener<T> listener
            , final ResultMapper<T> mapper) {
        checkAlive(device);
        device.getConnection().sendAsync(request, timeout, timeUnit, new DeviceEventListener() {
            public void handleResult(DeviceResultEvent event, Handler handler) {
                TaskResult result = event.getResult();
                T mappedEvent = mapper.mapResult(result);
                listener.onEvent(mappedEvent, handler);
            }

            @Override
            public Handler getUIHandler() {
                return listener.getUIHandler();
            }

            @Override
            public void onEvent(DeviceEvent deviceEvent, Handler handler) {
                // Assumes the channel delivers DeviceResultEvent instances; getUIHandler meanwhile
                // reports the wrapped listener's own handler.
                handleResult((DeviceResultEvent) deviceEvent, handler);
            }
        });
    }

    protected <T extends AbstractProcessDeviceEvent> void sendWithListener(AbstractDevice device, Request2 request, final DeviceEventListener<T> listener
            , final ResultMapper<T> mapper) {
        checkAlive(device);
        device.getConnection().sendAsync(request, new DeviceEventListener() {
            public void handleResult(DeviceResultEvent event, Handler handler) {
                TaskResult result = event.getResult();
                T mappedEvent = mapper.mapResult(result);
                listener.onEvent(mappedEvent, handler);
            }

            @Override
            public Handler getUIHandler() {
                return listener.getUIHandler();
            }

            @Override
            public void onEvent(DeviceEvent deviceEvent, Handler handler) {
                handleResult((DeviceResultEvent) deviceEvent, handler);
            }
        });
    }


    /**
     * Converts a raw TaskResult into the event type a typed listener expects.
     */
    public static interface ResultMapper<T extends DeviceEvent> {
        public T mapResult(TaskResult result);
    }

}
