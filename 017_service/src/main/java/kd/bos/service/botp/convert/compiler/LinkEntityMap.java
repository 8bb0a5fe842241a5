package kd.bos.service.botp.convert.compiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.group.SourceRowId;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.botp.convert.mapping.IMappingField;
import kd.bos.service.botp.convert.mapping.MappingCtrlField;
import kd.bos.service.botp.convert.mapping.MappingSBillId;
import kd.bos.service.botp.convert.mapping.MappingSId;
import kd.bos.service.botp.convert.mapping.MappingSTableId;
import kd.bos.service.botp.convert.query.BotpQueryParameter;

/**
 * The mapping of the rule's link entity: each source row of the link entity (bill head, entry or
 * sub-entry) becomes part of a target bill and, when the target links at an entry, of a target
 * entry row, which records the link to it.
 */
public class LinkEntityMap extends AbstractEntityMap {

	private String sourceLinkEntityKey;
	private String targetLinkEntityKey;
	private String sourceBillNoName;
	private LinkEntryProp linkEntryProp;
	private IMappingField mappingMainOrg;
	private IMappingField mappingBillType;
	private IGetValueMode srcBillTypeReader;
	private MappingSTableId mappingSTableId;
	private MappingSBillId mappingSBillId;
	private MappingSId mappingSId;
	private List<MappingCtrlField> mappingCtrlFields = new ArrayList<>();
	private SourceRowsGroup sourceRowsGroup;
	private BotpQueryParameter queryParameter;

	/**
	 * The link entities of the rule's link policy: the source entity (an entry key equal to the
	 * bill's name counts as the head) and the target entity.
	 */
	public LinkEntityMap(SingleRuleContext ruleContext) {
		BillEntityType srcMainType = ruleContext.getContext().getSourceMainType();
		BillEntityType tgtMainType = ruleContext.getContext().getTargetMainType();
		LinkEntityPolicy policy = ruleContext.getRule().getLinkEntityPolicy();
		String srcKey = StringUtils.isNotBlank(policy.getSourceSubEntryKey()) ? policy.getSourceSubEntryKey()
				: policy.getSourceEntryKey();
		EntityType srcEntity = StringUtils.isBlank(srcKey) ? null : srcMainType.getAllEntities().get(srcKey);
		if (srcEntity == null || srcEntity instanceof BillEntityType) {
			sourceLinkEntityKey = srcMainType.getName();
		} else {
			sourceLinkEntityKey = srcEntity.getName();
			if (srcEntity instanceof SubEntryType) {
				sourceEntryKey = srcEntity.getParent().getName();
				sourceSubEntryKey = srcEntity.getName();
			} else {
				sourceEntryKey = srcEntity.getName();
			}
		}
		String tgtKey = StringUtils.isNotBlank(policy.getTargetSubEntryKey()) ? policy.getTargetSubEntryKey()
				: policy.getTargetEntryKey();
		EntityType tgtEntity = StringUtils.isBlank(tgtKey) ? null : tgtMainType.getAllEntities().get(tgtKey);
		if (tgtEntity == null || tgtEntity instanceof BillEntityType) {
			targetLinkEntityKey = tgtMainType.getName();
			tgtEntity = tgtMainType;
		} else {
			targetLinkEntityKey = tgtEntity.getName();
			if (tgtEntity instanceof SubEntryType) {
				targetEntryKey = tgtEntity.getParent().getName();
				targetSubEntryKey = tgtEntity.getName();
			} else {
				targetEntryKey = tgtEntity.getName();
			}
		}
		String linkKey = (tgtEntity instanceof BillEntityType ? "billhead" : tgtEntity.getName()) + "_lk";
		IDataEntityProperty linkProp = tgtEntity.getProperties().get(linkKey);
		if (linkProp instanceof LinkEntryProp) {
			linkEntryProp = (LinkEntryProp) linkProp;
		}
		if (StringUtils.isNotBlank(srcMainType.getBillNo()) && srcMainType.findProperty(srcMainType.getBillNo()) != null) {
			sourceBillNoName = srcMainType.getBillNo();
		}
	}

	public String getSourceLinkEntityKey() {
		return sourceLinkEntityKey;
	}

	public String getTargetLinkEntityKey() {
		return targetLinkEntityKey;
	}

	public String getSourceBillPKName() {
		return "id";
	}

	/**
	 * The field of the source bill number; null when the bill has none.
	 */
	public String getSourceBillNoName() {
		return sourceBillNoName;
	}

