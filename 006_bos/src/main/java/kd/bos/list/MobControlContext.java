/*
 * Holds compile-time context for mobile list controls: the ids of the mobile quick filter-sort and
 * search controls, and a list of entry entity descriptors for filter-sort. The ids start at fixed
 * defaults and the setters can replace them.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntryEntityDto;

/**
 * 移动端列表编译期上下文
 */

public class MobControlContext extends ControlContext {
	
    private String mobFilterSortId = "mobfiltersortap";  //移动快捷筛选Id
    
    public String getMobFilterSortId() {
		return mobFilterSortId;
	}
	public void setMobFilterSortId(String mobFilterSortId) {
		this.mobFilterSortId = mobFilterSortId;
	}
	
	
    private String mobileSearchId = "mobilesearchap";
    @Override
    public String getMobileSearchId() {
        return mobileSearchId;
    }

    @Override
    public void setMobileSearchId(String mobileSearchId) {
        this.mobileSearchId = mobileSearchId;
    }
    
    /**
     * Starts as an empty list. The setter stores the given reference, so callers share the list
     * they pass in.
     */
    private List<EntryEntityDto> mobFilterSortEntryEntityDtos = new ArrayList<EntryEntityDto>();

    public List<EntryEntityDto> getMobFilterSortEntryEntityDtos() {
        return mobFilterSortEntryEntityDtos;
    }
    public void setMobFilterSortEntryEntityDtos(List<EntryEntityDto> mobFilterSortEntryEntityDtos) {
        this.mobFilterSortEntryEntityDtos = mobFilterSortEntryEntityDtos;
    }
    
}
