package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.Uuid16;

/**
 * Language row of a design metadata: for one locale, the name and the XML of the locale values that
 * differ from the main row. A metadata has one such row a language, deleted by id and locale, or all with the metadata
 * by its id, which is the key the rows are deleted by.
 */
public class DesignMetaL extends AbstractDesignMeta {

	private String pkId;
	private String localeId;
	private String name;
	private String dataXml;

	@SimplePropertyAttribute(name = "PkId", alias = "FPKID")
	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	@Override
	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return super.getId();
	}

	@SimplePropertyAttribute(name = "LocaleId", alias = "FLOCALEID")
	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	@SimplePropertyAttribute(name = "Name", alias = "FNAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "DataXml", alias = "FDATA")
	public String getDataXml() {
		return dataXml;
	}

	public void setDataXml(String dataXml) {
		this.dataXml = dataXml;
	}

	/**
	 * A row from a deployment file may come without its own key; it gets a new one.
	 */
	@Override
	public void deployMetadata() {
		if (pkId == null || pkId.trim().isEmpty()) {
			pkId = Uuid16.create().toString();
		}
	}
}
