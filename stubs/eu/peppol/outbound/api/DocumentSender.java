/*
 * Stand-in for the PEPPOL network, which no registry serves: sendDocument delivers the document by
 * writing it into a new file of the outbox folder named by the system property peppol.outbox. The
 * file's name starts with the recipient id.
 */
package eu.peppol.outbound.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DocumentSender {

	public void sendDocument(InputStream document, String sender, String recipient, String channel) throws IOException {
		Path outbox = Files.createDirectories(Paths.get(System.getProperty("peppol.outbox")));
		Files.copy(document, Files.createTempFile(outbox, recipient + "-", ".xml"), StandardCopyOption.REPLACE_EXISTING);
	}
}
