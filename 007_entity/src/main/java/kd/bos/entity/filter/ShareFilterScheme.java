/*
 * ORM-mapped row of t_bas_sharefilterscheme keyed by a long FID, with the scheme id kept as text;
 * SchemeShareUser rows carry a column of the same name, FID, as a non-key column.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 过滤方案的分享记录
 */
@DataEntityTypeAttribute(tableName = "t_bas_sharefilterscheme")
public class ShareFilterScheme {

	private long id;
	private String schemeId;

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FSCHEMEID")
	public String getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}
}
