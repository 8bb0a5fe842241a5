/*
 * Pushes the model's data to the view's controls, either for the whole form or for a single
 * control. The whole-form path walks the control tree from the root with the bill's data. A single
 * field bound to an entry gets each entry row, one row, or one row under a parent row, along with
 * its row index. Any other control gets the bill's data.
 */
package kd.bos.mvc.form;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.filter.FilterContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.mcontrol.mobtable.MobTable;

/**
 * 表单的数据绑定：把数据模型中单据头和分录的值发给界面上的控件
 * <p>
 * Controls are bound from the form root down; a grid (or a mobile table) binds its own rows, so the
 * fields (or columns) inside it are not visited again, and a filter panel builds its own columns.
 */
public class FormDataBinder implements IFormDataBinder {

	private final IFormView view;

	public FormDataBinder(IFormView view) {
		this.view = view;
	}

	@Override
	public void updateView() {
		DynamicObject dataEntity = view.getModel().getDataEntity();
		// With no data loaded there is nothing to bind, and no control is touched.
		if (dataEntity == null) {
			return;
		}
		Control root = view.getRootControl();
		if (root instanceof Container) {
			bind(((Container) root).getItems(), new BindingContext(dataEntity));
		}
	}

	private void bind(List<Control> controls, BindingContext bctx) {
		if (controls == null) {
			return;
		}
		for (Control control : controls) {
			// Grids, mobile tables, filter panels and leaf controls bind themselves; only other
			// containers are descended into.
			if (control instanceof AbstractGrid || control instanceof MobTable || control instanceof FilterContainer
					|| !(control instanceof Container)) {
				control.bindData(bctx);
			} else {
				bind(((Container) control).getItems(), bctx);
			}
		}
	}

	@Override
	public void updateView(String key) {
		Control control = view.getControl(key);
		if (control == null) {
			return;
		}
		IDataModel model = view.getModel();
		// A field whose entry key is set lives in an entry, so it is bound once per entry row with
		// that row's index; for example, three rows give three calls with rows 0, 1 and 2.
		if (control instanceof FieldEdit && StringUtils.isNotBlank(((FieldEdit) control).getEntryKey())) {
			DynamicObjectCollection rows = model.getEntryEntity(((FieldEdit) control).getEntryKey());
			for (int row = 0; rows != null && row < rows.size(); row++) {
				control.bindData(new BindingContext(rows.get(row), row));
			}
		} else if (model.getDataEntity() != null) {
			// Any other control binds to the bill's data, and only when that data is loaded.
			control.bindData(new BindingContext(model.getDataEntity()));
		}
	}

	@Override
	public void updateView(String key, int row) {
		Control control = view.getControl(key);
		if (control instanceof FieldEdit && StringUtils.isNotBlank(((FieldEdit) control).getEntryKey())) {
			DynamicObject rowData = view.getModel().getEntryRowEntity(((FieldEdit) control).getEntryKey(), row);
			control.bindData(new BindingContext(rowData, row));
		} else {
			// A control outside an entry falls back to binding the whole control.
			updateView(key);
		}
	}

	@Override
	public void updateView(String key, int row, int parentRow) {
		Control control = view.getControl(key);
		if (control instanceof FieldEdit && StringUtils.isNotBlank(((FieldEdit) control).getEntryKey())) {
			DynamicObject rowData = view.getModel().getEntryRowEntity(((FieldEdit) control).getEntryKey(), row,
					parentRow);
			// The row is looked up under parentRow but bound with its own row index.
			control.bindData(new BindingContext(rowData, row));
		} else {
			updateView(key, row);
		}
	}
}
