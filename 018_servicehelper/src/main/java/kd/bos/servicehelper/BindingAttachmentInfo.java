package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a binding of files to a bill works with: the form and entity, the bill's id, the files by
 * attachment panel or field key, the form's attachment panels, and for each attachment field the key of
 * the entry that holds it ("entry.subentry" for a sub-entry).
 */
public class BindingAttachmentInfo {

	private String formNumber;
	private String entityNumber;
	private String billPkId;
	private Map<String, List<AttDto>> attInfos = new HashMap<>();
	private List<String> attPanels = new ArrayList<>();
	private Map<String, String> attFieldEntryMapping = new HashMap<>();

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getBillPkId() {
		return billPkId;
	}

	public void setBillPkId(String billPkId) {
		this.billPkId = billPkId;
	}

	public Map<String, List<AttDto>> getAttInfos() {
		return attInfos;
	}

	public void setAttInfos(Map<String, List<AttDto>> attInfos) {
		this.attInfos = attInfos;
	}

	public List<String> getAttPanels() {
		return attPanels;
	}

	public Map<String, String> getAttFieldEntryMapping() {
		return attFieldEntryMapping;
	}
}
