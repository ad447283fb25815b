/*
 * Unchecked exception that carries a message and the exception that caused it.
 */
package hp.comcat.rql.driver.exception;

public class RqlException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RqlException(String message, Throwable cause) {
		super(message, cause);
	}

}
