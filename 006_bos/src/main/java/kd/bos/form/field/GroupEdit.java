/*
 * Opens the selection list for a group basedata field, choosing between a group picker and the
 * entity's own lookup list.
 */
package kd.bos.form.field;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.script.annotations.KSObject;

@KSObject
public class GroupEdit extends BasedataEdit {

	/**
	 * A bos_group entity opens a modal bos_groupselect form and passes it the group table name.
	 * Any other entity opens a modal single-select lookup of that entity, 960 by 580 pixels, in
	 * its configured F7 list form.
	 */
	protected ListShowParameter createShowListForm(BasedataProp prop) {
		GroupProp grop = (GroupProp) (Object) prop;
		String tableName = grop.getGroupTableName();
		if ("bos_group".equals(prop.getBaseEntityId())) {
			ListShowParameter para = new ListShowParameter();
			para.getOpenStyle().setShowType(ShowType.Modal);
			para.setFormId("bos_groupselect");
			para.setCustomParam("groupTableName", tableName);

			return para;
		}

		ListShowParameter para = new ListShowParameter();
		para.setShowTitle(false);
		para.setLookUp(true);
		para.getOpenStyle().setShowType(ShowType.Modal);
		para.setBillFormId(prop.getBaseEntityId());

		StyleCss css = setStyleCss("960px", "580px");
		para.getOpenStyle().setInlineStyleCss(css);

		para.setMultiSelect(false);
		para.setFormId(getListFormId(prop.getBaseEntityId()));

		return para;
	}

	/**
	 * Reads the F7 list form id from the cached list form config of the entity.
	 */
	private static String getListFormId(String formId) {
		FormConfig FormConfig = FormMetadataCache.getListFormConfig(formId);
		return FormConfig.getF7ListFormId();
	}

	private StyleCss setStyleCss(String width, String hight) {
		StyleCss css = new StyleCss();
		css.setWidth(width);
		css.setHeight(hight);
		return css;
	}
}
