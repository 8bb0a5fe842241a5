// Stand-in for the platform's DefaultPropChangedContainer: keeps a model's property-change events while suspended and hands them to the model's event proxy on resume.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;

public class DefaultPropChangedContainer implements PropChangedContainer {

	private final ModelEventProxy eventProxy;
	private final List<PropertyChangedArgs> held = new ArrayList<>();
	private int suspendCount;

	public DefaultPropChangedContainer(IDataModel model, ModelEventProxy eventProxy) {
		this.eventProxy = eventProxy;
	}

	@Override
	public boolean isSuspend() {
		return suspendCount > 0;
	}

	@Override
	public void suspend() {
		suspendCount++;
	}

	@Override
	public void resume() {
		if (suspendCount > 0 && --suspendCount > 0) {
			return;
		}
		List<PropertyChangedArgs> events = new ArrayList<>(held);
		held.clear();
		for (PropertyChangedArgs e : events) {
			eventProxy.firePopertyChanged(e);
		}
	}

	@Override
	public void raise(PropertyChangedArgs e) {
		held.add(e);
	}
}
