/*
 * Local view of the integration bean, which the client and the outbound listener look up under
 * PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/local. Besides the MessageRepository methods,
 * it declares storing in DOM or string form, forwarding to open e-PRIOR and setting a message
 * status.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.exception.MessageStoringException;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;
import eu.peppol.start.identifier.PeppolMessageHeader;
import eu.peppol.start.persistence.MessageRepository;

import java.sql.SQLException;

import javax.ejb.Local;

import org.w3c.dom.Node;

@Local
public interface PeppolOpenEPriorIntegrationEjbLocal extends MessageRepository {

	public void storeMessage(PeppolMessageHeader header, Node documentNode, String direction) throws MessageStoringException;
	public void storeMessage(PeppolMessageHeader header, String document, String direction) throws MessageStoringException;
	public void sendToOpenEPrior(PeppolMessageHeader header, String document) throws SendToOpenEPriorException;
	public void setMessageStatus(String messageId, String status) throws SQLException;
	
}
