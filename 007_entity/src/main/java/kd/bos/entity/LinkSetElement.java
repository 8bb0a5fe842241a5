/*
 * Runtime link configuration of a bill, served by IEntityMetaDataProvider.getLinkSet. It names the
 * entities that carry link rows, the tracker and write-back snapshot tables, and the conversion
 * and write-back plugins.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

/**
 * 单据的关联配置（运行期）：记录关联关系的分录、关联追踪表、反写快照表，及转换规则插件、反写插件
 */
public class LinkSetElement {

	/**
	 * The lists start empty rather than null, so callers can iterate at once; the getters return
	 * the live lists, and each setter replaces the reference with whatever it is given.
	 */
	private List<LinkSetItemElement> items = new ArrayList<>();
	private String trackerTable;
	private String wbSnapTable;
	private List<CRPlugin> convRulePlugIns = new ArrayList<>();
	private List<CRPlugin> writeBackPlugIns = new ArrayList<>();

	/**
	 * 各个记录关联关系的实体（单据头或分录）
	 */
	public List<LinkSetItemElement> getItems() {
		return items;
	}

	public void setItems(List<LinkSetItemElement> items) {
		this.items = items;
	}

	/**
	 * 业务流程追踪表
	 */
	public String getTrackerTable() {
		return trackerTable;
	}

	public void setTrackerTable(String trackerTable) {
		this.trackerTable = trackerTable;
	}

	/**
	 * 反写快照表
	 */
	public String getWbSnapTable() {
		return wbSnapTable;
	}

	public void setWbSnapTable(String wbSnapTable) {
		this.wbSnapTable = wbSnapTable;
	}

	/**
	 * 单据上配置的转换规则插件
	 */
	public List<CRPlugin> getConvRulePlugIns() {
		return convRulePlugIns;
	}

	public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) {
		this.convRulePlugIns = convRulePlugIns;
	}

	/**
	 * 单据作为目标单时反写的插件
	 */
	public List<CRPlugin> getWriteBackPlugIns() {
		return writeBackPlugIns;
	}

	public void setWriteBackPlugIns(List<CRPlugin> writeBackPlugIns) {
		this.writeBackPlugIns = writeBackPlugIns;
	}
}
