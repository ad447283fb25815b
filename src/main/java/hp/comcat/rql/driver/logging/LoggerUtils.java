/*
 * Builds one log line per query; startTime must come from System.currentTimeMillis.
 */
package hp.comcat.rql.driver.logging;

public class LoggerUtils {

	/**
	 * The query text, the number of rows it returned and the milliseconds since startTime.
	 */
	public static String queryLog(String query, int rowCount, long startTime) {
		return query + " (ROWS = " + rowCount + ") (TIME = " + (System.currentTimeMillis() - startTime) + " ms)";
	}

}
