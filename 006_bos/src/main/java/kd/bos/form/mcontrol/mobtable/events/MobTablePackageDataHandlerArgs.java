/*
 * Mutable bundle of inputs for a package data handler: the columns, one page of data as a dynamic
 * object collection, the form view, an entity id and an entry key. Each setter just replaces its
 * field, and any field left unset reads as null.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTablePackageDataHandlerArgs {
	
	/**
	 * These two fields have package access, so code in this package can read or write them without
	 * the accessors.
	 */
	List<MobTableColumn> mobTableColumns;
	DynamicObjectCollection pageData;
	private IFormView view;
	private String entityId;
	private String entryKey;
	

	public List<MobTableColumn> getMobTableColumns() {
		return mobTableColumns;
	}

	public void setMobTableColumns(List<MobTableColumn> mobTableColumns) {
		this.mobTableColumns = mobTableColumns;
	}

	public DynamicObjectCollection getPageData() {
		return pageData;
	}

	public void setPageData(DynamicObjectCollection pageData) {
		this.pageData = pageData;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntryKey() {
		return entryKey;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}
	
}
