package kd.bos.entity.mobilelist;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;

/**
 * Shared by the mobile organization and user pickers: which organization name they show.
 */
public class MobileListPluginUtils {
	private static final String NAME = "name";
	private static final String SIMPLE_NAME = "simplename";

	private MobileListPluginUtils() {
	}

	/**
	 * The organization property the picker of the given entity shows: "simplename" when the
	 * opener asks for it with the "displayProp" parameter, else "name".
	 */
	public static String getOrgNameDisplayPro(IFormView view, String entityId) {
		Object displayProp = view.getFormShowParameter().getCustomParam("displayProp");
		return SIMPLE_NAME.equals(displayProp) ? SIMPLE_NAME : NAME;
	}

	/**
	 * The shown name of an organization; an organization without a simple name shows its name.
	 */
	public static String getOrgDisplayName(IFormView view, String entityId, DynamicObject org) {
		if (SIMPLE_NAME.equals(getOrgNameDisplayPro(view, entityId)) && org.getDataEntityType().getProperties().containsKey(SIMPLE_NAME)) {
			String simpleName = org.getString(SIMPLE_NAME);
			if (StringUtils.isNotBlank(simpleName)) {
				return simpleName;
			}
		}
		return org.getString(NAME);
	}
}
