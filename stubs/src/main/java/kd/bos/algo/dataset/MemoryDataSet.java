// Stand-in for the platform's DataSet implementation: rows held in memory, read once through a cursor.
package kd.bos.algo.dataset;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class MemoryDataSet implements DataSet {

	private final RowMeta rowMeta;
	private final List<Object[]> rows;
	private int position;

	public MemoryDataSet(RowMeta rowMeta, List<Object[]> rows) {
		this.rowMeta = rowMeta;
		this.rows = rows;
	}

	/** Reads all rows of the result; fields take the column labels. */
	public static MemoryDataSet read(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		Field[] fields = new Field[count];
		int[] types = new int[count];
		for (int i = 0; i < count; i++) {
			types[i] = md.getColumnType(i + 1);
			fields[i] = new Field(md.getColumnLabel(i + 1), DataType.fromSqlType(types[i]));
		}
		List<Object[]> rows = new ArrayList<>();
		while (rs.next()) {
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++) {
				values[i] = readValue(rs, i + 1, types[i]);
			}
			rows.add(values);
		}
		return new MemoryDataSet(new RowMeta(fields), rows);
	}

	/** A column's value; large texts are read as strings and large binaries as bytes. */
	public static Object readValue(ResultSet rs, int column, int sqlType) throws SQLException {
		switch (sqlType) {
		case Types.CLOB:
		case Types.NCLOB:
			return rs.getString(column);
		case Types.BLOB:
			return rs.getBytes(column);
		default:
			return rs.getObject(column);
		}
	}

	private List<Object[]> remaining() {
		return rows.subList(position, rows.size());
	}

	/** Takes the remaining rows; the set is read to its end. */
	private List<Object[]> take() {
		List<Object[]> taken = new ArrayList<>(remaining());
		position = rows.size();
		return taken;
	}

	private static List<Object[]> takeAll(DataSet ds) {
		if (ds instanceof MemoryDataSet) {
			return ((MemoryDataSet) ds).take();
		}
		List<Object[]> taken = new ArrayList<>();
		int count = ds.getRowMeta().getFieldCount();
		while (ds.hasNext()) {
			Row row = ds.next();
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++) {
				values[i] = row.get(i);
			}
			taken.add(values);
		}
		return taken;
	}

	@Override
	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public boolean hasNext() {
		return position < rows.size();
	}

	@Override
	public Row next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return new ArrayRow(rowMeta, rows.get(position++));
	}

	@Override
	public Iterator<Row> iterator() {
		return this;
	}

	@Override
	public DataSet copy() {
		return new MemoryDataSet(rowMeta, new ArrayList<>(remaining()));
	}

	@Override
	public boolean isEmpty() {
		return !hasNext();
	}

	@Override
	public int count(String field, boolean distinct) {
		int index = rowMeta.getFieldIndex(field);
		Set<Object> seen = new HashSet<>();
		int count = 0;
		for (Object[] values : remaining()) {
			if (values[index] != null && (!distinct || seen.add(values[index]))) {
				count++;
			}
		}
		return count;
	}

	@Override
	public DataSet orderBy(String[] fields) {
		List<Object[]> sorted = take();
		Comparator<Object[]> order = null;
		for (String item : fields == null ? new String[0] : fields) {
			String[] parts = item.trim().split("\\s+");
			int index = rowMeta.getFieldIndex(parts[0]);
			Comparator<Object[]> one = (a, b) -> compare(a[index], b[index]);
			if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
				one = one.reversed();
			}
			order = order == null ? one : order.thenComparing(one);
		}
		if (order != null) {
			sorted.sort(order);
		}
		return new MemoryDataSet(rowMeta, sorted);
	}

	/** Nulls first, numbers by value, anything else by its comparable value or its text. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	@Override
	public DataSet distinct() {
		Map<List<Object>, Object[]> unique = new LinkedHashMap<>();
		for (Object[] values : take()) {
			unique.putIfAbsent(Arrays.asList(values), values);
		}
		return new MemoryDataSet(rowMeta, new ArrayList<>(unique.values()));
	}

	@Override
	public DataSet limit(int start, int length) {
		List<Object[]> taken = take();
		int from = Math.min(Math.max(start, 0), taken.size());
		int to = Math.min(from + Math.max(length, 0), taken.size());
		return new MemoryDataSet(rowMeta, new ArrayList<>(taken.subList(from, to)));
	}

	@Override
	public DataSet union(DataSet other) {
		List<Object[]> all = take();
		all.addAll(takeAll(other));
		return new MemoryDataSet(rowMeta, all);
	}

	@Override
	public JoinDataSet join(DataSet right) {
		return new JoinDataSet(this, right);
	}

	@Override
	public JoinDataSet join(DataSet right, JoinType type) {
		// The join type is ignored in this stub, so every type gives the same JoinDataSet as
		// join(right); the platform's DataSet builds a join of the given type, such as a left or
		// full join.
		return new JoinDataSet(this, right);
	}

	/** The inner join of the two sets where each pair of on-fields is equal. */
	public static DataSet join(DataSet left, DataSet right, List<String[]> onFields, String[] leftSelect,
			String[] rightSelect) {
		RowMeta leftMeta = left.getRowMeta();
		RowMeta rightMeta = right.getRowMeta();
		String[] leftNames = leftSelect == null ? leftMeta.getFieldNames() : leftSelect;
		String[] rightNames = rightSelect == null ? rightMeta.getFieldNames() : rightSelect;
		Field[] fields = new Field[leftNames.length + rightNames.length];
		int[] leftIndexes = new int[leftNames.length];
		int[] rightIndexes = new int[rightNames.length];
		for (int i = 0; i < leftNames.length; i++) {
			leftIndexes[i] = leftMeta.getFieldIndex(leftNames[i]);
			fields[i] = leftMeta.getField(leftIndexes[i]);
		}
		for (int i = 0; i < rightNames.length; i++) {
			rightIndexes[i] = rightMeta.getFieldIndex(rightNames[i]);
			fields[leftNames.length + i] = rightMeta.getField(rightIndexes[i]);
		}
		int[] leftOn = new int[onFields.size()];
		int[] rightOn = new int[onFields.size()];
		for (int i = 0; i < onFields.size(); i++) {
			leftOn[i] = leftMeta.getFieldIndex(onFields.get(i)[0]);
			rightOn[i] = rightMeta.getFieldIndex(onFields.get(i)[1]);
		}
		Map<List<Object>, List<Object[]>> rightByKey = new HashMap<>();
		for (Object[] values : takeAll(right)) {
			rightByKey.computeIfAbsent(joinKey(values, rightOn), k -> new ArrayList<>()).add(values);
		}
		List<Object[]> joined = new ArrayList<>();
		for (Object[] leftValues : takeAll(left)) {
			for (Object[] rightValues : rightByKey.getOrDefault(joinKey(leftValues, leftOn), new ArrayList<>())) {
				Object[] values = new Object[fields.length];
				for (int i = 0; i < leftIndexes.length; i++) {
					values[i] = leftValues[leftIndexes[i]];
				}
				for (int i = 0; i < rightIndexes.length; i++) {
					values[leftIndexes.length + i] = rightValues[rightIndexes[i]];
				}
				joined.add(values);
			}
		}
		return new MemoryDataSet(new RowMeta(fields), joined);
	}

	/** Keys compare numbers by value and anything else by its text, as the two sides may read them differently. */
	private static List<Object> joinKey(Object[] values, int[] indexes) {
		List<Object> key = new ArrayList<>(indexes.length);
		for (int index : indexes) {
			Object value = values[index];
			key.add(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros()
					: value == null ? null : value.toString().trim().toLowerCase(Locale.ROOT));
		}
		return key;
	}

	@Override
	public GroupbyDataSet groupBy(String[] fields) {
		return new GroupbyDataSet(this, fields);
	}

	/** One row a group of equal group fields: the group fields, then the sum of each sum field. */
	public static DataSet groupSum(DataSet source, String[] groupFields, List<String> sumFields) {
		RowMeta meta = source.getRowMeta();
		Field[] fields = new Field[groupFields.length + sumFields.size()];
		int[] groupIndexes = new int[groupFields.length];
		int[] sumIndexes = new int[sumFields.size()];
		for (int i = 0; i < groupFields.length; i++) {
			groupIndexes[i] = meta.getFieldIndex(groupFields[i]);
			fields[i] = meta.getField(groupIndexes[i]);
		}
		for (int i = 0; i < sumIndexes.length; i++) {
			sumIndexes[i] = meta.getFieldIndex(sumFields.get(i));
			fields[groupFields.length + i] = new Field(meta.getFieldName(sumIndexes[i]), DataType.BigDecimalType);
		}
		Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
		for (Object[] values : takeAll(source)) {
			List<Object> key = new ArrayList<>();
			for (int index : groupIndexes) {
				key.add(values[index]);
			}
			Object[] group = groups.get(key);
			if (group == null) {
				group = new Object[fields.length];
				for (int i = 0; i < groupIndexes.length; i++) {
					group[i] = values[groupIndexes[i]];
				}
				groups.put(key, group);
			}
			for (int i = 0; i < sumIndexes.length; i++) {
				Object value = values[sumIndexes[i]];
				if (value != null) {
					BigDecimal sum = (BigDecimal) group[groupIndexes.length + i];
					BigDecimal add = new BigDecimal(value.toString());
					group[groupIndexes.length + i] = sum == null ? add : sum.add(add);
				}
			}
		}
		if (groups.isEmpty() && groupIndexes.length == 0) {
			groups.put(new ArrayList<>(), new Object[fields.length]);
		}
		return new MemoryDataSet(new RowMeta(fields), new ArrayList<>(groups.values()));
	}

	@Override
	public CachedDataSet cache(CacheHint hint) {
		List<Row> cached = new ArrayList<>();
		for (Object[] values : take()) {
			cached.add(new ArrayRow(rowMeta, values));
		}
		return new CachedDataSet(rowMeta, cached, hint);
	}

	@Override
	public void close() {
		position = rows.size();
	}
}
