/*
 * Holds the shared inputs for formatting one page of list rows: the entity id, the column
 * descriptors, the page's rows, the export and forQing flags, the page size and the package-data
 * listeners. The fields are package-private, so FieldFormatHandler can read them directly. The
 * key-field map is loaded from entity metadata on the first request and reused after that.
 */
package kd.bos.form.field.format;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;

public class FieldFormatContext {
  String entityId;
  DynamicObjectCollection pageData;
  Map<String, String> keyFieldMap;
  List<AbstractColumnDesc> cols;
  boolean forQing;
  boolean forExport;

  public boolean isForQing() {
    return forQing;
  }

  public void setForQing(boolean forQing) {
    this.forQing = forQing;
  }

  public boolean isForExport() {
    return forExport;
  }

  public void setForExport(boolean forExport) {
    this.forExport = forExport;
  }

  public DynamicObjectCollection getPageData() {
    return pageData;
  }

  public List<AbstractColumnDesc> getCols() {
    return cols;
  }

  public int getPerPageSize() {
    return perPageSize;
  }

  public void setPerPageSize(int perPageSize) {
    this.perPageSize = perPageSize;
  }

  int perPageSize;
  /**
   * FieldFormatHandler loops over this list for every cell, so it must be set before formatting
   * starts; a null list makes that loop throw.
   */
  List<Consumer<PackageDataEvent>> packageDataListeners;

  public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
    return packageDataListeners;
  }

  public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
    this.packageDataListeners = packageDataListeners;
  }

  public FieldFormatContext(String entityId, List<AbstractColumnDesc> cols,
                            DynamicObjectCollection pageData) {
    this.entityId = entityId;
    this.pageData = pageData;
    this.cols = cols;
  }

  public Map<String, String> getKeyFields() {
    // Loaded once, from cached entity metadata for entityId, and kept for all later calls.
    if (keyFieldMap == null) {
      MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
      keyFieldMap = EntityTypeUtil.getKeyFields(entityType);
    }
    return keyFieldMap;

  }
}
