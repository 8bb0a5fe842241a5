/*
 * Bill form plugin that opens the print-template selection form as a modal dialog when the toolbar
 * item barselect is clicked. It passes three custom parameters to that form: the target bill form
 * id, an array holding the current bill's primary key, and the mode preview. It also handles value
 * changes on multi-basedata fields. It works out a form id that depends on whether the hosting
 * view is a mobile view, a list view or a plain bill view.
 */
package kd.bos.plugin.sample.bill.pcform.bizcase;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;

public class YuChenggangTestPlugin extends AbstractBillPlugIn {

	@Override
	public void initialize() {
		super.initialize();
		this.addClickListeners(new String[]{"btnok"});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// The constant is compared against the item key, so a null key fails the test instead of
		// throwing.
		if ("barselect".equals(evt.getItemKey())){
			//获取所选模板，固定单据id
			Object[] pkidArr = new Object[]{getModel().getDataEntity().getPkValue()};

			Object type = "preview";

			FormShowParameter param = new FormShowParameter();
			param.getOpenStyle().setShowType(ShowType.Modal);
			param.setFormId("bos_selecttemplate");
			param.setCustomParam("formid", "ycg_testprintbill");    //单据id
			param.setCustomParam("pkids", pkidArr);
			param.setCustomParam("type",type);

			this.getView().showForm(param);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
	}

	/**
	 * Builds the parameters for the print-preview form, which opens in a new main tab and gets the
	 * PDF address as the src custom parameter.
	 */
	private FormShowParameter buildParameter(String pdfUrl) {
		FormShowParameter para = new FormShowParameter();
		para.setFormId("bos_printpreview");
		para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		para.setCustomParam("src", pdfUrl);
		return para;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only multi-basedata properties are handled. The new value of the first change-set entry
		// is cast to a collection of the selected basedata rows.
		if (e.getProperty() instanceof MulBasedataProp) {
			MulBasedataProp pro = (MulBasedataProp)e.getProperty();
			DynamicObjectCollection orgs = (DynamicObjectCollection)(e.getChangeSet()[0].getNewValue());
			pro.getRefBasedataPkValues(orgs);
		}
	}

	/**
	 * Starts from the form id in the show parameter. On a mobile view it is replaced by the entity
	 * type id of the form config. On a list view it is replaced by the bill form id the list
	 * shows. Either way the bill's id is returned instead of the hosting form's id.
	 */
	protected String getFormId() {
		String id = this.getView().getFormShowParameter().getFormId();
		if (this.getView() instanceof IMobileView) {
			MobileBillShowParameter mo = (MobileBillShowParameter) this.getView().getFormShowParameter();
			id = mo.getFormConfig().getEntityTypeId();
		} else if (this.getView() instanceof IListView) {
			id = ((ListView)this.getView()).getBillFormId();
		}
		return id;
	}
}
