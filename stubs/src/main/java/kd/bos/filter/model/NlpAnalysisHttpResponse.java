// Stand-in for the platform's NlpAnalysisHttpResponse: the conditions the natural-language search service read from a text, field by field.
package kd.bos.filter.model;

import java.util.ArrayList;
import java.util.List;

public class NlpAnalysisHttpResponse {

	private int errcode;

	private DataBean data;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * The conditions read, and the text they were read from.
	 */
	public static class DataBean {

		private String searchContent;

		private List<FilterBean> filter = new ArrayList<>();

		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

		public List<FilterBean> getFilter() {
			return filter;
		}

		public void setFilter(List<FilterBean> filter) {
			this.filter = filter;
		}

		/**
		 * One condition: the field, the compare, the id of a custom compare, and the words.
		 */
		public static class FilterBean {

			private String field;

			private String cp;

			private String id;

			private List<String> value = new ArrayList<>();

			public String getField() {
				return field;
			}

			public void setField(String field) {
				this.field = field;
			}

			public String getCp() {
				return cp;
			}

			public void setCp(String cp) {
				this.cp = cp;
			}

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public List<String> getValue() {
				return value;
			}

			public void setValue(List<String> value) {
				this.value = value;
			}
		}
	}
}
