/*
 * Hooks called before and after a main organization changes; both do nothing by default.
 */
package kd.bos.form.field.events;

/**
 * 主组织变化监听器接口，处理主融组织变化，需更改其他关联组织变化的情况
 *
 */
public interface MainOrgChangeListener {

  default void beforeChangeMainOrg(BeforeChangeMainOrgEventArgs e) {
  }

  default void afterChangeMainOrg(AfterChangeMainOrgEventArgs e) {
  }

}
