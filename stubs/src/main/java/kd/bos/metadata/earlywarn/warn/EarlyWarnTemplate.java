// Stand-in for the platform's EarlyWarnTemplate: turns early warning metadata into its design XML and back.
package kd.bos.metadata.earlywarn.warn;

import java.util.Collections;

import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;

public class EarlyWarnTemplate {

	private DcxmlSerializer newSerializer() {
		return new DcxmlSerializer(Collections.singletonList(OrmUtils.getDataEntityType(EarlyWarnMetadata.class)));
	}

	/** The XML of what metadata holds beyond baseMetadata (null for all of it). */
	public String buildDiffXml(EarlyWarnMetadata metadata, EarlyWarnMetadata baseMetadata, boolean onlyLocaleValue) {
		DcxmlSerializer serializer = newSerializer();
		serializer.setOnlyLocaleVale(onlyLocaleValue);
		return serializer.serializeToString(metadata, baseMetadata);
	}

	/** The metadata the XML describes, laid over baseMetadata (a new one when null). */
	public EarlyWarnMetadata getMetadata(String xml, EarlyWarnMetadata baseMetadata) {
		Object meta = newSerializer().deserializeFromString(xml, baseMetadata);
		return meta instanceof EarlyWarnMetadata ? (EarlyWarnMetadata) meta : null;
	}
}
