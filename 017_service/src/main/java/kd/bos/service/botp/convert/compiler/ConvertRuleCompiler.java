package kd.bos.service.botp.convert.compiler;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetConstValue;
import kd.bos.service.botp.convert.getvaluemode.GetSourceFieldValue;
import kd.bos.service.botp.convert.group.SourceRowsGroupKeyBuilder;
import kd.bos.service.botp.convert.mapping.IMappingField;
import kd.bos.service.botp.convert.mapping.MappingCtrlField;
import kd.bos.service.botp.convert.mapping.MappingSBillId;
import kd.bos.service.botp.convert.mapping.MappingSId;
import kd.bos.service.botp.convert.mapping.MappingSTableId;

/**
 * Compiles a conversion rule for one run: its run condition, its data condition, and its field
 * mappings, split into the mapping of the link entity and those of the source entities the target
 * depends on.
 */
public class ConvertRuleCompiler {

	private SingleRuleContext ruleContext;
	private CRConditionCompiler ruleCondCompiler;
	private CRConditionCompiler dataFilterCompiler;
	private LinkEntityMap linkEntityMap;
	/** The maps of depended source entities, by the target levels they fill ("billhead|entry|"). */
	private Map<String, DependEntityMap> dependEntityMaps = new LinkedHashMap<>();

	public ConvertRuleCompiler(SingleRuleContext ruleContext) {
		this.ruleContext = ruleContext;
	}

	/**
	 * The rule's run condition, which picks the source bills the rule applies to; compiled once.
	 */
	public CRConditionCompiler compileRunCondition() {
		if (ruleCondCompiler == null) {
			CRConditionCompiler compiler = new CRConditionCompiler(ruleContext.getRule().getRunCondition());
			compiler.compile(ruleContext);
			ruleCondCompiler = compiler;
		}
		return ruleCondCompiler;
	}

	public CRConditionCompiler getRuleCondCompiler() {
		return compileRunCondition();
	}

	/**
	 * The rule's data condition on source rows, with the filters plug-ins add; compiled once.
	 */
	public CRConditionCompiler compileRowCondition() {
		if (dataFilterCompiler == null) {
			BeforeBuildRowConditionEventArgs e = new BeforeBuildRowConditionEventArgs();
			e.setSelectedRows(ruleContext.getSelectedRows());
			if (ruleContext.getPlugInProxy() != null) {
				ruleContext.getPlugInProxy().fireBeforeBuildRowCondition(e);
			}
			FilterPolicy filterPolicy = ruleContext.getRule().getFilterPolicy();
			CRCondition condition = e.isIgnoreRuleFilterPolicy() || filterPolicy == null ? null
					: filterPolicy.getCondition();
			CRConditionCompiler compiler = new CRConditionCompiler(condition, e.getCustQFilters(),
					e.getCustFilterExpression(), e.getCustFilterDesc());
			compiler.compile(ruleContext);
			compiler.compileSubCondition(ruleContext);
			dataFilterCompiler = compiler;
		}
		return dataFilterCompiler;
	}

	public CRConditionCompiler getDataFilterCompiler() {
		return compileRowCondition();
	}

	public LinkEntityMap getLinkEntityMap() {
		return linkEntityMap;
	}

	public Map<String, DependEntityMap> getDependEntityMaps() {
		return dependEntityMaps;
	}

	public IMappingField getMappingMainOrg() {
		return linkEntityMap == null ? null : linkEntityMap.getMappingMainOrg();
	}

	/**
	 * Compiles the field mappings: each goes to the link entity map when it fills the target head
	 * or link entity from the source link entity or the levels above it, else to the map of the
	 * target level it fills. Then the depended maps find their source entities and anchors, and the
	 * link map its group keys, link rows and bill type.
	 */
	public void compile() {
		BillEntityType srcMainType = ruleContext.getContext().getSourceMainType();
		BillEntityType tgtMainType = ruleContext.getContext().getTargetMainType();
		compileRowCondition();
		linkEntityMap = new LinkEntityMap(ruleContext);
		linkEntityMap.addSourceFields(dataFilterCompiler.getGridFilterExecuter());
		linkEntityMap.addSourceFields(dataFilterCompiler.getExpressionExecuter());
		linkEntityMap.addSourceFields(dataFilterCompiler.getCustExpressionExecuter());
		for (FieldMapItem fieldMapItem : ruleContext.getRule().getFieldMapPolicy().getFieldMaps()) {
			IDataEntityProperty targetProp = tgtMainType.findProperty(fieldMapItem.getTargetFieldKey());
			if (!(targetProp instanceof DynamicProperty) || fieldMapItem.getFieldConvertType() == null) {
				continue;
			}
			IMappingField mappingField = IMappingField.create(ruleContext, fieldMapItem);
			if (StringUtils.equalsIgnoreCase(tgtMainType.getMainOrg(), targetProp.getName())) {
				linkEntityMap.setMappingMainOrg(mappingField);
			} else if (targetProp instanceof BillTypeProp) {
				linkEntityMap.setMappingBillType(mappingField);
			}
			if (isLinkMapping(mappingField)) {
				linkEntityMap.addMappingField(mappingField);
			} else {
				String key = mappingField.getJoinTargetEntityKeys();
				DependEntityMap dependMap = dependEntityMaps.get(key);
				if (dependMap == null) {
					dependMap = new DependEntityMap((EntityType) targetProp.getParent());
					dependEntityMaps.put(key, dependMap);
				}
				dependMap.addMappingField(mappingField);
			}
		}
		for (DependEntityMap dependMap : dependEntityMaps.values()) {
			if (!dependMap.compileSourceEntity()) {
				throw new KDBizException(dependMap.getCompileFailMessage());
			}
		}
		linkEntityMap.compileRowIds(ruleContext);
		for (DependEntityMap dependMap : dependEntityMaps.values()) {
			dependMap.compileAnchorEntity(ruleContext, linkEntityMap, dependEntityMaps);
			dependMap.addRowIdFields(ruleContext);
			dependMap.addSourceFields(dependMap.getSrcAnchorRowIdGetter());
			dependMap.getTargetAnchorEntityMap().addSourceFields(dependMap.getSrcAnchorRowIdGetter());
		}
		compileGroupKeys();
		compileLinkRows();
		IDataEntityProperty srcBillType = StringUtils.isBlank(srcMainType.getBillType()) ? null
				: srcMainType.findProperty(srcMainType.getBillType());
		linkEntityMap.setSrcBillTypeReader(srcBillType == null ? new GetConstValue(null)
				: new GetSourceFieldValue(ruleContext, srcBillType.getName() + ".id"));
	}

