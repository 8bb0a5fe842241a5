/*
 * Carries the arguments for pushing selected source rows to a target entity. It adds a default org
 * id, the row list, a set of rule ids, and hasRight and autoSave flags, which start true and
 * false.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class PushArgs extends AbstractConvertServiceArgs {
	
	private Long defOrgId;
	
	private List<ListSelectedRow> selectedRows = new ArrayList<>();
	
	/**
	 * Has no setter; callers fill it through the set returned by getRuleIds.
	 */
	private Set<String> ruleIds = new HashSet<>();
	
	private boolean hasRight = true;
	
	private boolean autoSave = false;
	
	public PushArgs() {
		
	}
	
	public PushArgs(String sourceEntityNumber, String targetEntityNumber, List<ListSelectedRow> selectedRows) {
		
		// Passes "" as the single rule id to the base class, leaving rule choice to ruleIds.
		super(sourceEntityNumber, targetEntityNumber, "");
		// The constructor copies the given rows, and a null list throws from addAll.
		// setSelectedRows, by contrast, keeps the caller's list itself.
		this.selectedRows = new ArrayList<>();
		this.selectedRows.addAll(selectedRows);
	}

	@KSMethod
	public List<ListSelectedRow> getSelectedRows() {
		return selectedRows;
	}

	@KSMethod
	public void setSelectedRows(List<ListSelectedRow> selectedRows) {
		this.selectedRows = selectedRows;
	}

	@KSMethod
	public Long getDefOrgId() {
		return defOrgId;
	}

	@KSMethod
	public void setDefOrgId(Long defOrgId) {
		this.defOrgId = defOrgId;
	}

	@KSMethod
	public Set<String> getRuleIds() {
		return ruleIds;
	}

	@KSMethod
	public boolean isHasRight() {
		return hasRight;
	}

	@KSMethod
	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	@KSMethod
	public boolean isAutoSave() {
		return autoSave;
	}

	@KSMethod
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}
}
