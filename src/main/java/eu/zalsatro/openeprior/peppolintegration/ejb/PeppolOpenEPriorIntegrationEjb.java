/*
 * Stateless bean that stores PEPPOL messages in PAP_TB_MESSAGE and forwards inbound ones to open
 * e-PRIOR over JMS. Each operation builds a fresh PapMessageDAOImpl over the injected data source.
 * Stored messages start with status RECEIVED. sendToOpenEPrior sets SENT before it resolves the
 * e-PRIOR user from the sender id and queues the document with mapped headers; callers set ERROR
 * when it fails. saveInboundMessage chains serialization, storing as IN and sending.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import eu.zalsatro.openeprior.peppolintegration.dao.PapMessageDAOImpl;
import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;
import eu.zalsatro.openeprior.peppolintegration.exception.MessageStoringException;
import eu.zalsatro.openeprior.peppolintegration.exception.SendToOpenEPriorException;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToOpenEPriorHeaderMapper;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToVOMapper;
import eu.peppol.start.identifier.PeppolMessageHeader;

import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Stateless
public class PeppolOpenEPriorIntegrationEjb  implements PeppolOpenEPriorIntegrationEjbLocal, PeppolOpenEPriorIntegrationEjbRemote {

	/**
	 * Every DAO built in this bean uses this data source, so all message rows live in the database
	 * looked up under java:JbpmDS.
	 */
	@Resource(mappedName="java:JbpmDS")
    private DataSource peppolDS;
	@Resource 
    private SessionContext context;
	
	/**
	 * Maps the header and the DOM content to a value object with status RECEIVED and inserts it.
	 * An SQLException is wrapped together with the header's message id, so the header must carry
	 * one.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED) 
	public void storeMessage(PeppolMessageHeader header, Node documentNode, String direction) throws MessageStoringException{

		try {
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Trying to convert and store the message.");

			PeppolToVOMapper mapper = new PeppolToVOMapper();
			PapMessageVO msgVO = mapper.buildVOfromPeppolMsg(header, documentNode, direction, "RECEIVED");
			
			PapMessageDAOImpl dao = new PapMessageDAOImpl();
			dao.setDataSource(peppolDS);		
			dao.insertMessage(msgVO);
			
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Message stored.");
		} catch (SQLException e) {
			throw new MessageStoringException(header.getMessageId().stringValue(), e);
		}
	}

	/**
	 * This is an alternative method to store a message that does not require you to have a DOM object 
	 * as a message content
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED) 
	public void storeMessage(PeppolMessageHeader header,String document, String direction) throws MessageStoringException {

		try {
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Trying to convert and store the message.");
			PeppolToVOMapper mapper = new PeppolToVOMapper();
			// Same mapping as the DOM overload, with the content already a string; the outbound
			// listener and saveInboundMessage use this form.
			PapMessageVO msgVO = mapper.buildVOfromPeppolMsg(header, document, direction, "RECEIVED");
			
			PapMessageDAOImpl dao = new PapMessageDAOImpl();
			dao.setDataSource(peppolDS);		
			dao.insertMessage(msgVO);
			
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Message stored.");
		} catch (SQLException e) {
			throw new MessageStoringException(header.getMessageId().stringValue(), e);
		}
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED) 
	public void sendToOpenEPrior(PeppolMessageHeader header, String document) throws SendToOpenEPriorException {
		
		PapMessageDAOImpl dao = new PapMessageDAOImpl();
		dao.setDataSource(peppolDS);
		
		try {
			// SENT is written before the user lookup and the JMS send; if either fails, the client
			// and saveInboundMessage replace it with ERROR.
			dao.setStatus(header.getMessageId().stringValue(), "SENT");
			OpenEPriorJmsClient client = new OpenEPriorJmsClient();
			PeppolToOpenEPriorHeaderMapper hm = new PeppolToOpenEPriorHeaderMapper();
			
			//we take the senderGln from the peppolHeader and look-up for the openEPrior username
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Looking for Open e-PRIOR username.");
			// The lookup key is the second colon-separated piece of the sender id: "0088:123"
			// gives "123". A sender id without a colon throws ArrayIndexOutOfBoundsException,
			// which the catches below do not wrap.
			String username = dao.getEPriorUser(header.getSenderId().stringValue().split(":")[1]);
			if (username==null) {
				System.out.println("[PeppolOpenEPriorIntegrationEjb] Username not found.");
				throw new SendToOpenEPriorException(header.getMessageId().stringValue(), "Username not found.");
			}
			System.out.println("[PeppolOpenEPriorIntegrationEjb] Username found: "+username);
			// The mapped headers, including the e-PRIOR username, become string properties of the
			// JMS message.
			client.send(document, hm.fromPeppolToOpenEPrior(header, username));
		} 
		catch (SQLException e) {
			// SQL, JMS and naming failures are all wrapped with the message id, so callers handle
			// a single exception type.
			throw new SendToOpenEPriorException(header.getMessageId().stringValue(), e);
		} 
		catch (JMSException e) {
			throw new SendToOpenEPriorException(header.getMessageId().stringValue(), e);
		} 
		catch (NamingException e) {
			throw new SendToOpenEPriorException(header.getMessageId().stringValue(), e);
		}
	}


	/**
	 * REQUIRES_NEW applies when the method is called through the bean's interfaces, as the client
	 * and the listener do; the status update then commits on its own.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void setMessageStatus(String messageId, String status)
			throws SQLException {
		
		PapMessageDAOImpl dao = new PapMessageDAOImpl();
		dao.setDataSource(peppolDS);		
		dao.setStatus(messageId, status);
	}

	/**
	 * Entry point for inbound documents. It serializes the DOM, stores the message as IN, then
	 * forwards it. Each failure is rethrown as a RemoteException carrying the cause; a failed
	 * forward first marks the stored message ERROR.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void saveInboundMessage(String inboundMessageStore,
			PeppolMessageHeader peppolMessageHeader, Document document)
			throws RemoteException {
		System.out.println("Entered Open eprior EJB");
		Source source = new DOMSource(document);
		StringWriter stringWriter = new StringWriter();
		Result result = new StreamResult(stringWriter);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			// Without a stylesheet this is an identity transform that writes the DOM out as XML
			// text.
			transformer = factory.newTransformer();
			transformer.transform(source, result);
		    String documentString = stringWriter.getBuffer().toString();
		    // These are plain calls on this instance, so the container does not apply their
		    // transaction attributes; both run in this method's transaction.
		    storeMessage(peppolMessageHeader, documentString, "IN");
		    sendToOpenEPrior(peppolMessageHeader, documentString);
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
			throw new RemoteException("Unable to transform incoming message to String", tce);

		} catch (TransformerException te) {
			te.printStackTrace();
			throw new RemoteException("Unable to transform incoming message to String", te);
		} catch (MessageStoringException mse) {
			mse.printStackTrace();
			throw new RemoteException("Unable to Store message in e-Prior", mse);
		} catch (SendToOpenEPriorException stepe) {
			stepe.printStackTrace();
			try {
				// This is also a direct call, so it joins the current transaction; a failure to
				// record ERROR is only logged before the RemoteException is thrown.
				setMessageStatus(peppolMessageHeader.getMessageId().stringValue(), "ERROR");
			} catch (SQLException e1) {
				System.out.println("[PeppolOpenEPriorIntegrationEjb] Setting error status on message failed.");
			}
			throw new RemoteException("Unable to send Message to Eprior", stepe);
		}

	}

	@Override
	public void saveOutBoundMessage(String outBoundMessageStore,
			PeppolMessageHeader peppolMessageHeader, Document document)
			throws RemoteException {
		
	}

	@Override
	public void saveOutBoundMessageError(String outboundMessageStore,
			PeppolMessageHeader messageHeader, Document document,
			Exception exception) throws RemoteException {
		
	}
	
}
