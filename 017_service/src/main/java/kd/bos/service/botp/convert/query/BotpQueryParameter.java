package kd.bos.service.botp.convert.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;

/**
 * A query of source rows that reads only the bill's own tables: fields of referenced base data are
 * not joined in the query but read afterwards, by base data id, into their aliases.
 */
public class BotpQueryParameter {

	private String entityNumber;
	private DynamicObjectType queryEntityType = new DynamicObjectType("botp_query");
	private List<String> selectFields = new ArrayList<>();
	private List<DynamicSimpleProperty> queryProps = new ArrayList<>();
	private Map<DynamicSimpleProperty, BotpRefQueryParameter> queryRefIdProps = new LinkedHashMap<>();

	public BotpQueryParameter(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	/**
	 * Adds a column read by the query, as a property of the rows named by its alias.
	 */
	public DynamicSimpleProperty addQueryField(String fullPropName, String alias) {
		DynamicSimpleProperty prop = new DynamicSimpleProperty(alias, Object.class, null);
		queryEntityType.registerSimpleProperty(prop);
		queryEntityType.propertiesChanged();
		queryProps.add(prop);
		selectFields.add(fullPropName + " " + alias);
		return prop;
	}

	/**
	 * Adds an alias filled after the query, from referenced base data.
	 */
	public void addRefField(String alias) {
		queryEntityType.registerSimpleProperty(new DynamicSimpleProperty(alias, Object.class, null));
		queryEntityType.propertiesChanged();
	}

	public DynamicObjectType getQueryEntityType() {
		return queryEntityType;
	}

	public String getSelectString() {
		return StringUtils.join(selectFields.toArray(), ",");
	}

	public List<DynamicSimpleProperty> getQueryProps() {
		return queryProps;
	}

	/**
	 * The base data read after the query, by the column of its ids.
	 */
	public Map<DynamicSimpleProperty, BotpRefQueryParameter> getQueryRefIdProps() {
		return queryRefIdProps;
	}
}
