/*
 * Opens a Channel to the K21 device through an Android system service, and only for
 * IM81CONNECTOR_V100 connections. openChannel switches on the connection type, and openDevice
 * reads the baud rate and config string from the params. It then checks that the service is valid,
 * applies the settings, and wraps the manager and the shared MessageCodec in a K21Connection.
 */
package com.newland.mobjack;

import android.content.Context;
import android.newland.NlManager;

import com.newland.me11.mtype.DeviceOutofLineException;
import com.newland.me11.mtype.NotSupportedConnTypeException;
import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;
import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;

import java.io.IOException;

/**
 * K21串口通信连接实现工程类.
 *
 */
public class K21ConnectFactory implements ChannelFactory {

	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger(K21ConnectFactory.class);

	/**
	 * Keys looked up in DeviceConnParams; the port key is not read by this class.
	 */
	public final static String K21_PORT_PARAM = "PARAM_K21_PORT";
	public final static String K21_BAUDRATE_PARAM = "PARAM_K21_BAUDRATE";
	public final static String K21_CONFIG_PARAM = "PARAM_K21_CONFIG";

	/**
	 * The same codec instance is handed to every connection this factory opens.
	 */
	private MessageCodec transport;

	public K21ConnectFactory(MessageCodec transport) {
		this.transport = transport;
	}

	/**
	 * A missing or non-numeric baud rate makes Integer.parseInt throw NumberFormatException before
	 * the service is touched.
	 */
	private Channel openDevice(Context context,
			DeviceConnParams params) throws ClassNotFoundException,
			IllegalArgumentException, InstantiationException,
			IOException {

		// 波特率
		int baudrate = Integer.parseInt(params
				.getParam(K21_BAUDRATE_PARAM));
		// 初始化串口参数
		String config = params.getParam(K21_CONFIG_PARAM);
		NlManager serialManager = (NlManager) context.getSystemService(ServiceNames.K21_SERVICE);
		logger.debug("{isValid}" + serialManager.isValid());
		// Checking validity first makes an offline service fail with DeviceOutofLineException
		// instead of being configured.
		if (!serialManager.isValid()){
			logger.error("Failed to open device!");
			throw new DeviceOutofLineException("k21 can not connected");
		}
		// The config string is converted with the platform default charset.
		serialManager.setconfig(baudrate, 0, config.getBytes());
		return new K21Connection(transport, serialManager);
	}

	@Override
	public Channel openChannel(Context context,
			DeviceConnParams params)
			throws Exception {

		switch (params.getConnectType()) {
		case IM81CONNECTOR_V100:
			return openDevice(context, params);
		default:
			throw new NotSupportedConnTypeException(params.getConnectType(), "not support : " + params.getConnectType());
		}
	}

	@Override
	public DeviceConnType[] getSupportedConnTypes() {
		// Must stay in step with the single case handled in openChannel.
		return new DeviceConnType[] { DeviceConnType.IM81CONNECTOR_V100};
	}

}
