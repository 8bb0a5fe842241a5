package kd.bos.form.operate;

import java.util.Collection;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

/**
 * Reads the bill number and main organisation of the bills an operation ran on: from the bill
 * shown on a bill page, else from the bill of the given key.
 */
public class OpFieldValueReader {

	private static final String KEPT_BILLNO = "opfieldvaluereader_billno_";

	private final IFormView view;

	private final MainEntityType entityType;

	private OpFieldValueReader(IFormView view, MainEntityType entityType) {
		this.view = view;
		this.entityType = entityType;
	}

	/**
	 * A reader for the bills of the view's entity: the bill page's, or the list page's bill form.
	 */
	public static OpFieldValueReader get(IFormView view) {
		MainEntityType entityType = null;
		if (view instanceof IBillView && view.getModel() != null) {
			entityType = view.getModel().getDataEntityType();
		} else if (view instanceof IListView && StringUtils.isNotBlank(((IListView) view).getBillFormId())) {
			entityType = EntityMetadataCache.getDataEntityType(((IListView) view).getBillFormId());
		}
		return new OpFieldValueReader(view, entityType);
	}

	/**
	 * The bill number of the bill of the key, or of the bill shown for a null key; null when the
	 * entity has no bill number or the bill is not found, unless its number was kept before.
	 */
	public String getBillNo(Object pkValue) {
		if (!(entityType instanceof BillEntityType)) {
			return null;
		}
		String billNo = ((BillEntityType) entityType).getBillNo();
		if (StringUtils.isBlank(billNo)) {
			return null;
		}
		DynamicObject bill = getBill(pkValue);
		if (bill == null) {
			// a bill that an operation deleted has the number kept before
			return pkValue == null ? null : view.getPageCache().get(KEPT_BILLNO + pkValue);
		}
		return bill.getString(billNo);
	}

	/**
	 * Keeps the numbers of the bills of the keys on the page, read before an operation deletes the
	 * bills, so that a reader of the page still gives them after.
	 */
	public void keepBillNos(Collection<Object> pkValues) {
		for (Object pkValue : pkValues) {
			String billNo = getBillNo(pkValue);
			if (billNo != null) {
				view.getPageCache().put(KEPT_BILLNO + pkValue, billNo);
			}
		}
	}

	/**
	 * The id of the main organisation of the bill of the key, or of the bill shown for a null key;
	 * null when the entity has none or the bill is not found.
	 */
	public Long getMainOrg(Object pkValue) {
		if (entityType == null || StringUtils.isBlank(entityType.getMainOrg())) {
			return null;
		}
		DynamicObject bill = getBill(pkValue);
		if (bill == null) {
			return null;
		}
		Object org = bill.get(entityType.getMainOrg());
		if (org instanceof DynamicObject) {
			Object orgId = ((DynamicObject) org).getPkValue();
			return orgId == null ? null : Long.valueOf(orgId.toString());
		}
		return org == null ? null : Long.valueOf(org.toString());
	}

	private DynamicObject getBill(Object pkValue) {
		if (view instanceof IBillView && view.getModel() != null) {
			DynamicObject shown = view.getModel().getDataEntity();
			if (shown != null && (pkValue == null || String.valueOf(pkValue).equals(String.valueOf(shown.getPkValue())))) {
				return shown;
			}
		}
		if (pkValue == null || entityType == null) {
			return null;
		}
		Map<Object, DynamicObject> bills = BusinessDataReader.loadFromCache(new Object[] { pkValue }, entityType);
		return bills.isEmpty() ? null : bills.values().iterator().next();
	}
}
