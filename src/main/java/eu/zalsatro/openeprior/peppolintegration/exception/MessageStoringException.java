package eu.zalsatro.openeprior.peppolintegration.exception;

/**
 * A message could not be stored in PAP_TB_MESSAGE.
 */
public class MessageStoringException extends Exception {

	/**
	 * The text names only the message id; the reason travels as the cause.
	 */
	public MessageStoringException(String messageId, Throwable cause) {
		super("Unable to store message " + messageId, cause);
	}
}
