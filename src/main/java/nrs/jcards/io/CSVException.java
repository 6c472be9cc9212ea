package nrs.jcards.io;

/**
 * Thrown when a CSV import or export fails; the message is shown to the user.
 */
public class CSVException extends Exception {

	/**
	 * For errors with no underlying exception, e.g. a missing field definition.
	 */
	public CSVException(String message) {
		super(message);
	}

	public CSVException(String message, Throwable cause) {
		// Keeps the I/O failure as the cause.
		super(message, cause);
	}
}
