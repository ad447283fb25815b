/*
 * Parses the constant side of a filter clause into Java String, Long and Double values.
 */
package hp.comcat.rql.driver.utils;

import java.util.ArrayList;
import java.util.List;

public class DriverUtils {

	/**
	 * Turns the right-hand side of one filter clause into its values: "('a', 'b', 3)" gives each
	 * comma-separated item, a lone constant a list of one. An item in single quotes is that String
	 * without the quotes; any other item is a number, Long when whole, else Double. An empty
	 * constant throws StringIndexOutOfBoundsException, an unquoted non-number
	 * NumberFormatException.
	 */
	public static List<Object> translateConstantFilter(String constant) {

		String constantText = constant.trim();
		// Parentheses are stripped only as a pair: "(1" keeps its bracket and fails as a number,
		// and "()" leaves an empty item that Long.valueOf rejects.
		if(constantText.charAt(0)=='(' && constantText.endsWith(")"))
			constantText = constantText.substring(1, constantText.length()-1);

		List<Object> constants = new ArrayList<Object>();
		for (String item : constantText.split(",")) {
			item = item.trim();
			// The length check keeps a lone "'" from counting as quoted; spaces inside quotes
			// stay, so "' a '" gives " a ".
			if(item.length()>=2 && item.startsWith("'") && item.endsWith("'"))
				constants.add(item.substring(1, item.length()-1));
			else if(item.contains(".") || item.contains("e") || item.contains("E"))
				constants.add(Double.valueOf(item));
			else
				constants.add(Long.valueOf(item));
		}
		return constants;
	}

}