	/**
	 * Whether a mapping fills the target head or link entity from the source link entity or the
	 * levels above it (or from no source field).
	 */
	private boolean isLinkMapping(IMappingField mappingField) {
		String joinTarget = mappingField.getJoinTargetEntityKeys();
		boolean linkTarget = "billhead|".equals(joinTarget)
				|| joinTarget.equals(buildJoinKeys(linkEntityMap.getTargetEntryKey(), linkEntityMap.getTargetSubEntryKey()));
		return linkTarget && (mappingField.getSrcFieldVars().isEmpty()
				|| linkEntityMap.getJoinSourceEntityKeys().startsWith(mappingField.getJoinSourceEntityKeys()));
	}

	private static String buildJoinKeys(String entryKey, String subEntryKey) {
		StringBuilder keys = new StringBuilder("billhead|");
		if (StringUtils.isNotBlank(entryKey)) {
			keys.append(entryKey).append('|');
			if (StringUtils.isNotBlank(subEntryKey)) {
				keys.append(subEntryKey).append('|');
			}
		}
		return keys.toString();
	}

	/**
	 * The keys that group source rows into target bills, entry rows and sub-entry rows, by the
	 * rule's group policy (a plug-in may replace them): one bill for all rows, one for each source
	 * bill (or row of the link level), or one for each value of the group fields.
	 */
	private void compileGroupKeys() {
		GroupByPolicy policy = ruleContext.getRule().getGroupByPolicy();
		String linkRowPK = linkEntityMap.getSourceSubEntryPKFullName() != null
				? linkEntityMap.getSourceSubEntryPKFullName()
				: linkEntityMap.getSourceEntryPKFullName() != null ? linkEntityMap.getSourceEntryPKFullName() : "id";
		String headKey = groupFields(policy.getGroupByMode(), policy.getGroupByField(), "id");
		String entryKey = groupFields(policy.getGroupByMode2(), policy.getGroupByField2(), linkRowPK);
		String subEntryKey = groupFields(policy.getGroupByMode3(), policy.getGroupByField3(), linkRowPK);
		BeforeBuildGroupModeEventArgs e = new BeforeBuildGroupModeEventArgs(headKey, entryKey, subEntryKey);
		if (ruleContext.getPlugInProxy() != null) {
			ruleContext.getPlugInProxy().fireBeforeBuildGroupMode(e);
		}
		linkEntityMap.addSourceRowsGroupKeyBuilders(new SourceRowsGroupKeyBuilder(ruleContext, e.getHeadGroupKey()));
		if (StringUtils.isNotBlank(linkEntityMap.getTargetEntryKey())) {
			linkEntityMap.addSourceRowsGroupKeyBuilders(new SourceRowsGroupKeyBuilder(ruleContext, e.getEntryGroupKey()));
			if (StringUtils.isNotBlank(linkEntityMap.getTargetSubEntryKey())) {
				linkEntityMap.addSourceRowsGroupKeyBuilders(
						new SourceRowsGroupKeyBuilder(ruleContext, e.getSubEntryGroupKey()));
			}
		}
	}

	private static String groupFields(GroupByMode mode, String groupByField, String oneToOneKey) {
		if (mode == GroupByMode.AllInOne) {
			return "";
		} else if (mode == GroupByMode.GroupByField && StringUtils.isNotBlank(groupByField)) {
			return groupByField;
		}
		return oneToOneKey;
	}

	/**
	 * The mappings of the link rows of the target: the source table, bill and row of each link
	 * row, and the control fields the link entry keeps a value of.
	 */
	private void compileLinkRows() {
		if (linkEntityMap.getLinkEntryProp() == null) {
			return;
		}
		String srcLinkRowPK = linkEntityMap.getSourceSubEntryPKFullName() != null
				? linkEntityMap.getSourceSubEntryPKFullName()
				: linkEntityMap.getSourceEntryPKFullName() != null ? linkEntityMap.getSourceEntryPKFullName() : "id";
		MappingSTableId mappingSTableId = new MappingSTableId(ruleContext, linkEntityMap.getLinkEntryProp(),
				linkEntityMap.getSourceLinkEntityKey());
		MappingSBillId mappingSBillId = new MappingSBillId(ruleContext, linkEntityMap.getLinkEntryProp());
		MappingSId mappingSId = new MappingSId(ruleContext, linkEntityMap.getLinkEntryProp(), srcLinkRowPK);
		linkEntityMap.setLinkMappings(mappingSTableId, mappingSBillId, mappingSId,
				MappingCtrlField.createAll(ruleContext, linkEntityMap));
	}
}
