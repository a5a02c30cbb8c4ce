/*
 * Remote view of the integration bean, with the same four operations as the local view plus the
 * MessageRepository methods. The bean implements both views, so a signature change here has to be
 * matched in the local view and in the bean.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.exception.MessageStoringException;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;
import eu.peppol.start.identifier.PeppolMessageHeader;
import eu.peppol.start.persistence.MessageRepository;

import java.sql.SQLException;

import javax.ejb.Remote;

import org.w3c.dom.Node;

@Remote
public interface PeppolOpenEPriorIntegrationEjbRemote extends MessageRepository {

	public void storeMessage(PeppolMessageHeader header, Node documentNode, String direction) throws MessageStoringException;
	public void storeMessage(PeppolMessageHeader header, String document, String direction) throws MessageStoringException;
	public void sendToOpenEPrior(PeppolMessageHeader header, String document) throws SendToOpenEPriorException;
	public void setMessageStatus(String messageId, String status) throws SQLException;

}
