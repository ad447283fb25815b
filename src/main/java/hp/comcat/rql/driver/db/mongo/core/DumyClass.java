/*
 * Declares a class whose main method does nothing when run.
 */
package hp.comcat.rql.driver.db.mongo.core;

public class DumyClass {

	public static void main(String[] args) {
	}

}
