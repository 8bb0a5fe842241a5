/*
 * Converts a list form's design metadata into runtime meta records and appends them, in order, to
 * the caller's list. buildList handles the desktop list and emits "Filter", "qingview", "List",
 * "ToolBar" and "Config" records typed as List. buildMobList handles the mobile list and emits
 * "Filter", "FilterSort", "List" and "Config" records typed as MobList. "List" and "Config" are
 * always emitted; the other records appear only when their item exists. Each record is created by
 * the owner form and carries JSON built from one control or from the form config.
 */
package kd.bos.metadata.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.mcontrol.MobFilterSort;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;

public class  ListRuntimeMetaBuilder {
	/**
	 * The private constructor leaves only the static builders usable.
	 */
	private ListRuntimeMetaBuilder() {
	}

	/**
	 * A null listMeta appends nothing; otherwise the "_BillList_" item is required, while every
	 * other item is optional.
	 */
	public static void buildList(FormMetadata ownerMeta, FormMetadata listMeta,  List<RuntimeFormMeta> metas, String runtimeVersion) {
		if (listMeta == null) {
			return;
		}
		// The list form reuses the owner form's entity metadata and business app id.
		listMeta.bindEntityMetadata(ownerMeta.getEntityMetadata());
		Entity<?, ?> entity = ownerMeta.getRootAp().getEntity();
		listMeta.setBizappId(ownerMeta.getBizappId());
		
		// This one map is reused for each record and cleared between records, so each serialized
		// map holds a single entry keyed by a runtime control's simple class name.
		Map<String, Object> listRunMeta = new HashMap<String, Object>(1);

		// The index is built ahead of every getItem lookup by key below.
		listMeta.createIndex();
		ControlAp<?> controlAp = listMeta.getItem("_FilterContainer_");
		if (controlAp != null) {
			listRunMeta.put(FilterContainer.class.getSimpleName(),
					ControlTypes.toJsonString(controlAp.buildRuntimeControl()));
			RuntimeFormMeta meta = ownerMeta.createRuntimeFormMeta();
			meta.setKey("Filter");
			meta.setType(RuntimeMetaType.List.getValue());
			meta.setData(SerializationUtils.toJsonString(listRunMeta));
			metas.add(meta);
		}
		// Clearing here keeps the FilterContainer entry out of the "List" record's map.
		listRunMeta.clear();
		
		// List meta
		RuntimeFormMeta meta;
		// Unlike the filter and toolbar, the bill list item has no null check, so a missing item
		// fails at the next line.
		BillListAp billListAp = (BillListAp) listMeta.getItem("_BillList_");
		billListAp.setEntityId(entity.getId());
		QingViewAp qingView = null;
		// Only the first QingViewAp child is taken.
		for (ControlAp<?> c : billListAp.getItems()) {
			if (c instanceof QingViewAp) {
				qingView = (QingViewAp) c;
				break;
			}
		}
		if (qingView != null) {
			// The qing view is removed before the bill list builds its runtime control, so it is
			// serialized only in its own "qingview" record. It gets the entity key, whereas the
			// bill list gets the entity id.
			billListAp.getItems().remove(qingView);
			qingView.setEntityId(entity.getKey());
			

			meta = ownerMeta.createRuntimeFormMeta();
			meta.setKey("qingview");
			meta.setType(RuntimeMetaType.List.getValue());
			meta.setData(ControlTypes
					.toJsonString(qingView.buildRuntimeControl()));
			metas.add(meta);
		}

		listRunMeta.put(BillList.class.getSimpleName(), ControlTypes.toJsonString(billListAp.buildRuntimeControl()));
		meta = ownerMeta.createRuntimeFormMeta();
		meta.setKey("List");
		meta.setType(RuntimeMetaType.List.getValue());
		meta.setData(SerializationUtils.toJsonString(listRunMeta));
		metas.add(meta);

		ControlAp<?> toolbar = listMeta.getItem("_toolbar_");
		if (toolbar != null) {
			meta = ownerMeta.createRuntimeFormMeta();
			meta.setKey("ToolBar");
			meta.setType(RuntimeMetaType.List.getValue());
			// The toolbar's control map is serialized directly, not wrapped in listRunMeta.
			meta.setData(SerializationUtils.toJsonString(toolbar.createControl()));
			metas.add(meta);
		}

		// List config
		meta = ownerMeta.createRuntimeFormMeta();
		meta.setKey("Config");
		meta.setType(RuntimeMetaType.List.getValue());

		// The config is told whether a qing view was found.
		FormConfig formConfig = listMeta.getRootAp().createFormConfig(qingView != null);
		formConfig.setVersion(runtimeVersion);
		formConfig.setBOSVer(BOSRuntime.getVersion());

		meta.setData(SerializationUtils.toJsonString(formConfig));
		metas.add(meta);

	}

