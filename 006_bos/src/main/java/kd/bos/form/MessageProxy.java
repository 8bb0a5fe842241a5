/*
 * Queues notice, warning, error and confirm messages for one form view and pushes them to the
 * view's client proxy as actions; it also builds and sends base-data value updates to a client
 * control. Each message is a map held in one of four lists: the add methods only queue, while the
 * show methods queue and then send that list under a MessageType name. sendToAction flushes every
 * non-empty list under its own fixed action name. The static methods collect the selected rows'
 * primary keys, load the referenced objects, read one display field and call a control method with
 * the ids and values.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.ErrorLevel;

public class MessageProxy {
	
	/**
	 * A list is emptied once sent, so each send carries only the messages added since the last.
	 */
	List<Map<String, Object>> noticeMessageListMap = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> warningMessageListMap = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> errorMessageListMap = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> confirmMessageListMap = new ArrayList<Map<String, Object>>();
	IFormView formView;
	IClientViewProxy viewProxy;
	
	private static final String TITLE="title";
	private static final String OPTION = "option";
	private static final String ID = "id";
	private static final String MSG = "msg";
	   
	public MessageProxy(IFormView formView) {
		this.formView = formView;
		// The proxy is resolved once here, so every later send from this instance goes through the
		// same proxy object.
		viewProxy = this.formView.getService(IClientViewProxy.class);
	}
	
	/**
	 * Sends the whole notice list, including notices added earlier and not yet sent, not just this
	 * one.
	 */
	public void showNotice(String titile, Object message) {
		addNotice(null, titile, message);
		send(MessageType.Notice.toString(), noticeMessageListMap);
	}
	
	public void addNotice(String titile, Object message) {
		addNotice(null, titile, message);
	}
	
	public void addNotice(Object id,String titile, Object message){
		Map<String, Object> noticeMessageMap =new HashMap<String, Object>();
		// A null id gets a fresh Uuid16 string, so every queued notice carries an id; a
		// caller-supplied id is stored as given and is not checked for duplicates.
		noticeMessageMap.put(ID, id == null ? Uuid16.create().toString() : id);
	    noticeMessageMap.put(TITLE, titile);
	    noticeMessageMap.put(MSG, message);
	    noticeMessageMap.put(OPTION, MessageBoxOptions.None);
	    noticeMessageListMap.add(noticeMessageMap);
	}
	
	public void showWarning(String titile, Object message, ErrorLevel errorLevel) {
		addWarning(titile,message,errorLevel); 
		send(MessageType.Advise.toString(), warningMessageListMap);
	}
	
	public void addWarning(String titile, Object message, ErrorLevel errorLevel){
		addWarning(null, titile, message, errorLevel); 
	}
	
	public void addWarning(Object id,String titile, Object message, ErrorLevel errorLevel){
		Map<String, Object> warningMessageMap = new HashMap<String, Object>();
		warningMessageMap.put(ID, id == null ? Uuid16.create().toString() : id);
		warningMessageMap.put(TITLE, titile);
		warningMessageMap.put(MSG, message);
		warningMessageMap.put(OPTION, MessageBoxOptions.None);
		// Warnings store the same fields as notices plus the error level under "msgType".
		warningMessageMap.put("msgType", errorLevel);
		warningMessageListMap.add(warningMessageMap);
	}
	
	public void showError(String titile, Object message) {
		addError(titile,message);
		send(MessageType.Error.toString(), errorMessageListMap);
	}
	
	public void addError(String titile, Object message){
		addError(null, titile, message);
	}
	
	public void addError(Object id, String titile, Object message){
		Map<String, Object> errorMessageMap = new HashMap<String, Object>();
		// Error maps use the keys "errorTitle" and "errorInfo" rather than the title and msg keys
		// used by notices and warnings.
		errorMessageMap.put("errorTitle", titile);
		errorMessageMap.put("errorInfo", message);
		errorMessageMap.put("option", MessageBoxOptions.None);
		errorMessageListMap.add(errorMessageMap);
	}
	
	public void showConfirm(String titile, Object message, MessageBoxOptions messageBoxOptions) {
		addConfirm(titile,message,messageBoxOptions);
		send(MessageType.Confirm.toString(), confirmMessageListMap);
	}
	
	public void addConfirm(String titile, Object message, MessageBoxOptions messageBoxOptions) {
		// Confirm maps carry no id and keep the caller's options instead of None.
		Map<String, Object> confirmMessageMap = new HashMap<String, Object>();
		confirmMessageMap.put(TITLE, titile);
		confirmMessageMap.put(MSG, message);
		confirmMessageMap.put(OPTION, messageBoxOptions);
		confirmMessageListMap.add(confirmMessageMap);
	}
	
	/**
	 * These action names differ from the MessageType names used by the show methods. Lists are
	 * flushed in the order notice, warning, error, confirm, and empty lists are skipped so no
	 * empty action is added.
	 */
	public void sendToAction() {
		if(!noticeMessageListMap.isEmpty())
			send("ShowNotificationMsg", noticeMessageListMap);
		if(!warningMessageListMap.isEmpty())
			send("ShowWarnningMsg",warningMessageListMap);
		if(!errorMessageListMap.isEmpty())
			send("showErrMsg", errorMessageListMap);
		if(!confirmMessageListMap.isEmpty())
			send("showConfirm", confirmMessageListMap);
	}
	
	private void send(String action, List<Map<String, Object>> messages) {
		// The list is copied because the clear on the next line would otherwise also empty the
		// list handed to the proxy.
		viewProxy.addAction(action, new ArrayList<>(messages));
		messages.clear();
	}

	public static void sendBaseDataSetValueAction(String key, String fieldKey, String fieldName, 
			BasedataEntityType entityType, ListSelectedRowCollection rows,IFormView formView, int clientType, int rowIndex, String clientMethodName) {
		IClientViewProxy viewProxy = formView.getService(IClientViewProxy.class);
		List<Object> pkValues = new ArrayList<Object>();
		// Null or empty rows leave the key array empty, and the batch load below is still called
		// with zero keys.
		if (rows != null && !rows.isEmpty()) {
			for(ListSelectedRow row : rows) {
				pkValues.add(row.getPrimaryKeyValue());
			}
		}	

		Map<Object, DynamicObject> mapObjects = formView.getModel().loadReferenceDataBatch(entityType, pkValues.toArray(new Object[0]));
		// The ids come from the loaded objects, not from the rows, so keys that load nothing are
		// dropped, and their order follows the map's value iteration.
		List<String> ids = new ArrayList<String>(10);
		for (DynamicObject entry : mapObjects.values()) {
			ids.add(entry.getPkValue().toString());
		}
		IDataEntityProperty property = entityType.findProperty(fieldKey);
		// When fieldKey is not a property, "name" or "number" (any case) falls back to the type's
		// name or number property; any other key leaves property null and values empty.
		if (property == null) {
			if (StringUtils.equalsIgnoreCase("name", fieldKey)) {				
				property = entityType.getProperty(entityType.getNameProperty());
			} else if (StringUtils.equalsIgnoreCase("number", fieldKey)) {
				property = entityType.getProperty(entityType.getNumberProperty());
			}
		}
		List<Object> values = new ArrayList<Object>();
		if (property !=  null) {
			for (DynamicObject entry : mapObjects.values()) {
				Object value = property.getValue(entry);
				// Null values are skipped, so values can be shorter than ids and the two lists are
				// not index-aligned; for example, three loaded objects with one null name give
				// three ids and two values.
				if (value != null) {
					values.add(value.toString());
				}
			}			
		}

		Map<String,Object> clientMeta = new HashMap<String, Object>();
		clientMeta.put("fieldName", fieldName);
		clientMeta.put("clientType", clientType);
		clientMeta.put("rowIndex", rowIndex);
		// The "value" and "id" keys are left out when their lists are empty rather than sent as
		// empty lists.
		if(!values.isEmpty()) {
			clientMeta.put("value", values);
		}
		if (!ids.isEmpty()) {
			clientMeta.put("id", ids);
		}
		viewProxy.invokeControlMethod(key, clientMethodName, clientMeta);
	}
	
	
	/**
	 * This variant takes ids and values already computed by the caller; both must be non-null
	 * because isEmpty is called on each.
	 */
	public static void sendBaseDataSetValueAction(String key, String fieldName, IFormView formView, int clientType, 
			int rowIndex, String clientMethodName, List<String> ids, List<Object> values) {
		IClientViewProxy viewProxy = formView.getService(IClientViewProxy.class);
		
		Map<String,Object> clientMeta = new HashMap<String, Object>();
		clientMeta.put("fieldName", fieldName);
		clientMeta.put("clientType", clientType);
		clientMeta.put("rowIndex", rowIndex);
		if(!values.isEmpty()) {
			clientMeta.put("value", values);
		}
		if(!ids.isEmpty()) {
			clientMeta.put("id", ids);
		}
		viewProxy.invokeControlMethod(key, clientMethodName, clientMeta);
	}

	
}
