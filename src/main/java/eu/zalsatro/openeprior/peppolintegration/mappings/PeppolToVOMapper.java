/*
 * Turns a header and its document, given as a DOM node or as a string, into a PapMessageVO stamped
 * with the current time; the node form serializes the node and then takes the string path.
 */
package eu.zalsatro.openeprior.peppolintegration.mappings;

import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;
import eu.peppol.start.identifier.PeppolMessageHeader;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Builds the PAP_TB_MESSAGE row of a PEPPOL message, created now.
 */
public class PeppolToVOMapper {

	public PapMessageVO buildVOfromPeppolMsg(PeppolMessageHeader header, Node documentNode, String direction, String status) {
		StringWriter stringWriter = new StringWriter();
		try {
			// A transformer made without a stylesheet copies the node as it is, and its default
			// output settings write an XML declaration before the root element, which is why the
			// test compares inbound content with endsWith.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documentNode), new StreamResult(stringWriter));
		} catch (TransformerException e) {
			// Rethrown unchecked with the cause kept, so callers declare nothing.
			throw new IllegalArgumentException("Unable to transform message to String", e);
		}
		return buildVOfromPeppolMsg(header, stringWriter.toString(), direction, status);
	}

	/**
	 * The message id and all four identifiers must be set, and document must not be null, since
	 * each is dereferenced.
	 */
	public PapMessageVO buildVOfromPeppolMsg(PeppolMessageHeader header, String document, String direction, String status) {
		PapMessageVO msg = new PapMessageVO();
		msg.setMsgId(header.getMessageId().stringValue());
		msg.setCreationDate(new Date());
		msg.setDocumentIdScheme(header.getDocumentId().getScheme());
		msg.setDocumentIdValue(header.getDocumentId().stringValue());
		msg.setProcessScheme(header.getProcessId().getScheme());
		msg.setProcessValue(header.getProcessId().stringValue());
		msg.setSenderIdScheme(header.getSenderId().getScheme());
		msg.setSenderIdValue(header.getSenderId().stringValue());
		msg.setRecipientIdScheme(header.getRecipientId().getScheme());
		msg.setRecipientIdValue(header.getRecipientId().stringValue());
		// Encoded as UTF-8, the charset the test uses to decode MSG_DOCCONTENT.
		msg.setDocContent(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
		msg.setDirection(direction);
		msg.setStatus(status);
		return msg;
	}
}
