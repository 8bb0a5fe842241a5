/*
 * Server-side editor for one data field of a form. It pushes the model value to the client,
 * accepts values posted back and writes them into the data model, and sends client instructions
 * for visibility, enabled state, must-input, caption, text and focus. The bound property is looked
 * up once from the view's data model by field key and then cached. Whether that property's parent
 * is an EntryType decides if an instruction goes to the entry grid or to the field control itself.
 * Every write in postBack first passes postDataCheck and the lock check in checkEditFieldStatus,
 * and bindData masks values the user may not read, using field-control rules that are cached in
 * the form show parameter.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.TipsSupport;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

@KSObject
public class FieldEdit extends TipsSupport {

	private MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
	
	private static final String BOSFORMCORE = "bos-form-core";
	private static final String POLICY = "policy";
	private static final String VISIBLE = "visible";

	/**
	 * Key of the bound model property; while it is null, getFieldKey falls back to the control key
	 * and stores that.
	 */
	private String fieldKey;
	private String entryKey;
	private String entryControlKey;
	/**
	 * Cached bound property, filled lazily by getProperty; bindData sends nothing while it is
	 * still null.
	 */
	protected IDataEntityProperty prop;
	
	private boolean is_FlatField;
	 
	/**
	 * Text passed into the KDBizException that postBack throws when postDataCheck returns false.
	 */
	protected String postErrorMessage;

	/**
	 * Bitmask tested against the bill status in checkEditFieldStatus as lock & (2 << (status -
	 * 1)), so status 1 tests value 2 and status 2 tests value 4.
	 */
	private Integer lockIntegerVal;

	@SimplePropertyAttribute
	public Integer getLockIntegerVal() {
		return this.lockIntegerVal;
	}

	public void setLockIntegerVal(Integer lockIntegerVal) {
		this.lockIntegerVal = lockIntegerVal;
	}

	/**
	 * Steps run in a fixed order: postDataCheck validates, checkEditFieldStatus refuses locked
	 * fields, and only then does the model receive the value, so a rejected value never reaches
	 * the data entity. rowIndex and parentRowIndex go to setValue unchanged.
	 */
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		if (!postDataCheck(value)) {
			throw new KDBizException(BosErrorCode.variableNotValid, new Object[] { postErrorMessage });
		}
		if (!checkEditFieldStatus()) {
			// The lock message puts the bound property's display name into its %s placeholder.
			throw new KDBizException(BosErrorCode.variableNotValid,
					new Object[] { String.format(
							ResManager.loadKDString("无法修改锁定字段%s的值。", "FieldEdit_0", "bos-form-core", new Object[0]),
							new Object[] { getProperty().getDisplayName() }) });
		}

		this.view.getModel().setValue(getFieldKey(), value, rowIndex, parentRowIndex);

	}

	@KSMethod
	@SimplePropertyAttribute
	public String getFieldKey() {
		// With no field key set, the field binds to the property that has the same key as the
		// control.
		if (this.fieldKey == null) {
			this.fieldKey = this.key;
		}
		return this.fieldKey;
	}

	/**
	 * Serialization hook that returns true when the stored field key differs from the control key,
	 * which includes the case where it is still null.
	 */
	public boolean shouldSerializeFieldKey() {
		return !this.key.equals(this.fieldKey);
	}

	public void setFieldKey(String key) {
		this.fieldKey = key;
	}

	/**
	 * The value is read before the readability check and then replaced by a mask string when
	 * canRead returns false, so the client only ever receives the mask.
	 */
	public void bindData(BindingContext bctx) {
		Object value = getBindingValue(bctx);
		if (!canRead()) {
			value = "******";
		}

		// prop is filled by the getProperty call inside the default getBindingValue, so a field
		// whose property cannot be resolved returns here without sending anything.
		if (this.prop == null) {
			return;
		}

		// Entry fields are set per row on the grid; BasedataPropEdit instances address the column
		// by control key and all other editors by fieldKey.
		if ((this.prop.getParent() instanceof EntryType)) {
			EntryGrid grid = getEntryGrid();

			this.clientViewProxy.setEntryFieldValue(grid,
					(this instanceof BasedataPropEdit) ? getKey() : this.fieldKey, bctx.getRowIndex(), value);
		} else {
			this.clientViewProxy.setFieldProperty(getKey(), "v", value);
		}
	}

	/**
	 * Overridable hook; the default returns the bound property's value read from the data entity
	 * held by the binding context.
	 */
	public Object getBindingValue(BindingContext bctx) {
		return getFieldValue(bctx);
	}

	protected Object getFieldValue(BindingContext bctx) {
		IDataEntityProperty property = getProperty();
		if (property == null) {
			return null;
		} else {
			return property.getValue(bctx.getDataEntity());
		}
	}

	@KSMethod
	public IDataEntityProperty getProperty() {
		// Without a view there is no model to resolve against, so null is returned and nothing is
		// cached.
		if (null == this.view) {
			return null;
		}

		// The property is resolved only once, so changing the field key after this point does not
		// re-resolve it.
		if ((this.prop == null) && (StringUtils.isNotBlank(getFieldKey()))) {
			IDataModel model = this.view.getService(IDataModel.class);
			this.prop = model.getProperty(getFieldKey());
		}
		return this.prop;
	}

	@KSMethod
	public String getEntryKey() {
		return this.entryKey;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	@KSMethod
	public String getEntryControlKey() {
		return this.entryControlKey;
	}

	public void setEntryControlKey(String entryControlKey) {
		this.entryControlKey = entryControlKey;
	}

	/**
	 * Looks up the grid by entryKey first, then by entryControlKey when that lookup fails and the
	 * two keys differ. With no entryKey, it uses the name of the property's parent type, which
	 * requires prop to be resolved already.
	 */
	protected EntryGrid getEntryGrid() {
		EntryGrid grid;
		if (this.entryKey != null) {
			grid = (EntryGrid) this.view.getControl(this.entryKey);
			String entryControlKey = getEntryControlKey();
			if ((grid == null) && (StringUtils.isNotBlank(entryControlKey)) && (!this.entryKey.equals(entryControlKey))) {
				grid = (EntryGrid) this.view.getControl(getEntryControlKey());
			}
		} else {
			grid = (EntryGrid) this.view.getControl(this.prop.getParent().getName());
		}
		return grid;
	}

	/**
	 * A blank policy becomes s. Entry fields send a single visibility record to the grid named by
	 * entryKey, while other fields queue a setVisible client action for the control key.
	 */
	public void setVisible(String policy, boolean enable) {
		if (StringUtils.isBlank(policy)) {
			policy = "s";
		}

		if ((getProperty().getParent() instanceof EntryType)) {
			Map<String, Object> fieldMap = new HashMap<>();
			List<String> keys = new ArrayList<>(1);
			keys.add(this.key);
			fieldMap.put("o", policy);
			fieldMap.put("k", keys);
			fieldMap.put("vi", Boolean.valueOf(enable));
			this.clientViewProxy.setVisibleState(this.entryKey, fieldMap);
		} else {
			Map<String, Object> visableMap = new HashMap<>();
			visableMap.put("policy", policy);
			visableMap.put("visible", Boolean.valueOf(enable));

			String[] keys = { getKey() };
			visableMap.put("keys", keys);
			this.clientViewProxy.addAction("setVisible", visableMap);
		}
	}

	/**
	 * Merges into the client's existing visibility state instead of sending one record. It finds
	 * or creates the group whose o equals the policy, then finds or creates this field's map under
	 * k in that group's v list, sets vi, and resends the whole structure to the grid. For example,
	 * two calls with the same policy for different fields leave one group that holds two field
	 * maps.
	 */
	public void oldsetVisible(String policy, boolean enable) {
		if (StringUtils.isBlank(policy)) {
			policy = "s";
		}
		if ((getProperty().getParent() instanceof EntryType)) {
			List<Map<String, Object>> visibleState = (List) this.clientViewProxy.getVisibleState("visible");
			Map<String, Object> policyMap = null;
			if (visibleState == null) {
				visibleState = new ArrayList<>();
				policyMap = new HashMap<>();
				policyMap.put("o", policy);
				policyMap.put("v", new ArrayList());
				visibleState.add(policyMap);
			}
			for (Map<String, Object> map : visibleState) {
				String oString = (String) map.get("o");
				if (StringUtils.equals(oString, policy)) {
					policyMap = map;
					break;
				}
			}
			if (policyMap == null) {
				policyMap = new HashMap<>();
				policyMap.put("o", policy);
				policyMap.put("v", new ArrayList());
				visibleState.add(policyMap);
			}
			List<Map<String, Object>> keys = (List) policyMap.get("v");
			Map<String, Object> fieldMap = null;
			if (keys == null) {
				keys = new ArrayList<>();
			}
			for (Map<String, Object> map : keys) {
				String kString = (String) map.get("k");
				if (StringUtils.equals(kString, this.key)) {
					fieldMap = map;
					break;
				}
			}
			if (fieldMap == null) {
				fieldMap = new HashMap<>();
				fieldMap.put("k", this.key);
				keys.add(fieldMap);
			}
			fieldMap.put("vi", Boolean.valueOf(enable));
			this.clientViewProxy.invokeControlMethod(this.entryKey, "visible", new Object[] { visibleState });
		} else {
			Map<String, Object> visableMap = new HashMap<>();
			visableMap.put("policy", StringUtils.isNotBlank(policy) ? policy : "");
			visableMap.put("visible", Boolean.valueOf(enable));

			String[] keys = { getKey() };
			visableMap.put("keys", keys);
			this.clientViewProxy.addAction("setVisible", visableMap);
		}
	}

	/**
	 * Entry fields send a per-row lock record to the entry grid, with the row under r and enable
	 * under l. Other fields queue a setEnable action for the control key.
	 */
	@KSMethod
	public void setEnable(String policy, boolean enable, int row) {
		if (StringUtils.isBlank(policy)) {
			policy = "s";
		}

		if ((getProperty().getParent() instanceof EntryType)) {
			Map<String, Object> fieldMap = new HashMap<>();

			fieldMap.put("o", policy);
			fieldMap.put("k", this.key);
			fieldMap.put("r", Integer.valueOf(row));
			fieldMap.put("l", Boolean.valueOf(enable));
			this.clientViewProxy.setLockState(this.entryKey, fieldMap);
		} else {
			Map<String, Object> enableMap = new HashMap<>();
			enableMap.put("policy", policy);
			enableMap.put("enable", Boolean.valueOf(enable));

			String[] keys = { getKey() };
			enableMap.put("keys", keys);
			this.clientViewProxy.addAction("setEnable", enableMap);
		}
	}

	/**
	 * Accumulates row numbers into the client's lock state. Inside the policy group it reuses the
	 * field map whose l equals !enable, or creates one, then appends row to that map's r list and
	 * resends the whole state. For example, calling with enable=false for rows 1 and 3 of the same
	 * field and policy gives one map with l true and r [1, 3].
	 */
	@KSMethod
	public void oldsetEnable(String policy, boolean enable, int row) {
		if (StringUtils.isBlank(policy)) {
			policy = "s";
		}

		if ((getProperty().getParent() instanceof EntryType)) {
			List<Map<String, Object>> lockState = (List) this.clientViewProxy.getLockState("lock");
			Map<String, Object> policyMap = null;
			if (lockState == null) {
				lockState = new ArrayList<>();
				policyMap = new HashMap<>();
				policyMap.put("o", policy);
				policyMap.put("v", new ArrayList());
				lockState.add(policyMap);
			}
			for (Map<String, Object> map : lockState) {
				String oString = (String) map.get("o");
				if (StringUtils.equals(oString, policy)) {
					policyMap = map;
					break;
				}
			}
			if (policyMap == null) {
				policyMap = new HashMap<>();
				policyMap.put("o", policy);
				policyMap.put("v", new ArrayList());
				lockState.add(policyMap);
			}
			List<Map<String, Object>> keys = (List) policyMap.get("v");
			Map<String, Object> fieldMap = null;
			if (keys == null) {
				keys = new ArrayList<>();
			}
			for (Map<String, Object> map : keys) {
				String kString = (String) map.get("k");
				if (StringUtils.equals(kString, this.key) && Objects.equals(map.get("l"), Boolean.valueOf(!enable))) {
					fieldMap = map;
					break;
				}
			}
			String.valueOf(enable);
			if (fieldMap == null) {
				fieldMap = new HashMap<>();

				fieldMap.put("k", this.key);
				fieldMap.put("l", Boolean.valueOf(!enable));
				fieldMap.put("r", new ArrayList());
				keys.add(fieldMap);
			}
			List<Integer> rows = (List<Integer>) fieldMap.get("r");
			if (rows == null) {
				rows = new ArrayList<>();
				fieldMap.put("r", rows);
			}
			rows.add(Integer.valueOf(row));
			this.clientViewProxy.invokeControlMethod(this.entryKey, "lock", new Object[] { lockState });
		} else {
			Map<String, Object> enableMap = new HashMap<>();
			enableMap.put("policy", StringUtils.isNotBlank(policy) ? policy : "");
			enableMap.put("enable", Boolean.valueOf(enable));

			String[] keys = { getKey() };
			enableMap.put("keys", keys);
			this.clientViewProxy.addAction("setEnable", enableMap);
		}
	}

	@KSMethod
	public void setText(String text) {
		// The proxy is fetched from the view's services rather than taken from the clientViewProxy
		// field.
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);

		proxy.setFieldProperty(getKey(), "text", text);
	}

	/**
	 * Entry fields in a plain grid change the column editor's mi flag through the grid; card
	 * entries and header fields rewrite the control metadata instead.
	 */
	@KSMethod
	public void setMustInput(boolean value) {
		if (this.entryKey != null) {
			if ((getEntryGrid() instanceof CardEntry)) {
				setMustInputClient(value);
			} else {
				this.clientViewProxy.invokeControlMethod(this.entryKey, "setColEditorProp", new Object[] { getKey(), "mi", Boolean.valueOf(value) });
			}
		} else {
			setMustInputClient(value);
		}
	}

	/**
	 * mi is set both on the control and on its nested item editor metadata, so the two levels
	 * agree.
	 */
	private void setMustInputClient(boolean value) {
		Map<String, Object> prop = new HashMap(1);
		prop.put("mi", Boolean.valueOf(value));
		Map<String, Object> editor = new HashMap(1);
		editor.put("mi", Boolean.valueOf(value));
		prop.put("item", editor);

		this.view.updateControlMetadata(getKey(), prop);
	}

	/**
	 * Entry columns get a new header through the grid; other fields get their caption metadata
	 * updated.
	 */
	@KSMethod
	public void setCaption(LocaleString caption) {
		if (this.entryKey != null) {
			this.clientViewProxy.invokeControlMethod(this.entryKey, "setColProp", new Object[] { getKey(), "header", caption });
		} else {
			Map<String, Object> prop = new HashMap(1);
			prop.put("caption", caption);
			this.view.updateControlMetadata(getKey(), prop);
		}
	}

	@KSMethod
	public void setFocus(boolean focus) {
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "focus", focus);
	}

	/**
	 * Builds a single filter from the current header value. The field key, the current model value
	 * and the property's default compare type are each wrapped in a one-element list under
	 * FieldName, Value and Compare. Entry fields get an empty list. The property must implement
	 * IFieldHandle, otherwise the cast throws.
	 */
	public List<Map<String, List<Object>>> getDefaultFilters() {
		List<Map<String, List<Object>>> defaultFilterList = new ArrayList<>();

		if ((getProperty().getParent() instanceof EntryType)) {
			return defaultFilterList;
		}

		Map<String, List<Object>> commonFilter = new HashMap<>();
		List<Object> compareList = new ArrayList<>();
		String compareTypeId = ((IFieldHandle) getProperty()).getDefaultCompareTypeId();
		compareList.add(compareTypeId);
		List<Object> nameList = new ArrayList<>();
		nameList.add(getFieldKey());
		List<Object> valueList = new ArrayList<>();
		valueList.add(getModel().getValue(getFieldKey()));

		commonFilter.put("FieldName", nameList);
		commonFilter.put("Value", valueList);
		commonFilter.put("Compare", compareList);

		defaultFilterList.add(commonFilter);

		return defaultFilterList;
	}

	@SimplePropertyAttribute
	public boolean isFlatField() {
		return this.is_FlatField;
	}

	public void setFlatField(boolean isFlatField) {
		this.is_FlatField = isFlatField;
	}

	/**
	 * Validation hook for postBack; the default accepts every value, including null.
	 */
	protected boolean postDataCheck(Object value) {
		return true;
	}

	/**
	 * When the key field of a quick-add entry is edited at or past the last row, a new row is
	 * appended and selected. Example: with 5 rows, rowIndex 4 and size 1 give 4 + 1 >= 5, so a row
	 * is created, while rowIndex 2 gives 3 and nothing happens. Header fields and entries without
	 * quick add return without effect.
	 */
	protected void addNewLineIfKeyField(int size, int rowIndex) {
		IDataEntityProperty property = getProperty();
		IDataEntityType propParentType = property.getParent();
		EntryGrid grid;
		if ((propParentType instanceof EntryType)) {
			EntryType parent = (EntryType) propParentType;
			if (!parent.isQuickAdd()) {
				return;
			}

			grid = getEntryGrid();

			IDataModel model = this.view.getService(IDataModel.class);
			int rowCount = model.getEntryRowCount(parent.getName());

			String keyField = parent.getKeyField();
			if ((rowIndex + size >= rowCount) && (StringUtils.isNotBlank(keyField)) && (keyField.equals(property.getName()))) {
				int newRowKey = model.createNewEntryRow(parent.getName());
				grid.selectRows(newRowKey, true);
			}
		}
	}
	
	/**
	 * Setting the system property checkfieldlock to false turns the check off. The status comes
	 * from the client's status meta state, otherwise from the entity's first BillStatusProp
	 * through convertStatus, and -1 means no status was found. If any exception is thrown during
	 * the check, the result stays true.
	 */
	public boolean checkEditFieldStatus() {
		boolean checkCanEdit = true;
		Integer lock = getLockIntegerVal();
		if ("false".equals(System.getProperty("checkfieldlock"))) 
			return checkCanEdit;
		try {
			int status = -1;
			BillStatusProp statusProp = null;
			Map<String, Object> metaStatusMap = clientViewProxy.getControlMetaState("status");
			if ((metaStatusMap == null || !metaStatusMap.containsKey("status"))) {
				DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
				for (IDataEntityProperty property : properties) {
					if (property instanceof BillStatusProp) {
						statusProp = (BillStatusProp) property;
						break;
					}
				}
				
				if (statusProp != null) {
					// 单据状态值
					String dbStatus = (String) statusProp.getValue(getModel().getDataEntity());
					status = convertStatus(dbStatus);
				}
				
			} else {
				Object staObj = metaStatusMap.get("status");
				if (staObj instanceof Integer) {
					status = (Integer) staObj;
				}
			}
			Map<String, Object> controlMetaState = clientViewProxy.getControlMetaState(getFieldKey());
			// With a known status, entry fields use lockIntegerVal only when the control has no
			// meta state. Header fields use lockControl first, then the meta-state bitmask l, then
			// treat the view status as read-only, and finally fall back to the field's own
			// bitmask. Example: status 3 tests 2 << 2 = 8, so a lock value of 8 makes the field
			// not editable.
			if (status != -1) {
				if ((prop != null && prop.getParent() instanceof EntryType)) {
					if (controlMetaState == null) {
						checkCanEdit = (lock & (2 << (status - 1))) <= 0;
					}
				} else {
					if (controlMetaState != null && controlMetaState.containsKey("lockControl")) {
						// 行级或者列级直接锁定
						checkCanEdit = (boolean) controlMetaState.get("lockControl");
					} else {
						if (controlMetaState != null && controlMetaState.containsKey("l")) {
							Integer lockVal = (Integer) controlMetaState.get("l");
							checkCanEdit = (lockVal & (2 << (status - 1))) <= 0;
						} else {
							// 判断单据状态，并处理单据界面锁定
							if (status == BillOperationStatus.VIEW.getValue()) {
								checkCanEdit = false;
							} else  {
								if (!ObjectUtils.isEmpty(lock)) {
									checkCanEdit = (lock & (2 << (status - 1))) <= 0;
								} 
							}
						}
					}
				}
			} else {
				// Without a status, only an explicit lockControl entry can change the default
				// result of true.
				if (controlMetaState != null && controlMetaState.containsKey("lockControl")) {
					// 行级或者列级直接锁定
					checkCanEdit = (boolean) controlMetaState.get("lockControl");
				} 
			}
		} catch (Exception e) {
		}
		return checkCanEdit;
	}
	
	/**
	 * Maps status text to a BillOperationStatus value, with new and A both giving ADDNEW, submit
	 * and B giving SUBMIT, and audit and C giving AUDIT. Any other text gives 0; in that case 2 <<
	 * (0 - 1) evaluates to 0 because the shift count wraps to 31, so no lock bit matches.
	 */
	private int convertStatus(String status) {
		int result = 0;
		switch (status) {
		case  "new":
		  // 新增态的数据
		case "A":
			result = BillOperationStatus.ADDNEW.getValue();
			break;
		case "edit":
			result = BillOperationStatus.EDIT.getValue();
			break;
		case "view":
			result = BillOperationStatus.VIEW.getValue();
			break;
		case "submit":
		case "B":
			result = BillOperationStatus.SUBMIT.getValue();
			break;
        case "audit":
        case "C":
			result = BillOperationStatus.AUDIT.getValue();
			break;
		}
		return result;
	}
	
	/**
	 * Returns false only when the field key is in the user's cannot-read set. Every path through
	 * the first call stores either skipCheckFieldRule, which short-circuits later calls for every
	 * field on the form, or the merged rule as JSON under fieldControlRule, so only the first call
	 * per form queries the permission service.
	 */
	private boolean canRead() {
        // 是否检查过权限管控字段
        boolean readable = true;
        Boolean skipCheck = (Boolean)this.getView().getFormShowParameter().getCustomParam("skipCheckFieldRule");
        if (skipCheck != null && skipCheck) {
            return readable;
        } else {
            FieldControlRule frule = null;
            String ruleStr = (String)this.getView().getFormShowParameter().getCustomParam("fieldControlRule");
            if (!StringUtils.isBlank(ruleStr)) {
                frule = SerializationUtils.fromJsonString(ruleStr, FieldControlRule.class);
            } else {
                // The user id is taken from the request context and must parse as a long.
                long userId = Long.parseLong(RequestContext.get().getUserId());
                String mainOrg = this.getModel().getDataEntityType().getMainOrg();
                PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
                EntityType entityType = this.getModel().getDataEntityType();
                FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, ShowFormHelper.getBizAppId(this.getView().getFormShowParameter()), entityType.getName());
                if (fieldControlRules == null) {
                    this.getView().getFormShowParameter().getCustomParams().put("skipCheckFieldRule", true);
                    return readable;
                }

                frule = this.getFieldControlRule(fieldControlRules, mainOrg);
                // An empty cannot-read set means no field on this form can be masked, so the whole
                // form skips the check from now on.
                if (frule.getCanNotReadFields().isEmpty()) {
                    this.getView().getFormShowParameter().getCustomParams().put("skipCheckFieldRule", true);
                    return readable;
                }

                this.getView().getFormShowParameter().getCustomParams().put("fieldControlRule", SerializationUtils.toJsonString(frule));
            }

            if (frule.getCanNotReadFields().contains(this.getFieldKey())) {
                readable = false;
            }

            return readable;
        }
    }
	
	/**
	 * Unions the cannot-read fields of every applicable rule DTO. With a main org, a DTO applies
	 * when its main org id equals the entity's org id, or when it includes sub-orgs and its
	 * sub-org list contains that id; without a main org, every DTO applies. DTOs whose rule is
	 * null are skipped.
	 */
	private FieldControlRule getFieldControlRule(FieldControlRules fieldControlRules, String mainOrg) {
        FieldControlRule fieldControlRule = new FieldControlRule();
        fieldControlRule.setCanNotReadFields(new HashSet<String>());
        long orgId;
        FieldControlRule temp;
        if (StringUtils.isNotBlank(mainOrg)) {
            orgId = this.getMainOrgId(mainOrg);

            for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
                if (Objects.equals(listField.getMainOrgId(), Long.valueOf(orgId)) || listField.getIncludeSubOrg() && listField.getSubOrgId().contains(orgId)) {
                    temp = listField.getFieldControlRule();
                    if (temp != null) {
                        fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                    }
                }
            }
        } else {
            for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
                temp = listField.getFieldControlRule();
                if (temp != null) {
                    fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                }
            }
        }

        return fieldControlRule;
    }
	
	/**
	 * Reads the org field named by mainOrg from the current entity. A referenced object yields its
	 * primary key parsed as a long, a Long value is used directly, and null or any other type
	 * gives -1.
	 */
	private long getMainOrgId(String mainOrg) {
        DynamicObject obj = this.getModel().getDataEntity();
        long orgId = -1L;
        Object orgObj = obj.get(mainOrg);
        if (orgObj == null) {
            return orgId;
        } else {
            if (orgObj instanceof DynamicObject) {
                orgId = Long.parseLong(String.valueOf(((DynamicObject)orgObj).getPkValue()));
            } else if (orgObj instanceof Long) {
                orgId = (Long)orgObj;
            }

            return orgId;
        }
    }

}
