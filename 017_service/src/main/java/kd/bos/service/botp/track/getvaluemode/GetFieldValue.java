/*
 * Reads one field, named by a property path, from a row of a bill. The constructor checks the
 * path's first segment against the bill type and fails early if it is unknown, recording the path
 * as the single variable in vars. getValue later reads the full path from the row model and passes
 * the result through a replace function.
 */
package kd.bos.service.botp.track.getvaluemode;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;

public class GetFieldValue
  implements IGetValueMode
{
  private BillEntityType mainType;
  private String fullPropName;
  private FieldVariable var;
  /**
   * Holds exactly one entry after construction, since compile either adds the variable or throws.
   */
  private List<FieldVariable> vars = new ArrayList();

  public GetFieldValue(BillEntityType mainType, String fullPropName)
  {
    this.mainType = mainType;
    this.fullPropName = fullPropName;

    compile();
  }

  public String getFullPropName() {
    return this.fullPropName;
  }

  private void compile() {
    String[] keyItems = StringUtils.split(this.fullPropName, "\\.");

    IDataEntityProperty property = this.mainType.findProperty(keyItems[0]);
    // A first segment of "id", in any letter case, that is not a declared property resolves to the
    // primary key.
    if ((property == null) && ("id".equalsIgnoreCase(keyItems[0]))) {
      property = this.mainType.getPrimaryKey();
    }

    if (property != null)
    {
      this.var = new FieldVariable(this.fullPropName, keyItems, property);
      this.vars.add(this.var);
    }
    else {
      throw new KDBizException(
        String.format(
        ResManager.loadKDString("在单据(%s)上找不到字段(%s)", "GetFieldValue_0", "bos-mservice-operation", new Object[0]), new Object[] { this.mainType.getDisplayName().toString(), this.fullPropName }));
    }
  }

  public List<FieldVariable> getVars()
  {
    return this.vars;
  }

  public Object getValue(RowDataModel rowDataModel) {
    // Passes an empty anonymous ReplaceVerValue, so the interface's own replace behaviour applies.
    return getValue(rowDataModel, new ReplaceVerValue() {
    });
  }

  public Object getValue(RowDataModel rowDataModel, ReplaceVerValue replaceFunc) {
    // Only the first segment was checked when compiling; the full path is resolved by the row
    // model here.
    Object value = rowDataModel.getValue(this.fullPropName);
    value = replaceFunc.replace(rowDataModel, this.fullPropName, value);
    return value;
  }
}
