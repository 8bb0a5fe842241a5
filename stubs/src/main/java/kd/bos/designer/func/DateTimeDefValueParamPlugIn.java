// Stand-in for the platform's DateTimeDefValueParamPlugIn: the "toDate" default-value panel's plug-in, which checks the chosen date and hands it on as the date default's settings.
package kd.bos.designer.func;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.fielddefvalue.AbstractDefValueParamPlugIn;

public class DateTimeDefValueParamPlugIn extends AbstractDefValueParamPlugIn {

	private static final String KEY_DEFAULTVALUE = "defaultvalue";

	@Override
	public boolean check(StringBuilder message) {
		if (getModel().getValue(KEY_DEFAULTVALUE) == null) {
			message.append(ResManager.loadKDString("请选择日期。", "DateTimeDefValueParamPlugIn_0", "bos-designer-plugin"));
			return false;
		}
		return true;
	}

	/** The settings of the date default, {"date": "yyyy-MM-dd HH:mm:ss"}. */
	@Override
	public Object returnParameter() {
		Object value = getModel().getValue(KEY_DEFAULTVALUE);
		Map<String, Object> setting = new HashMap<>();
		setting.put("date", value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value)
				: String.valueOf(value));
		return SerializationUtils.toJsonString(setting);
	}
}
