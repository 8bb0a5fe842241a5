/*
 * Maps one cloud row of T_META_BIZCLOUD: the inherited id and number are overridden only to attach
 * their columns, with FID as the primary key, beside the cloud's own seq, visible and isv columns.
 */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractDesignMeta;

/**
 * Stored row of a cloud, the group apps belong to: its id, number, order and whether it shows.
 */
@DataEntityTypeAttribute(tableName = "T_META_BIZCLOUD", dbRouteKey = "sys.meta")
public class DesignCloudMeta extends AbstractDesignMeta {

	private int seq;
	private String visible;
	private String isv;

	/**
	 * Overridden only to carry the FID primary-key mapping; the value still comes from the base
	 * class.
	 */
	@Override
	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return super.getId();
	}

	/**
	 * Same as getId, mapping the inherited number to FNUMBER.
	 */
	@Override
	@SimplePropertyAttribute(name = "Number", alias = "FNUMBER")
	public String getNumber() {
		return super.getNumber();
	}

	@SimplePropertyAttribute(name = "Seq", alias = "FSEQ")
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "Visible", alias = "FVISIBLE")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute(name = "Isv", alias = "FISV")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
}
