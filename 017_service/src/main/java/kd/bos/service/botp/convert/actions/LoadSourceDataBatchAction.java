/*
 * Loads the source rows for one batch of a grouped conversion and attaches them to the action's
 * source-row group tree. A single filter compiled from the group root limits the query to that
 * batch. The field-key-to-property lookup on the link entity map is built from the first result
 * seen and reused afterwards. Each row is keyed by a SourceRowId and handed to the group root,
 * which fills its nodes from that map.
 */
package kd.bos.service.botp.convert.actions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.group.SourceRowId;

/**
 * 加载原始单据
 */
public class LoadSourceDataBatchAction extends AbstractConvertAction {
    
    public LoadSourceDataBatchAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }
    
    @Override
    protected void doAction() {
        super.doAction();
        
        LinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
        
        QFilter[] qFilters = new QFilter[1];
        // One filter, built by the link entity map from the group root, replaces the compiled
        // filter list. No plugin event and no row limit apply on this path.
        qFilters[0] = linkEntityMap.comileQFilter(ruleContext, getSourceRowsGroupRoot());
        String selectSQLString = linkEntityMap.getSrcSelectString();
        String entityNumber = ruleContext.getContext().getInputArgs().getSourceEntityNumber();
        
        DynamicObjectCollection rows = null;
        ORM orm = ORM.create();
        try (DataSet ds = orm.queryDataSet(this.getClass().getName(), entityNumber, selectSQLString, qFilters)) {
            rows = orm.toPlainDynamicObjectCollection(ds);
        }
        
        DynamicObjectType dType = rows.getDynamicObjectType();
        // Built only while the lookup is empty, so the first batch's row type fixes the properties
        // that later batches use.
        if (linkEntityMap.getSrcFldPropertys().isEmpty()) {
            Map<String, DynamicProperty> fldPropertys = buildSourceRowPropsDictory(dType,
                    linkEntityMap.getSrcFldAlias());
            linkEntityMap.setSrcFldPropertys(fldPropertys);
        }
        
        Map<SourceRowId, DynamicObject> sourceRowIds = new HashMap<>();
        // Rows that produce equal SourceRowIds collapse into one entry, because HashMap.put keeps
        // the last such row.
        for (DynamicObject sourceRow : rows) {
            SourceRowId sourceRowId = SourceRowId.create(linkEntityMap, sourceRow);
            sourceRowIds.put(sourceRowId, sourceRow);
        }
        
        this.getSourceRowsGroupRoot().fillSourceRow(sourceRowIds);
    }
    
    private Map<String, DynamicProperty> buildSourceRowPropsDictory(DynamicObjectType dType,
            Map<String, String> fldAlias) {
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
