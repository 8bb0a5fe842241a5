/*
 * Lists the operation types available for an entity's model and returns the one the user picks.
 * afterCreateNewData finds the form through the MetaContext parameter and reads its design
 * metadata and app number. It loads the operation types for that model, app and entity, sorts them
 * by seq and writes them into the grid. Confirming with btnok or a double-click first toggles the
 * parent's entity-operation fields, then returns the focused row's type id and name to the parent
 * and closes.
 */
package kd.bos.newdevportal.entity.designer.operation;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.operate.OperationTypes;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.entity.operation.OperationTypeLoader;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * 操作类型选择
 */
public class OperationTypePlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener {
	private static final String Key_Entry = "entryentity";
	private static final String Key_Seq = "fid";
	private static final String Key_OpTypeId = "ftype";
	private static final String Key_Name = "fname";
	private static final String Key_Desc = "fcode";
	/**
	 * These fields on the parent form are shown only for entity operations; returnDataToParent
	 * toggles their visibility.
	 */
	private static final String[] entityOpParams = { "fvalidruledes", "fservice", "fserviceplugin", "fservicedesc" };

	@Override
	public void initialize() {
		Button btn = (Button) this.getView().getControl("btnok");
		btn.addClickListener(this);
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl("EntryEntity");
		entryGrid.addRowClickListener(this);
	}

	@Override
	public void afterCreateNewData(final EventObject e) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> context = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("MetaContext");
		// Without a typed first context item there is no form to read, so the grid stays empty.
		if (context == null || context.size() == 0 || !context.get(0).containsKey("_Type_")) {
			return;
		}
		String formId = (String) context.get(0).get("Id");

		// 获取业务模型
		DesignMeta designMeta = (DesignMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignFormMeta.class), false);
		String modelType = designMeta.getModelType();
		// Any model type that starts with ParameterFormModel loads the operation types of
		// DynamicFormModel.
		if (modelType.startsWith("ParameterFormModel")) {
			modelType = "DynamicFormModel";
		}
		String appNumber = readAppNumber(designMeta.getBizappId());
		String entityNumber = designMeta.getNumber();

		OperationTypes opTypes = OperationTypeLoader.loadAll(modelType, appNumber, entityNumber);

		// Types are sorted by ascending seq, so row i holds the i-th smallest seq.
		opTypes.getOpTypes().sort(new Comparator<OperationType>() {
			@Override
			public int compare(OperationType o1, OperationType o2) {
				return Long.compare(o1.getSeq(), o2.getSeq());
			}
		});
		// 添加到实体中
		int rowCount = this.getModel().getEntryRowCount(Key_Entry);
		// Rows are added only to make up a shortfall; existing rows are overwritten by index, and
		// any surplus rows are kept.
		if (rowCount < opTypes.getOpTypes().size()) {
			this.getModel().batchCreateNewEntryRow(Key_Entry, opTypes.getOpTypes().size() - rowCount);
		}
		for (int i = 0; i < opTypes.getOpTypes().size(); i++) {
			OperationType opType = opTypes.getOpTypes().get(i);
			this.getModel().setValue(Key_Seq, opType.getSeq(), i);
			this.getModel().setValue(Key_OpTypeId, opType.getId(), i);
			this.getModel().setValue(Key_Name, opType.getName().toString(), i);
			// When a type has no description, its name fills the fcode column.
			this.getModel().setValue(Key_Desc, opType.getDesc() == null ? opType.getName().toString() : opType.getDesc().toString(), i);
		}
	}

	@Override
	public void click(final EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if (key.equalsIgnoreCase("btnok")) {
			this.returnDataToParent();
		}
	}

	/**
	 * 返回所选的操作类型
	 */
	private void returnDataToParent() {
		AbstractGrid grid = (AbstractGrid) this.getView().getControl("entryentity");
		int rowKey = grid.getEntryState().getFocusRow();
		IDataModel model = this.getModel();
		if (rowKey >= 0) {
			Map<String, Object> op = new HashMap<String, Object>();
			// FCode and FType both take the ftype column value, the operation type id, while fname
			// supplies FName.
			op.put("FCode", model.getValue(Key_OpTypeId, rowKey));// 标识
			op.put("FName", model.getValue(Key_Name, rowKey));// 名称
			op.put("FType", model.getValue(Key_OpTypeId, rowKey));

			IFormView parentFormView = this.getView().getParentView();
			String operateName = (String) op.get("FCode");
			// The parent's entity-operation fields are shown or hidden before the data is
			// returned.
			if (operateName != null) {
				parentFormView.setVisible(OperationTypeCache.isEntityOperation(operateName), entityOpParams);
			}

			this.getView().returnDataToParent(op);
			this.getView().close();
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择操作", "OperationTypeSelectPlugin_0", "bos-designer-plugin", new Object[0]));
		}
	}

	@Override
	public void entryRowClick(final RowClickEvent evt) {
	}

	@Override
	public void entryRowDoubleClick(final RowClickEvent evt) {
		// A double-click confirms the row just as btnok does.
		this.returnDataToParent();
	}

	private String readAppNumber(String bizAppId) {
		// The app id is bound as a string.
		SqlParameter[] sqlParas = new SqlParameter[] { new SqlParameter("FID", Types.VARCHAR, bizAppId) };
		String sql = "select FID, FNumber from t_meta_bizapp where fid = ? ";
		String appNumber = DB.query(DBRoute.meta, sql, sqlParas, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				String appnumber = null;
				// If several rows match, the last FNumber read wins; if none match, the result is
				// null.
				while (rs.next()) {
					appnumber = rs.getString("FNumber");
				}
				return appnumber;
			}
		});
		return appNumber;
	}
}
