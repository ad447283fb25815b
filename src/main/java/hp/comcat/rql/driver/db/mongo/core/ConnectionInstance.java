/*
 * Builds a MongoClient for one host and port, adding a credential checked against authDb only when
 * a user name is given.
 */
package hp.comcat.rql.driver.db.mongo.core;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

public class ConnectionInstance {

	/**
	 * Credentials are sent only when a user is set.
	 */
	public MongoClient getMongoClient(String host, int port, String user, String password, String authDb) {

		ServerAddress serverAddress = new ServerAddress(host, port);

		if(user==null || user.isEmpty())
			return new MongoClient(serverAddress);

		// With a user set, a null password throws NullPointerException here.
		MongoCredential credential = MongoCredential.createCredential(user, authDb, password.toCharArray());
		return new MongoClient(serverAddress, credential, MongoClientOptions.builder().build());
	}

}
