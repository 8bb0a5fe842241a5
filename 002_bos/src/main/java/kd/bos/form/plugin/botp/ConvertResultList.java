package kd.bos.form.plugin.botp;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 下推结果界面打开的下推列表的插件：列表只显示下推生成并已保存的单据，这些单据的主键由打开方作为联查主键传入，
 * 列表自身按其过滤，插件无需再加条件
 */
public class ConvertResultList extends AbstractListPlugin {
}
