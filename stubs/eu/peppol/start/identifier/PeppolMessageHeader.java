/*
 * Stand-in for the PEPPOL access point library's message header, which no registry serves. It holds
 * the identifiers this module reads and is passed by value to the remote view.
 */
package eu.peppol.start.identifier;

import java.io.Serializable;

public class PeppolMessageHeader implements Serializable {

	private MessageId messageId;
	private Identifier senderId;
	private Identifier recipientId;
	private Identifier documentId;
	private Identifier processId;

	public MessageId getMessageId() {
		return messageId;
	}

	public void setMessageId(MessageId messageId) {
		this.messageId = messageId;
	}

	public Identifier getSenderId() {
		return senderId;
	}

	public void setSenderId(Identifier senderId) {
		this.senderId = senderId;
	}

	public Identifier getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(Identifier recipientId) {
		this.recipientId = recipientId;
	}

	public Identifier getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Identifier documentId) {
		this.documentId = documentId;
	}

	public Identifier getProcessId() {
		return processId;
	}

	public void setProcessId(Identifier processId) {
		this.processId = processId;
	}
}
