/*
 * After data is imported into a bill, links rows of the target entry "entryentity" to source bill
 * rows. It uses a source type, bill number and entry key held on the bill header, plus a source
 * row number stored on each row. linkSourceRow reads the header values, loads matching source
 * bills through loadSourceBill, and maps each source row's seq to its bill id and row id. It then
 * adds one link row, carrying the source entry's table id, to each unlinked target row whose
 * recorded seq is found.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * AfterImportDataEvent 导入数据后，根据目标单上记录的源单字段，建立目标单分录与源单分录的关联关系
 */
public class AutoLinkSample extends AbstractBillPlugIn {
	
	/**
	 * Header fields for the source bill type, bill number and entry key; srcrowseq is read from
	 * each target entry row instead.
	 */
	private String KEY_SOURCEBILLTYPE = "srcbilltype";
	private String KEY_SOURCEBILLNO = "srcbillno";
	private String KEY_SOURCEENTRYKEY = "srcentrykey";
	private String KEY_SOURCEROWSEQ = "srcrowseq";
	
	public void afterImportData(ImportDataEventArgs e) {
		//导入数据后自动建立上下游关联数据
		linkSourceRow(getModel().getDataEntityType().getName(), "entryentity");
	}

	/**
	 * 通过源单号、源单类型，建立与源单的关联关系
	 * 
	 * @param targetEntityNumber 目标单实体标识
	 * @param targetEntryKey 目标单分录标识
	 */
	private void linkSourceRow(String targetEntityNumber, String targetEntryKey) {
		//源单类型字段为基础资料时，取其主键作为源单实体标识
		Object srcEntityFldValue = getModel().getValue(KEY_SOURCEBILLTYPE);
		String srcEntityNumber = "";
		if (srcEntityFldValue instanceof DynamicObject) {
			// When the type field is a base-data object, its primary key is taken as the source
			// entity number, so that key has to be a String.
			srcEntityNumber = (String)((DynamicObject)srcEntityFldValue).getPkValue();
		} else {
			srcEntityNumber = (String)srcEntityFldValue;
		}
		String srcBillNo = (String)getModel().getValue(KEY_SOURCEBILLNO);
		String srcEntryKey = (String)getModel().getValue(KEY_SOURCEENTRYKEY);
		//无源单 不链接
		if (StringUtils.isBlank(srcEntityNumber) || StringUtils.isBlank(srcBillNo)
				|| StringUtils.isBlank(srcEntryKey)) {
			// All three header values are required; if any is blank, no row is changed.
			return;
		}

		//处理源单：根据源单类型和源单单据编号加载源单
		DynamicObject[] srcObjs = loadSourceBill(srcEntityNumber, srcEntryKey, srcBillNo);
		//无源单 不链接
		if (srcObjs.length == 0) {
			return;
		}
		//缓存源单行号与（单据id，分录id）的对应关系
		Map<Integer, Object[]> srcRowIds = new HashMap<>();
		for (DynamicObject srcObj : srcObjs) {
			DynamicObjectCollection srcRows = srcObj.getDynamicObjectCollection(srcEntryKey);
			for (DynamicObject srcRow : srcRows) {
				Integer srcRowSeq = srcRow.getInt("seq");
				Object[] srcRowId = new Object[] {srcObj.getPkValue(), srcRow.getPkValue()};
				// Keys are seq alone, so if several loaded bills share the bill number, a later
				// row with the same seq replaces an earlier one, e.g. two bills each with seq 1
				// keep only the last bill's row.
				srcRowIds.put(srcRowSeq, srcRowId);
			}
		}
		//获取源单分录的表定义，用于建立关联关系
		TableDefine tableDefine = EntityMetadataCache.loadTableDefine(srcEntityNumber, srcEntryKey);
		// This table id identifies the source entry table and is written into every link row
		// created below.
		Long srcTableId = tableDefine.getTableId();
		
		//处理目标单
		//目标单的关联关系子实体：单据头为billhead_lk，分录为 分录标识_lk
		String lkEntryKey = StringUtils.equals(targetEntityNumber, targetEntryKey)
				? "billhead_lk" : targetEntryKey + "_lk";
		DynamicObject targetObj = getModel().getDataEntity(true);
		DynamicObjectCollection targetRows = targetObj.getDynamicObjectCollection(targetEntryKey);
		for (DynamicObject targetRow : targetRows) {
			//已有关联关系的行忽略
			DynamicObjectCollection linkRows = targetRow.getDynamicObjectCollection(lkEntryKey);
			// Rows that already have a link are left as they are, so running this again adds no
			// second link to them.
			if (!linkRows.isEmpty()) {
				continue;
			}
			//清理上下游关联数据
			linkRows.clear();
			//按目标行上记录的源单行号匹配源单行
			Integer srcRowSeq = targetRow.getInt(KEY_SOURCEROWSEQ);
			// A target row with srcrowseq 3 is linked only if some loaded source row has seq 3;
			// unmatched rows get no link.
			if (srcRowIds.containsKey(srcRowSeq)) {
				DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
				linkRows.add(linkRow);
				Object[] srcRowId = srcRowIds.get(srcRowSeq);
				// Field names derive from the link subentity key, e.g. entryentity_lk_stableid,
				// entryentity_lk_sbillid and entryentity_lk_sid hold the source table id, bill id
				// and row id.
				linkRow.set(lkEntryKey + "_stableid", srcTableId);
				linkRow.set(lkEntryKey + "_sbillid", srcRowId[0]);
				linkRow.set(lkEntryKey + "_sid", srcRowId[1]);
			}
		}
	}

	/**
	 * Loads the source bills whose bill-number field equals srcBillNo, selecting only id, bill
	 * number, and the entry's id and seq that the seq map needs; the caller stops when nothing
	 * matches.
	 */
	private DynamicObject[] loadSourceBill(String srcEntityNumber, String srcEntryKey, String srcBillNo) {
		BillEntityType sourceMainType = (BillEntityType)EntityMetadataCache.getDataEntityType(srcEntityNumber);
		Set<String> selectFields = new HashSet<>();
		selectFields.add("id");
		// getBillNo() gives the key of the source type's bill-number field, used both as a
		// selected field and in the filter.
		selectFields.add(sourceMainType.getBillNo());
		selectFields.add(srcEntryKey + ".id");
		selectFields.add(srcEntryKey + ".seq");
		//按单据编号加载源单
		QFilter filter = new QFilter(sourceMainType.getBillNo(),"=",srcBillNo);
		return BusinessDataServiceHelper.load(srcEntityNumber, StringUtils.join(selectFields.toArray(),","), new QFilter[] { filter });
	}
}
