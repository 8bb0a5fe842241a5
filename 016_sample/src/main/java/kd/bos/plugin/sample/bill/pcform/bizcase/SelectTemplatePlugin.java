package kd.bos.plugin.sample.bill.pcform.bizcase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The print template picker (bos_selecttemplate) that YuChenggangTestPlugin opens with the bill's form id ("formid"),
 * the bills' ids ("pkids") and "type": it offers the print templates of the bill (the print designs of its entity);
 * OK prints the bills through the template picked and, for the type "preview", opens the print preview with the PDF's
 * address; it asks for a template where none is picked.
 */
public class SelectTemplatePlugin extends AbstractFormPlugin {

	private static final String TEMPLATE = "template";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterBindData(EventObject e) {
		String formId = getView().getFormShowParameter().getCustomParam("formid");
		QFilter[] filters = { new QFilter("basedatafield.number", "=", formId), new QFilter("modeltype", "=", "PrintModel") };
		List<ComboItem> items = new ArrayList<>();
		for (DynamicObject template : QueryServiceHelper.query("bos_formmeta", "number,name", filters, "number")) {
			items.add(new ComboItem(new LocaleString(template.getString("name")), template.getString("number")));
		}
		((ComboEdit) getControl(TEMPLATE)).setComboItems(items);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			String template = (String) getModel().getValue(TEMPLATE);
			if (StringUtils.isBlank(template)) {
				getView().showTipNotification(ResManager.loadKDString("请选择打印模板。", "SelectTemplatePlugin_0", "bos-plugin-sample"));
				return;
			}
			FormShowParameter parameter = getView().getFormShowParameter();
			Object pkids = parameter.getCustomParam("pkids");
			String url = PrintServiceHelper.createPdfUrl(getView().getPageId(), (String) parameter.getCustomParam("formid"), template,
					pkids instanceof Collection ? ((Collection<?>) pkids).toArray() : (Object[]) pkids);
			if ("preview".equals(parameter.getCustomParam("type"))) {
				FormShowParameter preview = new FormShowParameter();
				preview.setFormId("bos_printpreview");
				preview.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				preview.setCustomParam("src", url);
				getView().showForm(preview);
			}
		}
		getView().close();
	}
}
