/*
 * Serves an RQL database driver on MongoDB: the constructor reads one environment's connection
 * settings and opens a client, and the find, delete, update and insert hooks run collection
 * operations through a shared MongoMethods helper. Find wraps each result document under the alias
 * name, and delete and update expect records in that wrapped shape. The typecast methods convert
 * between extended JSON and plain longs or ObjectId values, and the client stays open until
 * destroyImpl closes it.
 */
package hp.comcat.rql.driver.db.mongo.core;

import static hp.comcat.rql.driver.db.mongo.constants.MongoConstants.*;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoClient;
import com.mongodb.bulk.BulkWriteError;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import hp.comcat.rql.driver.db.core.DatabaseDriver;
import hp.comcat.rql.driver.db.core.DriverProperties;
import hp.comcat.rql.driver.exception.RqlException;
import hp.comcat.rql.driver.logging.LoggerUtils;
import hp.comcat.rql.driver.utils.DriverUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.json.JSONException;
import org.json.JSONObject;

public class MongoDriver extends DatabaseDriver {

	private static final Logger logger = Logger.getLogger (MongoDriver.class);

	private MongoDatabase mongoDb;

	private MongoClient mongoClient;

	private MongoMethods mongoMethods;

	public MongoDriver(String environment) {
		super(environment);
		// Appending the dot turns an environment such as dev into the key prefix dev., so the host
		// is read from dev.mongo.host.
		environment = environment + ".";
		String mongoHost = DriverProperties.getProperty (environment + MONGO_HOST);
		// A missing or non-numeric port property makes parseInt throw NumberFormatException, so
		// construction fails before any client is created.
		int mongoPort = Integer.parseInt (DriverProperties.getProperty (environment + MONGO_PORT));
		String mongoAuthenticationUser = DriverProperties.getProperty (environment + MONGO_AUTHENTICATION_USER);
		String mongoAuthenticationPassword = DriverProperties.getProperty (environment + MONGO_AUTHENTICATION_PASSWORD);
		String mongoAuthenticationDb = DriverProperties.getProperty (environment + MONGO_AUTHENTICATION_DB);

		mongoClient = new ConnectionInstance().getMongoClient(mongoHost, mongoPort, mongoAuthenticationUser, mongoAuthenticationPassword,
									mongoAuthenticationDb);

		mongoDb = mongoClient.getDatabase("meteor");

		mongoMethods = new MongoMethods(mongoDb);

	}

	@Override
	public List<JSONObject> findImpl(String tableName, String aliasName,
			String filterText) {

		long startTime = System.currentTimeMillis();

		BasicDBObject query = new BasicDBObject();

		String[] filterArray = null;

		// A null filter leaves the query empty, which matches every document in the collection.
		if(filterText != null)
			filterArray = filterText.split(" AND ");

		// All AND-joined clauses land in one query object, so a document must meet each one;
		// append replaces an existing key, so two clauses on the same field keep only the last.
		if(filterArray!= null && filterArray.length>0)
			for (String filter : filterArray)
				constructQuery(filter, query);

		FindIterable<Document> collection = mongoMethods.find(tableName, query);

		List<JSONObject> jsonlist = mongoCollectionToJson(aliasName, collection);

		logger.log (Level.INFO, LoggerUtils.queryLog("[mongo-database-driver] (QUERY = " +
				query.toString() + ")",jsonlist.size(), startTime));

		return jsonlist;
	}

	/**
	 * Turns one clause into a field condition. "!=" is tested before "=" because every "!=" clause
	 * also contains "=", and " NOT IN " is tested before " IN " for the same reason. Equality maps
	 * to $in, so a list of constants matches any one of them, and "!=" to $nin, which excludes
	 * them all. A clause with none of these
	 * operators adds nothing. A clause with no right-hand side, or any other failure, is rethrown
	 * as RqlException carrying the clause text.
	 */
	private void constructQuery(String filter, BasicDBObject query) {

		try{
		if (filter.contains("!=")) {
			String[] filterParts = filter.trim().split("!=");
			String constantPart = "";
			if(filterParts.length>=2)
				constantPart = filterParts[1];
			List<Object> constants = DriverUtils.translateConstantFilter(constantPart);
			query.append(filterParts[0], new BasicDBObject(OPERATOR_NOT_IN, constants));
		} else if (filter.contains("=")) {
			String[] filterParts = filter.trim().split("=");
			List<Object> constants = DriverUtils.translateConstantFilter(filterParts[1]);
			query.append(filterParts[0], new BasicDBObject(OPERATOR_IN, constants));
		} else if (filter.contains(" NOT IN ")) {
			String[] filterParts = filter.trim().split(" NOT IN ");
			List<Object> constants = DriverUtils.translateConstantFilter(filterParts[1]);
			query.append(filterParts[0], new BasicDBObject(OPERATOR_NOT_IN, constants));
		} else if (filter.contains(" IN ")) {
			String[] filterParts = filter.trim().split(" IN ");
			List<Object> constants = DriverUtils.translateConstantFilter(filterParts[1]);
			query.append(filterParts[0], new BasicDBObject(OPERATOR_IN, constants));
		}
		}catch(StringIndexOutOfBoundsException e){
			throw new RqlException("[mongo-database-driver]Exception while parsing filter criteria [" + filter + "] ", e);
		}catch(Exception e){
			throw new RqlException("[mongo-database-driver]Exception executing filter criteria [" + filter + "] ", e);
		}
	}

