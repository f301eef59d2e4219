/*
 * Keyboard module that turns a timed single-key read and listener-based amount, number, password
 * and string reads into device requests. Each listener read builds an InputRequest with a mode
 * value (1 amount, 2 number, 3 string, 4 password) and passes it to executeWithListener with a
 * wait three seconds longer than the device timeout. It then stores the request in currentReading
 * so cancelLastReading can terminate it. The inner result mappers turn each TaskResult into a
 * KeyBoardReadingEvent that holds either the typed value, nothing (no result or the cancel key
 * code) or the caught exception. The stream read and the untimed read throw
 * UnsupportedOperationException.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.event.DeviceEvent;
import com.newland.me11.mtype.event.DeviceEventListener;
import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;
import com.newland.me11.mtype.module.common.keyboard.KeyBoard;
import com.newland.me11.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.me11.mtype.module.common.lcd.DispType;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class KeyboardModule
    extends
        BaseModule
    implements
        KeyBoard
{

    /**
     * Most recent listener read. It is set after each read starts and cleared by
     * cancelLastReading, but never cleared when a read completes.
     */
    private InputRequest currentReading;


    private DeviceLogger logger = DeviceLoggerFactory
            .getLogger(KeyboardModule.class);

    /**
     * Key code in an InputResult that the mappers treat as a user cancel, producing an empty event
     * rather than a value.
     */
    private static final int CANCEL_CODE = 6;


    public KeyboardModule(AbstractDevice device)
    {
        super(device);
    }

    @Override
    public void cancelLastReading()
    {
        if(null != currentReading)
        {
            // Clearing the field before terminate means a repeated call sees null and sends
            // nothing more.
            InputRequest tmp = currentReading;
            currentReading = null;
            tmp.terminate();
        }
    }

    @Override
    public String getExModuleType()
    {
        return null;
    }

    @Override
    public InputStream getInputStream(long timeout)
    {
        throw new UnsupportedOperationException(
                "me series not support this method yet!");
    }

    @Override
    public ModuleType getStandardModuleType()
    {
        return ModuleType.COMMON_KEYBOARD;
    }

    @Override
    public boolean isStandardModule()
    {
        return true;
    }

    @Override
    public byte read()
    {
        throw new UnsupportedOperationException(
                "me series not supported this method yet!");
    }

    @Override
    public byte read(long timeout, TimeUnit timeunit)
    {
        // The device request takes whole milliseconds as an int, and the local wait adds one
        // second on top. For example, 2 seconds gives a 2000 ms request and a 3000 ms wait.
        long timeoutMills = timeunit.toMillis(timeout);
        TimeoutRequest r = new TimeoutRequest((int)timeoutMills);
        TimeoutRequest.TimeoutKeyResult result = (TimeoutRequest.TimeoutKeyResult)executeWithTimeout(r, timeoutMills+1000, TimeUnit.MILLISECONDS);
        // Only the low eight bits of the key code are returned.
        return (byte)(result.getKeyCode() & 0xff);
    }


    @Override
    public void readAmt(DispType dispType,
                        String prompt,
                        String promptAfterInput,
                        int minLength,
                        int maxLength,
                        long timeout,
                        TimeUnit timeunit,
                        DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener)
    {
        // Converting to seconds first drops any fraction, so 2500 ms becomes 2 s and the device
        // gets 2000 ms. The local wait is that many seconds plus three.
        int timoutsecond = (int)timeunit.toSeconds(timeout);
        int timoutMillis = (int)TimeUnit.SECONDS.toMillis(timoutsecond);
        // Mode 1 is the value this module passes for amount input; the number, string and password
        // reads pass 2, 3 and 4.
        InputRequest r = new InputRequest(timoutMillis,
                1, minLength, maxLength, dispType,
                prompt, promptAfterInput);
        executeWithListener(r, timoutsecond+3, TimeUnit.SECONDS, listener,new AmountListener());
        // Stored only after the request is handed off, so cancelLastReading can reach it only once
        // executeWithListener has returned.
        currentReading = r;
    }

    @Override
    public void readNumber(DispType dispType,
                           String prompt,
                           String promptAfterInput,
                           int minLength,
                           int maxLength,
                           long timeout,
                           TimeUnit timeunit,
                           DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener)
    {

        int timoutsecond = (int)timeunit.toSeconds(timeout);
        int timoutMillis = (int)TimeUnit.SECONDS.toMillis(timoutsecond);
        // Same timeout handling as readAmt, but with mode 2 and a mapper that takes the value from
        // getNumber.
        InputRequest r = new InputRequest(timoutMillis,
                2, minLength, maxLength, dispType,
                prompt, promptAfterInput);
        executeWithListener(r, timoutsecond+3, TimeUnit.SECONDS, listener,new NumberListener());
        currentReading = r;
    }

    @Override
    public void readPwd(DispType type,
                        String prompt,
                        String promptAfterInput,
                        int minLength,
                        int maxLength,
                        long timeout,
                        TimeUnit timeunit,
                        DeviceEventListener<KeyBoardReadingEvent<String>> listener)

    {
        int timoutsecond = (int)timeunit.toSeconds(timeout);
        int timoutMillis = (int)TimeUnit.SECONDS.toMillis(timoutsecond);
        // Mode 4 with the string mapper, so the entered text reaches the listener as a String.
        InputRequest r = new InputRequest(timoutMillis,
                4, minLength, maxLength, type, prompt,
                promptAfterInput);
        executeWithListener(r, timoutsecond+3, TimeUnit.SECONDS, listener, new StringListener());
        currentReading = r;

    }

    @Override
    public void readString(DispType dispType,
                           String prompt,
                           String promptAfterInput,
                           int minLength,
                           int maxLength,
                           long timeout,
                           TimeUnit timeunit,
                           DeviceEventListener<KeyBoardReadingEvent<String>> listener)
    {
        int timoutsecond = (int)timeunit.toSeconds(timeout);
        int timoutMillis = (int)TimeUnit.SECONDS.toMillis(timoutsecond);
        // Mode 3. Apart from the mode and the debug log, this matches readPwd, including the
        // string mapper.
        InputRequest r = new InputRequest(timoutMillis,
                3, minLength, maxLength, dispType,
                prompt, promptAfterInput);
        logger.debug("CmdInputData cmdInputData = new CmdInputData");
        executeWithListener(r, timoutsecond+3, TimeUnit.SECONDS, listener,
                new StringListener());
        currentReading = r;
    }

    /**
     * Maps a string read's TaskResult to an event after passing it through processResponse. The
     * listener always gets an event and never an exception.
     */
    class StringListener
        implements
            ListenerTask.ResultMapper
    {

        private StringListener()
        {
        }

        @Override
        public DeviceEvent mapResult(TaskResult response)
        {
            return convert(response);
        }

        public KeyBoardReadingEvent<String> convert(TaskResult response)
        {
            try
            {
                // processResponse may give null, which becomes an empty event just like a cancel.
                response = processResponse(response);
                if (response == null)
                {
                    return new KeyBoardReadingEvent<String>();
                }
                // Any failure here, including a ClassCastException when the result is not an
                // InputResult, is caught below and delivered inside the event.
                InputRequest.InputResult result = (InputRequest.InputResult) response;
                if (result.getKeyCode() == CANCEL_CODE)
                {
                    return new KeyBoardReadingEvent<String>();
                }
                return new KeyBoardReadingEvent<String>(result.getText());
            }
            catch (Exception e)
            {
                return new KeyBoardReadingEvent<String>(e);
            }
        }

    }

    /**
     * Same mapping as StringListener, but the value is the BigDecimal from getNumber.
     */
    class NumberListener
            implements
            ListenerTask.ResultMapper
    {

        private NumberListener()
        {
        }

        public KeyBoardReadingEvent<BigDecimal> convert(TaskResult response)
        {
            try
            {
                response = processResponse(response);
                if (response == null)
                {
                    return new KeyBoardReadingEvent<BigDecimal>();
                }
                InputRequest.InputResult result = (InputRequest.InputResult) response;
                if (result.getKeyCode() == CANCEL_CODE)
                {
                    return new KeyBoardReadingEvent<BigDecimal>();
                }
                return new KeyBoardReadingEvent<BigDecimal>(result.getNumber());
            }
            catch (Exception e)
            {
                return new KeyBoardReadingEvent<BigDecimal>(e);
            }
        }

        @Override
        public DeviceEvent mapResult(TaskResult response)
        {
            return convert(response);
        }

    }

    /**
     * Same mapping as NumberListener, except the value comes from getAmount.
     */
    class AmountListener
            implements
            ListenerTask.ResultMapper
    {

        private AmountListener()
        {
        }

        public KeyBoardReadingEvent<BigDecimal> convert(TaskResult response)
        {
            try
            {
                response = processResponse(response);
                if (response == null)
                {
                    return new KeyBoardReadingEvent<BigDecimal>();
                }
                InputRequest.InputResult result = (InputRequest.InputResult) response;
                if (result.getKeyCode() == CANCEL_CODE)
                {
                    return new KeyBoardReadingEvent<BigDecimal>();
                }
                return new KeyBoardReadingEvent<BigDecimal>(result.getAmount());
            }
            catch (Exception e)
            {
                return new KeyBoardReadingEvent<BigDecimal>(e);
            }
        }

        @Override
        public DeviceEvent mapResult(TaskResult response)
        {
            return convert(response);
        }

    }

}
