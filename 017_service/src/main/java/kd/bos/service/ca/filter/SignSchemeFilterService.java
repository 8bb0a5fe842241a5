/*
 * Narrows a set of objects to those matching the sign scheme filter configured for their form,
 * either by evaluating the filter in memory or by querying the database. getDataBySignFilter first
 * asks SignService whether the operation signs or verifies signatures. If it does neither, if
 * there is no filter or filter script, or if the type is not a bill type, the input array is
 * returned unchanged. Otherwise the script is compiled once into a CAFormulaExecutor and only
 * objects evaluating to Boolean true are kept. getFilterFields compiles the same script only to
 * list its variables. buildDataInDB runs the filter as a query limited to the given primary keys.
 */
package kd.bos.service.ca.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.ca.SignService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.function.FunctionManage;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;

public class SignSchemeFilterService {
    private static Log log = LogFactory.getLog(SignSchemeFilterService.class);
    private static final String SCHEME_ENTITY = "sign_scheme";
    private static final String FILTERCONDITION = "filtercondition";

    public static DynamicObject[] getDataBySignFilter(MainEntityType entityType, String opKey, DynamicObject[] successObjs) {
        // Null or empty input is returned as the same reference, so the caller can receive null
        // back.
        if ((successObjs == null) || (successObjs.length == 0))
            return successObjs;
        DynamicObjectCollection cols = new DynamicObjectCollection();
        cols.addAll(Arrays.asList(successObjs));
        String formId = entityType.getName();
        Map<String, Boolean> signResult = SignService.getOpSignResult(formId, opKey, cols);

        boolean sign = signResult.get("sign").booleanValue();
        boolean verifySign = signResult.get("verifySign").booleanValue();
        // Filtering applies only when the operation signs or verifies; otherwise the original
        // array itself is returned.
        if ((!sign) && (!verifySign)) {
            return successObjs;
        }

        FilterBuilder filterBuilder = SignService.getSignSchemeFilter(formId);
        if (filterBuilder == null) {
            log.info("filterBuild为空，无需过滤。");
            return successObjs;
        }
        String[] filterScripts = filterBuilder.buildFilterScript();
        // Only the first element of the built scripts, the grid filter string, is evaluated.
        String gridFilterString = filterScripts[0];
        log.info(String.format("表单:%s, 过滤条件为：%s", new Object[] { formId, gridFilterString }));

        // Non-bill entity types pass through unfiltered because CAFormulaExecutor needs a
        // BillEntityType.
        if ((StringUtils.isBlank(gridFilterString)) || (!(entityType instanceof BillEntityType)))
            return successObjs;

        FunctionManage func = FunctionManage.get();
        // The formula is compiled once and reused for every object. A parse error or unknown field
        // throws out of this method instead of filtering anything.
        CAFormulaExecutor formulaExecute = new CAFormulaExecutor((BillEntityType)entityType, gridFilterString, func);
        List<DynamicObject> filterCols = new ArrayList();
        for (DynamicObject obj : successObjs) {
            boolean isMatch = buildDataInMemory(entityType, obj, formulaExecute);
            if (isMatch) {
                filterCols.add(obj);
            }
        }

        // Kept objects stay in input order. When nothing matches, the result is an empty array,
        // not null.
        DynamicObject[] filterObjs = new DynamicObject[filterCols.size()];
        filterObjs = filterCols.toArray(filterObjs);
        return filterObjs;
    }

    /**
     * Any non-Boolean result, null included, counts as no match, so only an actual true keeps the
     * object.
     */
    private static boolean buildDataInMemory(MainEntityType entityType, DynamicObject successObj, CAFormulaExecutor formulaExecute)
    {
        Object value = formulaExecute.execute(successObj);
        if ((value != null) && ((value instanceof Boolean)))
            return ((Boolean)value).booleanValue();

        return false;
    }

