/*
 * Loads driver.properties from the classpath once, when the class is first used, into one static
 * Properties object that getProperty reads. A missing file leaves the set empty, so every key
 * gives null.
 */
package hp.comcat.rql.driver.db.core;

import hp.comcat.rql.driver.exception.RqlException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from driver.properties on the classpath.
 */
public class DriverProperties {

	private static final Properties properties = new Properties();

	static {
		try (InputStream input = DriverProperties.class.getClassLoader().getResourceAsStream("driver.properties")) {
			if(input!=null)
				properties.load(input);
		} catch (IOException e) {
			// Thrown from a static initializer, this reaches the caller wrapped in
			// ExceptionInInitializerError.
			throw new RqlException("[database-driver]Exception loading driver.properties", e);
		}
	}

	/**
	 * Returns null for a key the file lacks.
	 */
	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

}
