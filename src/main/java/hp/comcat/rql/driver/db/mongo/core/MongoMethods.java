/*
 * Wraps a MongoDatabase with collection-level find, delete, insert and update calls that
 * MongoDriver delegates to. Records come in as org.json objects and become BSON Documents by
 * serializing them and parsing the text. Delete and update both locate documents by _id, and
 * update replaces the whole stored document.
 */
package hp.comcat.rql.driver.db.mongo.core;

import com.mongodb.BasicDBObject;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.json.JSONException;
import org.json.JSONObject;

public class MongoMethods {

	private MongoDatabase mongoDb;

	public MongoMethods(MongoDatabase mongoDb) {
		this.mongoDb = mongoDb;
	}

	public MongoCollection<Document> find(String collectionName) {

		MongoCollection<Document> collection = mongoDb.getCollection(collectionName);

		return collection;
	}

	public FindIterable<Document> find(String collectionName, BasicDBObject query) {

		MongoCollection<Document> collection = find(collectionName);

		FindIterable<Document> returnCollection = collection.find(query);

		return returnCollection;

	}

	/**
	 * Deletes every document whose _id equals the record's _id; a null record returns null without
	 * touching the collection, and a record without _id queries for a null _id.
	 */
	public DeleteResult delete(String collectionName, JSONObject json) {

		if(json==null)
			return null;

		MongoCollection<Document> collection = find(collectionName);
		BasicDBObject query = new BasicDBObject();

		query.append("_id", json.opt("_id"));

		DeleteResult deleteResult = collection.deleteMany(query);

		return deleteResult;

	}

	public BulkWriteResult insert(String collectionName, List<JSONObject> jsonlist) {

		List<InsertOneModel<Document>> documents = new ArrayList<InsertOneModel<Document>>();

		for (JSONObject json : jsonlist) {
			InsertOneModel<Document> document = new InsertOneModel<Document>(Document.parse(json.toString()));
			documents.add(document);
		}

		MongoCollection<Document> mongoCollection = mongoDb.getCollection(collectionName);
		BulkWriteOptions bulkWriteOptions = new BulkWriteOptions();
		// Unordered, so the server tries every insert even after one fails, and the errors come
		// back together in one MongoBulkWriteException.
		bulkWriteOptions.ordered(false);
		BulkWriteResult bulkWriteResult = mongoCollection.bulkWrite(documents, bulkWriteOptions);

		return bulkWriteResult;
	}

	/**
	 * With an alias, the replacement is the value under that key, and a missing key gives a null
	 * result; without an alias, the whole record is used. The replacement must carry _id, which
	 * becomes the match filter; otherwise null is returned and nothing is written.
	 */
	public UpdateResult update(String collectionName, String aliasName,
			JSONObject json) {

		MongoCollection<Document> collection = find(collectionName);

		Document replaceDocument = null;
		Document matchDocument = null;
		try {

			if(aliasName!=null){
				if(json.has(aliasName))
					replaceDocument = Document.parse(json.get(aliasName).toString());
			}else{
				replaceDocument = Document.parse(json.toString());
			}

			if(replaceDocument!=null && replaceDocument.containsKey("_id"))
				matchDocument = new Document().append("_id", replaceDocument.get("_id"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		UpdateResult updateResult = null;

		if(replaceDocument!=null && matchDocument!=null)
			updateResult = collection.replaceOne(matchDocument, replaceDocument);

		return updateResult;
	}

}
