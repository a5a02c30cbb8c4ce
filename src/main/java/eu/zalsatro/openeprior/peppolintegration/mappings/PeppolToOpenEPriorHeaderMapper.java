/*
 * Flattens a header into a string map for JMS properties, and rebuilds a header from such a map.
 * The map has ten entries: one for the message id, two for each of the four identifiers and one
 * for the open e-PRIOR user, and the rebuild drops the user.
 */
package eu.zalsatro.openeprior.peppolintegration.mappings;

import eu.peppol.start.identifier.Identifier;
import eu.peppol.start.identifier.MessageId;
import eu.peppol.start.identifier.PeppolMessageHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a PEPPOL header to the JMS string properties of an open e-PRIOR message, and back. An
 * identifier takes two properties: its name followed by "Scheme" and by "Value".
 */
public class PeppolToOpenEPriorHeaderMapper {

	public static final String MESSAGE_ID = "peppolMessageId";
	public static final String SENDER_ID = "peppolSenderId";
	public static final String RECIPIENT_ID = "peppolRecipientId";
	public static final String DOCUMENT_ID = "peppolDocumentId";
	public static final String PROCESS_ID = "peppolProcessId";
	public static final String EPRIOR_USER = "openEPriorUser";

	/**
	 * Every part of the header must be set, since each is dereferenced; a null username is stored
	 * as a null value.
	 */
	public Map<String, String> fromPeppolToOpenEPrior(PeppolMessageHeader header, String username) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(MESSAGE_ID, header.getMessageId().stringValue());
		// Example: scheme iso6523-actorid-upis and value 0088:5798000000001 become
		// peppolSenderIdScheme and peppolSenderIdValue with those strings, and the test reads the
		// latter back.
		put(properties, SENDER_ID, header.getSenderId());
		put(properties, RECIPIENT_ID, header.getRecipientId());
		put(properties, DOCUMENT_ID, header.getDocumentId());
		put(properties, PROCESS_ID, header.getProcessId());
		properties.put(EPRIOR_USER, username);
		return properties;
	}

	/**
	 * A missing key gives null rather than an error, so an absent identifier comes back as an
	 * Identifier whose scheme and value are null.
	 */
	public PeppolMessageHeader fromOpenEPriorToPeppol(Map<String, String> properties) {
		PeppolMessageHeader header = new PeppolMessageHeader();
		header.setMessageId(new MessageId(properties.get(MESSAGE_ID)));
		header.setSenderId(get(properties, SENDER_ID));
		header.setRecipientId(get(properties, RECIPIENT_ID));
		header.setDocumentId(get(properties, DOCUMENT_ID));
		header.setProcessId(get(properties, PROCESS_ID));
		return header;
	}

	private void put(Map<String, String> properties, String name, Identifier identifier) {
		properties.put(name + "Scheme", identifier.getScheme());
		properties.put(name + "Value", identifier.stringValue());
	}

	private Identifier get(Map<String, String> properties, String name) {
		return new Identifier(properties.get(name + "Scheme"), properties.get(name + "Value"));
	}
}
