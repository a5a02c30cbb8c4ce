/*
 * Starts one embedded container for the whole class and checks both directions from outside.
 * Inbound, a parsed invoice goes to the repository bean found by JNDI, or through the client, and
 * the test checks the stored row and the message on queue/jmsInterfaceInQueue. Outbound, the test
 * puts the invoice on queue/jmsInterfaceOutQueue and checks the stored row and the file written
 * into the peppol.outbox folder. The tests share the database and both queues, so each inbound
 * test takes its one forwarded message and then expects the in-queue to be empty.
 */
package eu.zalsatro.openeprior.peppolintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.zalsatro.openeprior.peppolintegration.client.PeppolOpenEPriorIntegrationEjbClient;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToOpenEPriorHeaderMapper;
import eu.peppol.start.identifier.Identifier;
import eu.peppol.start.identifier.MessageId;
import eu.peppol.start.identifier.PeppolMessageHeader;
import eu.peppol.start.persistence.MessageRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Each job in the running container, driven as the access point and open e-PRIOR drive it: rows
 * are read by JDBC, queues by a JMS client on localhost:61616.
 */
public class PeppolOpenEPriorIntegrationTest {

	/**
	 * The only document content used; stored content and delivered files are compared with it as
	 * strings.
	 */
	private static final String INVOICE = "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\"><ID>1</ID></Invoice>";

	private static EJBContainer container;

	/**
	 * One container serves every test and is closed after the last, so state left by one test is
	 * seen by the next.
	 */
	@BeforeClass
	public static void start() {
		container = Start.start();
	}

	@AfterClass
	public static void stop() {
		container.close();
	}

	@Test
	public void saveInboundMessageForwardsARegisteredSuppliersDocumentAndMarksAnyOtherError() throws Exception {
		// Start sets the JNDI format PeppolAccessPoint/{ejbName}/{interfaceType.annotationNameLC},
		// which for this bean's remote view gives this name.
		MessageRepository repository = (MessageRepository) new InitialContext().lookup("PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/remote");
		// Registered before the save, since the forwarded message carries this user as
		// openEPriorUser.
		register("5798000000001", "eprior-supplier");
		PeppolMessageHeader header = header("5798000000001");
		repository.saveInboundMessage("inbound", header, document());

		TextMessage sent = receive();
		// The forwarded text equals the stored content, which row returns after checking direction
		// IN and status SENT.
		assertEquals(row(header, "IN", "SENT"), sent.getText());
		assertEquals("0088:5798000000001", sent.getStringProperty("peppolSenderIdValue"));
		assertEquals("eprior-supplier", sent.getStringProperty("openEPriorUser"));

		PeppolMessageHeader unknown = header("5798000000099");
		try {
			// A sender with no registered supplier makes the save fail with a RemoteException, yet
			// the row is still written with status ERROR and nothing is queued.
			repository.saveInboundMessage("inbound", unknown, document());
			fail();
		} catch (RemoteException expected) {
		}
		row(unknown, "IN", "ERROR");
		assertNull(receive());

		// a document handed over twice is not stored again, and its failed insert gives back its connection
		BasicDataSource dataSource = (BasicDataSource) new InitialContext().lookup("openejb:Resource/JbpmDS");
		int active = dataSource.getNumActive();
		try {
			// Same header, so the same message id as the row stored above.
			repository.saveInboundMessage("inbound", header, document());
			fail();
		} catch (RemoteException expected) {
		}
		assertEquals(active, dataSource.getNumActive());
	}

	@Test
	public void invokeForwardsARegisteredSuppliersDocumentAndMarksAnyOtherError() throws Exception {
		register("5798000000003", "eprior-client");
		PeppolMessageHeader header = header("5798000000003");
		new PeppolOpenEPriorIntegrationEjbClient().invoke(header, document());

		TextMessage sent = receive();
		assertEquals(row(header, "IN", "SENT"), sent.getText());
		assertEquals("eprior-client", sent.getStringProperty("openEPriorUser"));

		PeppolMessageHeader unknown = header("5798000000098");
		// Unlike the repository call, the client returns normally for an unknown sender; the
		// failure shows only as an ERROR row.
		new PeppolOpenEPriorIntegrationEjbClient().invoke(unknown, document());
		row(unknown, "IN", "ERROR");
		assertNull(receive());
	}

	@Test
	public void outboundListenerStoresAndDeliversOnlyADocumentWithItsHeader() throws Exception {
		File outbox = Files.createTempDirectory("outbox").toFile();
		// The outbox folder is read from this property at each delivery, so setting it here
		// redirects deliveries the container makes in this JVM.
		System.setProperty("peppol.outbox", outbox.getPath());
		int rows = count();
		PeppolMessageHeader header = header("5798000000004");
		// A message with no header properties goes first; the row count checked below shows it is
		// not stored.
		send(null);
		send(header);
		// Polls at most 100 times every 100 ms, about 10 seconds, until a new row appears.
		for (int i = 0; i < 100 && count() == rows; i++) {
			Thread.sleep(100);
		}

		// The outbound row holds the queued text exactly, with no declaration, and status
		// RECEIVED.
		assertEquals(INVOICE, row(header, "OUT", "RECEIVED"));
		assertEquals(rows + 1, count());
		File[] delivered = outbox.listFiles();
		assertEquals(1, delivered.length);
		// The name is the recipient id and a dash, then a generated part.
		assertTrue(delivered[0].getName().startsWith("0088:5798000000002-"));
		assertEquals(INVOICE, new String(Files.readAllBytes(delivered[0].toPath()), StandardCharsets.UTF_8));

		// an outbox that is a file fails the delivery of a stored document, which is marked ERROR
		System.setProperty("peppol.outbox", delivered[0].getPath());
		PeppolMessageHeader undelivered = header("5798000000005");
		send(undelivered);
		// status stays null until the row exists, so this waits for both the insert and the failed
		// delivery, again up to about 10 seconds.
		for (int i = 0; i < 100 && !"ERROR".equals(status(undelivered)); i++) {
			Thread.sleep(100);
		}
		assertEquals(INVOICE, row(undelivered, "OUT", "ERROR"));
	}

