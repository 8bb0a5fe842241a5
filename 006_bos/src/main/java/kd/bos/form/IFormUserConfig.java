package kd.bos.form;

import kd.bos.entity.userconfig.UserConfig;

/**
 * Loads and saves per-user form configuration; save failures report their reason through infos.
 */
public interface IFormUserConfig {

    /**
     * 加载用户配置，包括列表的列配置，过滤条件，过滤面板，默认配置
     * @param formId 表单标识
     * @return 用户配置信息
     */
    public UserConfig loadUserConfig(String formId);

    /**
     * 保存用户配置，包括列表的列配置，过滤条件，过滤面板，默认配置
     * @param formId 表单标识
     * @param data 保存的数据
     * @param infos 提示信息
     * @return 是否保存成功
     */
    public boolean saveUserConfig(String formId, String data, StringBuilder infos);
}
