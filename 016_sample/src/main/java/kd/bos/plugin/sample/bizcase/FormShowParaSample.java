/*
 * Bill plugin with two behaviours. Clicking buttonap1 opens a new bill of the same form in add-new
 * status, non-modal and full screen. Four basedata fields get F7 selection lists that open full
 * screen. registerListener binds this plugin as the button's click listener and as the before-F7
 * listener of each field. click and beforeF7Select only fire after that registration.
 */
package kd.bos.plugin.sample.bizcase;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

/**
 * 表单参数设置例子
 * 
 *
 */
public class FormShowParaSample extends AbstractBillPlugIn implements ClickListener, BeforeF7SelectListener {
	
	private static final String KEY_BUTTON1 = "buttonap1";
	
	/**
	 * Each key must name a basedata field control on this form, because registerListener looks it
	 * up and treats it as a BasedataEdit.
	 */
	private static final String KEY_BASEDATAFIELD1 = "org";
	private static final String KEY_BASEDATAFIELD2 = "itemclassfield";
	private static final String KEY_BASEDATAFIELD3 = "currencyfield";
	private static final String KEY_BASEDATAFIELD4 = "materielfield";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		Button button = this.getView().getControl(KEY_BUTTON1);
		button.addClickListener(this);
		
		BasedataEdit basedatafield1 = this.getView().getControl(KEY_BASEDATAFIELD1);
		basedatafield1.addBeforeF7SelectListener(this);
		
		BasedataEdit basedatafield2 = this.getView().getControl(KEY_BASEDATAFIELD2);
		basedatafield2.addBeforeF7SelectListener(this);
		
		BasedataEdit basedatafield3 = this.getView().getControl(KEY_BASEDATAFIELD3);
		basedatafield3.addBeforeF7SelectListener(this);
		
		BasedataEdit basedatafield4 = this.getView().getControl(KEY_BASEDATAFIELD4);
		basedatafield4.addBeforeF7SelectListener(this);
	}

	@Override
	public void click(EventObject evt) {
		Control source = (Control) evt.getSource();
		if(StringUtils.equals(KEY_BUTTON1, source.getKey())) {
			// The new form reuses the current view's form id, so it shows a blank new bill of the
			// same type next to the current one.
			FormShowParameter parameter = new BillShowParameter();
			parameter.setFormId(this.getView().getFormShowParameter().getFormId());
			
			//参数状态值：新增
			parameter.setStatus(OperationStatus.ADDNEW);
			parameter.getOpenStyle().setShowType(ShowType.NonModal);
			//全屏属性
			parameter.setShowFullScreen(true);

			this.getView().showForm(parameter);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Only the four fields bound in registerListener are matched. For them the show parameter
		// is cast to ListShowParameter and set to full screen before the selection list opens.
		String fieldKey = evt.getProperty().getName();
		if(StringUtils.equals(fieldKey, KEY_BASEDATAFIELD1)
				||StringUtils.equals(fieldKey, KEY_BASEDATAFIELD2)
				||StringUtils.equals(fieldKey, KEY_BASEDATAFIELD3)
				||StringUtils.equals(fieldKey, KEY_BASEDATAFIELD4)) {
			
			ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
			showParameter.setShowFullScreen(true);
		}
	}

}
