/*
 * Evaluates an Excel-style formula against one bill row. The constructor compiles the formula
 * once: it parses the expression, gathers the names of the user-defined functions it calls, and
 * maps each variable to a property of the bill's main entity type. A parse error or an unknown
 * field ends in KDBizException. Each getValue call points the shared expression context at the
 * given row and replace function, reads every variable through that context, gets instances of the
 * functions funcLib knows, and runs the parsed expression in FormulaEngine. Since the context is
 * one field reused by every call, calls on the same instance overwrite each other's row.
 */
package kd.bos.service.botp.track.getvaluemode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.UDFunctionVisitor;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;

public class GetFormulaValue
  implements IGetValueMode
{
  protected BillEntityType mainType;
  protected String formula;
  protected Expr expr;
  protected List<FieldVariable> vars = new ArrayList();
  protected FunctionManage funcLib;
  protected Set<String> funcs = new HashSet();

  /**
   * Reused by every getValue call. Each call overwrites its row and replace function before any
   * values are read.
   */
  protected WBExpressionContext expContext;

  public GetFormulaValue(BillEntityType mainType, String formula, FunctionManage funcLib)
  {
    this.mainType = mainType;
    this.formula = formula;
    this.funcLib = funcLib;

    this.expContext = new WBExpressionContext();

    compileFormula();
  }

  public String getFormula() {
    return this.formula;
  }

  public List<FieldVariable> getVars()
  {
    return this.vars;
  }

  public Set<String> getFuncs() {
    return this.funcs;
  }

  public Object getValue(RowDataModel rowDataModel) {
    // Passes an anonymous ReplaceVerValue that overrides nothing, so its default behaviour
    // applies.
    return getValue(rowDataModel, new ReplaceVerValue() {
    });
  }

  public Object getValue(RowDataModel rowDataModel, ReplaceVerValue replaceFunc) {
    this.expContext.setRowDataModel(rowDataModel);
    this.expContext.setReplaceFunc(replaceFunc);

    // Variable values must be read after the context is set above. The function instances below
    // are bound to the same context.
    Map ctx = getVarValues(this.expContext);
    BOSUDFunction[] funcInstances = createUDFunctions(this.expContext);
    return FormulaEngine.execExcelFormula(this.expr, ctx, funcInstances);
  }

  protected final void compileFormula()
  {
    String[] varStrings = new String[0];
    try
    {
      // Variables are extracted before parsing. Any failure in extraction, parsing or visiting is
      // wrapped in one KDBizException that carries the formula text and the cause's message.
      varStrings = FormulaEngine.extractVariables(this.formula);
      this.expr = FormulaEngine.parseFormula(this.formula);

      UDFunctionVisitor funVisitor = new UDFunctionVisitor();
      this.expr.accept(funVisitor);

      // Records every function name the parsed expression calls. createUDFunctions later keeps
      // only those found in funcLib.
      this.funcs.addAll(funVisitor.getFuncNames());
    }
    catch (Throwable exp) {
      StringBuilder sb = new StringBuilder();
      sb.append(this.formula);
      sb.append("  \r\n");
      sb.append(ResManager.loadKDString("表达式解析出错：", "GetFormulaValue_0", "bos-mservice-operation", new Object[0]));
      sb.append(exp.getMessage());

      throw new KDBizException(exp, BosErrorCode.expressionParseFailed, new Object[] { sb.toString() });
    }

    for (String varString : varStrings) {
      // A dotted variable such as "a.b" splits into "a" and "b". Only the first item is used to
      // look up the property.
      String[] keyItems = StringUtils.split(varString, ".");

      FieldVariable var = buildVarMode(varString, keyItems);
      this.vars.add(var);
    }
  }

  protected FieldVariable buildVarMode(String varString, String[] keyItems) {
    FieldVariable var = null;

    // findProperty is tried first. The direct lookup in the properties collection by the same key
    // is only a fallback.
    IDataEntityProperty property = this.mainType.findProperty(keyItems[0]);
    if ((property == null) && (this.mainType.getProperties().containsKey(keyItems[0]))) {
      property = this.mainType.getProperties().get(keyItems[0]);
    }

    if (property != null)
    {
      var = new FieldVariable(varString, keyItems, property);
    }
    else {
      throw new KDBizException(
        String.format(
        ResManager.loadKDString("在单据(%s)上找不到字段(%s)", "GetFormulaValue_1", "bos-mservice-operation", new Object[0]), new Object[] { this.mainType.getDisplayName().toString(), varString }));
    }

    return var;
  }

  protected Map<String, Object> getVarValues(WBExpressionContext expContext) {
    Map ctx = new HashMap();
    for (FieldVariable var : getVars()) {
      OutValue value = new OutValue();
      // A variable the context cannot resolve is still put with null, so the engine sees every
      // extracted name.
      if (!expContext.tryGetValue(var.getVar(), value)) {
        ctx.put(var.getVar(), null);
        continue;
      }

      Object item = value.get();
      if ((item instanceof String)) {
        // String values are trimmed, so " 12 " reaches the formula as "12".
        item = ((String)item).trim();
      }

      ctx.put(var.getVar(), item);
    }

    return ctx;
  }

  private BOSUDFunction[] createUDFunctions(WBExpressionContext expContext)
  {
    // With no function calls the engine gets null instead of an empty array.
    if (getFuncs().isEmpty()) {
      return null;
    }
    List instances = new ArrayList();
    for (String funcName : getFuncs()) {
      // Names that funcLib lacks are skipped without error, so the array can be shorter than
      // getFuncs().
      if (this.funcLib.getFuncMap().containsKey(funcName))
      {
        BOSUDFunction instance = (this.funcLib.getFuncMap().get(funcName))
          .getInstance(expContext);

        instances.add(instance);
      }
    }

    return (BOSUDFunction[])instances.toArray(new BOSUDFunction[instances.size()]);
  }
}
