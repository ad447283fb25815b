/*
 * Holds the string constants the Mongo driver code shares: query operator names used to build
 * filters, property keys for connection settings (the driver prefixes them with an environment
 * name), and the document id field name.
 */
package hp.comcat.rql.driver.db.mongo.constants;

public class MongoConstants {

	//Mongo specific operators
	public static final String OPERATOR_EQUAL="$eq";

	public static final String OPERATOR_NOT_EQUAL="$ne";

	public static final String OPERATOR_IN="$in";

	public static final String OPERATOR_NOT_IN="$nin";

	public static final String OPERATOR_GREATER_THAN="$gt";

	//Propetries file constants for mongo db
	public static final String MONGO_HOST = "mongo.host";

	public static final String MONGO_PORT = "mongo.port";

	public static final String MONGO_AUTHENTICATION_USER = "mongo.authentication.user";

	public static final String MONGO_AUTHENTICATION_PASSWORD = "mongo.authentication.password";

	public static final String MONGO_AUTHENTICATION_DB = "mongo.authentication.db";

	public static final String MONGO_FIELD_ID="_id";
}
