package eu.zalsatro.openeprior.peppolintegration.exception;

/**
 * A stored message could not be sent to open e-PRIOR.
 */
public class SendToOpenEPriorException extends Exception {

	/**
	 * For a failure with no exception behind it; the reason is appended after the id.
	 */
	public SendToOpenEPriorException(String messageId, String message) {
		super("Unable to send message " + messageId + " to open e-PRIOR: " + message);
	}

	public SendToOpenEPriorException(String messageId, Throwable cause) {
		super("Unable to send message " + messageId + " to open e-PRIOR", cause);
	}
}
