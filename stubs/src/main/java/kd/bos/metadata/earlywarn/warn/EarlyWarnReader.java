// Stand-in for the platform's EarlyWarnReader: reads the design metadata of an early warning scheme.
package kd.bos.metadata.earlywarn.warn;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.dao.MetadataReader;

public class EarlyWarnReader {

	private EarlyWarnReader() {
	}

	public static EarlyWarnMetadata loadMeta(String id, boolean runtime) {
		return (EarlyWarnMetadata) new MetadataReader().readMeta(id, OrmUtils.getDataEntityType(DesignEarlyWarnMeta.class),
				runtime);
	}
}
