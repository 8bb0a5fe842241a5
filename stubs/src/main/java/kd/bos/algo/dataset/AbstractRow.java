// Stand-in for the platform's AbstractRow: a Row over its RowMeta, with the typed getters converting the values.
package kd.bos.algo.dataset;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractRow implements Row {

	protected final RowMeta rowMeta;

	protected AbstractRow(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public Object get(String field) {
		return get(rowMeta.getFieldIndex(field));
	}

	@Override
	public String getString(int index) {
		Object value = get(index);
		return value == null ? null : value.toString();
	}

	@Override
	public String getString(String field) {
		return getString(rowMeta.getFieldIndex(field));
	}

	@Override
	public Long getLong(int index) {
		Object value = get(index);
		if (value == null || value instanceof Long) {
			return (Long) value;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		String text = value.toString().trim();
		return text.isEmpty() ? null : new BigDecimal(text).longValue();
	}

	@Override
	public Long getLong(String field) {
		return getLong(rowMeta.getFieldIndex(field));
	}

	/** Booleans are stored as '1' and '0' (or true and false). */
	@Override
	public Boolean getBoolean(String field) {
		Object value = get(field);
		if (value == null || value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		String text = value.toString().trim();
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}

	@Override
	public Date getDate(String field) {
		Object value = get(field);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof java.time.LocalDateTime) {
			return java.sql.Timestamp.valueOf((java.time.LocalDateTime) value);
		}
		if (value instanceof java.time.LocalDate) {
			return java.sql.Date.valueOf((java.time.LocalDate) value);
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		return java.sql.Timestamp.valueOf(value.toString().trim());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < rowMeta.getFieldCount(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(rowMeta.getFieldName(i)).append('=').append(get(i));
		}
		return sb.append(']').toString();
	}
}
