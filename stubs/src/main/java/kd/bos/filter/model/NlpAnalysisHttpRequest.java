// Stand-in for the platform's NlpAnalysisHttpRequest: what a list sends the natural-language search service about its entity, its searchable fields.
package kd.bos.filter.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class NlpAnalysisHttpRequest {

	/**
	 * The entity a text is searched in: its name, its number and its fields.
	 */
	public static class EntityMeta {

		private String name;

		private String fieldCaption;

		private List<FieldBean> field = new ArrayList<>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFieldCaption() {
			return fieldCaption;
		}

		public void setFieldCaption(String fieldCaption) {
			this.fieldCaption = fieldCaption;
		}

		public List<FieldBean> getField() {
			return field;
		}

		public void setField(List<FieldBean> field) {
			this.field = field;
		}

		/**
		 * A field searched in: its name, caption, kind, choices and compare types.
		 */
		public static class FieldBean {

			private String fieldName;

			private LocaleString fieldCaption;

			private String type;

			private List<?> items;

			private List<?> compareTypes;

			public FieldBean(String fieldName, LocaleString fieldCaption, String type, List<?> items,
					List<?> compareTypes) {
				this.fieldName = fieldName;
				this.fieldCaption = fieldCaption;
				this.type = type;
				this.items = items;
				this.compareTypes = compareTypes;
			}

			public String getFieldName() {
				return fieldName;
			}

			public LocaleString getFieldCaption() {
				return fieldCaption;
			}

			public String getType() {
				return type;
			}

			public List<?> getItems() {
				return items;
			}

			public List<?> getCompareTypes() {
				return compareTypes;
			}
		}
	}
}
