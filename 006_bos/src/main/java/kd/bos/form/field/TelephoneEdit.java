/*
 * Text editor that, on request, loads country and area codes via ORMUtil and returns them to the
 * client control as "responseTelViaList".
 */
package kd.bos.form.field;

import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.script.annotations.KSObject;

@KSObject
public class TelephoneEdit extends TextEdit{
	
	public void getTelViaList(){
		Map<String, List<Map<String, Object>>> countryAreaCode = ORMUtil.getCountryAndAreaCode();
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(),"responseTelViaList",countryAreaCode);
	}
}