    /**
     * Returns an empty list, never null, when there is no filter or the type is not a bill type.
     * The entries are the full variable strings, including dotted paths.
     */
    public static List<String> getFilterFields(MainEntityType entityType)
    {
        FilterBuilder filterBuilder = SignService.getSignSchemeFilter(entityType.getName());
        List<String> filterFields = new ArrayList();
        if ((filterBuilder == null) || (!(entityType instanceof BillEntityType))) {
            return filterFields;
        }
        String[] filterScripts = filterBuilder.buildFilterScript();
        String gridFilterString = filterScripts[0];
        log.info(String.format("表单:%s, 过滤条件为：%s", new Object[] { entityType.getName(), gridFilterString }));

        if (StringUtils.isNotBlank(gridFilterString)) {
            FunctionManage func = FunctionManage.get();
            CAFormulaExecutor formulaExecute = new CAFormulaExecutor((BillEntityType)entityType, gridFilterString, func);
            List<FieldVariable> vars = formulaExecute.getVars();
            for (FieldVariable var : vars) {
                filterFields.add(var.getVar());
            }
        }
        log.info(String.format("表单：%s，过滤字段为：%s", new Object[] { entityType.getName(), SerializationUtils.toJsonString(filterFields) }));

        return filterFields;
    }

    /**
     * A null or empty list is returned as the same reference. Otherwise the result is a new list
     * holding only the objects whose primary key the filtered query returns.
     */
    public static List<DynamicObject> buildDataInDB(String formId, List<DynamicObject> cols, FilterBuilder filterBuilder)
    {
        if ((cols == null) || (cols.isEmpty()))
            return cols;
        List<DynamicObject> filterCols = new ArrayList();

        MainEntityType dt = EntityMetadataCache.getDataEntityType(formId);
        String pk = dt.getPrimaryKey().getName();
        List<Object> pkIds = new ArrayList(cols.size());
        for (DynamicObject col : cols) {
            pkIds.add(col.getPkValue());
        }

        List<Object> filterIds = new ArrayList();

        // Builds the filter before getQFilter reads it on the next line.
        filterBuilder.buildFilter(true);

        // The two filters are combined, and the pk "in" clause limits the query to the passed
        // objects. For example, with ids 1, 2 and 3 where the query returns 1 and 3, object 2 is
        // dropped.
        QFilter[] qFilters = new QFilter[] { filterBuilder.getQFilter(), new QFilter(pk, "in", pkIds) };
        filterIds.addAll(getFilterData(dt, qFilters));
        log.info(String.format("当前表单：%s，操作数据：%s条，使用过滤条件为：%s，匹配：%s条，匹配pkid为：%s", new Object[] { formId, Integer.valueOf(cols.size()), filterBuilder.getFilterStringDesc(), Integer.valueOf(filterIds.size()), SerializationUtils.toJsonString(filterIds) }));

        for (DynamicObject col : cols) {
            Object pkId = col.getPkValue();
            // filterIds is a List, so each contains call scans it linearly. A match needs the
            // queried id to equal the object's getPkValue under equals.
            if (filterIds.contains(pkId)) {
                filterCols.add(col);
            }
        }
        return filterCols;
    }

    /**
     * Selects only the id column and collects row.get(0) from each row. The finally block closes
     * the DataSet; if iteration failed, any error from close is added as suppressed to the
     * original error, which is rethrown.
     */
    private static List<Object> getFilterData(DynamicObjectType type, QFilter[] filters) {
        List<Object> idList = new ArrayList();
        DataSet ds = ORM.create().queryDataSet("SignService", type.getName(), "id", filters, null, -1, WithEntityEntryDistinctable.get());

        Throwable primaryError = null;
        try { ds.forEach(row -> idList.add(row.get(0)));
        } catch (Throwable queryError) {
            primaryError = queryError; throw queryError;
        } finally {
            if (ds != null) if (primaryError != null) try { ds.close(); } catch (Throwable closeError) { primaryError.addSuppressed(closeError); } else ds.close();
        }
        return idList;
    }
}
