/*
 * Returns a row's display format: on OK it reads font size (fs), fore colour (fc) and back colour
 * (bc) from the model and adds the rowIndex custom parameter. It hands the map to the parent view
 * as a JSON string, then closes.
 */
package kd.bos.designer.property;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DisplayFormatePlugin extends AbstractFormPlugin {
	
	private String fontsize = "fs";
	private String foreColor = "fc";
	private String backColor = "bc";

	@Override
	public void initialize() {
		this.addClickListeners(new String[]{"btnok"});
	}
	
	@Override
	public void afterCreateNewData(EventObject evt) {
		super.afterCreateNewData(evt);
	}
	
	
	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if("btnok".equals(key)) {
			returnData();
		}
	}
	
	public void returnData() {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(this.fontsize, this.getModel().getValue(fontsize));
		result.put(this.foreColor, this.getModel().getValue(foreColor));
		result.put(this.backColor, this.getModel().getValue(backColor));

		// rowIndex must be supplied as an Integer; the cast unboxes it, so a missing value throws
		// NullPointerException.
		int rowIndex = Integer.valueOf((int)this.getView().getFormShowParameter().getCustomParams().get("rowIndex"));
		result.put("rowIndex", rowIndex);
		this.getView().returnDataToParent(SerializationUtils.toJsonString(result));
		this.getView().close();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
	}
}
