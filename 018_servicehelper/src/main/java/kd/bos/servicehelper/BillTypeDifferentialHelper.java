package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.metadata.billlayout.BillLayoutReader;
import kd.bos.orm.query.QFilter;

/**
 * The field settings each bill type of a bill gives its fields (its field control rows): which must be
 * entered, and their default values.
 */
public class BillTypeDifferentialHelper {

	private static final String ENTRY = "fieldcontrolentry";
	private static final String FIELDKEY = "fieldkey";
	private static final String MUSTINPUT = "mustinput";
	private static final String DEFAULTVALUE = "defaultvalue";

	private static final String CACHE_REGION = "billtype";

	private BillTypeDifferentialHelper() {
	}

	/**
	 * The field settings one bill type saved for its fields: must-input, default value, and the
	 * visibility and lock of each field by bill status.
	 */
	public static List<DifferentialControlInfo> getDifferentialControlInfos(String entityNumber, Long billTypeId) {
		List<DifferentialControlInfo> infos = new ArrayList<>();
		DynamicObject billType = BusinessDataServiceHelper.loadSingle(billTypeId, "bos_billtype");
		if (billType == null) {
			return infos;
		}
		for (DynamicObject row : billType.getDynamicObjectCollection(ENTRY)) {
			infos.add(toControlInfo(row));
		}
		return infos;
	}

	/**
	 * One field's settings of a bill type's field control row.
	 */
	private static DifferentialControlInfo toControlInfo(DynamicObject row) {
		DifferentialControlInfo info = new DifferentialControlInfo();
		info.setFieldKey(row.getString(FIELDKEY));
		info.setMustInput(row.getBoolean(MUSTINPUT));
		if (StringUtils.isNotBlank(row.getString(DEFAULTVALUE))) {
			info.setDefaultValue(row.getString(DEFAULTVALUE));
		}
		for (Map.Entry<String, String> visible : BillLayoutReader.VISIBLE2STATUS.entrySet()) {
			info.addVisible(visible.getValue(), row.getBoolean(visible.getKey()));
		}
		for (Map.Entry<String, String> lock : BillLayoutReader.LOCK2STATUS.entrySet()) {
			info.addLock(lock.getValue(), row.getBoolean(lock.getKey()));
		}
		return info;
	}

	/**
	 * Keeps a bill type's field settings in the shared cache, where bill pages of that type find
	 * them.
	 */
	public static void storeDifferentialControlInfos(String entityNumber, Long billTypeId,
			List<DifferentialControlInfo> infos) {
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_REGION)
				.put(entityNumber, String.valueOf(billTypeId), SerializationUtils.toJsonString(infos));
	}

	/**
	 * The settings every field of the layout has before a bill type changes them, by field key.
	 */
	public static Map<String, LayoutControlInfo> getFullControlInfos(String layoutFormId, String entityNumber) {
		return BillLayoutReader.getFullControlInfos(layoutFormId, entityNumber);
	}

	/**
	 * The field settings of every bill type of the bill, by bill type id.
	 */
	public static Map<Object, List<DifferentialControlInfo>> getDifferentialControlInfosFromCache(String entityNumber) {
		Map<Object, List<DifferentialControlInfo>> result = new HashMap<>();
		List<String> selectFields = new ArrayList<>(Arrays.asList("id", ENTRY + "." + FIELDKEY,
				ENTRY + "." + MUSTINPUT, ENTRY + "." + DEFAULTVALUE));
		for (String key : BillLayoutReader.VISIBLE2STATUS.keySet()) {
			selectFields.add(ENTRY + "." + key);
		}
		for (String key : BillLayoutReader.LOCK2STATUS.keySet()) {
			selectFields.add(ENTRY + "." + key);
		}
		DynamicObject[] billTypes = BusinessDataServiceHelper.load("bos_billtype",
				String.join(",", selectFields),
				new QFilter[] { new QFilter("billformid", "=", entityNumber) });
		for (DynamicObject billType : billTypes) {
			List<DifferentialControlInfo> infos = new ArrayList<>();
			DynamicObjectCollection rows = billType.getDynamicObjectCollection(ENTRY);
			for (DynamicObject row : rows) {
				infos.add(toControlInfo(row));
			}
			result.put(billType.getPkValue(), infos);
		}
		return result;
	}
}
