package kd.bos.plugin.sample.bill.billconvert.bizcase;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 断链修复：按目标单上记录的源单字段，重建目标单分录与源单分录的关联关系，并保存目标单
 */
public class AutoFixLinkSample {

	/**
	 * Loads the target bill, reads the source bill type, bill number and entry key from its head and
	 * the source row seq from each entry row, replaces each row's links by the link to the source
	 * row with that seq, and saves the bill by its save operation, which records the links for the
	 * tracker as it does for a pushed bill. Nothing changes when the bill is not saved, the head
	 * names no source bill or no source bill is found.
	 */
	public void fixRowLink(String targetEntityNumber, String targetEntryKey, String srcBillTypeKey,
			String srcBillNoKey, String srcEntryKeyKey, String srcRowSeqKey, Object targetPk) {
		DynamicObject targetObj = BusinessDataServiceHelper.loadSingle(targetPk, targetEntityNumber);
		if (targetObj == null) {
			return;
		}
		Object srcEntityFldValue = targetObj.get(srcBillTypeKey);
		String srcEntityNumber = srcEntityFldValue instanceof DynamicObject
				? (String) ((DynamicObject) srcEntityFldValue).getPkValue() : (String) srcEntityFldValue;
		String srcBillNo = targetObj.getString(srcBillNoKey);
		String srcEntryKey = targetObj.getString(srcEntryKeyKey);
		if (StringUtils.isBlank(srcEntityNumber) || StringUtils.isBlank(srcBillNo) || StringUtils.isBlank(srcEntryKey)) {
			return;
		}
		BillEntityType srcType = (BillEntityType) EntityMetadataCache.getDataEntityType(srcEntityNumber);
		String fields = "id," + srcType.getBillNo() + "," + srcEntryKey + ".id," + srcEntryKey + ".seq";
		DynamicObject[] srcObjs = BusinessDataServiceHelper.load(srcEntityNumber, fields,
				new QFilter[] { new QFilter(srcType.getBillNo(), "=", srcBillNo) });
		if (srcObjs.length == 0) {
			return;
		}
		Map<Integer, Object[]> srcRowIds = new HashMap<>();
		for (DynamicObject srcObj : srcObjs) {
			for (DynamicObject srcRow : srcObj.getDynamicObjectCollection(srcEntryKey)) {
				srcRowIds.put(srcRow.getInt("seq"), new Object[] { srcObj.getPkValue(), srcRow.getPkValue() });
			}
		}
		Long srcTableId = EntityMetadataCache.loadTableDefine(srcEntityNumber, srcEntryKey).getTableId();
		String lkEntryKey = StringUtils.equals(targetEntityNumber, targetEntryKey) ? "billhead_lk" : targetEntryKey + "_lk";
		for (DynamicObject targetRow : targetObj.getDynamicObjectCollection(targetEntryKey)) {
			DynamicObjectCollection linkRows = targetRow.getDynamicObjectCollection(lkEntryKey);
			linkRows.clear();
			Object[] srcRowId = srcRowIds.get(targetRow.getInt(srcRowSeqKey));
			if (srcRowId != null) {
				DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
				linkRows.add(linkRow);
				linkRow.set(lkEntryKey + "_stableid", srcTableId);
				linkRow.set(lkEntryKey + "_sbillid", srcRowId[0]);
				linkRow.set(lkEntryKey + "_sid", srcRowId[1]);
			}
		}
		SaveServiceHelper.saveOperate(targetEntityNumber, new DynamicObject[] { targetObj }, OperateOption.create());
	}
}
