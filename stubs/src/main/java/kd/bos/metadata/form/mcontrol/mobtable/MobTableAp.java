// Stand-in for the platform's MobTableAp: a table of a mobile form, a summary table or a detail table filled from an entry (its data source).
package kd.bos.metadata.form.mcontrol.mobtable;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.mcontrol.mobtable.MobTable;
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
	@SimplePropertyAttribute
	public Map<String, Object> getMobTableDataSource() {
		return mobTableDataSource;
	}

	public void setMobTableDataSource(Map<String, Object> mobTableDataSource) {
		this.mobTableDataSource = mobTableDataSource;
	}

	@Override
	protected Container createRuntimeControl() {
		return new MobTable();
	}

	/** The runtime table shows the rows of the entry of its data source. */
	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		((MobTable) ctl).setEntryKey(mobTableDataSource == null ? null : (String) mobTableDataSource.get("Key"));
	}
}
