/*
 * Sends one text message per call to the queue found under queue/jmsInterfaceInQueue. Each send
 * opens a fresh connection and session through setupPTP, attaches the map entries as string
 * properties, sends, and closes everything through stop. The connection, session and queue live in
 * fields between these calls, so concurrent sends on one instance would overwrite each other's.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Sends a message to the open e-PRIOR JMS queue and returns.  Uses a ptp queue.
 */
public class OpenEPriorJmsClient {

	QueueConnection conn;
	QueueSession session;
	Queue queSend;

	public void setupPTP() throws JMSException, NamingException {

		InitialContext iniCtx = new InitialContext();                       
		QueueConnectionFactory qcf = (QueueConnectionFactory) iniCtx.lookup("ConnectionFactory");
		conn = qcf.createQueueConnection();
		// If the queue lookup or the session creation fails, the connection already created is
		// closed before the exception is rethrown.
		try {
			queSend = (Queue) iniCtx.lookup("queue/jmsInterfaceInQueue");
			session = conn.createQueueSession(false,Session.AUTO_ACKNOWLEDGE);
			conn.start();
		} catch (JMSException | NamingException e) {
			conn.close();
			throw e;
		}
	}


	public void send(String document, Map<String, String> headers) throws JMSException, NamingException {
	
		System.out.println("[OpenEPriorJMSClient] Sending to JMS Queue...");
		
		setupPTP();

		try {
			QueueSender send = session.createSender(queSend);
			TextMessage tm = session.createTextMessage(document);
			
			// adds headers to the message
			for (String header:headers.keySet()) {
				tm.setStringProperty(header, headers.get(header));		
			}
			send.send(tm);
			send.close();
		} finally {
			// This runs even when sending fails; closing the session also closes its sender.
			stop();
		}
		
		System.out.println("[OpenEPriorJMSClient] Message sent to JMSQueue");
    }

	public void stop() throws JMSException {
		conn.stop();
		session.close();
		conn.close();

	}
}
