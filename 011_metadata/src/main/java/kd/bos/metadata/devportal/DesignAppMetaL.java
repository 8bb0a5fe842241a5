package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * Language row of an app: its name and description in one language.
 */
@DataEntityTypeAttribute(tableName = "T_META_BIZAPP_L", dbRouteKey = "sys.meta")
public class DesignAppMetaL extends DesignMetaL {

	private String description;

	@SimplePropertyAttribute(name = "Description", alias = "FDESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
