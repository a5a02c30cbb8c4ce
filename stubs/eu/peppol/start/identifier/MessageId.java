/*
 * Stand-in for the PEPPOL access point library's message id, which no registry serves.
 */
package eu.peppol.start.identifier;

import java.io.Serializable;

public class MessageId implements Serializable {

	private final String value;

	public MessageId(String value) {
		this.value = value;
	}

	public String stringValue() {
		return value;
	}
}
