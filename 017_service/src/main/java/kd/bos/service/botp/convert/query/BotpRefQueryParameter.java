package kd.bos.service.botp.convert.query;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * The fields of referenced base data that a source query reads after the rows: the column holding
 * the base data id, the base data entity, and each field path on it with the alias it fills.
 */
public class BotpRefQueryParameter {

	private String refEntityNumber;
	private DynamicSimpleProperty refIdProp;
	private Set<String> refProp1s = new HashSet<>();
	private Map<String, String> refFullPropAlias = new LinkedHashMap<>();

	public BotpRefQueryParameter(String refEntityNumber, DynamicSimpleProperty refIdProp) {
		this.refEntityNumber = refEntityNumber;
		this.refIdProp = refIdProp;
	}

	public String getRefEntityNumber() {
		return refEntityNumber;
	}

	public DynamicSimpleProperty getRefIdProp() {
		return refIdProp;
	}

	/**
	 * The first parts of the field paths, the fields to load of the base data.
	 */
	public Set<String> getRefProp1s() {
		return refProp1s;
	}

	/**
	 * The aliases the field paths fill, by path on the base data ("name", "group.name").
	 */
	public Map<String, String> getRefFullPropAlias() {
		return refFullPropAlias;
	}

	public void addRefProp(String refPropPath, String alias) {
		refProp1s.add(refPropPath.split("\\.")[0]);
		refFullPropAlias.put(refPropPath, alias);
	}
}
