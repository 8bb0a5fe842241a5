/*
 * Acts as an organization item editor inside a flex field, so it reads and writes through the
 * model of the owning flex control instead of the form's main model. That owning control is found
 * by dropping the first two characters of this control's key and taking the text before the first
 * "__". Opening the F7 list first requires a list form config, then lets the flex basedata service
 * cancel it, then adds any JSON-stored filter. click writes a marker into a distributed cache
 * region for the account and page, and closedCallBack deletes that region before applying the
 * first selected primary key, or a clear.
 */
package kd.bos.form.field;

import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.flex.FlexBDValueCondition;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IMobileView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class OrgFlexEdit extends OrgEdit {

	/**
	 * JSON text that deserializes to a FlexBDValueCondition; only a nonblank value adds a filter
	 * in createAndSetListShowParameter.
	 */
	private String basedataValueCondition;

	@SimplePropertyAttribute
	public String getBasedataValueCondition() {
		return this.basedataValueCondition;
	}

	public void setBasedataValueCondition(String value) {
		this.basedataValueCondition = value;
	}

	@Override
	@SimplePropertyAttribute
	public String getDisplayProp() {
		// Casts the current prop, so the bound property must be a BasedataProp.
		return ((BasedataProp) this.prop).getDisplayProp();
	}

	@Override
	public void bindData(BindingContext bctx) {

		Object v = this.getBindingValue(bctx);
		if (this.prop == null) {
			return;
		}

		// On mobile, a flex property whose parent is an entry gets its value pushed into the entry
		// grid cell at that entry's current row; every other case sets the client field property
		// "v".
		if (this.view instanceof IMobileView) {
			// Example: a key "xxflex1__org" becomes "flex1__org", so keys[0] is "flex1".
			String[] keys = this.key.substring(2).split("__");
			FlexProp flexProp = (FlexProp) this.getModel().getProperty(keys[0]);

			if (flexProp.getParent() instanceof EntryType) {
				EntryGrid grid = (EntryGrid) this.view.getControl(flexProp.getParent().getName());
				int row = this.getModel().getEntryCurrentRowIndex(flexProp.getParent().getName());
				super.clientViewProxy.setEntryFieldValue(grid, this.getFieldKey(), row, v);
			} else {
				super.clientViewProxy.setFieldProperty(this.getKey(), "v", v);
			}

		} else {

			super.clientViewProxy.setFieldProperty(this.getKey(), "v", v);
		}
	}

	@Override
	protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
		// Without a list form config for the base entity no F7 list can open, so a KDBizException
		// is raised.
		if (FormMetadataCache.getListFormConfig(this.getBaseEntityId()) == null) {
			throw new KDBizException(ResManager.loadKDString("当前基础资料未设计F7列表！", "BasedataFlexEdit_0", "bos-form-core", new Object[0]));
		} else {
			ListShowParameter para = super.createAndSetListShowParameter(sourceMethod);
			String[] keys = this.key.substring(2).split("__");
			FlexEdit flexEdit = (FlexEdit) this.view.getControl(keys[0]);
			// Row index -1 is passed with the item's current value from the flex model.
			BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, -1, this.getFlexModel().getValue(this.key));
			e.setFormShowParameter(para);
			flexEdit.getFlexBasedataService().beforeFlexItemF7(e);
			if (e.isCancel()) {
				// Callers receive null when a listener cancels the event, and no list is shown.
				return null;
			} else {
				// The stored condition's FilterCondition is built against the main entity type,
				// and its QFilter is appended to the list's existing filters.
				if (StringUtils.isNotBlank(this.basedataValueCondition)) {
					FlexBDValueCondition fbdvc = SerializationUtils
							.fromJsonString(this.basedataValueCondition, FlexBDValueCondition.class);
					FilterCondition fc = fbdvc.getFilterCondition();
					if (fc != null) {
						FilterBuilder filterBuilder = new FilterBuilder(this.getMainEntityType(), fc, true);
						filterBuilder.buildFilter(true);
						para.getListFilterParameter().getQFilters().add(filterBuilder.getQFilter());
					}

					String expression = fbdvc.getExpression();
					if (StringUtils.isNotBlank(expression)) {
						new BOSExpression(expression);
					}
				}

				return para;
			}
		}
	}

	@Override
	public void click() {
		String[] keys = this.key.substring(2).split("__");
		super.click();
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		String accountId = CacheKeyUtil.getAcctId();
		// The region name joins the account id and page id, e.g. "acct_page_isFlexEdit", and the
		// entry key is keys[0] plus "_isFlexEdit".
		String type = String.format("%s_%s_isFlexEdit", accountId, this.view.getPageId());
		cache.put(type, keys[0] + "_" + "isFlexEdit", "1");

	}

	@Override
	public IDataEntityProperty getProperty() {
		// The property is looked up again in the flex model on every call and overwrites prop, so
		// a value from setProperty lasts only until the next getProperty.
		this.prop = this.getFlexModel().getProperty(this.key);
		return this.prop;
	}

	public void setProperty(IDataEntityProperty prop) {
		this.prop = prop;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String[] keys = this.key.substring(2).split("__");
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		String accountId = CacheKeyUtil.getAcctId();
		String type = String.format("%s_%s_isFlexEdit", accountId, this.view.getPageId());
		// The whole page region is deleted before the return data is inspected, so the marker is
		// gone even when nothing was selected.
		cache.remove(type);
		// Any return data that is not a ListSelectedRowCollection, including null, stops here.
		if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}
		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		if (rows != null) {
			// A non-empty selection, or an empty one flagged as a clear, is applied; in that case
			// the clear flag becomes isAllowEmptyRow.
			if (!rows.isEmpty() || rows.isClearFlag()) {
				boolean isAllowEmptyRow = rows.isClearFlag();
				this.modelSetValue(rows, isAllowEmptyRow);
				this.showFrequent(rows);
			}
		}

	}

	@Override
	protected void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
		IDataModel flexModel = this.getFlexModel();
		// An empty selection writes null only when clearing is allowed; without it the model is
		// left untouched.
		if (rows.isEmpty()) {
			if (isAllowEmptyRow) {
				flexModel.setValue(this.getKey(), null);
				flexModel.updateCache();
			}
		} else {
			// Only the first selected row's primary key is used, even if more rows were returned.
			Object value = rows.get(0).getPrimaryKeyValue();
			flexModel.setValue(this.getKey(), value);
			flexModel.updateCache();
		}
	}

	@Override
	public void setItemByNumber(String number) {
		// Delegates with index 0.
		this.setItemByNumber(number, 0);
	}

	@Override
	protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters) {
		super.setItemValueByID(pk, index, baseQFilters);
		// getDataModel returns the flex model, so updateCache runs on the flex model after the
		// parent writes the value.
		this.getDataModel().updateCache();
	}

	@Override
	protected void setItemValueByNumber(String number, int rowKey, List<QFilter> baseQFilters) {
		super.setItemValueByNumber(number, rowKey, baseQFilters);
		this.getDataModel().updateCache();
	}

	@Override
	protected IDataModel getDataModel() {
		return this.getFlexModel();
	}

	@Override
	protected Object getPkId(int rowIndex) {
		// rowIndex is not used; the flex model holds a single value for this key, read as a
		// DynamicObject.
		Object obj = this.getFlexModel().getValue(this.key);
		if (obj == null) {
			return null;
		} else {
			return ((DynamicObject) obj).getPkValue();
		}
	}

	private IDataModel getFlexModel() {
		String[] keys = this.key.substring(2).split("__");
		// The control under keys[0] must implement IFlexEdit.
		IFlexEdit be = (IFlexEdit) this.view.getControl(keys[0]);
		return be.getFlexModel();
	}

}
