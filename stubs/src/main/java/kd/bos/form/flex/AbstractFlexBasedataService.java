// Stand-in for the platform's AbstractFlexBasedataService: the service of a flex type that names none; it changes nothing.
package kd.bos.form.flex;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.bos.form.flex.event.GridFlexBindDataEvent;

public class AbstractFlexBasedataService implements IFlexBasedataService {

	@Override
	public void createFlexControlMetas(FlexControlMetaEvent e) {
	}

	@Override
	public void afterGridBindData(GridFlexBindDataEvent e) {
	}

	@Override
	public void beforeFlexItemF7(BeforeF7SelectEvent e) {
	}
}
