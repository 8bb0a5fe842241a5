/*
 * Identifies a source row of a conversion by its bill, entry and sub-entry ids plus the entry and
 * sub-entry seqs, read through the link entity map's keys from either a loaded row or a data-set
 * row. Both factories resolve the same five keys, so an id built either way for one row compares
 * equal. Equality and hashing use only the three ids, compared as strings; the seqs serve ordering
 * only. Ids of this kind key the map of loaded rows that source row groups are filled from.
 */
package kd.bos.service.botp.convert.group;

import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;

/**
 * Where a source row comes from: the bill, and the entry and sub-entry rows (id and seq) when the
 * rule links to an entry. Rows with the same bill, entry and sub-entry ids are the same row.
 */
public class SourceRowId {

	/**
	 * Stays null when the rule has no source bill key or the row does not carry it.
	 */
	private Object billId;
	private Object entryId;
	/**
	 * Zero when the seq is missing or not a number; ignored by equals and hashCode.
	 */
	private int entrySeq;
	private Object subEntryId;
	private int subEntrySeq;

	/**
	 * Stores the values as given, without converting id types.
	 */
	public SourceRowId(Object billId, Object entryId, int entrySeq, Object subEntryId, int subEntrySeq) {
		this.billId = billId;
		this.entryId = entryId;
		this.entrySeq = entrySeq;
		this.subEntryId = subEntryId;
		this.subEntrySeq = subEntrySeq;
	}

	/**
	 * The id of a source row read into a collection.
	 */
	public static SourceRowId create(LinkEntityMap linkEntityMap, DynamicObject sourceRow) {
		// Each key missing from the rule, such as the entry keys of a rule linked to the bill
		// head, yields a null id and a seq of 0.
		Map<String, DynamicProperty> props = linkEntityMap.getSrcFldPropertys();
		return new SourceRowId(value(props, linkEntityMap.getSourceBillPKName(), sourceRow),
				value(props, linkEntityMap.getSourceEntryPKFullName(), sourceRow),
				seq(value(props, linkEntityMap.getSourceEntrySeqFullName(), sourceRow)),
				value(props, linkEntityMap.getSourceSubEntryPKFullName(), sourceRow),
				seq(value(props, linkEntityMap.getSourceSubEntrySeqFullName(), sourceRow)));
	}

	/**
	 * The id of a source row of a data set.
	 */
	public static SourceRowId create(LinkEntityMap linkEntityMap, Row row) {
		// Same resolution as the loaded-row factory, but by query alias, so a data-set row maps to
		// the same id.
		Map<String, String> alias = linkEntityMap.getSrcFldAlias();
		return new SourceRowId(value(alias, linkEntityMap.getSourceBillPKName(), row),
				value(alias, linkEntityMap.getSourceEntryPKFullName(), row),
				seq(value(alias, linkEntityMap.getSourceEntrySeqFullName(), row)),
				value(alias, linkEntityMap.getSourceSubEntryPKFullName(), row),
				seq(value(alias, linkEntityMap.getSourceSubEntrySeqFullName(), row)));
	}

	/**
	 * A null key or a key with no registered property gives null rather than failing.
	 */
	private static Object value(Map<String, DynamicProperty> props, String key, DynamicObject sourceRow) {
		DynamicProperty prop = key == null ? null : props.get(key);
		return prop == null ? null : prop.getValueFast(sourceRow);
	}

	/**
	 * A key without an alias in the query gives null.
	 */
	private static Object value(Map<String, String> alias, String key, Row row) {
		String name = key == null ? null : alias.get(key);
		return name == null ? null : row.get(name);
	}

	/**
	 * For example, a Long 3 gives 3, while null or a text "3" gives 0.
	 */
	private static int seq(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public Object getBillId() {
		return billId;
	}

	public Object getEntryId() {
		return entryId;
	}

	public int getEntrySeq() {
		return entrySeq;
	}

	public Object getSubEntryId() {
		return subEntryId;
	}

	public int getSubEntrySeq() {
		return subEntrySeq;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SourceRowId)) {
			return false;
		}
		SourceRowId other = (SourceRowId) obj;
		// Comparing String.valueOf forms lets a Long 100 and a String "100" match, and two null
		// ids compare equal as "null".
		return Objects.equals(String.valueOf(billId), String.valueOf(other.billId))
				&& Objects.equals(String.valueOf(entryId), String.valueOf(other.entryId))
				&& Objects.equals(String.valueOf(subEntryId), String.valueOf(other.subEntryId));
	}

	@Override
	public int hashCode() {
		// Hashes the same string forms that equals compares, so ids equal across types land in the
		// same bucket.
		return Objects.hash(String.valueOf(billId), String.valueOf(entryId), String.valueOf(subEntryId));
	}

	@Override
	public String toString() {
		return billId + "/" + entryId + "/" + subEntryId;
	}
}
