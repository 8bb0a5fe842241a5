/*
 * Compiles an Excel-style formula once against a bill entity type, then evaluates it against
 * individual data entities. The constructor parses the formula, records the names of the
 * user-defined functions it calls, and resolves each extracted variable to a field property,
 * failing early with a KDBizException. Each execute call stores the entity and replacement hook in
 * the one shared expression context, reads every variable's value through it, builds the matching
 * function instances bound to that context, and passes all three to the formula engine. Since the
 * context is a single mutable field, each execute call replaces the entity left there by the
 * previous call.
 */
package kd.bos.service.ca.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.UDFunctionVisitor;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.UDFunction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;
import kd.bos.service.botp.track.getvaluemode.ReplaceVerValue;

public class CAFormulaExecutor implements IFormulaMode{
    private static Log log = LogFactory.getLog(CAFormulaExecutor.class);

    protected BillEntityType mainType;
    protected String formula;
    protected Expr expr;
    protected List<FieldVariable> vars = new ArrayList<FieldVariable>();
    protected FunctionManage funcLib;
    protected Set<String> funcs = new HashSet<String>();

    protected CAExpressionContext expContext;

    public CAFormulaExecutor(BillEntityType mainType, String formula, FunctionManage funcLib) {
        this.mainType = mainType;
        this.formula = formula;
        this.funcLib=funcLib;
        expContext = new CAExpressionContext();
        compileFormula();
    }

    public String getFormula() {
        return formula;
    }


    @Override
    public List<FieldVariable> getVars() {
        return vars;
    }

    public Set<String> getFuncs() {
        return funcs;
    }


    @Override
    public Object execute(DynamicObject dataEntity) {
        // Passes an empty anonymous ReplaceVerValue, so only its inherited behaviour applies when
        // values are read.
        return execute(dataEntity, new ReplaceVerValue() {});
    }

    @Override
    public Object execute(DynamicObject dataEntity,ReplaceVerValue replaceFunc) {
        // Both fields must be set before variables are read and functions are created, because
        // both steps read through expContext.
        expContext.setDataEntity(dataEntity);
        expContext.setReplaceFunc(replaceFunc);
        Map<String, Object> ctx = getVarValues(expContext);
        BOSUDFunction[] funcInstances = createUDFunctions(expContext);
        // When the formula calls no functions, createUDFunctions returns null and the cast passes
        // that null through to the engine.
        Object value = FormulaEngine.execExcelFormula(expr, ctx, (UDFunction[]) funcInstances);
        log.info(String.format("本次执行变量:%s , 执行结果:%s",ctx,value));
        return value;
    }

    /**
     * Runs from the constructor and is final, so subclasses cannot replace it; it still calls the
     * overridable buildVarMode before any subclass constructor body has run.
     */
    protected final void compileFormula() {
        String[] varStrings = null;
        try {
            varStrings = FormulaEngine.extractVariables(formula);

            // 表达式结构分析
            this.expr = FormulaEngine.parseFormula(formula);
            UDFunctionVisitor funVisitor = new UDFunctionVisitor();
            expr.accept(funVisitor);
            this.funcs.addAll(funVisitor.getFuncNames());

            log.info("提取到表达式变量：" + Arrays.toString(varStrings));
        } catch (Throwable exp) {
            StringBuilder sb = new StringBuilder();
            sb.append(formula + "  \r\n");
            sb.append(ResManager.loadKDString("表达式解析出错：", "GetFormulaValue_0", "bos-mservice-operation", new Object[0]));
            sb.append(exp.getMessage());
            throw new KDBizException(exp, BosErrorCode.expressionParseFailed, new Object[] { sb.toString() });
        }
        // 准备变量的获取方式
        for (String varString : varStrings) {
            String[] keyItems = StringUtils.split(varString, ".");
            FieldVariable var = buildVarMode(varString, keyItems);
            vars.add(var);
        }

    }

    /**
     * Only the first key segment is resolved against the main type, first through findProperty and
     * then through the direct property map; if neither finds it, the variable cannot be built and
     * construction fails.
     */
    protected FieldVariable buildVarMode(String varString, String[] keyItems) {
        FieldVariable var = null;
        IDataEntityProperty property = mainType.findProperty(keyItems[0]);
        if ((property == null) && (mainType.getProperties().containsKey(keyItems[0]))) {
            property = mainType.getProperties().get(keyItems[0]);
        }
        if (property == null) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("在单据(%s)上找不到字段(%s)", "GetFormulaValue_1", "bos-mservice-operation", new Object[0]), new Object[] { mainType.getDisplayName().toString(), varString }));
        }



        var = new FieldVariable(varString, keyItems, property);

        return var;
    }

    /**
     * Variables the context cannot supply still get a key mapped to null. String values are
     * trimmed, so " x " reaches the formula as "x".
     */
    protected Map<String, Object> getVarValues(CAExpressionContext expContext) {
        Map<String, Object> ctx = new HashMap();
        for (FieldVariable var : getVars()) {
            OutValue<Object> value = new OutValue();
            if (!expContext.tryGetValue(var.getVar(), value)) {
                ctx.put(var.getVar(), null);
            } else {
                Object item = value.get();
                if ((item instanceof String))
                    item = ((String)item).trim();
                ctx.put(var.getVar(), item);
            }
        }
        return ctx;
    }

    /**
     * Function names with no entry in funcLib are skipped without error. With no functions at all,
     * this returns null rather than an empty array.
     */
    private BOSUDFunction[] createUDFunctions(CAExpressionContext expContext) {
        if (getFuncs().isEmpty())
            return null;
        List<BOSUDFunction> instances = new ArrayList();
        for (String funcName : getFuncs()) {
            if (this.funcLib.getFuncMap().containsKey(funcName)) {
                BOSUDFunction instance = funcLib.getFuncMap().get(funcName).getInstance(expContext);
                instances.add(instance);
            }
        }
        return instances.toArray(new BOSUDFunction[instances.size()]);
    }
}
