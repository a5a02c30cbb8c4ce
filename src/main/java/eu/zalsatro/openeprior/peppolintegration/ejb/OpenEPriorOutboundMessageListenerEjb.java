/*
 * Consumes text messages from queue/jmsInterfaceOutQueue and dispatches each one as a PEPPOL
 * document. The JMS properties are copied into a map and mapped to a PEPPOL header, and the text
 * is stored as an OUT message through the integration bean. A DocumentSender, built from the
 * header's document and process ids and the configured keystore, then sends the UTF-8 bytes from
 * the header's sender to its recipient. Exceptions are printed and, once the bean has been looked
 * up, the message is marked ERROR; nothing is rethrown to the container.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToOpenEPriorHeaderMapper;
import eu.peppol.outbound.api.DocumentSender;
import eu.peppol.outbound.api.DocumentSenderBuilder;
import eu.peppol.start.identifier.Configuration;
import eu.peppol.start.identifier.PeppolMessageHeader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

@MessageDriven(name="OpenEPriorOutboundMessageListenerEjb", activationConfig = { 
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/jmsInterfaceOutQueue")
})
public class OpenEPriorOutboundMessageListenerEjb implements MessageListener {

	/**
	 * Runs outside a transaction, so the stored message is committed before it is sent and a failed
	 * send can mark it ERROR.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void onMessage(Message message) {    
        System.out.println("[OpenEPriorOutboundMessageListenerEjb] JMS message received.");

        // The cast sits outside the try, so a message that is not a text message makes onMessage
        // throw ClassCastException instead of being logged.
        TextMessage tm = (TextMessage) message;
        Map<String,String> map = new HashMap<String,String>();
        PeppolOpenEPriorIntegrationEjbLocal integrationEjbLocal = null;
        PeppolMessageHeader header = null;
        
        try {
		
			//we copy all jms headers to a HashMap
			Enumeration<String> jmsProperties = tm.getPropertyNames();
			while (jmsProperties.hasMoreElements()) {
				String property = jmsProperties.nextElement();
				// getStringProperty converts non-string property values to strings, so every
				// property lands in the map as text.
				map.put(property, tm.getStringProperty(property));
			}

			//we convert the headers from OpenEPrior to Peppol
			System.out.println("[OpenEPriorOutboundMessageListenerEjb] Mapping headers.");
			PeppolToOpenEPriorHeaderMapper hm = new PeppolToOpenEPriorHeaderMapper();
			header = hm.fromOpenEPriorToPeppol(map);
			
			String documentString = tm.getText();

			InitialContext ctx = new InitialContext();
			// From here on, any failure leads to an ERROR update; header is never null at that
			// point, since it was set before the lookup.
			integrationEjbLocal = (PeppolOpenEPriorIntegrationEjbLocal) 
					ctx.lookup("PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/local");

			//we store the message in our persistence storage
			integrationEjbLocal.storeMessage(header, documentString, "OUT");
			
			// The keystore file name and password are read from the Configuration instance each
			// time a message arrives.
			DocumentSenderBuilder builder = new DocumentSenderBuilder();
			DocumentSender sender  = 
					builder.setDocumentId(header.getDocumentId())
					.setProcessId(header.getProcessId())
					.setKeystoreFile(new File(Configuration.getInstance().getKeyStoreFileName()))
					.setKeystorePassword(Configuration.getInstance().getKeyStorePassword()).build();

			// encoded in UTF-8, as the stored copy is
			InputStream stream = new ByteArrayInputStream(documentString.getBytes(StandardCharsets.UTF_8));

			//we dispatch the message to the access point
			sender.sendDocument(stream, header.getSenderId().stringValue(), header.getRecipientId().stringValue(), "");
			
			System.out.println("[OpenEPriorOutboundMessageListenerEjb] Message dispatched to Access Point.");

        } catch (Exception e) {
    		System.out.println("[OpenEPriorOutboundMessageListenerEjb] Caught exception: ");
        	e.printStackTrace();
        	if (integrationEjbLocal != null) {
        		setMessageError(integrationEjbLocal, header);
        	}
		}
	}
	
	// The status update goes through the local interface, so it runs in a new transaction; a
	// failure to record ERROR is only logged.
	private void setMessageError (PeppolOpenEPriorIntegrationEjbLocal integrationEjbLocal, PeppolMessageHeader headers) {
		
		try {
			integrationEjbLocal.setMessageStatus(headers.getMessageId().stringValue(), "ERROR");
		} catch (SQLException e1) {
	        System.out.println("[OpenEPriorOutboundMessageListenerEjb] Setting error status on message failed.");			
		}
	}
}
