/*
 * Implements a city picker control that answers client calls and sends each result back through
 * IClientViewProxy.invokeControlMethod. Each reply goes under this control's key and names a
 * client method such as setCityData or setSearchResult. City lists, pages, search results and hot
 * cities come from CityListUtil or CityORMUtil and are wrapped in a map before they are sent.
 * Selection calls are turned into ItemSelectEvent or EndSelectEvent and passed to every registered
 * listener.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.CityORMUtil;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedListener;

public class CityList extends AbstractList {
	/**
	 * Listeners are notified in the order they were added, and the same listener may be added
	 * twice.
	 */
	protected List<ListSelectedListener> listeners = new ArrayList();

	public void itemSelect() {
		ItemSelectEvent evt = new ItemSelectEvent(this);
		for (ListSelectedListener l : this.listeners)
			l.itemSelect(evt);
	}

	public void endSelect(List<Object> params) {
		EndSelectEvent evt = new EndSelectEvent(this);
		// With empty params the event is sent to listeners without selected row data.
		if (!params.isEmpty()) {
			ListSelectedRowCollection listSelectedRows = getSelectedRows(params);
			evt.setData(listSelectedRows);
		}

		for (ListSelectedListener l : this.listeners){
			l.endSelect(evt);
		}
	}

	public void addListSelectedListener(ListSelectedListener listener) {
		this.listeners.add(listener);
	}

	public void countrySelected(ArrayList<Long> countryId)
	{
		int i = 0;
		long cId = 0L;
	    // Only the first country id is used, read through its string form; an empty list makes
	    // get(0) throw.
	    cId = Long.parseLong(String.valueOf(countryId.get(0)));
	    Map<String,Object> citys = CityORMUtil.requestCityList(cId);
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
	    // An empty city map sends nothing, so the client gets no responseCityList call.
	    if (citys.size() > 0){
	        proxy.invokeControlMethod(getKey(), "responseCityList", citys);
	    }
	}
	
	public void getCityData(Map<String, Object> args) {
		// isDomestic, isFirst and dataPerPage must be present, because unboxing a missing value
		// throws NullPointerException; a missing gr or lastCityId becomes an empty string.
		boolean isDomestic = ((Boolean)args.get("isDomestic")).booleanValue();
	    boolean isFirst = ((Boolean)args.get("isFirst")).booleanValue();
	    int dataPerPage = ((Integer)args.get("dataPerPage")).intValue();
	    String gr = args.get("gr") == null ? "" : (String)args.get("gr");
	    String lastCityId = args.get("lastCityId") == null ? "" : (String)args.get("lastCityId");
	    Map<String,Object> resultMap = new HashMap(5);
	    List<Map<String,Object>> cityData = CityListUtil.getCityData(isDomestic, isFirst, dataPerPage, gr, lastCityId);
	    // isDomestic and isFirst are sent back with the page so the reply carries the request's
	    // flags.
	    resultMap.put("isDomestic", Boolean.valueOf(isDomestic));
	    resultMap.put("isFirst", Boolean.valueOf(isFirst));
	    resultMap.put("cityData", cityData);
	    IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
	    proxy.invokeControlMethod(getKey(), "setCityData", resultMap);
	}
	
	public void onSearch(String keyword, String timestamp){
		List<Map<String,Object>> cityData = CityListUtil.getSearchData(keyword);
	    Map<String,Object> resultMap = new HashMap(4);
        
        resultMap.put("searchText", keyword);
        // The search text and timestamp are returned unchanged next to the result list.
        resultMap.put("timestamp", timestamp);
        resultMap.put("result", cityData);
	    IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
	    proxy.invokeControlMethod(getKey(), "setSearchResult", resultMap);
	}
	
	public void getHotCities(Map<String, Object> args) {
	    Map<String,Object> resultMap = new HashMap(5);
	    boolean isDomestic = ((Boolean)args.get("isDomestic")).booleanValue();
	    List<Map<String,Object>> cityData = CityListUtil.getHotCityData(isDomestic);
	    resultMap.put("isDomestic", Boolean.valueOf(isDomestic));
	    // Hot cities go under the short key hc, with isDomestic echoed beside them.
	    resultMap.put("hc", cityData);
	    IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
	    proxy.invokeControlMethod(getKey(), "setHotCities", resultMap);
	}

}
