/*
 * Declares each driver operation as an abstract Impl method, with a public wrapper that calls it
 * and returns its result unchanged, so a subclass shapes behaviour only through the Impl methods.
 * The environment name given at construction is kept in a protected field for subclasses to read.
 */
package hp.comcat.rql.driver.db.core;

import java.util.List;

import org.json.JSONObject;

/**
 * Base of the database drivers. Callers use the public methods; each runs the driver's Impl and
 * returns what it returns.
 */
public abstract class DatabaseDriver {

	protected String environment;

	public DatabaseDriver(String environment) {
		this.environment = environment;
	}

	public abstract List<JSONObject> findImpl(String tableName, String aliasName, String filterText);

	public abstract long deleteImpl(String tableName, String aliasName, List<JSONObject> jsonlist);

	protected abstract long updateImpl(String tableName, String aliasName, List<JSONObject> jsonlist);

	protected abstract long insertImpl(String tableName, List<JSONObject> jsonlist);

	/**
	 * Converts a value from the driver's form into the one handed to callers; typecastToDriverType
	 * converts in the other direction.
	 */
	public abstract Object typecastToRqlType(Object input);

	public abstract Object typecastToDriverType(Object input);

	protected abstract void destroyImpl();

	public List<JSONObject> find(String tableName, String aliasName, String filterText) {
		return findImpl(tableName, aliasName, filterText);
	}

	public long delete(String tableName, String aliasName, List<JSONObject> jsonlist) {
		return deleteImpl(tableName, aliasName, jsonlist);
	}

	public long update(String tableName, String aliasName, List<JSONObject> jsonlist) {
		return updateImpl(tableName, aliasName, jsonlist);
	}

	public long insert(String tableName, List<JSONObject> jsonlist) {
		return insertImpl(tableName, jsonlist);
	}

	public void destroy() {
		destroyImpl();
	}

}
