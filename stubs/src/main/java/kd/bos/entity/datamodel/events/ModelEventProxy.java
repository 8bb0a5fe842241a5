// Stand-in for the platform's ModelEventProxy: hands a data model's events to its registered listeners.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.plugin.annotation.IAnnotationPluginManager;

/**
 * Keeps the listeners of one data model and raises each event on them in the order they were added.
 * A listener whose hook another plug-in overrides (by annotation) is skipped.
 */
public class ModelEventProxy {

	private final List<IDataModelListener> dataModelListeners = new ArrayList<>();
	private final List<IDataModelChangeListener> changeListeners = new ArrayList<>();
	private IAnnotationPluginManager annotationPluginManager;

	public void addDataModelListener(IDataModelListener listener) {
		dataModelListeners.add(listener);
	}

	public void addDataModelChangeListener(IDataModelChangeListener listener) {
		changeListeners.add(listener);
	}

	public void addAnnotationPluginManager(IAnnotationPluginManager manager) {
		this.annotationPluginManager = manager;
	}

	private boolean isNotOverride(Object listener, String methodName, Class<?> argType) {
		return annotationPluginManager == null
				|| !annotationPluginManager.isOverridePluginMethod(listener.getClass(), methodName, argType);
	}

	private void fireModel(String methodName, Class<?> argType, Consumer<IDataModelListener> call) {
		for (IDataModelListener listener : new ArrayList<>(dataModelListeners)) {
			if (isNotOverride(listener, methodName, argType)) {
				call.accept(listener);
			}
		}
	}

	private void fireChange(String methodName, Class<?> argType, Consumer<IDataModelChangeListener> call) {
		for (IDataModelChangeListener listener : new ArrayList<>(changeListeners)) {
			if (isNotOverride(listener, methodName, argType)) {
				call.accept(listener);
			}
		}
	}

	public void fireGetEntityType(GetEntityTypeEventArgs e) {
		fireModel("getEntityType", GetEntityTypeEventArgs.class, l -> l.getEntityType(e));
	}

	public void fireCreateNewData(BizDataEventArgs e) {
		fireModel("createNewData", BizDataEventArgs.class, l -> l.createNewData(e));
	}

	public void fireAfterCreateNewData(EventObject e) {
		fireModel("afterCreateNewData", EventObject.class, l -> l.afterCreateNewData(e));
	}

	public void fireLoadData(LoadDataEventArgs e) {
		fireModel("loadData", LoadDataEventArgs.class, l -> l.loadData(e));
	}

	public void fireAfterLoadData(EventObject e) {
		fireModel("afterLoadData", EventObject.class, l -> l.afterLoadData(e));
	}

	public void fireAfterCopyeData(EventObject e) {
		fireModel("afterCopyData", EventObject.class, l -> l.afterCopyData(e));
	}

	public void fireInitImportData(InitImportDataEventArgs e) {
		fireModel("initImportData", InitImportDataEventArgs.class, l -> l.initImportData(e));
	}

	public void fireQueryImportBasedata(QueryImportBasedataEventArgs e) {
		fireModel("queryImportBasedata", QueryImportBasedataEventArgs.class, l -> l.queryImportBasedata(e));
	}

	public void fireAfterImportData(ImportDataEventArgs e) {
		fireModel("afterImportData", ImportDataEventArgs.class, l -> l.afterImportData(e));
	}

	public void fireBeforePopertyChanged(PropertyChangedArgs e) {
		fireChange("beforePropertyChanged", PropertyChangedArgs.class, l -> l.beforePropertyChanged(e));
	}

	public void firePopertyChanged(PropertyChangedArgs e) {
		fireChange("propertyChanged", PropertyChangedArgs.class, l -> l.propertyChanged(e));
	}

	public void fireBeforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
		fireChange("beforeSetItemValueByNumber", BeforeSetItemValueEventArgs.class,
				l -> l.beforeSetItemValueByNumber(e));
	}

	public void fireBeforeAddRow(BeforeAddRowEventArgs e) {
		fireChange("beforeAddRow", BeforeAddRowEventArgs.class, l -> l.beforeAddRow(e));
	}

	public void fireAfterAddRow(AfterAddRowEventArgs e) {
		fireChange("afterAddRow", AfterAddRowEventArgs.class, l -> l.afterAddRow(e));
	}

	public void fireBeforeDeleteRow(BeforeDeleteRowEventArgs e) {
		fireChange("beforeDeleteRow", BeforeDeleteRowEventArgs.class, l -> l.beforeDeleteRow(e));
	}

	public void fireAfterDeleteRow(AfterDeleteRowEventArgs e) {
		fireChange("afterDeleteRow", AfterDeleteRowEventArgs.class, l -> l.afterDeleteRow(e));
	}

	public void fireBeforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
		fireChange("beforeDeleteEntry", BeforeDeleteEntryEventArgs.class, l -> l.beforeDeleteEntry(e));
	}

	public void fireAfterDeleteEntry(AfterDeleteEntryEventArgs e) {
		fireChange("afterDeleteEntry", AfterDeleteEntryEventArgs.class, l -> l.afterDeleteEntry(e));
	}

	public void fireAfterMoveEntryUp(AfterMoveEntryEventArgs e) {
		fireChange("afterMoveEntryUp", AfterMoveEntryEventArgs.class, l -> l.afterMoveEntryUp(e));
	}

	public void fireAfterMoveEntryDown(AfterMoveEntryEventArgs e) {
		fireChange("afterMoveEntryDown", AfterMoveEntryEventArgs.class, l -> l.afterMoveEntryDown(e));
	}

	public void fireAfterSetEntryTop(AfterMoveEntryEventArgs e) {
		fireChange("afterSetEntryTop", AfterMoveEntryEventArgs.class, l -> l.afterSetEntryTop(e));
	}

	public void fireAfterSetEntryBottom(AfterMoveEntryEventArgs e) {
		fireChange("afterSetEntryBottom", AfterMoveEntryEventArgs.class, l -> l.afterSetEntryBottom(e));
	}
}
