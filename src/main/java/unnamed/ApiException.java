/*
 * Unchecked exception with an optional message and cause, so callers need not declare it.
 */
package unnamed;

public class ApiException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ApiException() {
		super();
	}
	
	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
