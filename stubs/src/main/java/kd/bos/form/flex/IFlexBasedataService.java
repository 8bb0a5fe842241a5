// Stand-in for the platform's IFlexBasedataService: a flex type's hooks into building, binding and picking the items of its flex fields.
package kd.bos.form.flex;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.bos.form.flex.event.GridFlexBindDataEvent;

public interface IFlexBasedataService {

	void createFlexControlMetas(FlexControlMetaEvent e);

	void afterGridBindData(GridFlexBindDataEvent e);

	void beforeFlexItemF7(BeforeF7SelectEvent e);
}
