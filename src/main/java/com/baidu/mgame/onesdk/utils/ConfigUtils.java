package com.baidu.mgame.onesdk.utils;

import com.baidu.mgame.onesdk.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class ConfigUtils {

	/** The local config file, on the class path: each key sets the Config field of that name. */
	public static final String CONFIG_FILE = "onesdk_config.properties";

	/** Without the file, Config keeps its values. */
	public static void initConfigFromLocalFile() {
		InputStream in = ConfigUtils.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			return;
		}
		Properties properties = new Properties();
		try {
			properties.load(new java.io.InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (java.io.IOException e) {
			LogUtils.e("onesdk", "cannot read " + CONFIG_FILE + ": " + e);
			return;
		}
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key).trim();
			try {
				Field field = Config.class.getField(key);
				field.set(null, field.getType() == boolean.class ? (Object) Boolean.valueOf(value) : value);
			} catch (Exception e) {
				LogUtils.e("onesdk", CONFIG_FILE + ": unknown key " + key);
			}
		}
	}
}
