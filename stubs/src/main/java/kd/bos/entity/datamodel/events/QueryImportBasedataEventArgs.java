// Stand-in for the platform's QueryImportBasedataEventArgs: base data ids found for imported values, which a listener may narrow.
package kd.bos.entity.datamodel.events;

import java.util.List;
import java.util.Map;

public class QueryImportBasedataEventArgs {

	private final Object rowMapper;
	private final Map<?, List<Object>> searchResult;

	/**
	 * @param searchResult ids found for each searched value; a listener may change the lists in place
	 */
	public QueryImportBasedataEventArgs(Object rowMapper, Map<?, List<Object>> searchResult) {
		this.rowMapper = rowMapper;
		this.searchResult = searchResult;
	}

	public Object getRowMapper() {
		return rowMapper;
	}

	public Map<?, List<Object>> getSearchResult() {
		return searchResult;
	}
}
