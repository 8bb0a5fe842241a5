package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of compare types, by id; a field names the groups that apply to it.
 */
public class CompareCategory {

	private String id;
	private List<CompareType> compareTypes = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<CompareType> getCompareTypes() {
		return compareTypes;
	}

	public void setCompareTypes(List<CompareType> compareTypes) {
		this.compareTypes = compareTypes;
	}
}
