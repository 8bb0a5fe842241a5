package kd.bos.service.botp.convert.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.group.SourceRowsGroupKeyBuilder;
import kd.bos.service.botp.convert.mapping.IMappingField;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * The mapping of one level of source rows onto target rows: the source entry and sub-entry the
 * rows come from, the target fields mapped from them, the source fields to read (each selected
 * under an alias "f0", "f1", ...), the filters of the query, and, once read, the rows and the
 * properties to read each field from.
 */
public abstract class AbstractEntityMap {

	protected String sourceEntryKey;
	protected String sourceSubEntryKey;
	protected String targetEntryKey;
	protected String targetSubEntryKey;

	/** The source fields read, by the source entity that holds them. */
	protected Map<EntityType, List<SourceFieldVariable>> sourceFields = new LinkedHashMap<>();
	/** The mapped target fields, by the target entity that holds them. */
	protected Map<EntityType, List<IMappingField>> targetFields = new LinkedHashMap<>();
	protected List<QFilter> qFilters = new ArrayList<>();
	protected List<DynamicObject> sourceRows = new ArrayList<>();

	private Map<String, SourceFieldVariable> allSourceFields = new LinkedHashMap<>();
	private Map<String, String> srcFldAlias = new LinkedHashMap<>();
	private Map<String, DynamicProperty> srcFldPropertys = new HashMap<>();
	private List<SourceRowsGroupKeyBuilder> sourceRowsGroupKeyBuilders = new ArrayList<>();

	public String getSourceEntryKey() {
		return sourceEntryKey;
	}

	public String getSourceSubEntryKey() {
		return sourceSubEntryKey;
	}

	public String getTargetEntryKey() {
		return targetEntryKey;
	}

	public String getTargetSubEntryKey() {
		return targetSubEntryKey;
	}

	/**
	 * The source levels the rows come from: "billhead|", "billhead|entry|" or
	 * "billhead|entry|sub|".
	 */
	public String getJoinSourceEntityKeys() {
		StringBuilder keys = new StringBuilder("billhead|");
		if (StringUtils.isNotBlank(sourceEntryKey)) {
			keys.append(sourceEntryKey).append('|');
			if (StringUtils.isNotBlank(sourceSubEntryKey)) {
				keys.append(sourceSubEntryKey).append('|');
			}
		}
		return keys.toString();
	}

	public String getSourceEntryPKFullName() {
		return StringUtils.isBlank(sourceEntryKey) ? null : sourceEntryKey + ".id";
	}

	public String getSourceSubEntryPKFullName() {
		return StringUtils.isBlank(sourceSubEntryKey) ? null : sourceEntryKey + "." + sourceSubEntryKey + ".id";
	}

	public String getSourceEntrySeqFullName() {
		return StringUtils.isBlank(sourceEntryKey) ? null : sourceEntryKey + ".seq";
	}

	public String getSourceSubEntrySeqFullName() {
		return StringUtils.isBlank(sourceSubEntryKey) ? null : sourceEntryKey + "." + sourceSubEntryKey + ".seq";
	}

	public Map<EntityType, List<IMappingField>> getTargetFields() {
		return targetFields;
	}

	/**
	 * Adds a mapped target field, with the source fields it reads.
	 */
	public void addMappingField(IMappingField mappingField) {
		EntityType targetEntity = (EntityType) mappingField.getTargetFieldProp().getParent();
		targetFields.computeIfAbsent(targetEntity, key -> new ArrayList<>()).add(mappingField);
		for (SourceFieldVariable var : mappingField.getSrcFieldVars()) {
			addSourceField(var);
		}
	}

	/**
	 * Adds a source field to read, once per variable.
	 */
	public void addSourceField(SourceFieldVariable var) {
		if (allSourceFields.containsKey(var.getVar())) {
			return;
		}
		allSourceFields.put(var.getVar(), var);
		srcFldAlias.put(var.getVar(), "f" + srcFldAlias.size());
		IDataEntityProperty field = var.getSourceField();
		if (field != null && field.getParent() instanceof EntityType) {
			sourceFields.computeIfAbsent((EntityType) field.getParent(), key -> new ArrayList<>()).add(var);
		}
	}

	/**
	 * Adds the source fields a value mode reads.
	 */
	public void addSourceFields(IGetValueMode valueMode) {
		for (Object var : valueMode.getVars()) {
			if (var instanceof SourceFieldVariable) {
				addSourceField((SourceFieldVariable) var);
			}
		}
	}

	/**
	 * Adds the bill id and the ids and seqs of the source entry and sub-entry rows to the fields
	 * read, so every row can be told apart.
	 */
	protected void addRowIdFields(SingleRuleContext ruleContext) {
		for (String key : new String[] { "id", getSourceEntryPKFullName(), getSourceEntrySeqFullName(),
				getSourceSubEntryPKFullName(), getSourceSubEntrySeqFullName() }) {
			if (key != null) {
				addSourceFieldKey(ruleContext, key);
			}
		}
	}

	/**
	 * Adds the source field of the given path when it names one.
	 */
	protected void addSourceFieldKey(SingleRuleContext ruleContext, String fieldKey) {
		Object var = SourceFieldVariable.create(ruleContext.getContext().getSourceMainType(), fieldKey);
		if (var instanceof SourceFieldVariable) {
			addSourceField((SourceFieldVariable) var);
		}
	}

	/**
	 * Every source field read, by variable.
	 */
	public Map<String, SourceFieldVariable> getAllSourceFields() {
		return allSourceFields;
	}

	/**
	 * The alias each source field is selected under, by variable.
	 */
	public Map<String, String> getSrcFldAlias() {
		return srcFldAlias;
	}

	/**
	 * The fields to select: "path alias", comma-separated.
	 */
	public String getSrcSelectString() {
		List<String> fields = new ArrayList<>(srcFldAlias.size());
		for (Map.Entry<String, String> alias : srcFldAlias.entrySet()) {
			fields.add(allSourceFields.get(alias.getKey()).getFullPropName() + " " + alias.getValue());
		}
		return StringUtils.join(fields.toArray(), ",");
	}

	/**
	 * The property of the read rows that holds each source field, by variable.
	 */
	public Map<String, DynamicProperty> getSrcFldPropertys() {
		return srcFldPropertys;
	}

	public void setSrcFldPropertys(Map<String, DynamicProperty> srcFldPropertys) {
		this.srcFldPropertys = srcFldPropertys;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public List<DynamicObject> getSourceRows() {
		return sourceRows;
	}

	public List<SourceRowsGroupKeyBuilder> getSourceRowsGroupKeyBuilders() {
		return sourceRowsGroupKeyBuilders;
	}

	/**
	 * Adds a builder of group keys, and the source fields it reads.
	 */
	public void addSourceRowsGroupKeyBuilders(SourceRowsGroupKeyBuilder builder) {
		sourceRowsGroupKeyBuilders.add(builder);
		for (IGetValueMode getter : builder.getFldValueGetters()) {
			addSourceFields(getter);
		}
	}
}
