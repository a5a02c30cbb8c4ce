/*
 * Hands a received document to the integration bean. It looks up the bean's local interface by
 * JNDI name, stores the DOM document as an IN message, then serializes the DOM to a string and
 * forwards it to open e-PRIOR. Only SendToOpenEPriorException is caught: it is printed and the
 * stored message is marked ERROR. Failures of the lookup, the store or the serialization propagate
 * to the caller.
 */
package eu.zalsatro.openeprior.peppolintegration.client;

import eu.zalsatro.openeprior.peppolintegration.ejb.PeppolOpenEPriorIntegrationEjbLocal;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;
import eu.peppol.start.identifier.PeppolMessageHeader;

import java.io.StringWriter;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class PeppolOpenEPriorIntegrationEjbClient {

	public void invoke(PeppolMessageHeader header, Node documentNode) throws Exception {
        System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Acquiring local interface reference: PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/local.");

		InitialContext ctx = new InitialContext();
		PeppolOpenEPriorIntegrationEjbLocal ejbLocal = (PeppolOpenEPriorIntegrationEjbLocal) ctx.lookup("PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/local");
		
		System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Local interface reference acquired.");
        System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Storing message.");

        // Storing comes first so that the row exists when sendToOpenEPrior sets it to SENT and
        // when the catch below sets it to ERROR.
        ejbLocal.storeMessage(header, documentNode, "IN");
        
		try {
	        System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Sending to open e-PRIOR.");

			Source source = new DOMSource(documentNode);
			StringWriter stringWriter = new StringWriter();
			Result result = new StreamResult(stringWriter);
			TransformerFactory factory = TransformerFactory.newInstance();
	        // A transformer built without a stylesheet is an identity transform, so the node is
	        // written out as XML text.
	        Transformer transformer = 
                 factory.newTransformer();
	        transformer.transform(source, result);
	        String documentString = stringWriter.getBuffer().toString();

			ejbLocal.sendToOpenEPrior(header, documentString);
		} catch (SendToOpenEPriorException e) {
	        System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Send to openEPrior failed.");
			e.printStackTrace();

	        try {
				// A failure to set the status is only logged, so the caller sees a normal return
				// even though the send failed.
				ejbLocal.setMessageStatus(header.getMessageId().stringValue(), "ERROR");
			} catch (SQLException e1) {
		        System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Setting error status on message failed.");			
			}
		}
        System.out.println("[PeppolOpenEPriorIntegrationEjbClient] Ejb methods called.");
	}
}
