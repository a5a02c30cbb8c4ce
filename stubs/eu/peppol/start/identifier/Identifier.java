/*
 * Stand-in for the PEPPOL access point library's participant, document type and process
 * identifiers, which no registry serves: a scheme and a value, such as "iso6523-actorid-upis" and
 * "0088:5798000000001".
 */
package eu.peppol.start.identifier;

import java.io.Serializable;

public class Identifier implements Serializable {

	private final String scheme;
	private final String value;

	public Identifier(String scheme, String value) {
		this.scheme = scheme;
		this.value = value;
	}

	public String getScheme() {
		return scheme;
	}

	public String stringValue() {
		return value;
	}
}
