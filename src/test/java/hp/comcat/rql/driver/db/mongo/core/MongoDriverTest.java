/*
 * Tests MongoDriver against an in-memory MongoDB-protocol server created for every test on the
 * port from test.mongo.port, so each test starts with empty collections. Found rows arrive wrapped
 * under the alias, with _id as {"$oid": ...}, and the tests pass those rows straight back to
 * update and delete. Filters cover = and != with one value or a list, IN, NOT IN, AND and a null
 * filter.
 */
package hp.comcat.rql.driver.db.mongo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import hp.comcat.rql.driver.db.core.DriverProperties;
import hp.comcat.rql.driver.exception.RqlException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.types.ObjectId;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives MongoDriver against the in-memory stand-in, started on the port of the "test" environment.
 */
public class MongoDriverTest {

	private MongoServer server;

	private MongoDriver driver;

	@Before
	public void start() {
		server = new MongoServer(new MemoryBackend());
		// A missing test.mongo.port gives null, and parseInt then throws NumberFormatException,
		// failing every test.
		server.bind("localhost", Integer.parseInt(DriverProperties.getProperty("test.mongo.port")));
		driver = new MongoDriver("test");
	}

	@After
	public void stop() {
		// This also runs after destroyedDriverRefusesFind, so destroy is called a second time
		// there and must not throw.
		driver.destroy();
		server.shutdownNow();
	}

	private static List<JSONObject> rows(String... json) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String text : json)
			rows.add(new JSONObject(text));
		return rows;
	}

	@Test
	public void insertReturnsCount() {
		assertEquals(2, driver.insert("people", rows("{\"name\":\"bob\"}", "{\"name\":\"amy\"}")));
	}

	@Test
	public void findEqualReturnsMatchingRowsUnderAlias() {
		driver.insert("people", rows("{\"name\":\"bob\",\"age\":30}", "{\"name\":\"amy\",\"age\":40}"));
		List<JSONObject> found = driver.find("people", "p", "name='bob'");
		assertEquals(1, found.size());
		assertEquals(30, found.get(0).getJSONObject("p").getInt("age"));
	}

	@Test
	public void insertDuplicateStillWritesRowsAfterIt() {
		driver.insert("ids", rows("{\"_id\":1}"));
		try {
			// The middle row repeats _id 1; insert must throw RqlException, yet the rows on both
			// sides of it must still be written.
			driver.insert("ids", rows("{\"_id\":2}", "{\"_id\":1}", "{\"_id\":3}"));
			fail();
		} catch (RqlException e) {
			assertEquals(1, driver.find("ids", "i", "_id=2").size());
			assertEquals(1, driver.find("ids", "i", "_id=3").size());
		}
	}

	private List<String> names(String filter) {
		List<String> names = new ArrayList<String>();
		for (JSONObject row : driver.find("people", "p", filter))
			names.add(row.getJSONObject("p").getString("name"));
		return names;
	}

	@Test
	public void findFilterRules() {
		driver.insert("people", rows("{\"name\":\"bob\",\"age\":30}", "{\"name\":\"amy\",\"age\":40}",
				"{\"name\":\"cy\",\"age\":50.5}"));
		assertEquals(Arrays.asList("amy", "cy"), names("name!='bob'"));
		// != with a list excludes every listed value, the same as NOT IN.
		assertEquals(Arrays.asList("cy"), names("name!=('bob','amy')"));
		assertEquals(Arrays.asList("cy"), names("name NOT IN ('bob', 'amy')"));
		assertEquals(Arrays.asList("bob", "cy"), names("age IN (30, 50.5)"));
		assertEquals(Arrays.asList("amy"), names("name!='cy' AND age IN (40,50.5)"));
		// The assertions compare ordered lists, so they rely on rows coming back in insertion
		// order.
		assertEquals(Arrays.asList("bob", "amy", "cy"), names(null));
	}

	@Test
	public void findClauseWithoutConstantThrows() {
		for (String filter : new String[] {"name!=", "name="}) {
			try {
				driver.find("people", "p", filter);
				fail(filter);
			} catch (RqlException e) {
				// The message must quote the failing clause in brackets, for example "[name=]".
				assertTrue(e.getMessage().contains("[" + filter + "]"));
			}
		}
	}

	@Test
	public void updateReplacesByIdWithAndWithoutAlias() {
		driver.insert("people", rows("{\"name\":\"bob\",\"age\":30}"));
		JSONObject row = driver.find("people", "p", null).get(0);
		row.getJSONObject("p").put("age", 31);
		assertEquals(1, driver.update("people", "p", Arrays.asList(row)));
		// put returns the same nested object, so document is the bare row with age 32, updated
		// with no alias.
		JSONObject document = row.getJSONObject("p").put("age", 32);
		assertEquals(1, driver.update("people", null, Arrays.asList(document)));
		assertEquals(32, driver.find("people", "p", "name='bob'").get(0).getJSONObject("p").getInt("age"));
	}

	@Test
	public void deleteRemovesRowByOid() {
		driver.insert("people", rows("{\"name\":\"bob\"}", "{\"name\":\"amy\"}"));
		List<JSONObject> bob = driver.find("people", "p", "name='bob'");
		assertTrue(bob.get(0).getJSONObject("p").getJSONObject("_id").has("$oid"));
		assertEquals(1, driver.delete("people", "p", bob));
		List<JSONObject> left = driver.find("people", "p", null);
		assertEquals(1, left.size());
		assertEquals("amy", left.get(0).getJSONObject("p").getString("name"));
	}

	@Test
	public void typecastToRqlTypeUnwrapsNumberLong() {
		// $numberLong holds the number as a string; the result must be the boxed Long 42.
		assertEquals(42L, driver.typecastToRqlType(new JSONObject("{\"$numberLong\":\"42\"}")));
	}

	@Test
	public void typecastToDriverTypeTurnsOidIntoObjectId() {
		String hex = new ObjectId().toHexString();
		// The $oid text must become an ObjectId equal to one built from the same hex string.
		JSONObject row = (JSONObject) driver.typecastToDriverType(new JSONObject("{\"_id\":{\"$oid\":\"" + hex + "\"}}"));
		assertEquals(new ObjectId(hex), row.get("_id"));
	}

	@Test(expected = IllegalStateException.class)
	public void destroyedDriverRefusesFind() {
		driver.destroy();
		driver.find("people", "p", null);
	}

}
