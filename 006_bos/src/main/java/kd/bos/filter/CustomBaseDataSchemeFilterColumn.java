package kd.bos.filter;

import kd.bos.dataentity.utils.StringUtils;

/**
 * A base data column a scheme filter adds of its own, which may stand for no field of the
 * listed entity; such a column is known by its key.
 */
public class CustomBaseDataSchemeFilterColumn extends SchemeFilterColumn {

	/**
	 * Whether the column names no field.
	 */
	public boolean isFieldNameEmpty() {
		return StringUtils.isBlank(getFieldName());
	}
}
