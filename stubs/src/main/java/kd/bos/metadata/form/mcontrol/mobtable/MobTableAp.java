// Stand-in for the platform's MobTableAp: a table of a mobile form, a summary table or a detail table filled from an entry (its data source).
package kd.bos.metadata.form.mcontrol.mobtable;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class MobTableAp extends ContainerAp<Container> {

	private String mobTableType;
	private Map<String, Object> mobTableDataSource;

	/** "entryTable" for a detail table filled from an entry. */
	@SimplePropertyAttribute
	public String getMobTableType() {
		return mobTableType;
	}

	public void setMobTableType(String mobTableType) {
		this.mobTableType = mobTableType;
	}

	/** The entry the table shows, as the designer describes it ("Key" is the entry's key); null when none. */
	public Map<String, Object> getMobTableDataSource() {
		return mobTableDataSource;
	}

	public void setMobTableDataSource(Map<String, Object> mobTableDataSource) {
		this.mobTableDataSource = mobTableDataSource;
	}
}