	private static PeppolMessageHeader header(String supplierCode) {
		PeppolMessageHeader header = new PeppolMessageHeader();
		// A random message id per call gives each message its own row; only the sender varies,
		// while recipient, document and process ids are the fixed values row asserts.
		header.setMessageId(new MessageId("uuid:" + UUID.randomUUID()));
		header.setSenderId(new Identifier("iso6523-actorid-upis", "0088:" + supplierCode));
		header.setRecipientId(new Identifier("iso6523-actorid-upis", "0088:5798000000002"));
		header.setDocumentId(new Identifier("busdox-docid-qns", "urn:oasis:names:specification:ubl:schema:xsd:Invoice-2::Invoice"));
		header.setProcessId(new Identifier("cenbii-procid-ubl", "urn:www.cenbii.eu:profile:bii04:ver1.0"));
		return header;
	}

	/**
	 * Puts the invoice on queue/jmsInterfaceOutQueue as open e-PRIOR does, with this header, or none.
	 */
	private static void send(PeppolMessageHeader header) throws Exception {
		// A connection per call, closed in finally; sending needs no start, unlike receive.
		javax.jms.Connection conn = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
		try {
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			TextMessage tm = session.createTextMessage(INVOICE);
			if (header != null) {
				// The header becomes the mapper's ten string properties, with the user
				// eprior-supplier.
				for (Map.Entry<String, String> property : new PeppolToOpenEPriorHeaderMapper().fromPeppolToOpenEPrior(header, "eprior-supplier").entrySet()) {
					tm.setStringProperty(property.getKey(), property.getValue());
				}
			}
			session.createProducer(session.createQueue("queue/jmsInterfaceOutQueue")).send(tm);
		} finally {
			conn.close();
		}
	}

	private static Document document() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps the Invoice element in its default namespace.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(INVOICE.getBytes(StandardCharsets.UTF_8)));
	}

	private static Connection database() throws Exception {
		// The URL comes from the system property JbpmDS.JdbcUrl, which must be set before any
		// helper runs.
		return DriverManager.getConnection(System.getProperty("JbpmDS.JdbcUrl"), "sa", "");
	}

	private static void register(String supplierCode, String user) throws Exception {
		try (Connection conn = database()) {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO PAP_TB_SUPPLIER (SUP_GLN_CODE, SUP_EPRIOR_USER) VALUES (?,?)");
			ps.setString(1, supplierCode);
			ps.setString(2, user);
			ps.execute();
		}
	}

	private static int count() throws Exception {
		try (Connection conn = database()) {
			// Counts the rows of every test, so callers compare it with a count taken earlier.
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM PAP_TB_MESSAGE");
			rs.next();
			return rs.getInt(1);
		}
	}

	private static String status(PeppolMessageHeader header) throws Exception {
		try (Connection conn = database()) {
			PreparedStatement ps = conn.prepareStatement("SELECT MSG_STATUS FROM PAP_TB_MESSAGE WHERE MSG_ID=?");
			ps.setString(1, header.getMessageId().stringValue());
			ResultSet rs = ps.executeQuery();
			// Null while no row exists for the id, which keeps the caller's poll waiting.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Asserts the stored row of this header and returns its content, the document's XML.
	 */
	private static String row(PeppolMessageHeader header, String direction, String status) throws Exception {
		try (Connection conn = database()) {
			PreparedStatement ps = conn.prepareStatement("SELECT MSG_DIRECTION, MSG_STATUS, MSG_SENDERIDSCHEME, MSG_SENDERIDVALUE, MSG_RECIPIENTIDVALUE, MSG_DOCIDVALUE, MSG_PROCESSSCHEME, MSG_DOCCONTENT FROM PAP_TB_MESSAGE WHERE MSG_ID=?");
			ps.setString(1, header.getMessageId().stringValue());
			ResultSet rs = ps.executeQuery();
			// The row must exist; the scheme, recipient and process values checked below are the
			// fixed ones from header.
			assertTrue(rs.next());
			assertEquals(direction, rs.getString(1));
			assertEquals(status, rs.getString(2));
			assertEquals("iso6523-actorid-upis", rs.getString(3));
			assertEquals(header.getSenderId().stringValue(), rs.getString(4));
			assertEquals("0088:5798000000002", rs.getString(5));
			assertEquals(header.getDocumentId().stringValue(), rs.getString(6));
			assertEquals("cenbii-procid-ubl", rs.getString(7));
			String content = new String(rs.getBytes(8), StandardCharsets.UTF_8);
			// endsWith, not equals, because content stored from a DOM document starts with an XML
			// declaration.
			assertTrue(content.endsWith(INVOICE));
			return content;
		}
	}

	private static TextMessage receive() throws Exception {
		javax.jms.Connection conn = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
		try {
			// Without start the consumer receives nothing.
			conn.start();
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue("queue/jmsInterfaceInQueue"));
			// Waits up to 2000 ms, and a timeout gives null, which the assertNull checks rely on;
			// a call takes whatever message is left on the queue, whichever test sent it.
			return (TextMessage) consumer.receive(2000);
		} finally {
			conn.close();
		}
	}
}
