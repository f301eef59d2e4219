/*
 * Saves a parameter object as XML, and rebuilds one from XML chosen for the running handset, using
 * reflection on methods named XCP_get and XCP_set. Writing produces params, then commName
 * (carrying the object's class name), then phone (carrying build fields as attributes), then one
 * element per primitive getter value, tagged int, short or float. Reading walks the document with
 * a pull parser, instantiates the class named on the commName element through its no-argument
 * constructor, and fills it from the first phone element whose model and manufacturer match the
 * device. Device identity is read from android.os.Build when a loader is created, and failures are
 * logged and become null or false.
 */
package com.landicorp.robert.comm.data;

import android.os.Build;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import com.landicorp.robert.comm.control.CommLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 *  读写设备的通信参数 (XML)
 */
public class CommParamLoader<T> {
	
	/**
	 * Log file name for every CommLogger entry from this class.
	 */
	private static final String logTag = "I-CommParamLoader.txt";
	
	// XML type 属性值
	private static final String TYPE_INT = "int";
	private static final String TYPE_SHORT = "short";
	private static final String TYPE_FLOAT = "float";
	
	/**
	 * Naming rule for reflection: a property X is written from a public no-argument XCP_getX and
	 * read back through XCP_setX, with X used verbatim as the XML element name.
	 */
	protected static final String SETTER_PREFIX = "XCP_set";
	protected static final String GETTER_PREFIX = "XCP_get";
	protected static final String ROOT_TAG = "params";
	protected static final String AUDIO_TAG = "audio";
	protected static final String PHONE_TAG = "phone";
	protected static final String MANUFACTURER_ATTR = "manufacturer";
	protected static final String BRAND_ATTR = "brand";
	protected static final String MODEL_ATTR = "model";
	protected static final String TYPE_ATTR = "type";
	
	/**
	 * Element and attribute names shared by writeXml and parseXml; changing one makes existing XML
	 * files unreadable by the other.
	 */
	protected static final String CLASS_ATTR = "class";
	protected static final String PRODUCT_ATTR = "product";
	protected static final String ID_ATTR = "id";
	protected static final String BOOTLOADER_ATTR = "bootloader";
	protected static final String DEVICE_ATTR = "device";
	protected static final String HARDWARE_ATTR = "hardware";
	protected static final String SDK_ATTR = "sdk";
	protected static final String UNKNOWN_VALUE = "unknown";
	
	// 手机厂商、手机型号、语音名
	private String manufacturer = Build.MANUFACTURER;
	/**
	 * Build values are captured per loader instance; manufacturer and model drive matching on
	 * read, and all of them are written as phone attributes.
	 */
	private String model = Build.MODEL;
	private String commName = null;
	// save to xml
	private String brand = Build.BRAND;
	private String sdkVersion = Build.VERSION.SDK;  // like "15"
	private String bootloader = Build.BOOTLOADER;
	private String device = Build.DEVICE;
	private String hardware = Build.HARDWARE;
	private String product = Build.PRODUCT;
	private String buildId = Build.ID;

	/**
	 * 根据语音名创建读取器
	 * @param commName
	 */
	public CommParamLoader(String commName) {
		this.commName = commName;
		// commName is the element name used under the root on both write and read, so a null is
		// rejected at construction.
		if(commName == null) {
			throw new IllegalArgumentException("CommParamLoader : Invalid Arguments,commName = " + commName);
		}
	}
	
