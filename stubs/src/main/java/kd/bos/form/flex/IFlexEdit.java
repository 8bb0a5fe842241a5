// Stand-in for the platform's IFlexEdit: a flex field editor: the controls of its flex panel and the model behind them.
package kd.bos.form.flex;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFlexEdit {

	<T extends Control> T getFlexControl(String key);

	<T extends Control> T getFlexControl(String key, int row);

	List<Control> getFlexControls();

	IDataModel getFlexModel();

	void setFlexModelValue(Object value, int rowIndex);
}
