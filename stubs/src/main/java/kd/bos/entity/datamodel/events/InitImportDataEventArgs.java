// Stand-in for the platform's InitImportDataEventArgs: the rows and options an import (or web API save) starts with.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class InitImportDataEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, Object>> sourceDataList;
	private final Map<String, Object> option;
	private final Object dataConvertOrder;

	public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList,
			Map<String, Object> option, Object dataConvertOrder) {
		super(source);
		this.sourceDataList = sourceDataList;
		this.option = option;
		this.dataConvertOrder = dataConvertOrder;
	}

	public List<Map<String, Object>> getSourceDataList() {
		return sourceDataList;
	}

	public Map<String, Object> getOption() {
		return option;
	}

	public Object getDataConvertOrder() {
		return dataConvertOrder;
	}
}