	/**
	 * 写入传入对象
	 * @param path
	 * @param xCommParam
	 * @return
	 */
	public boolean saveToFile(String path,T xCommParam) {
		// A null path, a file that cannot be opened, or a serializer failure all yield false;
		// opening the stream truncates any existing file first.
		if(path != null) {
			OutputStream ous = null;
			File file = new File(path);
			try {
				ous = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(ous != null) {
				// The writeXml result reflects whether the XML was fully written.
				boolean success = writeXml(ous, xCommParam,manufacturer,model);
				// A close failure is only printed; the returned value still reflects the write.
				try {
					ous.close();
					return success;
				} catch (IOException e) {
					e.printStackTrace();
					return success;
				}
			}
		}
		return false;
	}

	/**
	 * 从文件中读取
	 * @param path
	 * @return
	 */
	public T loadFromFile(String path)
	{
		// Null is returned for a null path, an unopenable file, or whenever parseXml finds no
		// match or fails.
		T params = null;
		if(path != null) {
			InputStream ins = null;
			File file = new File(path);
			try {
				ins = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(ins != null) {
				params = parseXml(ins,manufacturer,model);
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return params;
	}
	
	/**
	 * 从类路径资源读取
	 * @param xPath 资源路径
	 * @return
	 */
	public T loadFromResource(String xPath) {
		if(xPath != null) {
			// The lookup goes through this class's class loader, so xPath is a classpath-relative
			// name without a leading slash, like the path in CommSettingFactory.
			InputStream ins = CommParamLoader.class.getClassLoader().getResourceAsStream(xPath);
			if(ins != null) {
				T params = parseXml(ins,manufacturer,model);
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return params;
			}
		}
		return null;
	}

/*
 * 实现对象、输入流及XML的转换逻辑
 * 实现XML中属性,XML格式、参数属性转化,
 */
	
	/**
	 * @param outputStream
	 * @param handset_manufacturer 手机厂商
	 * @param handset_model 手机型号
	 * @return
	 */
	protected boolean writeXml(OutputStream outputStream,T commParam,String handset_manufacturer,String handset_model) {
		// Builds the nesting that parseXml expects, with the properties inside the phone element,
		// so a file saved here matches this device's model when loaded again.
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(outputStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, ROOT_TAG);

			//自动添加信息
			serializer.startTag(null, commName);
			// Recorded so that parseXml can instantiate the same concrete class with
			// Class.forName.
			serializer.attribute(null, CLASS_ATTR, commParam.getClass().getName());
			serializer.startTag(null, PHONE_TAG);

			// These attributes must come before writeParams, because an XmlSerializer accepts
			// attributes only before any child content of the open tag.
			serializer.attribute(null, MANUFACTURER_ATTR, handset_manufacturer);
			serializer.attribute(null, MODEL_ATTR, handset_model);
			serializer.attribute(null, BRAND_ATTR, brand);
			serializer.attribute(null, BOOTLOADER_ATTR, bootloader);
			serializer.attribute(null, DEVICE_ATTR, device);
			serializer.attribute(null, HARDWARE_ATTR, hardware);
			serializer.attribute(null, ID_ATTR, buildId);
			serializer.attribute(null, PRODUCT_ATTR, product);
			serializer.attribute(null, SDK_ATTR, sdkVersion);

			// A failed property write does not stop the closing tags from being written, but the
			// final result becomes false.
			boolean paramsWritten = writeParams(serializer, commParam);
			serializer.endTag(null, PHONE_TAG);
			serializer.endTag(null, commName);

			serializer.endTag(null, ROOT_TAG);
			serializer.endDocument();
			serializer.flush();
			return paramsWritten;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "buildXMLStream : IllegalArgumentException " + e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "buildXMLStream : IllegalStateException " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "buildXMLStream : IOException " + e.getMessage());
		}
		// Returns false after a serializer error is caught and logged.
		return false;
	}
	
	
 	/**
	 * 
	 * @param inputStream
	 * @return
	 */
	protected T parseXml(InputStream inputStream,String manufacturer,String model) {
		// Only the first commName block counts: its end tag returns null when none of its phone
		// entries matched, and the first matching phone entry returns at once.
		XmlPullParser parser = Xml.newPullParser();
		T params = null;
		try {
			parser.setInput(inputStream, "utf-8"); // 为Pull解释器设置要解析的XML数据
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Each commName start tag creates a new instance of the class in its class
					// attribute; a missing or unloadable class ends the parse with null.
					if (name.equals(commName)) {
						String classname = parser.getAttributeValue(null, CLASS_ATTR);
						try {
							Class<?> commParamsClz = Class.forName(classname);
							// instantiate params objects
							params = instantiate(commParamsClz);
						} catch (Exception e) {
							e.printStackTrace();
							CommLogger.getInstance().log(logTag, "parseXMLStream : Class.forName(" + classname + ") Exception = " + e.getMessage());
							return null; // class not found, just stop reading
						}
					}
					else if (name.equals(PHONE_TAG)) {
						//check if phone is match
						String phone_manufacturer_given = parser.getAttributeValue(null, MANUFACTURER_ATTR);
						String phone_model_given = parser.getAttributeValue(null, MODEL_ATTR);
						boolean phone_matched = false;
						// Model must match case-insensitively, and manufacturer is compared only
						// when both the file and the device supply one; for example, model "X1"
						// with no manufacturer attribute matches any device whose model is "x1".
						if(model.equalsIgnoreCase(phone_model_given)) {
							if((phone_manufacturer_given != null) 
									&& (manufacturer != null)) {
								if(phone_manufacturer_given.equalsIgnoreCase(manufacturer)) {
									phone_matched = true;
								}
							}else {
								phone_matched = true;
							}
						}
						if(phone_matched == true) {
							// readPhoneParams does nothing while params is still null, which
							// happens if a phone element comes before any commName element; null
							// is then returned.
							readPhoneParams(parser,params);
							return params; // done.
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Reaching the end of the commName element means none of its phone entries
					// matched this device.
					if (name.equals(commName)) {
						return null;
						// done.
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "parseXMLStream XmlPullParserException : " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "parseXMLStream IOException : " + e.getMessage());
		}  catch (Exception e) {
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "parseXMLStream exception : " + e.getMessage());
		}
		return null;
	}

	// new T
	@SuppressWarnings("unchecked")
	private T instantiate(Class<?> c) throws IllegalAccessException, InstantiationException{
		// Uses the public no-argument constructor; a class without one throws here, and parseXml
		// then returns null.
		return (T)c.newInstance();
	}

	private boolean writeParams(XmlSerializer serializer, T params) {

		try {
			// getMethods lists public methods, inherited ones included, in no fixed order, so the
			// order of property elements in the output may vary.
			for (Method getter : params.getClass().getMethods()) {
				String methodName = getter.getName();

				// A method is kept only if its name is longer than XCP_get, it takes no arguments,
				// it returns a primitive, and its name starts with XCP_get; the length check also
				// keeps substring from failing on short names.
				if (methodName.length() <= GETTER_PREFIX.length())
					continue;
				else if (getter.getParameterTypes().length != 0)
					continue;
				else if (getter.getReturnType().isPrimitive() != true)
					continue;
				else if (methodName.substring(0, GETTER_PREFIX.length()).equals(GETTER_PREFIX) != true)
					continue;
				Class<?> valueType = getter.getReturnType();
				// The property name is the rest of the getter name; for example, XCP_getWave
				// returning int 1 becomes element Wave with type int and text 1.
				String propertyName = getter.getName().substring(GETTER_PREFIX.length());

				if (valueType == int.class) {
					serializer.startTag(null, propertyName);
					serializer.attribute(null, TYPE_ATTR, TYPE_INT);
					serializer.text("" + (Integer) getter.invoke(params));
					serializer.endTag(null, propertyName);
				} else if (valueType == short.class) {
					serializer.startTag(null, propertyName);
					serializer.attribute(null, TYPE_ATTR, TYPE_SHORT);
					serializer.text("" + (Short) getter.invoke(params));
					serializer.endTag(null, propertyName);
				} else if (valueType == float.class) {
					serializer.startTag(null, propertyName);
					serializer.attribute(null, TYPE_ATTR, TYPE_FLOAT);
					serializer.text("" + (Float) getter.invoke(params));
					serializer.endTag(null, propertyName);
				}
				else {
					// Other primitive returns, such as boolean, long or void, are logged and left
					// out rather than failing the write.
					CommLogger.getInstance().log(logTag, "saveParams method return type unknow :" + valueType);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "saveParams exception:" + e.getMessage());
			// Any getter or serializer exception stops the remaining properties and reports false.
			return false;
		}
		return true;
	}

	/**
	 * Precondition: the parser sits on the start tag of a phone element and params is non-null;
	 * otherwise nothing is read.
	 */
	private void readPhoneParams(XmlPullParser parser,T params) 
			throws XmlPullParserException, IOException {
		//check: parser.getEventType() == XmlPullParser.START_TAG, parser.getName().equals(PHONE_TAG)
		if (params == null || parser == null
				|| parser.getEventType() != XmlPullParser.START_TAG)
			return;
		String phoneEntry = parser.getName();
		if (phoneEntry == null || phoneEntry.equals(PHONE_TAG) != true) {
			return ;
		}
		// Each child start tag is one property: its type attribute and text go to setParam, and
		// nextText moves the parser to that child's end tag, so the loop resumes after it.
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String propertyName = parser.getName();
				String valueTypeString = parser.getAttributeValue(null,TYPE_ATTR);
				String pValueString = parser.nextText();
				setParam(params,valueTypeString, propertyName, pValueString);
				break;
			case XmlPullParser.END_TAG:
				// The phone end tag ends the reading; other end tags fall through to default and
				// are passed over.
				if (parser.getName().equals(PHONE_TAG) == true) {
					return;
				}
			default:
				break;
			}
			event = parser.next();
		} // while
		return;
	}
	
	/**
	 * The setter is looked up as XCP_set plus the element name, with the exact primitive parameter
	 * type; a missing or unknown type attribute is silently ignored.
	 */
	private void setParam(Object target, String valueTypeString, String propertyName, String pValueString) {
		try {
			if (TYPE_INT.equals(valueTypeString)) {
				Integer pValue = Integer.parseInt(pValueString);
				String mName = SETTER_PREFIX + propertyName;
				target.getClass().getMethod(mName, int.class).invoke(target, pValue);
			} else if (TYPE_SHORT.equals(valueTypeString)) {
				// For example, type short with text "256" on element FrameLength calls
				// XCP_setFrameLength with 256 as a short.
				Short pValue = Short.parseShort(pValueString);
				String mName = SETTER_PREFIX + propertyName;
				target.getClass().getMethod(mName, short.class).invoke(target, pValue);
			} else if (TYPE_FLOAT.equals(valueTypeString)) {
				Float pValue = Float.parseFloat(pValueString);
				String mName = SETTER_PREFIX + propertyName;
				target.getClass()
					.getMethod(mName, float.class)
					.invoke(target, pValue);
			}

		} catch (Exception e) {
			// A bad number or a missing setter skips only this property, and readPhoneParams goes
			// on with the next one.
			e.printStackTrace();
			CommLogger.getInstance().log(logTag, "setParams exception:" + e.getMessage());
		}
	}


}
