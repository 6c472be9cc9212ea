/*
 * Checked exception with only Exception's three common constructors and no added state.
 */
package nrs.jcards.io;

public class JCAException extends Exception {
	
	public JCAException() {
		super();
	}
	
	public JCAException(String message) {
		super(message);
	}
	
	public JCAException(String message, Throwable cause) {
		super(message, cause);
	}
}
