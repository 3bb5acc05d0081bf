/*
 * Properties-file config: loadConfig reads the file and sets each public static String or Integer
 * field of the subclass whose name is a key in it. Fields without a key keep their value; a
 * missing file is logged and changes nothing.
 */
package com.dalrilix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

public class PC {
	private File configFile;

	public PC(File configFile) {
		this.configFile = configFile;
	}

	public void loadConfig() {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(configFile)) {
			props.load(in);
		} catch (Exception e) {
			L.info("    :config not loaded: " + configFile.getAbsolutePath() + " " + e);
			return;
		}
		for (Field field : getClass().getFields()) {
			String value = props.getProperty(field.getName());
			if (value == null || !Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				if (field.getType() == String.class) {
					field.set(null, value.trim());
				} else if (field.getType() == Integer.class) {
					field.set(null, Integer.valueOf(value.trim()));
				}
			} catch (Exception e) {
				L.info("    :bad config value " + field.getName() + " = " + value);
			}
		}
	}

}
