/*
 * Hands out DeviceLogger instances: by default each one logs through android.util.Log with the
 * given name as tag, and once an IDeviceLoggerFactory is installed through init, each one wraps
 * that factory's logger instead. Both logger kinds discard debug output. A new logger is built on
 * every getLogger call and bound at that moment, so loggers taken before init keep writing to
 * Android Log.
 */
package com.newland.me11.mtype.log;

import android.util.Log;

/**
 * 	设备日志工厂
 *   
 */
public class DeviceLoggerFactory {

	private static Object syncObj = new Object();
	/**
	 * Stays null until init installs a factory, and null selects the Android default.
	 */
	private static IDeviceLoggerFactory instance = null;

	/**
	 * The fully qualified class name becomes the logger name, or the tag for Android Log.
	 */
	public final static DeviceLogger getLogger(Class<?> clazz) {
		return DeviceLoggerFactory.getLogger(clazz.getName());

	}

	public final static DeviceLogger getLogger(String name) {
		if (instance == null) {
			return new AndroidDeviceLogger(name);// 默认使用android log来输出日志
		} else {
			return new DelegatingDeviceLogger(instance.getLogger(name));
		}
	}

	/**
	 * 保留的初始化入口，当前不做任何处理
	 * 
	 * @param clzzName 日志工厂具体实现类名
	 */
	public static void init(String clzzName) {
	}

	/**
	 * The first call with a non-null argument wins; later calls only log a warning and keep the
	 * earlier factory. Passing null while unset leaves it unset.
	 */
	public static void init(IDeviceLoggerFactory aInstance) {
		synchronized (syncObj) {
			if (instance != null) {
				Log.w(DeviceLoggerFactory.class.getName(),
						"IDeviceLoggerFactory has been set!");
			} else {
				instance = aInstance;
			}
		}
	}

    /**
     * Forwards info, warn and error to the wrapped logger unchanged and drops both debug
     * overloads.
     */
    static class DelegatingDeviceLogger implements DeviceLogger {
        private DeviceLogger delegate;
        DelegatingDeviceLogger(DeviceLogger delegate) {
            this.delegate = delegate;
        }
        @Override
        public void info(String msg) {
            delegate.info(msg);
        }

        @Override
        public void info(String msg, Throwable t) {
            delegate.info(msg, t);
        }

        // debug日志不输出
        @Override
        public void debug(String msg) {
        }

        @Override
        public void debug(String msg, Throwable t) {
        }

        @Override
        public void warn(String msg) {
            delegate.warn(msg);
        }

        @Override
        public void warn(String msg, Throwable t) {
            delegate.warn(msg, t);
        }

        @Override
        public void error(String msg) {
            delegate.error(msg);
        }

        @Override
        public void error(String msg, Throwable t) {
            delegate.error(msg, t);
        }
    }

	/**
	 * Maps each level to the matching Log call under one fixed tag.
	 */
	static class AndroidDeviceLogger implements DeviceLogger {

		private String tag;

		AndroidDeviceLogger(String tag) {
			this.tag = tag;
		}

		@Override
		public void info(String msg) {
			Log.i(tag, msg);
		}

		// debug日志不输出
		@Override
		public void debug(String msg) {
		}

		@Override
        public void warn(String msg) {
			Log.w(tag, msg);
        }

		@Override
        public void error(String msg) {
			Log.e(tag, msg);
        }

		/**
		 * 打印info日志
		 * @param msg
		 * @param t
		 */
        @Override
        public void info(String msg, Throwable t) {
			Log.i(tag, msg, t);
        }

		/**
		 * debug日志不输出
		 * @param msg
		 * @param t
		 */
		@Override
        public void debug(String msg, Throwable t) {
        }

		/**
		 * 打印warn日志
		 * @param msg
		 * @param t
		 */
		@Override
        public void warn(String msg, Throwable t) {
			Log.w(tag, msg, t);
        }

		/**
		 * 打印error日志
		 * @param msg
		 * @param t
		 */
		@Override
        public void error(String msg, Throwable t) {
			Log.e(tag, msg, t);
        }

	}

}
