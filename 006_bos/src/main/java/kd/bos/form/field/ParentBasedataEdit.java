/*
 * Parent-node selector that builds the list form for choosing a parent and applies what it
 * returns. For the "bos_group" base entity with a group table name, it opens the "bos_groupedit"
 * form instead of a lookup list. Otherwise it opens a modal, single-select lookup on the entity's
 * F7 list form. In edit status, filters keep the current node and its descendants out of the list.
 * On close, a "bos_group" view takes "fparentid" into "parentid"; other views defer to the parent
 * class.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;

/**
 * 父节点预览框编辑器.
 *
 */
@KSObject
public class ParentBasedataEdit extends GroupEdit {
	private static final String NUMBER = "number";
	private static final String LONGNUMBER = "longnumber";

	@Override
	protected ListShowParameter createShowListForm(BasedataProp prop) {
		GroupProp grop = (GroupProp) prop;
		String tableName = grop.getGroupTableName();
		// Default long-number delimiter; a ParentBasedataProp replaces it with its own.
		String longNumberDLM = ".";
		if (grop instanceof ParentBasedataProp) {
			longNumberDLM = ((ParentBasedataProp) grop).getLongNumberDLM();
		}
		if ("bos_group".equals(prop.getBaseEntityId()) && StringUtils.isNotBlank(tableName)) {
			ListShowParameter para = new ListShowParameter();
			para.getOpenStyle().setShowType(ShowType.Modal);
			para.setFormId("bos_groupedit");
			para.setCustomParam("groupTableName", tableName);
			return para;
		} else {
			ListShowParameter para = new ListShowParameter();
			para.setLookUp(true);
			para.setMultiSelect(false);
			para.getOpenStyle().setShowType(ShowType.Modal);
			StyleCss css = setStyleCss("960px", "580px");
			para.getOpenStyle().setInlineStyleCss(css);

			// List form id comes from the base entity's F7 list configuration.
			FormConfig formConfig = FormMetadataCache.getListFormConfig(prop.getBaseEntityId());
			para.setFormId(formConfig.getF7ListFormId());
			para.setBillFormId(prop.getBaseEntityId());
			para.setShowTitle(false);
			para.setCustomParam("groupTableName", tableName);

			// 禁止选择自己和当前节点的子节点
			if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {

				String number = (String) this.getView().getModel().getValue(NUMBER);
				Object longnumber = this.getView().getModel().getValue(LONGNUMBER);
				List<QFilter> qFilters = new ArrayList<>();
				// With a long number, descendants are excluded by prefix: longnumber "01.02" and
				// delimiter "." give not like "01.02.%", and the node itself is excluded by its
				// number.
				if (longnumber != null) {
					QFilter longNumberFilter = new QFilter(LONGNUMBER, "not like", longnumber.toString() + longNumberDLM + "%");
					qFilters.add(longNumberFilter);
					QFilter numberFilter = new QFilter(NUMBER, "!=", number);
					qFilters.add(numberFilter);

				} else {
					// Without a long number, descendants are found through the number: number "02"
					// excludes long numbers matching "%.02.%" or starting "02.", plus the node
					// itself.
					QFilter numberFilter = new QFilter(NUMBER, "!=", number);
					qFilters.add(numberFilter);

					QFilter middleFilter = new QFilter(LONGNUMBER, "not like", "%" + longNumberDLM + number + longNumberDLM + "%");
					qFilters.add(middleFilter);
					QFilter leadingFilter = new QFilter(LONGNUMBER, "not like", number + longNumberDLM + "%");
					qFilters.add(leadingFilter);
				}
				// Replaces any list filter parameter already on the list parameter.
				ListFilterParameter filter = new ListFilterParameter(qFilters, null);
				para.setListFilterParameter(filter);
			}
			if (prop instanceof ParentBasedataProp) {
				para.setMultiSelect(false);
			}
			return para;
		}
	}

	private StyleCss setStyleCss(String width, String hight) {
		StyleCss css = new StyleCss();
		css.setWidth(width);
		css.setHeight(hight);
		return css;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The branch depends on the current view's entity id, not on the property's base entity.
		if ("bos_group".equals(this.getView().getEntityId())) {
			if (e.getReturnData() != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> para = (Map<String, Object>) e.getReturnData();
				if (StringUtils.isNotBlank(para.get("fparentid"))) {
					// "fparentid" must be a String holding an integer; any other text makes
					// Integer.parseInt throw NumberFormatException.
					getModel().setValue("parentid", Integer.parseInt((String) para.get("fparentid")));
				}
			}
		} else {
			super.closedCallBack(e);
		}
	}
}
