package eu.zalsatro.openeprior.peppolintegration;

import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

/**
 * Boots this module in an embedded OpenEJB container, which starts the JMS broker on
 * localhost:61616 and the H2 database, and keeps it running until the process is stopped.
 */
public class Start {

	public static EJBContainer start() {
		Properties properties = new Properties();
		// Yields PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/remote, the name that clients
		// look up.
		properties.put("openejb.jndiname.format", "PeppolAccessPoint/{ejbName}/{interfaceType.annotationNameLC}");
		return EJBContainer.createEJBContainer(properties);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[Start] PEPPOL open e-PRIOR integration running; stop with Ctrl+C.");
		// Joining its own thread never returns, so the process lives until it is killed.
		Thread.currentThread().join();
	}
}
