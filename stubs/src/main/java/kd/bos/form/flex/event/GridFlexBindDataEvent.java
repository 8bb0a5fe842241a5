// Stand-in for the platform's GridFlexBindDataEvent: a page of a grid just bound, handed to the service of one of its flex fields.
package kd.bos.form.flex.event;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryData;
import kd.bos.form.flex.PartialFlexMeta;

public class GridFlexBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String flexKey;
	private final transient DynamicObject dataEntity;
	private transient EntryData clientData;
	private transient PartialFlexMeta partialFlex;

	public GridFlexBindDataEvent(Object source, String flexKey, DynamicObject dataEntity) {
		super(source);
		this.flexKey = flexKey;
		this.dataEntity = dataEntity;
	}

	public String getFlexKey() {
		return flexKey;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public EntryData getClientData() {
		return clientData;
	}

	public void setClientData(EntryData clientData) {
		this.clientData = clientData;
	}

	public PartialFlexMeta getPartialFlex() {
		return partialFlex;
	}

	public void setPartialFlex(PartialFlexMeta partialFlex) {
		this.partialFlex = partialFlex;
	}
}
