/*
 * Result holder whose defaults describe a successful, unrestricted answer. success is true,
 * hasAllOrgPerm false, orgIds an empty set, and showTargetOrgCombo and hasMainOrg true. Callers
 * change only the fields that differ.
 */
package kd.bos.entity.botp.runtime;

import java.util.HashSet;
import java.util.Set;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class GetTargetOptionalOrgsResult {
	
	/**
	 * Package-private, unlike the other fields, so classes in this package can set success and
	 * message directly without the setters.
	 */
	boolean success = true;
	
	String message;
	
	private boolean hasAllOrgPerm = false;
	
	/**
	 * Starts empty rather than null; setOrgIds stores the given set itself, so later changes to
	 * that set show through here.
	 */
	private Set<Long> orgIds = new HashSet<>();
	
	private boolean showTargetOrgCombo = true;
	
	private boolean hasMainOrg = true;
	
	@KSMethod
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@KSMethod
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@KSMethod
	public boolean isHasAllOrgPerm() {
		return hasAllOrgPerm;
	}

	public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
		this.hasAllOrgPerm = hasAllOrgPerm;
	}

	@KSMethod
	public Set<Long> getOrgIds() {
		return orgIds;
	}

	@KSMethod
	public void setOrgIds(Set<Long> orgIds) {
		this.orgIds = orgIds;
	}

	@KSMethod
	public boolean isShowTargetOrgCombo() {
		return showTargetOrgCombo;
	}

	@KSMethod
	public void setShowTargetOrgCombo(boolean showTargetOrgCombo) {
		this.showTargetOrgCombo = showTargetOrgCombo;
	}
	
	@KSMethod
	public boolean isHasMainOrg() {
		
		return hasMainOrg;
	}

	@KSMethod
	public void setHasMainOrg(boolean hasMainOrg) {
		
		this.hasMainOrg = hasMainOrg;
	}
}
