/*
 * Lets a script hold a form plug-in under the name FormPlugin while that plug-in keeps its own
 * behaviour. The wrapper has no state beyond the wrapped plug-in. Every method here calls the same
 * method on it with the same argument; getPluginName also returns its result. The view, the name
 * and any data therefore live in the wrapped plug-in, and events reach it in whatever order the
 * caller sends them, with no check or step added.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.CustomPrintDataObjectArgs;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnCreateDynamicUIMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.TimerElapsedArgs;
import kd.bos.script.annotations.KSObject;

/**
 * Script-visible wrapper of a form plug-in: every event is handed unchanged to the wrapped
 * plug-in, so it behaves exactly as that plug-in does.
 */
@KSObject(name = "FormPlugin")
public class KDFormPlugin<T extends IFormPlugin> implements IFormPlugin {

	/**
	 * Typed as T so that a subclass can call the wrapped plug-in's own methods through this field
	 * without a cast; it is set once and never replaced.
	 */
	protected final T plugin;

	/**
	 * The plug-in must not be null: it is stored as given and dereferenced by every later call, so
	 * a null one fails with a NullPointerException at the first event rather than here.
	 */
	public KDFormPlugin(T plugin) {
		this.plugin = plugin;
	}

	/**
	 * The name is the wrapped plug-in's: for an AbstractFormPlugin with no name set, this returns
	 * that plug-in's class name, such as kd.bos.form.plugin.ShowPicPlugin, not KDFormPlugin's.
	 */
	@Override
	public String getPluginName() {
		return plugin.getPluginName();
	}

	@Override
	public void setPluginName(String name) {
		plugin.setPluginName(name);
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		plugin.preOpenForm(e);
	}

	@Override
	public void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e) {
		plugin.setWaterMarkInfo(e);
	}

	@Override
	public void onCreateDynamicUIMetas(OnCreateDynamicUIMetasArgs e) {
		plugin.onCreateDynamicUIMetas(e);
	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		plugin.onGetControl(e);
	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		plugin.loadCustomControlMetas(e);
	}

	/**
	 * The view is stored in the wrapped plug-in, so an AbstractFormPlugin's getModel, getPageCache
	 * and getControl work on it; the wrapper keeps no view of its own.
	 */
	@Override
	public void setView(IFormView formView) {
		plugin.setView(formView);
	}

	@Override
	public void initialize() {
		plugin.initialize();
	}

	/**
	 * An AbstractFormPlugin that calls addClickListeners here registers itself, not this wrapper,
	 * so the controls' click events reach it directly without passing through click below.
	 */
	@Override
	public void registerListener(EventObject e) {
		plugin.registerListener(e);
	}

	@Override
	public void afterBindData(EventObject e) {
		plugin.afterBindData(e);
	}

	@Override
	public void beforeBindData(EventObject e) {
		plugin.beforeBindData(e);
	}

	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		plugin.beforeFieldPostBack(e);
	}

	@Override
	public void messageBoxClosed(MessageBoxClosedEvent e) {
		plugin.messageBoxClosed(e);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		plugin.beforeClosed(e);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		plugin.closedCallBack(e);
	}

	/**
	 * With an AbstractFormPlugin inside that does not override this, the call does nothing, since
	 * that class's default body is empty.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		plugin.confirmCallBack(e);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		plugin.beforeDoOperation(e);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		plugin.afterDoOperation(e);
	}

	@Override
	public void contextMenuClick(ContextMenuClickEvent e) {
		plugin.contextMenuClick(e);
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		plugin.customEvent(e);
	}

	@Override
	public void TimerElapsed(TimerElapsedArgs e) {
		plugin.TimerElapsed(e);
	}

	@Override
	public void customPrintDataObject(CustomPrintDataObjectArgs e) {
		plugin.customPrintDataObject(e);
	}

	@Override
	public void destory() {
		plugin.destory();
	}

	@Override
	public void flexBeforeClosed(FlexBeforeClosedEvent e) {
		plugin.flexBeforeClosed(e);
	}

	/**
	 * For an AbstractFormPlugin, the object is logged at info level as its String.valueOf text,
	 * with null written as "null", under AbstractFormPlugin's logger.
	 */
	@Override
	public void trace(Object object) {
		plugin.trace(object);
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		plugin.clientCallBack(e);
	}

	@Override
	public void pageRelease(EventObject e) {
		plugin.pageRelease(e);
	}

	@Override
	public void beforeCheckDataPermission(BeforeDoCheckDataPermissionArgs args) {
		plugin.beforeCheckDataPermission(args);
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		plugin.beforeClick(evt);
	}

	/**
	 * The event is passed on unchanged because the plug-ins in this package read the clicked
	 * control from its source, for example to compare its key with btnok; a new event would lose
	 * that source.
	 */
	@Override
	public void click(EventObject evt) {
		plugin.click(evt);
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		plugin.beforeItemClick(evt);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		plugin.itemClick(evt);
	}

	@Override
	public void getEntityType(GetEntityTypeEventArgs e) {
		plugin.getEntityType(e);
	}

	@Override
	public void createNewData(BizDataEventArgs e) {
		plugin.createNewData(e);
	}

	/**
	 * The plug-ins here read their opener's custom parameters and set model values at this point;
	 * the model they reach is the one of the view that setView handed on, so those values land in
	 * this page's data.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		plugin.afterCreateNewData(e);
	}

	@Override
	public void loadData(LoadDataEventArgs e) {
		plugin.loadData(e);
	}

	@Override
	public void afterLoadData(EventObject e) {
		plugin.afterLoadData(e);
	}

	@Override
	public void afterCopyData(EventObject e) {
		plugin.afterCopyData(e);
	}

	@Override
	public void initImportData(InitImportDataEventArgs e) {
		plugin.initImportData(e);
	}

	@Override
	public void queryImportBasedata(QueryImportBasedataEventArgs e) {
		plugin.queryImportBasedata(e);
	}

	@Override
	public void afterImportData(ImportDataEventArgs e) {
		plugin.afterImportData(e);
	}

	/**
	 * Before and after property changes both go to the same plug-in, so any state it keeps between
	 * the two calls stays together.
	 */
	@Override
	public void beforePropertyChanged(PropertyChangedArgs e) {
		plugin.beforePropertyChanged(e);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		plugin.propertyChanged(e);
	}

	@Override
	public void beforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
		plugin.beforeSetItemValueByNumber(e);
	}

	@Override
	public void beforeAddRow(BeforeAddRowEventArgs e) {
		plugin.beforeAddRow(e);
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		plugin.afterAddRow(e);
	}

	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		plugin.beforeDeleteRow(e);
	}

	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		plugin.afterDeleteRow(e);
	}

	@Override
	public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
		plugin.beforeDeleteEntry(e);
	}

	@Override
	public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
		plugin.afterDeleteEntry(e);
	}

	/**
	 * The four move events are forwarded separately, so the wrapped plug-in can tell a move up
	 * from a move to the top even though all four take AfterMoveEntryEventArgs.
	 */
	@Override
	public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
		plugin.afterMoveEntryUp(e);
	}

	@Override
	public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
		plugin.afterMoveEntryDown(e);
	}

	@Override
	public void afterSetEntryTop(AfterMoveEntryEventArgs e) {
		plugin.afterSetEntryTop(e);
	}

	@Override
	public void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
		plugin.afterSetEntryBottom(e);
	}
}
