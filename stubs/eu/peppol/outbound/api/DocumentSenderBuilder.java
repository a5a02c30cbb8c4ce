/*
 * Stand-in for the PEPPOL access point library's sender builder, which no registry serves. The
 * stand-in network signs nothing, so the ids and the keystore are taken and not used.
 */
package eu.peppol.outbound.api;

import eu.peppol.start.identifier.Identifier;

import java.io.File;

public class DocumentSenderBuilder {

	public DocumentSenderBuilder setDocumentId(Identifier documentId) {
		return this;
	}

	public DocumentSenderBuilder setProcessId(Identifier processId) {
		return this;
	}

	public DocumentSenderBuilder setKeystoreFile(File keystoreFile) {
		return this;
	}

	public DocumentSenderBuilder setKeystorePassword(String keystorePassword) {
		return this;
	}

	public DocumentSender build() {
		return new DocumentSender();
	}
}
