// Stand-in for the platform's MobileBillShowParameter: what a bill page on a mobile client is opened with; the client config marks it as mobile.
package kd.bos.bill;

import java.util.Map;

public class MobileBillShowParameter extends BillShowParameter {

	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> config = super.createClientConfig(setting);
		config.put("clienttype", "mobile");
		return config;
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.bill.MobileBillView";
	}
}
