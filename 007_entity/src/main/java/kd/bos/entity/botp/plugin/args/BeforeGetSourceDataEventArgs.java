/*
 * Lets a plugin, before source data is fetched, read or replace a custom select SQL string and add
 * to a list of QFilter conditions.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 获取源单数据前事件Args
 */
@KSObject
public class BeforeGetSourceDataEventArgs extends ConvertPluginEventArgs {

	private String selectSQL;
	private List<QFilter> qFilters = new ArrayList<QFilter>();

	public BeforeGetSourceDataEventArgs(String selectSQL, List<QFilter> qFilters) {
		this.selectSQL = selectSQL;
        // A null filter list leaves the copy empty; getQFilters returns this same list, so filters
        // added there stay with this object.
        if (qFilters != null)
            this.qFilters.addAll(qFilters);
	}

	/**
	 * 获取自定义查询SQL
	 */
	@KSMethod
	public String getSelectSQL(){
		return selectSQL;
	}

	/**
	 * 设置自定义查询SQL
	 */
	@KSMethod
	public void setSelectSQL(String selectSQL){
		this.selectSQL = selectSQL;
	}

    /**
     * 获取过滤条件
     */
    @KSMethod
    public List<QFilter> getQFilters() {
        return this.qFilters;
    }
}
