package kd.bos.designer.property;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.VectorList;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The icon picker of a status icon (ide_vectorList): OK returns the icon picked in its list as the value of the
 * property it was opened for.
 */
public class VectorListPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		addClickListeners("btnok");
	}

	@Override
	public void click(EventObject evt) {
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("propertyName", getView().getFormShowParameter().getCustomParam("propertyName"));
		para.put("value", ((VectorList) getControl("vectorlist")).getFontClass());
		getView().returnDataToParent(para);
		getView().close();
	}
}
