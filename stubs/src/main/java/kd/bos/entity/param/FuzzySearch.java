// Stand-in for the platform's FuzzySearch: the fields searched and the columns listed when base data is looked up by text.
package kd.bos.entity.param;

import java.util.ArrayList;
import java.util.List;

public class FuzzySearch {

	private List<ShowColumn> comboListFields = new ArrayList<>();
	private List<String> searchFields = new ArrayList<>();
	private int pageSize = 10;
	private boolean defaultSort = true;

	public List<ShowColumn> getComboListFields() {
		return comboListFields;
	}

	public List<String> getSearchFields() {
		return searchFields;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isDefaultSort() {
		return defaultSort;
	}

	public void setDefaultSort(boolean defaultSort) {
		this.defaultSort = defaultSort;
	}
}