	/**
	 * The link entry of the target link entity; null when it has none.
	 */
	public LinkEntryProp getLinkEntryProp() {
		return linkEntryProp;
	}

	public IMappingField getMappingMainOrg() {
		return mappingMainOrg;
	}

	public void setMappingMainOrg(IMappingField mappingMainOrg) {
		this.mappingMainOrg = mappingMainOrg;
	}

	public IMappingField getMappingBillType() {
		return mappingBillType;
	}

	public void setMappingBillType(IMappingField mappingBillType) {
		this.mappingBillType = mappingBillType;
	}

	public IGetValueMode getSrcBillTypeReader() {
		return srcBillTypeReader;
	}

	public void setSrcBillTypeReader(IGetValueMode srcBillTypeReader) {
		this.srcBillTypeReader = srcBillTypeReader;
		addSourceFields(srcBillTypeReader);
	}

	public MappingSTableId getMappingSTableId() {
		return mappingSTableId;
	}

	public MappingSBillId getMappingSBillId() {
		return mappingSBillId;
	}

	public MappingSId getMappingSId() {
		return mappingSId;
	}

	public List<MappingCtrlField> getMappingCtrlFields() {
		return mappingCtrlFields;
	}

	/**
	 * Sets the mappings that fill the link rows, and reads the source fields they need.
	 */
	public void setLinkMappings(MappingSTableId mappingSTableId, MappingSBillId mappingSBillId, MappingSId mappingSId,
			List<MappingCtrlField> mappingCtrlFields) {
		this.mappingSTableId = mappingSTableId;
		this.mappingSBillId = mappingSBillId;
		this.mappingSId = mappingSId;
		this.mappingCtrlFields = mappingCtrlFields;
		for (IMappingField mapping : new IMappingField[] { mappingSBillId, mappingSId }) {
			addSourceFields(mapping.getUnionMode().getValueMode());
		}
		for (MappingCtrlField mapping : mappingCtrlFields) {
			addSourceFields(mapping.getUnionMode().getValueMode());
		}
	}

	/**
	 * Reads the ids of the link rows.
	 */
	public void compileRowIds(SingleRuleContext ruleContext) {
		addRowIdFields(ruleContext);
		if (sourceBillNoName != null) {
			addSourceFieldKey(ruleContext, sourceBillNoName);
		}
	}

	/**
	 * The source rows grouped by target bill, once grouped.
	 */
	public SourceRowsGroup getSourceRowsGroup() {
		return sourceRowsGroup;
	}

	public void setSourceRowsGroup(SourceRowsGroup sourceRowsGroup) {
		this.sourceRowsGroup = sourceRowsGroup;
	}

	public BotpQueryParameter getQueryParameter() {
		return queryParameter;
	}

	public void setQueryParameter(BotpQueryParameter queryParameter) {
		this.queryParameter = queryParameter;
	}

	/**
	 * The fields to select when only the ids and group keys of the rows are read first; the same
	 * as for the whole rows, so that conditions can be checked on them.
	 */
	public String getSrcRowIdSelectString() {
		return getSrcSelectString();
	}

	/**
	 * The filter that reads the source rows of one batch: its bills, and its entry and sub-entry
	 * rows when the rule links at them.
	 */
	public QFilter comileQFilter(SingleRuleContext ruleContext, SourceRowsGroup groupRoot) {
		Set<Object> billIds = new HashSet<>();
		Set<Object> entryIds = new HashSet<>();
		Set<Object> subEntryIds = new HashSet<>();
		for (SourceRowId rowId : groupRoot.getSourceRowIds()) {
			billIds.add(rowId.getBillId());
			if (rowId.getEntryId() != null) {
				entryIds.add(rowId.getEntryId());
			}
			if (rowId.getSubEntryId() != null) {
				subEntryIds.add(rowId.getSubEntryId());
			}
		}
		QFilter filter = new QFilter(getSourceBillPKName(), "in", billIds.toArray());
		if (getSourceEntryPKFullName() != null && !entryIds.isEmpty()) {
			filter = filter.and(new QFilter(getSourceEntryPKFullName(), "in", entryIds.toArray()));
		}
		if (getSourceSubEntryPKFullName() != null && !subEntryIds.isEmpty()) {
			filter = filter.and(new QFilter(getSourceSubEntryPKFullName(), "in", subEntryIds.toArray()));
		}
		return filter;
	}
}
