/*
 * Holds one message's id, creation time, the scheme and value of its document, process, sender and
 * recipient identifiers, its direction, status and XML content, as plain mutable properties with
 * no checks, so any field stays null until it is set.
 */
package eu.zalsatro.openeprior.peppolintegration.domain;

import java.io.InputStream;
import java.util.Date;

/**
 * A row of PAP_TB_MESSAGE. docContent is the document's XML, read once when the row is inserted.
 */
public class PapMessageVO {

	/**
	 * Set from the header's message id string; the test looks rows up by it in MSG_ID and expects
	 * a second save with the same id to fail.
	 */
	private String msgId;
	/**
	 * PeppolToVOMapper sets this to the moment of mapping, not to any time carried by the header.
	 */
	private Date creationDate;
	/**
	 * Each identifier is kept as a scheme/value pair, here and in the three pairs below; the
	 * test's sender, for example, is iso6523-actorid-upis and 0088:5798000000001.
	 */
	private String documentIdScheme;
	private String documentIdValue;
	private String processScheme;
	private String processValue;
	private String senderIdScheme;
	private String senderIdValue;
	private String recipientIdScheme;
	private String recipientIdValue;
	/**
	 * PeppolToVOMapper builds this as a ByteArrayInputStream; reading it moves it to its end, so a
	 * second read of the same VO gives no bytes unless it is reset or replaced.
	 */
	private InputStream docContent;
	/**
	 * The test expects IN for inbound and OUT for outbound rows.
	 */
	private String direction;
	/**
	 * The test expects RECEIVED, SENT or ERROR.
	 */
	private String status;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getDocumentIdScheme() {
		return documentIdScheme;
	}

	public void setDocumentIdScheme(String documentIdScheme) {
		this.documentIdScheme = documentIdScheme;
	}

	public String getDocumentIdValue() {
		return documentIdValue;
	}

	public void setDocumentIdValue(String documentIdValue) {
		this.documentIdValue = documentIdValue;
	}

	public String getProcessScheme() {
		return processScheme;
	}

	public void setProcessScheme(String processScheme) {
		this.processScheme = processScheme;
	}

	public String getProcessValue() {
		return processValue;
	}

	public void setProcessValue(String processValue) {
		this.processValue = processValue;
	}

	public String getSenderIdScheme() {
		return senderIdScheme;
	}

	public void setSenderIdScheme(String senderIdScheme) {
		this.senderIdScheme = senderIdScheme;
	}

	public String getSenderIdValue() {
		return senderIdValue;
	}

	public void setSenderIdValue(String senderIdValue) {
		this.senderIdValue = senderIdValue;
	}

	public String getRecipientIdScheme() {
		return recipientIdScheme;
	}

	public void setRecipientIdScheme(String recipientIdScheme) {
		this.recipientIdScheme = recipientIdScheme;
	}

	public String getRecipientIdValue() {
		return recipientIdValue;
	}

	public void setRecipientIdValue(String recipientIdValue) {
		this.recipientIdValue = recipientIdValue;
	}

	public InputStream getDocContent() {
		return docContent;
	}

	public void setDocContent(InputStream docContent) {
		this.docContent = docContent;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
