package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

/**
 * What a list column needs to know of the list it is built for: the fields hidden from the user,
 * and whether the list runs in single-organisation mode.
 */
public class ListColumnContext {

	private List<String> blackFields;

	private boolean singleOrgMode;

	public ListColumnContext(List<String> blackFields, boolean singleOrgMode) {
		this.blackFields = blackFields == null ? new ArrayList<>() : blackFields;
		this.singleOrgMode = singleOrgMode;
	}

	public List<String> getBlackFields() {
		return blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}
}
