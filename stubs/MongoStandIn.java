/*
 * Stand-in for a MongoDB server, which can't be installed on these machines: mongo-java-server's
 * in-memory backend, speaking MongoDB's protocol on localhost, without authentication. Data lives
 * only while it runs. Usage: java -cp <test classpath> stubs/MongoStandIn.java [port]
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", port);
		System.out.println("MongoDB stand-in listening on localhost:" + port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
		Thread.currentThread().join();
	}

}
