/*
 * Fills a dialog grid with every operation type that applies to a form and returns the one the
 * user picks. The Id of the first "MetaContext" map selects the design metadata. Its model type,
 * app number and entity number select the types, which are listed in ascending seq order. OK or a
 * row double-click returns the focused type. It also toggles entity-only fields in the parent
 * view.
 */
package kd.bos.designer.property;

import java.sql.ResultSet;
import java.sql.SQLException;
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

public class OperationTypeSelectPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener {
    private static final String KEY_ENTRY = "entryentity";
    private static final String KEY_SEQ = "fid";
    private static final String KEY_OP_TYPE_ID = "ftype";
    private static final String KEY_NAME = "fname";
    private static final String KEY_DESC = "fcode";
    /**
     * Parent-view fields that are shown only when the picked type is an entity operation.
     */
    private static final String[] entityOpParams = new String[]{"fvalidruledes", "fservice", "fserviceplugin", "fservicedesc"};

    public void initialize() {
        Button btn = (Button) getView().getControl("btnok");
        btn.addClickListener(this);
        EntryGrid entryGrid = (EntryGrid) getView().getControl("EntryEntity");
        entryGrid.addRowClickListener(this);
    }

    public void afterCreateNewData(EventObject e) {
        List<Map<String, Object>> context = (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParams().get("MetaContext");
        if (context == null || context.isEmpty())
            return;
        Map<String, Object> firstContext = context.get(0);
        // Only a context map carrying "_Type_" loads the list; otherwise the grid stays as
        // created.
        if (!firstContext.containsKey("_Type_"))
            return;
        String formId = (String) context.get(0).get("Id");
        DesignMeta designMeta = (DesignMeta) BusinessDataReader.read(formId, OrmUtils.getDataEntityType(DesignFormMeta.class), false);
        String modelType = designMeta.getModelType();
        // Every model type starting with "ParameterFormModel" loads the operation types of a
        // dynamic form.
        if (modelType.startsWith("ParameterFormModel"))
            modelType = "DynamicFormModel";
        String appNumber = readAppNumber(designMeta.getBizappId());
        String entityNumber = designMeta.getNumber();
        OperationTypes opTypes = OperationTypeLoader.loadAll(modelType, appNumber, entityNumber);
        opTypes.getOpTypes().sort(new Comparator<OperationType>() {
            public int compare(OperationType o1, OperationType o2) {
                return Long.compare(o1.getSeq(), o2.getSeq());
            }
        });
        int rowCount = getModel().getEntryRowCount("entryentity");
        // Rows are only ever added, never removed: with 3 existing rows and 10 types, 7 rows are
        // created. With more rows than types, the extra rows keep their values.
        if (rowCount < opTypes.getOpTypes().size())
            getModel().batchCreateNewEntryRow("entryentity", opTypes.getOpTypes().size() - rowCount);
        for (int i = 0; i < opTypes.getOpTypes().size(); i++) {
            OperationType opType = opTypes.getOpTypes().get(i);
            getModel().setValue(KEY_SEQ, Long.valueOf(opType.getSeq()), i);
            getModel().setValue(KEY_OP_TYPE_ID, opType.getId(), i);
            getModel().setValue(KEY_NAME, opType.getName().toString(), i);
            // A type without a description shows its name in the description column.
            getModel().setValue(KEY_DESC, (opType.getDesc() == null) ? opType.getName().toString() : opType.getDesc().toString(), i);
        }
    }

    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key.equalsIgnoreCase("btnok"))
            returnDataToParent();
    }

    private void returnDataToParent() {
        AbstractGrid grid = (AbstractGrid) getView().getControl("entryentity");
        // Without a focused row (index below 0) only a tip is shown and the dialog stays open.
        int rowKey = grid.getEntryState().getFocusRow();
        IDataModel model = getModel();
        if (rowKey >= 0) {
            Map<String, Object> op = new HashMap<>();
            // FCode and FType both carry the type id; the parent tells them apart by key only.
            op.put("FCode", model.getValue(KEY_OP_TYPE_ID, rowKey));
            op.put("FName", model.getValue(KEY_NAME, rowKey));
            op.put("FType", model.getValue(KEY_OP_TYPE_ID, rowKey));
            IFormView parentFormView = getView().getParentView();
            String operateName = (String) op.get("FCode");
            // A null type id leaves the parent's field visibility unchanged.
            if (operateName != null) {
                parentFormView.setVisible(Boolean.valueOf(OperationTypeCache.isEntityOperation(operateName)), entityOpParams);
            }
            getView().returnDataToParent(op);
            getView().close();
        } else {
            getView().showTipNotification(ResManager.loadKDString("请先选择操作", "OperationTypeSelectPlugin_0", "bos-designer-plugin", new Object[0]));
        }
    }

    public void entryRowDoubleClick(RowClickEvent evt) {
        returnDataToParent();
    }

    /**
     * Looks up the app's number by id in t_meta_bizapp. If several rows match, the last one read
     * wins; if none match, the result is null.
     */
    private String readAppNumber(String bizAppId) {
        SqlParameter[] sqlParas = {new SqlParameter("FID", Types.VARCHAR, bizAppId)};
        String sql = "select FID, FNumber from t_meta_bizapp where fid = ? ";
        return DB.query(DBRoute.meta, sql, sqlParas, new ResultSetHandler<String>() {
            public String handle(ResultSet rs) throws SQLException {
                String appnumber = null;
                while (rs.next()) {
                    appnumber = rs.getString("FNumber");
                }
                return appnumber;
            }
        });
    }
}
