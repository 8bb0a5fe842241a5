// Stand-in for the platform's FullTextFactory: hands out the full-text query.
package kd.bos.fulltext;

public class FullTextFactory {

	private FullTextFactory() {
	}

	public static FullTextQuery getFullTextQuery() {
		return new FullTextQuery();
	}
}
