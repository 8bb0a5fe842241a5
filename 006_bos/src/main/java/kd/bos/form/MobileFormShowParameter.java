/*
 * Show parameter for mobile forms: it adds a mobile client type, a position and a locate flag to
 * the client config built by FormShowParameter, and names a mobile view class. Position defaults
 * to MobileFormPosition.Default and locate to false.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.MobileFormPosition;

public class MobileFormShowParameter extends FormShowParameter {

	@Override
	public Map<String, Object> createClientConfig(Map<String,Object> wrapData) {

		// The mobile keys are put after the parent builds its map, so they replace any parent
		// entries with the same names.
		Map<String, Object> config = super.createClientConfig(wrapData);		
		config.put("clienttype", "mobile");
		config.put("position", getPosition());
		config.put("islocate", isLocate());
		return config;
	}
	
	boolean isLocate = false;
	
	MobileFormPosition position = MobileFormPosition.Default;
	
	public void setPosition(MobileFormPosition position)
	{
		this.position = position;
	}

	public MobileFormPosition getPosition() { return position;}

	
	public boolean isLocate() {
		return isLocate;
	}

	public void setLocate(boolean isLocate) {
		this.isLocate = isLocate;
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.form.MobileFormView";
	}
}
