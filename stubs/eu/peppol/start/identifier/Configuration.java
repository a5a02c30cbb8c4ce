/*
 * Stand-in for the PEPPOL access point library's configuration, which no registry serves. It reads
 * the keystore settings from the system properties peppol.keystore and peppol.keystore.password.
 */
package eu.peppol.start.identifier;

public class Configuration {

	private static final Configuration INSTANCE = new Configuration();

	public static Configuration getInstance() {
		return INSTANCE;
	}

	public String getKeyStoreFileName() {
		return System.getProperty("peppol.keystore");
	}

	public String getKeyStorePassword() {
		return System.getProperty("peppol.keystore.password");
	}
}
