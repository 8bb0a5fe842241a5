// Stand-in for the platform's FullTextQuery: searches a full-text index; no index server runs here, so no document is ever indexed or found.
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.List;

public class FullTextQuery {

	public List<FTRowData> search(String index, String fields, FTFilter filter, int pageIndex, int pageSize) {
		return new ArrayList<>();
	}
}