	/**
	 * Wraps each document, parsed from its toJson extended JSON, under the alias key, so alias u
	 * gives {u: {...}}; ids arrive there as $oid objects, which typecastToDriverType turns back
	 * into ObjectId values.
	 */
	private List<JSONObject> mongoCollectionToJson(String aliasName, FindIterable<Document> collection) {

		List<JSONObject> jsonlist = new ArrayList<JSONObject>();

		for (Document document : collection) {
			JSONObject jsonobject = new JSONObject();
			// On a parse failure an empty wrapper is still added, so the list size equals the
			// number of documents found.
			try {
				jsonobject.put(aliasName, new JSONObject(document.toJson()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonlist.add(jsonobject);
		}

		return jsonlist;
	}

	/**
	 * Deletes each record by the _id inside its alias entry and sums the deleted counts; a record
	 * whose alias entry is missing or not an object adds nothing.
	 */
	@Override
	public long deleteImpl(String tableName, String aliasName,
			List<JSONObject> jsonlist) {

		long count = 0;

		for (JSONObject jsonobject : jsonlist) {
			JSONObject json = null;

			Object obj = null;
			try {
				obj = jsonobject.get(aliasName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(obj!=null && obj instanceof JSONObject){
				json = (JSONObject) obj;
				// The typecast turns an {$oid: ...} id into an ObjectId in place, so the delete
				// matches the stored id type rather than a nested object.
				DeleteResult deleteResult = mongoMethods.delete(tableName,(JSONObject) typecastToDriverType(json));
				count = count + deleteResult.getDeletedCount();
			}

		}
		return count;
	}

	/**
	 * Sums modified counts per record; a record the helper cannot match returns null and adds
	 * nothing, as does one whose modified count is unavailable.
	 */
	@Override
	protected long updateImpl(String tableName, String aliasName,
			List<JSONObject> jsonlist) {

		long count = 0;
		for (JSONObject json : jsonlist) {
			UpdateResult updateResult = mongoMethods.update(tableName, aliasName, json);
			if(updateResult!=null && updateResult.isModifiedCountAvailable())
				count = count + updateResult.getModifiedCount();
		}

		return count;
	}

	@Override
	protected long insertImpl(String tableName, List<JSONObject> jsonlist) {

		int count = 0;

		try{
		BulkWriteResult bulkWriteResult = mongoMethods.insert(tableName, jsonlist);
		count = bulkWriteResult.getInsertedCount();
		}catch(MongoBulkWriteException e){
			// only the first write error decides which exception is thrown
			for (BulkWriteError writeError : e.getWriteErrors()) {
				// Code 11000 is MongoDB's duplicate key error. Because the write is unordered,
				// other records may already be stored when either exception is thrown.
				if(writeError.getCode() == 11000)
					throw new RqlException("duplicate key found while inserting to mongo collection",e);
				else
					throw e;
			}
		}
		return count;

	}

	/**
	 * Unwraps extended JSON longs: an object such as {$numberLong: "42"} becomes the long 42
	 * through optLong, and any other input is returned unchanged.
	 */
	@Override
	public Object typecastToRqlType(Object input) {

		Object output = input;

		if(input instanceof JSONObject){

			JSONObject inputJson = (JSONObject) input;

			if(inputJson.has("$numberLong")){
				output = inputJson.optLong("$numberLong");
			}
		}
		return output;

	}

	/**
	 * Replaces an _id of the form {$oid: hex} with an ObjectId inside the same JSONObject, so the
	 * caller's record changes too; input lacking _id, an object _id, or $oid is returned as is.
	 */
	@Override
	public Object typecastToDriverType(Object input) {

		Object output = input;

		if(input instanceof JSONObject){
			JSONObject inputJson = (JSONObject) input;

			if(inputJson.has(MONGO_FIELD_ID)){

				try {

					if(inputJson.get(MONGO_FIELD_ID) instanceof JSONObject){

						JSONObject _idJson = inputJson.optJSONObject(MONGO_FIELD_ID);

						if(_idJson.has("$oid")){
							inputJson.put(MONGO_FIELD_ID, new ObjectId(_idJson.optString("$oid")));
							output = inputJson;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		return output;

	}

	/**
	 * Once the client is closed, the collections reached through mongoDb and mongoMethods can no
	 * longer be used, so this must come after every other operation.
	 */
	@Override
	protected void destroyImpl() {
		mongoClient.close();

	}

}
