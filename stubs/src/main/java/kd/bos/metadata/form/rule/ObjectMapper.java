// Stand-in for the platform's rule ObjectMapper: reads an object of a given class from its XML.
package kd.bos.metadata.form.rule;

import java.util.Collections;

import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;

public class ObjectMapper {

	private ObjectMapper() {
	}

	/** The object the XML describes; its root element is named by the class. */
	public static Object fromXML(String xml, Class<?> type) {
		return new DcxmlSerializer(Collections.singletonList(OrmUtils.getDataEntityType(type))).deserializeFromString(xml, null);
	}
}
