// Stand-in for the platform's LayoutSchemeEditPlugin: the edit page of a bill layout scheme: the org function of a bill's main org, and the forgetting of the cached scheme settings.
package kd.bos.form.plugin.layoutscheme.scheme;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.billlayout.LayoutSchemeLocalCache;

public class LayoutSchemeEditPlugin extends AbstractBillPlugIn {

	/** The org function of the bill's main org field; null when the bill has no main org. */
	public String getOrgFuncId(String formId) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
		String mainOrg = entityType.getMainOrg();
		if (StringUtils.isBlank(mainOrg)) {
			return null;
		}
		IDataEntityProperty prop = entityType.getProperties().get(mainOrg);
		return prop instanceof BasedataProp ? ((BasedataProp) prop).getOrgFunc() : null;
	}

	/** Forgets the scheme settings kept for every bill. */
	public static void removeCache() {
		LayoutSchemeLocalCache.clear();
	}
}
