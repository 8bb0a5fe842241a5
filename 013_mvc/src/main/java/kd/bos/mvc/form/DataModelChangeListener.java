/*
 * Keeps the form's controls and client-side grids in step with changes to the form's data model,
 * and runs form rules on those changes. When a property changes, the listener finds the controls
 * bound to it. It rebinds them, updates their dependent child controls and delegate organisation
 * fields, raises form rules, and refreshes grid totals. When rows are added, deleted or moved, it
 * either sends small row actions to the client proxy or redraws the whole grid, depending on
 * paging state. Control lookups share one binder map, which is loaded lazily from the form
 * metadata cache and then kept for the listener's lifetime.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.QtyEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.UnitConvertHelper;

class DataModelChangeListener implements IDataModelListener, IDataModelChangeListener {

	private static final Log log = LogFactory.getLog(DataModelChangeListener.class);
	/**
	 * The form whose controls, model, rule container and client proxy every handler reaches
	 * through service lookups.
	 */
	private IFormView view;

	/**
	 * Fixed at construction from the form config. When false, the binder map is never loaded, so
	 * child and delegate lookups come back empty and getEdits returns only the property's own
	 * control.
	 */
	private boolean hasBinderMap;

	public DataModelChangeListener(IFormView view) {
		this.view = view;
		setHasBinderMap(view.getFormShowParameter().getFormConfig().isHasBinderMap());
	}

	public boolean isHasBinderMap() {
		return hasBinderMap;
	}

	private void setHasBinderMap(boolean hasBinderMap) {
		this.hasBinderMap = hasBinderMap;
	}

	private IClientViewProxy getViewProxy() {
		// Looked up from the view on each call rather than stored in a field.
		return view.getService(IClientViewProxy.class);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		IDataModel model = view.getService(IDataModel.class);
		// A new data entity counts as one added item, so item-added rules run on the header.
		raiseItemAdded(model);
	}

	@Override
	public void afterImportData(ImportDataEventArgs e) {
		IDataModel model = view.getService(IDataModel.class);
		// Imported data that came from the database skips item-added rules; only new, unsaved
		// entities raise them.
		if (!model.getDataEntity().getDataEntityState().getFromDatabase()) {
			raiseItemAdded(model);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty prop = e.getProperty();
		// Holds the property's own control plus any controls the binder map lists under its name.
		// Dependent child controls are updated only when at least one such control exists.
		List<FieldEdit> edits = getEdits(prop.getName());
		if (edits.size() > 0) {
			bindEditData(prop, e.getChangeSet(), edits);
			updateChildren(prop, e.getChangeSet());
		}
		// Delegate organisation defaults are pushed whenever an organisation changes, whether or
		// not it has controls of its own.
		if (prop instanceof OrgProp) {
			updateDelegate(prop, e.getChangeSet());
		}

		// Rules are raised once for the whole change set, after the property's controls and
		// dependents have been rebound.
		FormRuleContainer ruleContaiber = (FormRuleContainer) view.getService(RuleContainer.class);
		ruleContaiber.raiseDataChanged(e.getProperty(), Arrays.asList(e.getChangeSet()),
				new FormRuleExecuteContext(view));

		// After the rules run, totals are refreshed. An amount inside an entry updates the
		// floating bottom total of its column, while a header amount is skipped. A currency in an
		// entry re-summarises that grid and each sub-entry grid the view can find. A header
		// currency re-summarises every entry grid of the entity.
		for (FieldEdit fieldEdit : edits) {
			if (fieldEdit.getProperty() instanceof AmountProp) {
				String entryKey = fieldEdit.getEntryKey();
				if (StringUtils.isBlank(entryKey)) {
					continue;
				}
				EntryGrid entryGrid = (EntryGrid) fieldEdit.getView().getControl(entryKey);
				entryGrid.setAmountTotalFloatButtomData(fieldEdit.getKey());

			} else if (fieldEdit.getProperty() instanceof CurrencyProp) {
				String entryKey = fieldEdit.getEntryKey();
				if (!StringUtils.isBlank(entryKey)) {
					EntryGrid entryGrid = (EntryGrid) fieldEdit.getView().getControl(entryKey);
					entryGrid.summary();
					if (entryGrid.getSubEntryGrids() == null) {
						continue;
					}
					for (String subKey : entryGrid.getSubEntryGrids()) {
						if (view.getControl(subKey) != null) {
							((EntryGrid) view.getControl(subKey)).summary();
						}
					}
				} else {
					Map<String, EntityType> entities = fieldEdit.getModel().getDataEntityType().getAllEntities();
					if (entities == null || entities.size() == 0) {
						continue;
					}
					entities.keySet().forEach(p -> {
						if (entities.get(p) instanceof EntryType) {
							if (view.getControl(p) instanceof EntryGrid) {
								((EntryGrid) view.getControl(p)).summary();
							}
						}
					});

				}
			}
		}
	}

	/**
	 * Updates the controls the binder map lists as children of the changed property. Which path
	 * runs depends on the property type.
	 */
	private void updateChildren(IDataEntityProperty prop, ChangeData[] changeDatas) {
		List<FieldEdit> edits = getChildEdits(prop.getName());
		if (edits.isEmpty()) {
			return;
		}

		if (prop instanceof CurrencyProp || prop instanceof UnitProp || prop instanceof OrgProp) {
			List<FieldEdit> propEdits = new ArrayList<>();
			List<FieldEdit> controlEdits = new ArrayList<>();
			// Sorts the children. A basedata field is only rebound. A date-time field is rebound
			// and also gets new format or time-zone info. Any other child, such as a decimal or
			// unit field, only gets its format updated.
			for (FieldEdit fieldEdit : edits) {
				if (fieldEdit instanceof BasedataPropEdit) {
					propEdits.add(fieldEdit);
					continue;
				} else if (fieldEdit instanceof DateTimeEdit) {
					propEdits.add(fieldEdit);
				}
				controlEdits.add(fieldEdit);
			}
			if (prop instanceof UnitProp) {
				// 如果 单位 更改表单数量字段值
				if (((UnitProp) prop).isFollowUnitToChange()) {
					// Only the first change row drives quantity conversion. It runs only when both
					// the old and new units are set, so setting or clearing a unit converts
					// nothing. Any conversion error text is shown as a notification.
					ChangeData changeData = changeDatas[0];
					if (changeData.getNewValue() != null && changeData.getOldValue() != null) {
						Long newUnitPkid = (Long) ((DynamicObject) changeData.getNewValue()).getPkValue();
						Long oldUnitPkId = (Long) ((DynamicObject) changeData.getOldValue()).getPkValue();
						StringBuilder errMsg = new StringBuilder();
						UnitConvertHelper.convertQtyByNewUnit(view.getModel(), (UnitProp) prop, newUnitPkid, oldUnitPkId,
								changeData.getRowIndex(), errMsg);
						if (errMsg.length() > 0) {
							view.showErrorNotification(errMsg.toString());
						}
					}
				}
			}

			// Format info is applied to the format-only and date-time children before the value
			// children are rebound.
			updateFmt(prop, changeDatas, controlEdits);
			bindEditData(prop, changeDatas, propEdits);
		} else if (prop instanceof ItemClassTypeProp) {
			updateItemClass((ItemClassTypeProp) prop, changeDatas, edits);
		} else if (prop instanceof MaterielProp && FmtInfoUtils.applyMaterialPrecision(view.getModel())) {
			// A material change with material precision enabled looks two levels down. It takes
			// the quantity fields listed as children of each unit child and sends client format
			// actions only for those. Format info is still computed for all of the material's
			// children, and all of them are rebound.
			List<FieldEdit> fmtEdits = new ArrayList<>();
			for (FieldEdit fieldEdit : edits) {
				if (fieldEdit instanceof UnitEdit) {
					for (Control control : getChildEdits(fieldEdit.getFieldKey())) {
						if (control instanceof QtyEdit) {
							fmtEdits.add((FieldEdit) control);
						}
					}
				}
			}
			setFmtInfo(prop, changeDatas, edits);
			sendUpdateFmtAction(prop, changeDatas, fmtEdits);
			bindEditData(prop, changeDatas, edits);
		} else {
			bindEditData(prop, changeDatas, edits);
		}

	}

	@SuppressWarnings({"unchecked"})
	private void updateDelegate(IDataEntityProperty prop, ChangeData[] changeDatas) {
		// Looks up the organisation controls whose defaults depend on the changed organisation.
		// For each change row, it asks the model's default-value provider for a new default and
		// writes it back into the model with setValue.
		List<FieldEdit> edits = getDelegateOrgs(prop.getName());
		if (edits.isEmpty()) {
			return;
		}
		// -1 means no filter. For a sub-entry property, only changes under the parent entry's
		// current row are applied.
		int currentParentRowIndex = -1;
		if (prop.getParent() instanceof SubEntryType) {
			currentParentRowIndex = view.getModel().getEntryCurrentRowIndex(prop.getParent().getParent().getName());
		}
		for (ChangeData o : changeDatas) {
			if (currentParentRowIndex < 0 || currentParentRowIndex == o.getParentRowIndex()) {
				IDefValueProvider defValueProvider = (IDefValueProvider) view.getModel()
						.getService(IDefValueProvider.class);
				for (int i = 0; i < edits.size(); i++) {

					if (defValueProvider != null) {
						OrgProp po = (OrgProp) edits.get(i).getProperty();
						Object defOrgValue = defValueProvider.getOrgDefValue(view.getModel(), po, o);
						if (defOrgValue != null) {
							// Which rows get the default depends on where the delegate and the
							// changed organisation sit. If both are in sub-entries, the same row
							// and parent row are used. A sub-entry delegate with an entry source
							// fills every sub-entry row of the changed entry row. If both are in
							// entries, the same row is used. An entry delegate with a header
							// source fills every row of its entry. Other combinations write
							// nothing.
							if ((po.getParent() instanceof SubEntryType) && (prop.getParent() instanceof SubEntryType)) {
								view.getModel().setValue(edits.get(i).getKey(), defOrgValue, o.getRowIndex(),
										o.getParentRowIndex());
							} else if ((po.getParent() instanceof SubEntryType)
									&& (prop.getParent() instanceof EntryType)) {
								int count = (o.getDataEntity())
										.getDynamicObjectCollection(po.getParent().getName()).size();
								for (int index = 0; index < count; index++) {
									view.getModel().setValue(edits.get(i).getKey(), defOrgValue, index,
											o.getRowIndex());
								}
							} else if ((po.getParent() instanceof EntryType)
									&& (prop.getParent() instanceof EntryType)) {
								view.getModel().setValue(edits.get(i).getKey(), defOrgValue, o.getRowIndex(),
										o.getParentRowIndex());
							} else if ((po.getParent() instanceof EntryType)
									&& (prop.getParent() instanceof EntityType)) {
								int count = view.getModel().getEntryRowCount(po.getParent().getName());
								for (int index = 0; index < count; index++) {
									view.getModel().setValue(edits.get(i).getKey(), defOrgValue, index,
											o.getParentRowIndex());
								}
							}
						}
					}
				}
			}
		}
	}

	@SuppressWarnings({"deprecation"})
	private void updateItemClass(ItemClassTypeProp prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
		// Rebinds controls that depend on an item-class property. A header change rebinds header
		// controls once per change row, and rebinds entry controls for every row of their entry.
		if (prop.getParent() instanceof MainEntityType) {
			for (FieldEdit edit : edits) {
				if (StringUtils.isBlank(edit.getEntryKey())) {
					for (ChangeData o : changeDatas) {
						BindingContext bctx = new BindingContext(o.getDataEntity());
						edit.bindData(bctx);
					}
				} else {
					DynamicObjectCollection rows = view.getModel().getEntryEntity(edit.getEntryKey());
					for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
						BindingContext bctx = new BindingContext(rows.get(rowIndex), rowIndex);
						edit.bindData(bctx);
					}

				}
			}
		} else if (prop.getParent() instanceof SubEntryType) {
			// For a sub-entry property, only change rows under the parent entry's current row are
			// rebound.
			int currentParentRowIndex = view.getModel().getEntryCurrentRowIndex(prop.getParent().getParent().getName());
			for (ChangeData o : changeDatas) {
				if (currentParentRowIndex < 0 || currentParentRowIndex == o.getParentRowIndex()) {
					BindingContext bctx = new BindingContext(o.getDataEntity(), o.getRowIndex());
					for (int i = 0; i < edits.size(); i++) {
						edits.get(i).bindData(bctx);
					}
				}
			}
		} else if (prop.getParent() instanceof EntryType) {
			for (FieldEdit edit : edits) {
				// Controls in the property's own entry rebind just the changed rows. Controls in a
				// sub-entry of that entry rebind all of that sub-entry's rows, but only when the
				// changed row is the entry's current row.
				if (StringUtils.equals(prop.getParent().getName(), edit.getEntryKey())) {
					for (ChangeData o : changeDatas) {
						BindingContext bctx = new BindingContext(o.getDataEntity(), o.getRowIndex());
						edit.bindData(bctx);
					}
				} else if (prop.getParent().getProperties().containsKey(edit.getEntryKey())) {
					int currentParentRowIndex = view.getModel().getEntryCurrentRowIndex(prop.getParent().getName());
					for (ChangeData o : changeDatas) {
						if (currentParentRowIndex == o.getRowIndex()) {
							DynamicObjectCollection subEntryRows = (o
									.getDataEntity()).getDynamicObjectCollection(edit.getEntryKey());
							for (int rowIndex = 0; rowIndex < subEntryRows.size(); rowIndex++) {
								BindingContext bctx = new BindingContext(subEntryRows.get(rowIndex), rowIndex);
								edit.bindData(bctx);
							}
						}
					}
				}
			}
		}
	}

	@SuppressWarnings({"rawtypes"})
	private void updateFmt(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
		setFmtInfo(prop, changeDatas, edits);
		sendUpdateFmtAction(prop, changeDatas, edits);
	}

	/**
	 * Sends format refreshes to the client, once per change row. Controls in the changed
	 * property's own entry are grouped by entry key, so each grid gets one cell-format call for
	 * that row listing all its fields. Controls in any other entry get a whole-column format
	 * update. Header controls, with a null entry key, get an "updateFmt" client action.
	 */
	private void sendUpdateFmtAction(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
		for (ChangeData o : changeDatas) {
			Map<String, List<String>> gridFmtMapping = new HashMap<>();
			for (FieldEdit edit : edits) {
				if (edit.getEntryKey() != null) {
					if (prop.getParent().getName().equals(edit.getEntryKey())) {
						List<String> fields = gridFmtMapping.get(edit.getEntryKey());
						if (fields == null) {
							gridFmtMapping.put(edit.getEntryKey(), fields = new ArrayList<>());
						}
						fields.add(edit.getFieldKey());
					} else {
						List<EntryGrid> grids = getEdits(edit.getEntryKey());
						for (EntryGrid grid : grids) {
							grid.updateColFmt(edit.getFieldKey());
						}
					}
				} else {
					getViewProxy().addAction("updateFmt", edit.getKey());
				}
			}
			for (Map.Entry<String, List<String>> entry : gridFmtMapping.entrySet()) {
				List<EntryGrid> grids = getEdits(entry.getKey());
				for (EntryGrid grid : grids) {
					grid.updateCellFmt(entry.getValue(), o.getRowIndex());
				}
			}
		}

	}

	private void bindEditData(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
		// -1 means no filter. For a sub-entry property, only changes under the parent entry's
		// current row are rebound.
		int currentParentRowIndex = -1;
		if (prop.getParent() instanceof SubEntryType) {
			currentParentRowIndex = view.getModel().getEntryCurrentRowIndex(prop.getParent().getParent().getName());
		}
		for (ChangeData o : changeDatas) {
			if (currentParentRowIndex < 0 || currentParentRowIndex == o.getParentRowIndex()) {
				for (int i = 0; i < edits.size(); i++) {
					FieldEdit edit = edits.get(i);
					bindEditData(prop, edit, o);
				}
			}
		}
	}

	private void bindEditData(IDataEntityProperty prop, FieldEdit edit, ChangeData o) {
		if (StringUtils.isNotBlank(edit.getEntryKey())) {
			// If the control shares the changed property's entry, or is a header control, only the
			// changed row is rebound, with its row index.
			if (prop.getParent().getName().equals(edit.getEntryKey())) {
				edit.bindData(new BindingContext(o.getDataEntity(), o.getRowIndex()));
			} else {
				IDataEntityType parent = edit.getProperty().getParent();
				if (parent.getParent() == null) {
					// NOTE: 分录Grid的列只能绑定自己的分录快照
					// NOTE: 不支持绑定主子分录中的子分录
				} else {
					// If the control's entry differs from the property's, every row the model
					// currently returns for the control's entry is rebound, with its position as
					// the row index. Only the second branch returns early when that collection is
					// null.
					if (prop.getParent().getName().equals(parent.getParent().getName())) {
						DynamicObjectCollection rows = view.getModel().getEntryEntity(parent.getName());
						int i = 0;
						for (DynamicObject row : rows) {
							edit.bindData(new BindingContext(row, i++));
						}

					} else {
						DynamicObjectCollection subEntryRows = view.getModel().getEntryEntity(parent.getName());

						if (subEntryRows == null) {
							return;
						}

						int j = 0;
						for (DynamicObject subEntryRow : subEntryRows) {
							edit.bindData(new BindingContext(subEntryRow, j++));
						}
					}
				}
			}
		} else {
			edit.bindData(new BindingContext(o.getDataEntity(), o.getRowIndex()));
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void setFmtInfo(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
		// Groups the format-bearing children by entry key, with null standing for header controls.
		// The children counted are decimal fields, date-time fields that are not date-only, and
		// unit fields. Iteration order over the map is unspecified.
		Map<String, List<FieldEdit>> entryFields = new HashMap<>();

		for (FieldEdit edit : edits) {
			if ((edit instanceof DecimalEdit) || ((edit instanceof DateTimeEdit) && !(edit instanceof DateEdit))
					|| (edit instanceof UnitEdit)) {
				if (entryFields.get(edit.getEntryKey()) == null) {
					List<FieldEdit> list = new ArrayList<>();
					list.add(edit);
					entryFields.put(edit.getEntryKey(), list);
				} else {
					entryFields.get(edit.getEntryKey()).add(edit);
				}
			}
		}

		for (Map.Entry<String, List<FieldEdit>> entry : entryFields.entrySet()) {
			if (entry.getKey() == null) {
				// Header formats use only the last change row's new value.
				DynamicObject object = (DynamicObject) changeDatas[changeDatas.length - 1].getNewValue();
				if (prop instanceof MaterielProp) {
					for (FieldEdit edit : entry.getValue()) {
						// For a material change, each header unit field gets a unit format worked
						// out from the unit currently on the entity together with the new
						// material. Each format is keyed by that unit field's own key.
						String unitKey = edit.getFieldKey();
						DynamicObject unitObj = changeDatas[changeDatas.length - 1].getDataEntity()
								.getDynamicObject(unitKey);
						if (edit.getProperty() instanceof UnitProp) {
							getViewProxy().setNumFmtInfo(unitKey,
									FmtInfoUtils.getUnitFmt((UnitProp) edit.getProperty(), unitObj, object));
						}
					}

				} else {
					if (object != null) {
						if (prop instanceof CurrencyProp) {
							// The format here is keyed by the changed property's name, not by each
							// child's key. It is sent once for the whole header group.
							getViewProxy().setNumFmtInfo(prop.getName(), FmtInfoUtils.getCurrencyFmt(object));
						} else if (prop instanceof UnitProp) {
							DynamicObject materielObj = null;
							String materielKey = ((UnitProp) prop).getMaterielField();
							if (StringUtils.isNotBlank(materielKey)) {
								materielObj = changeDatas[changeDatas.length - 1].getDataEntity()
										.getDynamicObject(materielKey);
							}
							getViewProxy().setNumFmtInfo(prop.getName(),
									FmtInfoUtils.getUnitFmt((UnitProp) prop, object, materielObj));
						} else if (prop instanceof OrgProp) {
							getViewProxy().setTimeZone(prop.getName(), FmtInfoUtils.getTimeZone(object));
						}
					} else {
						// A cleared value resets the client info with an empty map: time zone for
						// an organisation, number format for anything else.
						if (prop instanceof OrgProp) {
							getViewProxy().setTimeZone(prop.getName(), new HashMap<>());
						} else {
							getViewProxy().setNumFmtInfo(prop.getName(), new HashMap<>());
						}
					}
				}
			} else {
				/**
				 * 物料变更时，按行更新单据体中单位相关字段的精度
				 */
				if (prop instanceof MaterielProp) {
					// Each grid is updated once per change row. A grid for the material's own
					// entry gets precision from that changed row. A grid for any other entry gets
					// default precision, shown by row index -1.
					for (FieldEdit fieldEdit : entry.getValue()) {
						List<EntryGrid> grids = getEdits(fieldEdit.getEntryKey());
						grids.stream().distinct().collect(Collectors.toList());
						for (ChangeData changeData : changeDatas) {
							for (EntryGrid grid : grids) {
								if (prop.getParent() == null) {
									continue;
								}
								if (StringUtils.equals(grid.getKey(), prop.getParent().getName())) {
									// 当前单据体的物料变更，取当前行更新基本数量精度
									grid.setUnitRowFmtInfo((MaterielProp) prop, changeData.getRowIndex());
								} else {
									// 其他单据体涉及到的物料变更，取默认精度
									grid.setUnitRowFmtInfo((MaterielProp) prop, -1);
								}
							}
						}
					}
					// Material changes skip the general entry path below.
					continue;
				}
				List<EntryGrid> grids = getEdits(entry.getKey());
				// When unit changes use material precision, the format is set per changed row.
				// Otherwise the grid gets a grid-wide format from each change's new value.
				boolean undateRowFmt = prop instanceof UnitProp && FmtInfoUtils.applyMaterialPrecision(view.getModel());
				for (ChangeData o : changeDatas) {
					for (EntryGrid grid : grids) {
						if (undateRowFmt) {
							grid.setRowFmtInfo(prop, (DynamicObject) o.getNewValue(), o.getRowIndex());
						} else {
							grid.setFmtInfo(prop, (DynamicObject) o.getNewValue());
						}
					}
				}
			}
		}
	}

	/**
	 * Decides whether a row change needs a full grid redraw (true) or can be sent as an
	 * incremental client action (false), and may move the grid's current page index along the way.
	 * An unpaged grid with no deletions returns false. So does an unpaged grid whose row count
	 * before the deletion, rowCount plus the deleted rows, still fits within the model's page
	 * size.
	 */
	private boolean isNeedUpdateView(EntryGrid grid, int rowIndex, int[] delRows) {
		IDataModel model = view.getService(IDataModel.class);
		int rowCount = model.getEntryRowCount(grid.getEntryKey());
		int forceSplitRows = model.getEntryPageInfo(grid.getEntryKey()).getPageSize();
		if (!grid.isNeedPaged() && (delRows == null || (rowCount + delRows.length) <= forceSplitRows)) {
			return false;
		}
		AbstractGrid.GridState entryState = grid.getEntryState();
		// The page size falls back from the grid state, to the grid's own page-row setting, to the
		// model's entry page size.
		if (entryState.getPageRows() == 0 && grid.getPageRow() != 0) {
			entryState.setPageRows(grid.getPageRow());
		} else if (entryState.getPageRows() == 0 && grid.getPageRow() == 0) {
			entryState.setPageRows(forceSplitRows);
		}
		// If all rows fit on one page and the grid shows a later page, it jumps back to page 1.
		// Otherwise a deletion needs a redraw only if the rows before deleting spanned more than
		// one page. Example: page size 20, 18 rows left, 3 deleted gives 21 > 20, so true.
		if (rowCount <= entryState.getPageRows()) {
			// 删除分录行后，当前在第X页，但此时最大页数小于当前页
			if (entryState.getCurrentPageIndex() > 1) {
				entryState.setCurrentPageIndex(1);
				return true;
			} else {
				if (delRows != null) {
					int delRowCount = delRows.length;
					if ((delRowCount + rowCount) > entryState.getPageRows()) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else { // 大于分录页数
			// Page count is the ceiling of rows over page size. Example: 45 rows with page size 20
			// gives 2 + 1 = 3.
			int pageCount = rowCount / entryState.getPageRows()
					+ (rowCount % entryState.getPageRows() == 0 ? 0 : 1);

			// A page past the end, after a deletion, is clamped to the last page. Staying on the
			// last page needs no redraw. Otherwise the grid moves to the page holding rowIndex
			// (0-based): rowIndex 20 with page size 20 gives 21/20 = 1, plus 1, so page 2.
			// rowIndex -1 gives 0, which becomes page 1.
			if (entryState.getCurrentPageIndex() > pageCount) {
				entryState.setCurrentPageIndex(pageCount == 0 ? 1 : pageCount);
			} else {
				if (entryState.getCurrentPageIndex() == pageCount) {
					return false;
				}
				int currPageIndex = (rowIndex + 1) / entryState.getPageRows()
						+ ((rowIndex + 1) % entryState.getPageRows() == 0 ? 0 : 1);
				entryState.setCurrentPageIndex(currPageIndex == 0 ? 1 : currPageIndex);

			}
			return true;
		}
		return false;
	}

	/**
	 * Runs the incremental client action only when no full redraw of the grid was chosen.
	 */
	private void dataRowChange(EntryGrid grid, boolean isNeedUpdateView, Consumer<EntryGrid> consumer) {
		if (isNeedUpdateView) {
			view.updateView(grid.getKey());
		} else {
			consumer.accept(grid);
		}
	}


	@SuppressWarnings({"deprecation"})
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		EntryProp prop = e.getEntryProp();
		List<EntryGrid> grids = getEdits(prop.getName());

		// 相同单据体新增多行时，币别等字段格式一样，没必要多行更新grid精度
		Set<String> ctlNumber = new HashSet<>();

		for (RowDataEntity rowObj : e.getRowDataEntities()) {
			BindingContext bindCtx = new BindingContext(rowObj.getDataEntity().getDataEntityType(),
					rowObj.getDataEntity(), rowObj.getRowIndex());
			// Built per row so it captures that row's binding. An insert row of -1 appends at the
			// end; any other value inserts at that position.
			Consumer<EntryGrid> consumer = targetGrid -> {
				List<Object> rowValues = targetGrid.getRowBindValue(bindCtx);
				if (e.getInsertRow() == -1) {
					getViewProxy().appendRow(targetGrid.getKey(), rowValues);
				} else {
					getViewProxy().insertRow(targetGrid.getKey(), e.getInsertRow(), rowValues);
				}
			};

			for (EntryGrid grid : grids) {
				if (grid.isStopUpdateCell()) {
					continue;
				}
				for (IDataEntityProperty entryproperty : prop.getItemType().getProperties()) {
					if (entryproperty instanceof CurrencyProp || entryproperty instanceof UnitProp) {
						DynamicObject o = (DynamicObject) entryproperty.getValueFast(rowObj.getDataEntity());
						if (o != null) {
							String key = grid.getKey() + "." + entryproperty.getClass().getName() + "."
									+ o.get("number");
							if (ctlNumber.add(key)) {
								grid.setNumFmtInfo(entryproperty, o);
							}
						}
					}
				}
				// The row's index drives the paging check. Summaries are recomputed after each row
				// for each grid.
				dataRowChange(grid, isNeedUpdateView(grid, rowObj.getRowIndex(), null), consumer);
				grid.summary();
			}
		}
		FormRuleContainer ruleContainber = (FormRuleContainer) view.getService(RuleContainer.class);
		List<RowDataEntity> rowEntities = Arrays.asList(e.getRowDataEntities());
		FormRuleExecuteContext ctx = new FormRuleExecuteContext(view);
		// Item-added rules run before initialization rules, each once for all the added rows
		// together.
		ruleContainber.raiseItemAdded(prop.getItemType(), rowEntities, ctx);
		ruleContainber.raiseInitialized(prop.getItemType(), rowEntities, ctx);
	}

	@Override
	public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
		List<EntryGrid> grids = getEdits(e.getEntryProp().getName());
		for (EntryGrid grid : grids) {
			// Deleting a whole entry always redraws every grid bound to it.
			view.updateView(grid.getKey());
		}
	}

	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		List<EntryGrid> grids = getEdits(e.getEntryProp().getName());

		// The client delete receives the entry's row count after the deletion.
		Consumer<EntryGrid> consumer = targetGrid -> getViewProxy().deleteRows(targetGrid.getKey(), e.getRowIndexs(),
				targetGrid.getModel().getEntryRowCount(targetGrid.getKey()));

		for (EntryGrid grid : grids) {
			// An empty index array skips every grid. So do grids that have cell updates stopped.
			if (grid.isStopUpdateCell() || e.getRowIndexs().length == 0) {
				continue;
			}

			// The row before the first deleted index drives paging and the new selection. Deleting
			// the first row gives -1.
			boolean isNeededUpdateView = isNeedUpdateView(grid, e.getRowIndexs()[0] - 1, e.getRowIndexs());
			dataRowChange(grid, isNeededUpdateView, consumer);
			grid.selectRows(e.getRowIndexs()[0] - 1);
			// Sub-entry grids listed for this grid are redrawn in full after the deletion.
			List<String> strKeys = grid.getSubEntryGrids();
			if (strKeys != null) {
				for (String subGridKey : strKeys) {
					view.updateView(subGridKey);
				}
			}
			grid.summary();
		}
	}

	@Override
	public void beforeAddRow(BeforeAddRowEventArgs arg0) {
	}

	@Override
	public void beforeDeleteEntry(BeforeDeleteEntryEventArgs arg0) {
	}

	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs arg0) {
	}

	@Override
	public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
		String entryKey = e.getEntryProp().getName();
		IClientViewProxy proxy = getViewProxy();
		boolean isNeedReBindData = false;
		List<EntryGrid> grids = getEdits(entryKey);
		for (EntryGrid grid : grids) {
			// Tree grids are rebound in full. Each moved row is reselected at its index minus its
			// step, so row 5 moved up 2 becomes row 3, and the first of these gets the focus.
			if (grid instanceof TreeEntryGrid) {
				grid.bindData(null);
				int[] selectRows = new int[e.getRowIndexs().length];
				for (int i = 0; i < e.getRowIndexs().length; i++) {
					selectRows[i] = e.getRowIndexs()[i] - e.getSteps().get(i);
				}
				grid.selectRows(selectRows, selectRows[0]);
			} else {
				isNeedReBindData = false;
				for (int index = 0; index < e.getRowIndexs().length; index++) {
					// On a paged grid, a moved row that is the first on a page would move onto the
					// previous page. Example: index 20 with page size 20 gives 0. Any such row
					// forces a full rebind instead of a client moveUp.
					if (grid.isSplitPage() && grid.getEntryState().getPageRows() != 0
							&& e.getRowIndexs()[index] % grid.getEntryState().getPageRows() == 0) {
						isNeedReBindData = true;
						break;
					}
				}
				if (isNeedReBindData) {
					grid.bindData(null);
				} else {
					proxy.moveUp(grid.getKey(), e.getRowIndexs());
				}
			}
		}
	}

	@Override
	public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
		String entryKey = e.getEntryProp().getName();
		IClientViewProxy proxy = getViewProxy();
		boolean isNeedReBindData = false;
		List<EntryGrid> grids = getEdits(entryKey);
		for (EntryGrid grid : grids) {
			if (grid instanceof TreeEntryGrid) {
				grid.bindData(null);
				int[] selectRows = new int[e.getRowIndexs().length];
				for (int i = 0; i < e.getRowIndexs().length; i++) {
					// Tree grids reselect each moved row at its index plus its step.
					selectRows[i] = e.getRowIndexs()[i] + e.getSteps().get(i);
				}
				grid.selectRows(selectRows, selectRows[0]);
			} else {
				isNeedReBindData = false;
				for (int index = 0; index < e.getRowIndexs().length; index++) {
					// Mirrors the up case. A row that is the last on a page, for example index 19
					// with page size 20, would move onto the next page, so the grid is rebound in
					// full.
					if (grid.isSplitPage() && grid.getEntryState().getPageRows() != 0
							&& (e.getRowIndexs()[index] + 1) % grid.getEntryState().getPageRows() == 0) {
						isNeedReBindData = true;
						break;
					}
				}
				if (isNeedReBindData) {
					grid.bindData(null);
				} else {
					proxy.moveDown(grid.getKey(), e.getRowIndexs(), e.getRowCount());
				}
			}
		}
	}

	@Override
	public void afterSetEntryTop(AfterMoveEntryEventArgs e) {
		String entryKey = e.getEntryProp().getName();
		IClientViewProxy proxy = getViewProxy();
		// Top and bottom moves go straight to the client, using the entry key as the grid key.
		// There is no tree or paging handling here.
		proxy.moveTop(entryKey, e.getRowIndexs(), e.getRowCount());
	}

	@Override
	public void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
		String entryKey = e.getEntryProp().getName();
		IClientViewProxy proxy = getViewProxy();
		proxy.moveBottom(entryKey, e.getRowIndexs(), e.getRowCount());
	}

	/**
	 * Loaded on first lookup when the form config says a binder map exists. If the cache returns
	 * null, loading is tried again on the next lookup.
	 */
	private BinderMap binderMap;

	@SuppressWarnings("unchecked")
	private <T extends Control> List<T> getEdits(String propertyName) {
		if (isHasBinderMap() && binderMap == null) {
			this.binderMap = (BinderMap) FormMetadataCache.getControl(view.getFormShowParameter().getFormId(),
					"_bindermap_");
		}

		List<Control> fes = new ArrayList<>();
		Control ctl = view.getControl(propertyName);
		if (ctl != null) {
			fes.add(ctl);
		}

		if (binderMap != null) {
			// Binder map keys are lower-case property names. The property's own control, if there
			// is one, comes first. Controls that cannot be found are skipped, as in the child and
			// delegate lookups.
			addControls(fes, propertyName.toLowerCase());
		}
		return (List<T>) fes;
	}

	@SuppressWarnings("unchecked")
	private <T extends Control> List<T> getChildEdits(String propertyName) {
		if (isHasBinderMap() && binderMap == null) {
			this.binderMap = (BinderMap) FormMetadataCache.getControl(view.getFormShowParameter().getFormId(),
					"_bindermap_");
		}

		List<Control> fes = new ArrayList<>();
		if (binderMap != null) {
			addControls(fes, propertyName.toLowerCase() + ".child");
		}
		return (List<T>) fes;
	}

	@SuppressWarnings("unchecked")
	private <T extends Control> List<T> getDelegateOrgs(String propertyName) {
		if (isHasBinderMap() && binderMap == null) {
			this.binderMap = (BinderMap) FormMetadataCache.getControl(view.getFormShowParameter().getFormId(),
					"_bindermap_");
		}

		List<Control> fes = new ArrayList<>();

		if (binderMap != null) {
			addControls(fes, propertyName.toLowerCase() + ".delegate");
		}
		return (List<T>) fes;
	}

	// Adds the controls that the binder map lists under the key, skipping those the view cannot find.
	private void addControls(List<Control> fes, String binderKey) {
		List<String> sf = binderMap.getMap().get(binderKey);
		if (sf != null) {
			for (String key : sf) {
				Control ctl = view.getControl(key);
				if (ctl != null) {
					fes.add(ctl);
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void raiseItemAdded(IDataModel model) {
		List<RowDataEntity> dataEntities = new ArrayList<>();
		// The header entity is passed as a single item at row 0.
		dataEntities.add(new RowDataEntity(0, model.getDataEntity(true)));

		FormRuleContainer ruleContaiber = (FormRuleContainer) view.getService(RuleContainer.class);
		ruleContaiber.raiseItemAdded(model.getDataEntityType(), dataEntities, new FormRuleExecuteContext(view));
	}

}
