package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DifferentialControlInfo;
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

	private BillTypeDifferentialHelper() {
	}

	/**
	 * The field settings of every bill type of the bill, by bill type id.
	 */
	public static Map<Object, List<DifferentialControlInfo>> getDifferentialControlInfosFromCache(String entityNumber) {
		Map<Object, List<DifferentialControlInfo>> result = new HashMap<>();
		DynamicObject[] billTypes = BusinessDataServiceHelper.load("bos_billtype",
				String.join(",", "id", ENTRY + "." + FIELDKEY, ENTRY + "." + MUSTINPUT, ENTRY + "." + DEFAULTVALUE),
				new QFilter[] { new QFilter("billformid", "=", entityNumber) });
		for (DynamicObject billType : billTypes) {
			List<DifferentialControlInfo> infos = new ArrayList<>();
			DynamicObjectCollection rows = billType.getDynamicObjectCollection(ENTRY);
			for (DynamicObject row : rows) {
				DifferentialControlInfo info = new DifferentialControlInfo();
				info.setFieldKey(row.getString(FIELDKEY));
				info.setMustInput(row.getBoolean(MUSTINPUT));
				String defaultValue = row.getString(DEFAULTVALUE);
				if (StringUtils.isNotBlank(defaultValue)) {
					info.setDefaultValue(defaultValue);
				}
				infos.add(info);
			}
			result.put(billType.getPkValue(), infos);
		}
		return result;
	}
}
