/*
 * Loads the source bill rows a conversion rule reads and stores them on the rule's link entity
 * map. It also stores a lookup from each source field key to its property in the loaded row type.
 * Before querying, the compiled select string and filters go to plugins, which may change them.
 * Rows come either from BotpQueryImpl or from a plain ORM query, chosen by the rule's
 * only-read-bill-table option and the query parameter. A result larger than the row ceiling raises
 * a business exception unless the tenant has switched the limit off.
 */
package kd.bos.service.botp.convert.actions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.query.BotpQueryImpl;

/**
 * 加载原始单据
 */
public class LoadSourceDataAction extends AbstractConvertAction {
    
    /**
     * Default row ceiling, used when the conversion options carry no bos_max_push_rows value.
     */
    private static final int MAX_PUSH_ROWS = 20000;
    
    /**
     * Name of the option variable whose value, when present, overrides MAX_PUSH_ROWS.
     */
    private static final String OP_NAME_MAX_PUSH_ROWS = "bos_max_push_rows";
    
    /**
     * Suffix of a per-tenant JVM system property; the full key is the tenant code, an underscore,
     * then this text.
     */
    private static final String OP_NAME_LIMIT_MAX_ROWS = "bos_push_limit_max_rows";
    
    /**
     * 下推或汇总允许的最大数据行。
     * */
    public int getMaxPushRows() {
        // Reads the option as text with "20000" as the default, so an absent option yields 20000;
        // a value that is not an integer makes Integer.valueOf throw NumberFormatException.
        String rows = this.getContext().getOption().getVariableValue(OP_NAME_MAX_PUSH_ROWS,
                String.valueOf(MAX_PUSH_ROWS));
        return Integer.valueOf(rows);
    }
    
    public boolean isLimitMaxRows() {
        // The key is the tenant code plus "_bos_push_limit_max_rows", so tenant code t1 gives
        // t1_bos_push_limit_max_rows. An absent or blank property keeps the limit on. Otherwise
        // Boolean.valueOf is true only for "true", ignoring case, so any other text such as "yes"
        // turns the limit off.
        String tenantCode = RequestContext.get().getTenantCode();
        String paramValue = System.getProperty(String.format("%s_%s", tenantCode, OP_NAME_LIMIT_MAX_ROWS));
        if (StringUtils.isBlank(paramValue)) {
            return true;
        }
        return Boolean.valueOf(paramValue);
    }
    
    public boolean isOnlyReadBillTable() {
        // Only the string "true" in the rule's option policy enables bill-table-only reading; any
        // other value gives false.
        return StringUtils.equals("true", this.getRuleContext().getRule().getOptionPolicy().getOnlyReadBillTable());
    }
    
    public LoadSourceDataAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }
    
    @Override
    protected void doAction() {
        super.doAction();
        
        loadSourceRows();
    }
    
    private void loadSourceRows() {
        LinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
        
        BeforeGetSourceDataEventArgs beforeEventArgs = new BeforeGetSourceDataEventArgs(
                linkEntityMap.getSrcSelectString(), linkEntityMap.getQFilters());
        // Plugins may replace the select string and filters on the event args, so the values read
        // back below drive the query, not the compiled ones.
        ruleContext.getPlugInProxy().fireBeforeGetSourceData(beforeEventArgs);
        
        String selectSQLString = beforeEventArgs.getSelectSQL();
        // The plugin's filter list is turned into the array passed to the query; toArray allocates
        // a larger array itself if the plugin added filters.
        QFilter[] qFilters = beforeEventArgs.getQFilters().toArray(new QFilter[linkEntityMap.getQFilters().size()]);
        String entityNumber = ruleContext.getContext().getInputArgs().getSourceEntityNumber();
        
        DynamicObjectCollection rows = null;
        
        // The dedicated BOTP query runs only when the rule reads just the bill table and the query
        // parameter has reference-id properties. Every other case runs an ORM query on the source
        // entity with the select string.
        if (isOnlyReadBillTable() && !linkEntityMap.getQueryParameter().getQueryRefIdProps().isEmpty()) {
            
            BotpQueryImpl botpQueryExecuter = new BotpQueryImpl();
            rows = botpQueryExecuter.query(linkEntityMap.getQueryParameter(), qFilters);
        } else {
            ORM orm = ORM.create();
            // try-with-resources closes the DataSet once its rows have been copied into a plain
            // collection.
            try (DataSet ds = orm.queryDataSet(this.getClass().getName(), entityNumber, selectSQLString, qFilters)) {
                rows = orm.toPlainDynamicObjectCollection(ds);
            }
        }
        
        // The check runs after all rows are in memory. With the defaults, 20001 rows raise the
        // exception below and 20000 rows pass. The message gives the actual count and the limit
        // and suggests three ways to split the work.
        if (isLimitMaxRows() && rows.size() > getMaxPushRows()) {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(String.format(
                    ResManager.loadKDString("您选择一次转换的数据量过大（%s行），超出系统处理能力，建议按如下方式调整：", "LoadSourceDataAction_1",
                            "bos-mservice-operation", new Object[0]),
                    rows.size()));
            sBuilder.append("\r\n").append(
                    String.format(ResManager.loadKDString("1.分多次转换，每次%s行以内；", "LoadSourceDataAction_2", "bos-mservice-operation",
                            new Object[0]), this.getMaxPushRows()));
            sBuilder.append("\r\n").append(ResManager.loadKDString("2.修改转换规则，勾选【自动保存】选项，系统将自动分批处理；",
                    "LoadSourceDataAction_3", "bos-mservice-operation", new Object[0]));
            sBuilder.append("\r\n").append(ResManager.loadKDString("3.改用下推并保存(pushandsave)操作，系统将自动分批处理；",
                    "LoadSourceDataAction_4", "bos-mservice-operation", new Object[0]));
            throw new KDBizException(sBuilder.toString());
        }
        
        // Clearing first makes the new rows replace, rather than add to, any rows already held on
        // the shared link entity map.
        linkEntityMap.getSourceRows().clear();
        linkEntityMap.getSourceRows().addAll(rows);
        
        DynamicObjectType dType = rows.getDynamicObjectType();
        // Rebuilt on every load because the row type comes from this query's result, whose columns
        // plugins can shape through the select string.
        Map<String, DynamicProperty> fldPropertys = buildSourceRowPropsDictory(dType, linkEntityMap.getSrcFldAlias());
        linkEntityMap.getSrcFldPropertys().clear();
        linkEntityMap.getSrcFldPropertys().putAll(fldPropertys);
    }
    
    private Map<String, DynamicProperty> buildSourceRowPropsDictory(DynamicObjectType dType,
            Map<String, String> fldAlias) {
        // Maps each field key to the property that its alias names in the row type. Whatever
        // getProperty returns for an alias is stored unchanged, and an empty alias map gives an
        // empty result.
        Map<String, DynamicProperty> fldPropertys = new HashMap<>(fldAlias.size());
        Iterator<Entry<String, String>> itor = fldAlias.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, String> fldAliasItem = itor.next();
            String fldKey = fldAliasItem.getKey();
            String alias = fldAliasItem.getValue();
            DynamicProperty property = dType.getProperty(alias);
            fldPropertys.put(fldKey, property);
        }
        return fldPropertys;
    }
    
}
