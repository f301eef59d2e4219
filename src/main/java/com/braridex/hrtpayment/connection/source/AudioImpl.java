/*
 * Builds a device controller on a background thread through an audio-port connection, connects it,
 * and signals the registered listener before and after. Disconnect runs on a shared task runner
 * and clears the controller, so isControllerAlive turns false afterwards.
 */
package com.braridex.hrtpayment.connection.source;

import android.content.Context;
import android.os.Handler;

import com.newland.me11.mtypex.audioport.AudioPortV100ConnParams;

public class AudioImpl extends AbstractDevice {
    Context mainActivity;
    private DeviceController controller = null;

    private static final String ME11_DRIVER_NAME = "com.newland.me.ME11Driver";

    /**
     * Must be set through addDealwithInitListener before initController, which calls it directly.
     */
    private DealwithInit listener;

    public interface DealwithInit {
        void startInit();

        void initComplete();
    }

    public AudioImpl(Context mainActivity) {
        this.mainActivity = mainActivity;

    }

    @Override
    public void initController(String devicename) {
        listener.startInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Me11DeviceDriver me11DeviceController = new Me11DeviceDriver(mainActivity);
                controller = me11DeviceController.initMe11DeviceController(ME11_DRIVER_NAME, new AudioPortV100ConnParams());
                // Connects right after the controller is built, so initComplete fires only after
                // connect has been attempted; connect errors are printed, not passed on.
                connectDevice(null, null);
                listener.initComplete();
            }


        }).start();
    }

    @Override
    public void disconnect() {


        OperationTask.getInstance().start(new Runnable() {

            @Override
            public void run() {
                try {
                    if (controller != null) {
                        controller.disConnect();
                        // Clearing the field makes isControllerAlive report false and
                        // getController return null from then on.
                        controller = null;
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    public boolean isControllerAlive() {
        if (controller != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public DeviceController getController() {
        return controller;
    }


    @Override
    public void connectDevice(Handler mainHandle, String devicename) {
        try {
            controller.connect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }


    public void addDealwithInitListener(DealwithInit l) {
        listener = l;
    }

}
