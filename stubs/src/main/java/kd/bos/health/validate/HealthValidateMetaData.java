// Stand-in for the platform's HealthValidateMetaData: the form a health check looks at (number, name, metadata XML).
package kd.bos.health.validate;

import org.dom4j.Element;

public class HealthValidateMetaData {

	private final String number;
	private final String name;
	private final Element entityXmlData;

	public HealthValidateMetaData(String number, String name, Element entityXmlData) {
		this.number = number;
		this.name = name;
		this.entityXmlData = entityXmlData;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	/** The root element of the form's entity metadata XML. */
	public Element getEntityXmlData() {
		return entityXmlData;
	}
}