	/**
	 * This method has no entity binding, qing view or toolbar step, and it adds a "FilterSort"
	 * record.
	 */
	public static void buildMobList(FormMetadata ownerMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas, String runtimeVersion) {
		if (listMeta == null) {
			return;
		}
		Entity<?, ?> entity = ownerMeta.getRootAp().getEntity();
		Map<String, Object> listRunMeta = new HashMap<String, Object>(1);
		listMeta.createIndex();
		listMeta.setBizappId(ownerMeta.getBizappId());
		ControlAp<?> mobilesearch = listMeta.getItem("mobilesearch");
		if (mobilesearch != null) {
			listRunMeta.put(MobileSearch.class.getSimpleName(),
					ControlTypes.toJsonString(mobilesearch.buildRuntimeControl()));
			RuntimeFormMeta meta = ownerMeta.createRuntimeFormMeta();
			meta.setKey("Filter");
			meta.setType(RuntimeMetaType.MobList.getValue());
			meta.setData(SerializationUtils.toJsonString(listRunMeta));
			metas.add(meta);
		}
		// Clearing here keeps the mobile search entry out of the "FilterSort" record.
		listRunMeta.clear();
		
		ControlAp<?> mobfiltersort = listMeta.getItem("mobfiltersort");
		if (mobfiltersort != null) {
			listRunMeta.put(MobFilterSort.class.getSimpleName(),
					ControlTypes.toJsonString(mobfiltersort.buildRuntimeControl()));
			RuntimeFormMeta meta = ownerMeta.createRuntimeFormMeta();
			meta.setKey("FilterSort");
			meta.setType(RuntimeMetaType.MobList.getValue());
			meta.setData(SerializationUtils.toJsonString(listRunMeta));
			metas.add(meta);
		}
		// Clearing here leaves the map holding only the BillList entry for the "List" record.
		listRunMeta.clear();

		// List meta
		RuntimeFormMeta meta;
		BillListAp billListAp = (BillListAp) listMeta.getItem("_BillList_");
		billListAp.setEntityId(entity.getId());

		listRunMeta.put(BillList.class.getSimpleName(), ControlTypes.toJsonString(billListAp.buildRuntimeControl()));
		meta = ownerMeta.createRuntimeFormMeta();
		meta.setKey("List");
		meta.setType(RuntimeMetaType.MobList.getValue());
		meta.setData(SerializationUtils.toJsonString(listRunMeta));
		metas.add(meta);

		// List config
		meta = ownerMeta.createRuntimeFormMeta();
		meta.setKey("Config");
		meta.setType(RuntimeMetaType.MobList.getValue());

		FormConfig formConfig = listMeta.getRootAp().createFormConfig();
		formConfig.setVersion(runtimeVersion);
		formConfig.setBOSVer(BOSRuntime.getVersion());

		meta.setData(SerializationUtils.toJsonString(formConfig));
		metas.add(meta);

	}
	
	
}
