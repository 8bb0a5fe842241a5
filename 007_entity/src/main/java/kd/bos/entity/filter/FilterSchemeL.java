/*
 * One localized name row of a filter scheme, mapped to t_bas_filterscheme_l. FPKID is the row's
 * primary key, while FID is a separate non-key column. FLOCALEID holds the language, FNAME the
 * name text, and FSCHEMEID the scheme the row belongs to.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 过滤方案的多语言名称：一种语言一行，SchemeId 记其方案（分享时写入）
 */
@DataEntityTypeAttribute(tableName = "t_bas_filterscheme_l")
public class FilterSchemeL {

	private String pkId;
	private String id;
	private String localeId;
	private String name;
	private String schemeId;

	/**
	 * The key is pkId, not id, so id does not identify the row.
	 */
	@SimplePropertyAttribute(alias = "FPKID", isPrimaryKey = true)
	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	@SimplePropertyAttribute(alias = "FID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FLOCALEID")
	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	@SimplePropertyAttribute(alias = "FNAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(alias = "FSCHEMEID")
	public String getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}
}
