/*
 * Builds target rows for dependent-entity mappings during a conversion. Each mapping's source rows
 * are grouped by their anchor source row id and matched to target bills through the source rows
 * already attached to target anchor rows. They are then attached under the mapping's join key to
 * target heads, to new entry rows or to new sub-entry rows. doAction sorts mappings into head,
 * entry and sub-entry buckets and runs them in that order inside one beginInit/endInit span on the
 * shared draw model. Because of that order, sub-entry mappings can find entry rows that entry
 * mappings registered in the shared extended set.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.SubEntryType;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.DependEntityMap;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.group.SourceRowsGroupKey;
import kd.bos.service.botp.convert.sort.SourceRowComparator;
import kd.bos.service.business.datamodel.DrawDataModel;

public class CreateDependEntityRowsAction extends AbstractConvertAction {

	/**
	 * Draw model that holds the bill currently being edited; each mapping method calls draw() on a
	 * head before counting, creating or reading its rows. This field and the next two are set only
	 * at the start of doAction, so the helpers below depend on it having run first.
	 */
	private DrawDataModel modelProxy = null;
	private ExtendedDataEntitySet targetExtSet;
	private LinkEntityMap linkEntityMap;

	/**
	 * With a batch context the depend rows come from it, otherwise from the mapping itself; every
	 * grouping below starts from this list.
	 */
	private List<DynamicObject> getSourceRows(DependEntityMap entityMap) {
		if (batchContext != null)
			return batchContext.getDependEntitySourceRows(entityMap);
		else
			return entityMap.getSourceRows();
	}

	private static final String TRUE_STR = "true";

	public CreateDependEntityRowsAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doAction() {

		modelProxy = this.getModelProxy();
		targetExtSet = this.getTargetExtendedDataEntities();
		linkEntityMap = this.getRuleContext().getRuleCompiler().getLinkEntityMap();

		Map<String, DependEntityMap> headEntityMap = new HashMap<String, DependEntityMap>();
		Map<String, DependEntityMap> entryEntityMap = new HashMap<String, DependEntityMap>();
		Map<String, DependEntityMap> subEntryEntityMap = new HashMap<String, DependEntityMap>();

		// A mapping goes into every bucket matching any entity type among its target fields, so a
		// mapping whose fields span several kinds is processed once per bucket. SubEntryType is
		// tested before EntryType, so a sub-entry type that would also pass the EntryType test
		// still lands in the sub-entry bucket.
		for (Map.Entry<String, DependEntityMap> entry : ruleContext.getRuleCompiler().getDependEntityMaps().entrySet()) {
			String key = entry.getKey();
			DependEntityMap entityMap = entry.getValue();

			for (EntityType targetEntry : entityMap.getTargetFields().keySet())

			{

				if (targetEntry instanceof SubEntryType) {
					subEntryEntityMap.put(key, entityMap);
				} else if (targetEntry instanceof EntryType) {
					entryEntityMap.put(key, entityMap);
				} else {
					headEntityMap.put(key, entityMap);
				}

			}

		}

		// All row creation sits between beginInit and endInit, and head mappings run before entry
		// mappings, which run before sub-entry mappings.
		modelProxy.beginInit();
		for (Map.Entry<String, DependEntityMap> entry : headEntityMap.entrySet()) {
			mapMainType(entry.getValue());
		}

		for (Map.Entry<String, DependEntityMap> entry : entryEntityMap.entrySet()) {
			mapEntryType(entry.getValue());
		}

		for (Map.Entry<String, DependEntityMap> entry : subEntryEntityMap.entrySet()) {
			DependEntityMap entityMap = entry.getValue();
			// A sub-entry mapping anchored on the head must create parent entry rows as well;
			// otherwise it hangs sub rows under the entry rows that already exist.
			if (entityMap.getTargetAnchorEntityKey().equalsIgnoreCase(context.getTargetMainType().getName())) {
				mapSubEntryTypeWithParent(entityMap);
			} else {
				mapSubEntryTypeOnly(entityMap);
			}
		}
		modelProxy.endInit();

	}

	/**
	 * Head mappings create no rows: each head's matched depend rows are only stored under the join
	 * key, and a head with no matches is left without the value.
	 */
	private void mapMainType(DependEntityMap entityMap) {
		Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);
		ExtendedDataEntity[] headRows = targetExtSet.FindByEntityKey(context.getTargetMainType().getName());
		SourceRowComparator comparator = new SourceRowComparator(this.ruleContext, entityMap);
		for (ExtendedDataEntity dataEntity : headRows) {
			List<DynamicObject> myBillDependRows = findMyBillDependRows(dataEntity, entityMap, comparator,
					srcDependRows);
			if (!myBillDependRows.isEmpty()) {
				dataEntity.setValue(entityMap.getJoinSourceEntityKeys(), myBillDependRows);
			}
		}

	}

	/**
	 * When the target is a sub-entry, rows are created on its parent entry instead. Each group of
	 * one head's depend rows becomes one entry row; for example, 5 depend rows with 3 distinct
	 * group keys give 3 rows, filled from the index returned by batchCreateNewEntryRow.
	 */
	private void mapEntryType(DependEntityMap entityMap) {
		EntityType entityType = entityMap.getTargetEntity();
		if (entityType instanceof SubEntryType) {
			entityType = (EntityType) entityType.getParent();
		}
		List<ExtendedDataEntity> entryExtEntitys = new ArrayList<ExtendedDataEntity>();
		Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);
		SourceRowComparator comparator = new SourceRowComparator(this.ruleContext, entityMap);
		ExtendedDataEntity[] headDataEntities = targetExtSet.FindByEntityKey(context.getTargetMainType().getName());
		for (ExtendedDataEntity headDataEntity : headDataEntities) {
			List<DynamicObject> myDependRows = findMyBillDependRows(headDataEntity, entityMap, comparator,
					srcDependRows);
			if (!myDependRows.isEmpty()) {
				if (isMergeIntoLinkEntryRow(entityMap, entityMap.getTargetEntryKey(), myDependRows))
					continue;
				Map<SourceRowsGroupKey, List<DynamicObject>> srcRowGroups = splitBySourceEntityId(entityMap,
						myDependRows);
				// Drawing the head first makes the row count, row creation and getEntryEntity
				// below act on this bill.
				modelProxy.draw(headDataEntity.getDataEntity());
				int rowIndex = batchCreateNewEntryRow(headDataEntity, entityType.getName(), srcRowGroups.size());
				for (Map.Entry<SourceRowsGroupKey, List<DynamicObject>> group : srcRowGroups.entrySet()) {
					List<DynamicObject> list = group.getValue();
					DynamicObject entryRow = modelProxy.getEntryEntity(entityType.getName(), rowIndex);
					// Each filled row is marked push-changed and tagged isNewEntity with its
					// grouped source rows attached.
					entryRow.getDataEntityState().setPushChanged(true);
					ExtendedDataEntity entryExtEntity = new ExtendedDataEntity(entryRow,
							headDataEntity.getDataEntityIndex(), rowIndex);
					entryExtEntity.setValue(entityMap.getJoinSourceEntityKeys(), list);
					entryExtEntity.setValue("isNewEntity", Boolean.valueOf(true));
					entryExtEntitys.add(entryExtEntity);
					rowIndex++;
				}
			}
		}
		// New entry rows are registered only after all heads are done, so later sub-entry mappings
		// can find them by data index.
		targetExtSet.AddExtendedDataEntities(entityType.getName(), entryExtEntitys);
	}

	/**
	 * Sub rows hang off the entry rows already in the extended set, matched to their head through
	 * the shared data index; a head with no such entry rows gets no sub rows.
	 */
	private void mapSubEntryTypeOnly(DependEntityMap entityMap) {
		SubEntryType subEntryType = (SubEntryType) entityMap.getTargetEntity();
		EntryType entryType = (EntryType) subEntryType.getParent();
		List<ExtendedDataEntity> extSubEntryEntitys = new ArrayList<ExtendedDataEntity>();
		Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);
		SourceRowComparator comparator = new SourceRowComparator(this.ruleContext, entityMap);
		ExtendedDataEntity[] headDataEntities = targetExtSet.FindByEntityKey(context.getTargetMainType().getName());
		Map<Integer, List<ExtendedDataEntity>> entryDataEntityMap = splitByDataIndex(entryType.getName());
		for (ExtendedDataEntity headDataEntitiy : headDataEntities) {
			modelProxy.draw(headDataEntitiy.getDataEntity());
			List<ExtendedDataEntity> entryRows = entryDataEntityMap.get(headDataEntitiy.getDataEntityIndex());
			if (entryRows != null) {
				for (ExtendedDataEntity entryRow : entryRows) {
					createSubEntryRows(entityMap, headDataEntitiy, entryRow, subEntryType, extSubEntryEntitys,
							srcDependRows, comparator);
				}
			}
		}
		targetExtSet.AddExtendedDataEntities(subEntryType.getName(), extSubEntryEntitys);
	}

	/**
	 * Depend rows are found through this one entry row's own source rows. Setting the parent
	 * entry's current row makes the sub-entry count and access below refer to this entry row.
	 */
	private void createSubEntryRows(DependEntityMap entityMap, ExtendedDataEntity headDataEntitiy,
			ExtendedDataEntity entryRow, SubEntryType subEntryType, List<ExtendedDataEntity> extSubEntryEntitys,
			Map<Long, List<DynamicObject>> srcDependRows, SourceRowComparator comparator) {
		List<DynamicObject> myEntryDependRows = findMyEntryDependRows(entryRow, entityMap, comparator, srcDependRows);
		if (myEntryDependRows.isEmpty())
			return;
		if (isMergeIntoLinkEntryRow(entityMap, entityMap.getTargetSubEntryKey(), myEntryDependRows))
			return;
		Map<SourceRowsGroupKey, List<DynamicObject>> srcRowGroups = splitBySourceEntityId(entityMap, myEntryDependRows);
		modelProxy.setEntryCurrentRowIndex(subEntryType.getParent().getName(), entryRow.getRowIndex());
		// Existing sub rows are reused from index 0 and only the shortfall is created. For
		// example, 2 existing rows and 3 groups create 1 row and fill rows 0 to 2; extra existing
		// rows beyond the group count are left untouched.
		int subRowIndex = 0;
		int subRowCount = modelProxy.getEntryRowCount(subEntryType.getName());
		if (subRowCount < srcRowGroups.size()) {
			modelProxy.batchCreateNewEntryRow(subEntryType.getName(), srcRowGroups.size() - subRowCount);

		}

		for (Map.Entry<SourceRowsGroupKey, List<DynamicObject>> group : srcRowGroups.entrySet()) {
			List<DynamicObject> list = group.getValue();
			DynamicObject subEntryRow = modelProxy.getEntryEntity(subEntryType.getName(), subRowIndex);
			subEntryRow.getDataEntityState().setPushChanged(true);
			// Indexes record head data index, parent entry row and sub row, so the sub row can be
			// located again in the extended set.
			ExtendedDataEntity subEntryExtEntity = new ExtendedDataEntity(subEntryRow,
					headDataEntitiy.getDataEntityIndex(), entryRow.getRowIndex(), subRowIndex, "");
			subEntryExtEntity.setValue(entityMap.getJoinSourceEntityKeys(), list);
			subEntryExtEntity.setValue("isNewEntity", Boolean.valueOf(true));
			extSubEntryEntitys.add(subEntryExtEntity);
			subRowIndex++;
		}
	}

	/**
	 * For each group of one head's depend rows, one entry row and one sub row at index 0 are
	 * filled, and both receive the same source rows. Entry rows and sub rows are collected in
	 * separate lists and registered under their own keys at the end.
	 */
	private void mapSubEntryTypeWithParent(DependEntityMap entityMap) {
		SubEntryType subEntryType = (SubEntryType) entityMap.getTargetEntity();
		EntryType entryType = (EntryType) subEntryType.getParent();
		List<ExtendedDataEntity> extEntryEntitys = new ArrayList<ExtendedDataEntity>();
		List<ExtendedDataEntity> extSubEntryEntitys = new ArrayList<ExtendedDataEntity>();
		Map<Long, List<DynamicObject>> srcDependRows = splitBySrcAnchorRowId(entityMap);
		SourceRowComparator comparator = new SourceRowComparator(this.ruleContext, entityMap);
		ExtendedDataEntity[] headDataEntities = targetExtSet.FindByEntityKey(context.getTargetMainType().getName());
		for (ExtendedDataEntity headDataEntity : headDataEntities) {
			List<DynamicObject> myBillDependRows = findMyBillDependRows(headDataEntity, entityMap, comparator,
					srcDependRows);
			if (!myBillDependRows.isEmpty()) {
				Map<SourceRowsGroupKey, List<DynamicObject>> srcRowGroups = splitBySourceEntityId(entityMap,
						myBillDependRows);
				modelProxy.draw(headDataEntity.getDataEntity());
				int rowIndex = batchCreateNewEntryRow(headDataEntity, entryType.getName(), srcRowGroups.size());
				for (Map.Entry<SourceRowsGroupKey, List<DynamicObject>> group : srcRowGroups.entrySet()) {
					// The new entry row becomes current so the sub-entry count and row 0 below
					// belong to it and not to a previous row.
					modelProxy.setEntryCurrentRowIndex(entryType.getName(), rowIndex);
					List<DynamicObject> srcRows = group.getValue();
					DynamicObject entryRow = modelProxy.getEntryEntity(entryType.getName(), rowIndex);
					entryRow.getDataEntityState().setPushChanged(true);
					ExtendedDataEntity extEntryRow = new ExtendedDataEntity(entryRow,
							headDataEntity.getDataEntityIndex(), rowIndex);
					extEntryRow.setValue(entityMap.getJoinSourceEntityKeys(), srcRows);
					extEntryRow.setValue("isNewEntity", Boolean.valueOf(true));
					extEntryEntitys.add(extEntryRow);

					// 推子单
					int subRowIndex = 0;
					int subRowCount = modelProxy.getEntryRowCount(subEntryType.getName());
					// A sub row is created only when the entry row has none; otherwise its first
					// sub row is reused.
					if (subRowCount == 0) {
						modelProxy.createNewEntryRow(subEntryType.getName());
					}
					DynamicObject subEntryRow = modelProxy.getEntryRowEntity(subEntryType.getName(), subRowIndex);
					subEntryRow.getDataEntityState().setPushChanged(true);
					ExtendedDataEntity extSubEntryRow = new ExtendedDataEntity(subEntryRow,
							headDataEntity.getDataEntityIndex(), rowIndex, subRowIndex, "");
					extSubEntryRow.setValue(entityMap.getJoinSourceEntityKeys(), srcRows);
					extSubEntryRow.setValue("isNewEntity", Boolean.valueOf(true));
					extSubEntryEntitys.add(extSubEntryRow);

					rowIndex++;
				}
			}
		}
		targetExtSet.AddExtendedDataEntities(entryType.getName(), extEntryEntitys);
		targetExtSet.AddExtendedDataEntities(subEntryType.getName(), extSubEntryEntitys);
	}

	/*
	 * 是否合并到连接分录上
	 * 
	 */
	private boolean isMergeIntoLinkEntryRow(DependEntityMap entityMap, String targetEntityKey, List<DynamicObject> myDependRows) {

		// Always answers false, so callers always go on to create rows for the depend rows they
		// found.
		return false;
	}

	/*
	 * 根据源单据关联实体ID分组
	 */
	private Map<Long, List<DynamicObject>> splitBySrcAnchorRowId(DependEntityMap entityMap) {

		// The anchor row id of each depend row is read with the mapping's getter. Rows sharing an
		// id keep the order of the source list, and a null id forms its own group.
		Map<String, DynamicProperty> srcFldPropertys = entityMap.getSrcFldPropertys();
		Map<Long, List<DynamicObject>> srcDependRows = new HashMap<Long, List<DynamicObject>>();
		for (DynamicObject dependRow : getSourceRows(entityMap)) {
			Long srcRowId = (Long) entityMap.getSrcAnchorRowIdGetter().getValue(srcFldPropertys, dependRow);
			if (!srcDependRows.containsKey(srcRowId)) {
				srcDependRows.put(srcRowId, new ArrayList<DynamicObject>());
			}
			srcDependRows.get(srcRowId).add(dependRow);
		}
		return srcDependRows;
	}

	/*
	 * 查找一张目标单据对应依赖的行，在单据上对应的所有记录
	 */
	private List<DynamicObject> findMyBillDependRows(ExtendedDataEntity headDataEntity, DependEntityMap entityMap,
			SourceRowComparator comparator, Map<Long, List<DynamicObject>> srcDependRows) {

		// For each anchor row of the head and each distinct source anchor id, the matching list is
		// sorted in place and appended. Duplicates are dropped only within one anchor row, so an
		// id reached from two anchor rows adds its rows twice. Sorting changes the shared lists,
		// so later lookups see them already sorted.
		List<ExtendedDataEntity> targetAnchorRows = findMyBillEntryRows(headDataEntity, entityMap);
		List<DynamicObject> myBillDependRows = new ArrayList<DynamicObject>();
		for (ExtendedDataEntity targetAnchorRow : targetAnchorRows) {
			Set<Long> srcRowIds = findMySrcAnchorRowIds(entityMap, targetAnchorRow);
			for (Long srcRowId : srcRowIds) {
				List<DynamicObject> list = srcDependRows.get(srcRowId);
				if (list != null) {
					list.sort(comparator);
					myBillDependRows.addAll(list);
				}
			}
		}
		return myBillDependRows;
	}

	/*
	 * 查找指定目标行依赖的所有目标关联行
	 */
	private List<ExtendedDataEntity> findMyBillEntryRows(ExtendedDataEntity headDataEntity, DependEntityMap entityMap) {
		List<ExtendedDataEntity> targetAnchorRows = new ArrayList<ExtendedDataEntity>();
		// If the anchor is the head, the head alone is the anchor. Otherwise all rows of the
		// anchor entity with the same data index as the head are used, so one bill may contribute
		// several.
		if (entityMap.getTargetAnchorEntityKey().equalsIgnoreCase(this.context.getTargetMainType().getName())) {
			targetAnchorRows.add(headDataEntity);
		} else {
			// 2 分录，可能多个1关联
			ExtendedDataEntity[] extRows = targetExtSet.FindByEntityKey(entityMap.getTargetAnchorEntityKey());

			for (ExtendedDataEntity extRow : extRows) {
				if (extRow.getDataEntityIndex() == headDataEntity.getDataEntityIndex())
					targetAnchorRows.add(extRow);
			}
		}
		return targetAnchorRows;
	}

	private Set<Long> findMySrcAnchorRowIds(DependEntityMap entityMap, ExtendedDataEntity targetAnchorRow) {
		// First-seen order is kept so depend rows come out in the order of the anchor's source
		// rows.
		Set<Long> srcRowIds = new LinkedHashSet<Long>(32);
		Object sourceRows = null;
		// 按行取数
		if (entityMap.getTargetAnchorEntityMap() instanceof LinkEntityMap) {
			// Link-mapped anchors keep their source rows under "ConvertSource", and other anchors
			// keep them under their own join key; a missing value yields an empty set.
			sourceRows = targetAnchorRow.getValue("ConvertSource");
		} else
			sourceRows = targetAnchorRow.getValue(entityMap.getTargetAnchorEntityMap().getJoinSourceEntityKeys());

		if (sourceRows == null) {
			return srcRowIds;
		}
		@SuppressWarnings("unchecked")
		List<DynamicObject> srcAnchorRows = (List<DynamicObject>) sourceRows;

		Map<String, DynamicProperty> anchorRowFldPropertys = entityMap.getTargetAnchorEntityMap().getSrcFldPropertys();
		for (DynamicObject srcAnchorRow : srcAnchorRows) {
			Long srcRowId = (Long) entityMap.getSrcAnchorRowIdGetter().getValue(anchorRowFldPropertys, srcAnchorRow);
			if (srcRowIds.contains(srcRowId))
				continue;
			srcRowIds.add(srcRowId);
		}
		return srcRowIds;
	}

	/**
	 * Same lookup as findMySrcAnchorRowIds plus findMyBillDependRows, but for a single entry row
	 * and without grouping by anchor row. Ids are deduplicated across the whole row, so each id's
	 * depend rows are added at most once.
	 */
	private List<DynamicObject> findMyEntryDependRows(ExtendedDataEntity entryDataEntity, DependEntityMap entityMap,
			SourceRowComparator comparator, Map<Long, List<DynamicObject>> srcDependRows) {

		List<DynamicObject> myEntryDependRows = new ArrayList<DynamicObject>();
		Map<String, DynamicProperty> anchorRowFldPropertys = entityMap.getTargetAnchorEntityMap().getSrcFldPropertys();
		Object sourceRows = null;
		// 按行取数
		if (entityMap.getTargetAnchorEntityMap() instanceof LinkEntityMap) {
			sourceRows = entryDataEntity.getValue("ConvertSource");
		} else
			sourceRows = entryDataEntity.getValue(entityMap.getTargetAnchorEntityMap().getJoinSourceEntityKeys());

		if (sourceRows == null) {
			return myEntryDependRows;
		}

		@SuppressWarnings("unchecked")
		List<DynamicObject> srcAnchorRows = (List<DynamicObject>) sourceRows;

		HashSet<Long> srcRowIds = new HashSet<Long>();
		for (DynamicObject srcAnchorRow : srcAnchorRows) {
			Long srcRowId = (Long) entityMap.getSrcAnchorRowIdGetter().getValue(anchorRowFldPropertys, srcAnchorRow);
			if (srcRowIds.contains(srcRowId))
				continue;
			srcRowIds.add(srcRowId);
			List<DynamicObject> list = srcDependRows.get(srcRowId);
			if (list != null) {
				list.sort(comparator);
				myEntryDependRows.addAll(list);
			}
		}
		return myEntryDependRows;
	}

	/**
	 * 根据源单据单据体标识分组
	 */
	private Map<SourceRowsGroupKey, List<DynamicObject>> splitBySourceEntityId(DependEntityMap dependEntityMap,
			List<DynamicObject> srcRows) {
		// Only the first group key builder is used. The linked map keeps keys in first-appearance
		// order, so target rows are created in the order the sorted depend rows first show each
		// key.
		Map<SourceRowsGroupKey, List<DynamicObject>> groups = new LinkedHashMap<SourceRowsGroupKey, List<DynamicObject>>();
		for (DynamicObject srcRow : srcRows) {
			SourceRowsGroupKey groupKey = (dependEntityMap.getSourceRowsGroupKeyBuilders().get(0))
					.getFldValues(dependEntityMap.getSrcFldPropertys(), srcRow);
			if (!groups.containsKey(groupKey)) {
				groups.put(groupKey, new ArrayList<DynamicObject>());
			}
			groups.get(groupKey).add(srcRow);
		}
		return groups;
	}

	/*
	 * 按数据包索引分组
	 */
	private Map<Integer, List<ExtendedDataEntity>> splitByDataIndex(String entityKey) {
		// Groups the entry rows already in the extended set by the data index of their bill, so
		// each head can find its own entry rows.
		ExtendedDataEntity[] entryDataEntities = targetExtSet.FindByEntityKey(entityKey);
		Map<Integer, List<ExtendedDataEntity>> entryDataEntityMap = new HashMap<Integer, List<ExtendedDataEntity>>();
		for (ExtendedDataEntity entryDataEntity : entryDataEntities) {
			Integer dataIndex = entryDataEntity.getDataEntityIndex();
			if (!entryDataEntityMap.containsKey(dataIndex)) {
				entryDataEntityMap.put(dataIndex, new ArrayList<ExtendedDataEntity>());
			}
			entryDataEntityMap.get(dataIndex).add(entryDataEntity);
		}
		return entryDataEntityMap;
	}

	/**
	 * 批量创建新行，返回第一行可用的行号
	 */
	private int batchCreateNewEntryRow(ExtendedDataEntity headDataEntity, String entryKey, int count) {
		// For an existing bill, count rows are appended and the old row count is returned. For a
		// new bill, rows from 0 are reused and only the shortfall is created. For example, with 2
		// rows and a count of 3, an existing bill gets 3 new rows and returns 2, while a new bill
		// gets 1 new row and returns 0.
		boolean isNewBill = isNewEntity(headDataEntity);
		int rowCount = modelProxy.getEntryRowCount(entryKey);
		int rowIndex = rowCount;
		if (!isNewBill) {
			modelProxy.batchCreateNewEntryRow(entryKey, count);
		} else {
			// 新单，从首行开始复用已有分录，不足时补足
			rowIndex = 0;
			if (count > rowCount) {
				modelProxy.batchCreateNewEntryRow(entryKey, count - rowCount);
			}
		}
		return rowIndex;
	}

	private boolean isNewEntity(ExtendedDataEntity dataEntity) {
		boolean newEntity = false;
		// A missing isNewEntity value counts as false; a present value must be a Boolean.
		Object extNewEntityValue = dataEntity.getValue("isNewEntity");
		if (extNewEntityValue != null) {
			newEntity = ((Boolean) extNewEntityValue).booleanValue();
		}
		return newEntity;
	}
}
