/*
 * Stand-in for the PEPPOL access point library's message store interface, which no registry
 * serves: the access point hands its messages to an implementation of it. It is a remote
 * interface, so a failure reaches the caller as a RemoteException.
 */
package eu.peppol.start.persistence;

import eu.peppol.start.identifier.PeppolMessageHeader;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface MessageRepository extends Remote {

	void saveInboundMessage(String inboundMessageStore, PeppolMessageHeader peppolMessageHeader, Document document) throws RemoteException;

	void saveOutBoundMessage(String outBoundMessageStore, PeppolMessageHeader peppolMessageHeader, Document document) throws RemoteException;

	void saveOutBoundMessageError(String outboundMessageStore, PeppolMessageHeader messageHeader, Document document, Exception exception) throws RemoteException;
}
