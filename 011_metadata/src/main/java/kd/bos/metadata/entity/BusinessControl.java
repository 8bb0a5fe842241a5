/*
 * Holds boolean switches for an entity's business features, each exposed as a named simple
 * property so it can be stored and read back with the metadata. Where a DefaultValueAttribute is
 * given, the field initializer matches it: the analysis and import switches start true, and
 * NoSearchEnabled and IsPrint start false.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;

public class BusinessControl extends AbstractElement {
	/**
	 * CodeNumber, BillType, WorkFlow, BOTP and Voucher carry no declared default; they start false
	 * here.
	 */
	private boolean codeNumber = false;
	private boolean billType = false;
	private boolean workFlow = false;
	private boolean botp = false;
	private boolean voucher = false;
	private boolean noSearchEnabled = false;
	/**
	 * Starts true, matching the declared default of its property.
	 */
	private boolean isQingAnalysis = true;
	private boolean enableImport = true;
	private boolean isprint = false;

	@SimplePropertyAttribute(name = "CodeNumber")
	public boolean isCodeNumber() {
		return codeNumber;
	}

	public void setCodeNumber(boolean codeNumber) {
		this.codeNumber = codeNumber;
	}

	@SimplePropertyAttribute(name = "BillType")
	public boolean isBillType() {
		return billType;
	}

	public void setBillType(boolean billType) {
		this.billType = billType;
	}

	@SimplePropertyAttribute(name = "WorkFlow")
	public boolean isWorkFlow() {
		return workFlow;
	}

	public void setWorkFlow(boolean workFlow) {
		this.workFlow = workFlow;
	}

	@SimplePropertyAttribute(name = "BOTP")
	public boolean isBotp() {
		return botp;
	}

	public void setBotp(boolean botp) {
		this.botp = botp;
	}

	@SimplePropertyAttribute(name = "Voucher")
	public boolean isVoucher() {
		return voucher;
	}

	public void setVoucher(boolean voucher) {
		this.voucher = voucher;
	}

	/**
	 * The declared default and the field initializer both say false; changing one without the
	 * other would make them disagree.
	 */
	@SimplePropertyAttribute(name = "NoSearchEnabled")
	@DefaultValueAttribute("false")
	public boolean isNoSearchEnabled() {
		return noSearchEnabled;
	}

	public void setNoSearchEnabled(boolean noSearchEnabled) {
		this.noSearchEnabled = noSearchEnabled;
	}

	@SimplePropertyAttribute(name = "IsQingAnalysis")
	@DefaultValueAttribute("true")
	public boolean isQingAnalysis() {
		return isQingAnalysis;
	}

	public void setQingAnalysis(boolean isQingAnalysis) {
		this.isQingAnalysis = isQingAnalysis;
	}

	@SimplePropertyAttribute(name = "EnableImport")
	@DefaultValueAttribute("true")
	public boolean isEnableImport() {
		return enableImport;
	}

	public void setEnableImport(boolean enableImport) {
		this.enableImport = enableImport;
	}

	@SimplePropertyAttribute(name = "IsPrint")
	@DefaultValueAttribute("false")
	public boolean isIsprint() {
		return isprint;
	}

	public void setIsprint(boolean isprint) {
		this.isprint = isprint;
	}

}
