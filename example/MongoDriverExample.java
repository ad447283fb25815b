/*
 * Runs one MongoDriver through insert, filtered find, update, delete and an unfiltered find on
 * "people", then releases it with destroy. Found rows come back wrapped under the alias key "p",
 * so the update edits the nested object and passes the whole row back.
 */
import hp.comcat.rql.driver.db.mongo.core.MongoDriver;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Uses the driver as a caller would, against the "local" environment of driver.properties.
 */
public class MongoDriverExample {

	public static void main(String[] args) {
		MongoDriver driver = new MongoDriver("local");

		System.out.println("inserted: " + driver.insert("people", Arrays.asList(
				new JSONObject("{\"name\":\"bob\",\"age\":30}"), new JSONObject("{\"name\":\"amy\",\"age\":40}"))));

		List<JSONObject> found = driver.find("people", "p", "name='bob' AND age IN (30,40)");
		System.out.println("found: " + found);

		JSONObject bob = found.get(0);
		bob.getJSONObject("p").put("age", 31);
		System.out.println("updated: " + driver.update("people", "p", Arrays.asList(bob)));

		System.out.println("deleted: " + driver.delete("people", "p", driver.find("people", "p", "name='amy'")));

		// A null filter returns every remaining row.
		System.out.println("left: " + driver.find("people", "p", null));

		driver.destroy();
	}

}
