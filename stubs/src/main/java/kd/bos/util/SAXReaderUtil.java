// Stand-in for the platform's SAXReaderUtil: a dom4j reader that reads no external entity or DTD.
package kd.bos.util;

import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SAXReaderUtil {

	private SAXReaderUtil() {
	}

	public static SAXReader getSAXReader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		}
		return reader;
	}
}
