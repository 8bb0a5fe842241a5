/*
 * Adds default layout and entry structure to new form metadata whose parent is one of a few fixed
 * templates. genNewBillTemplate handles only the two bill template ids. It builds an advanced
 * panel holding an entry grid with add and delete row buttons, then registers the matching entry
 * entity, two fields and two operations in the entity metadata. After that it restyles the PC
 * layout and adds mobile form and mobile list layouts taken from the BillFormAp root.
 * genNewBaseTemplate restyles the layout and sets one flag on the name field, but only when the
 * parent is the base-data template or inherits from it. All steps change the passed metadata's
 * item lists in place, and new controls are linked to their containers only by parent id.
 */
package kd.bos.designer.dao;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.ModifyDateField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConSummaryPanelAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.container.LayoutFlexAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.metadata.form.mcontrol.MToolbarAp;
import kd.bos.metadata.form.mcontrol.MobFilterPanelAp;
import kd.bos.metadata.form.mcontrol.MobFilterSortAp;
import kd.bos.metadata.form.mcontrol.MobSortPanelAp;
import kd.bos.metadata.list.CardFlexPanelAp;
import kd.bos.metadata.list.CardListColumnAp;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Holds only static members; the two protected methods are the entry points, and the private
 * methods are steps they call in a fixed order.
 */
public class DynamicComponentAssemble {
	// 通用单据模板
	private static final String BOS_BILLTPL = "00305e8b000006ac";
	// 组织单据模板
	private static final String BOS_BILLORGTPL = "ab7efc31000010ac";
	// 基础资料模板
	private static final String BOS_BSASETPL = "1942c188000065ac";
	// 分录模块控件容器id
	private static final String CONTENT_PANEL_ID = "sb5ReliwR1";
	// 单据属性信息模块控件容器id
	private static final String BSINFO_PANEL_ID = "mqK0FWAH2I";
	// 附件模块控件容器id
	private static final String ATTACHMENT_PANEL_ID = "rrz4n5821A";
	// 移动端单据状态、审核人、创建人控件id
	private static Map<String, String> mobFormControlMap = new LinkedHashMap<String, String>(3);
	static {
		mobFormControlMap.put("billstatus", "6q69iznvHX");
		mobFormControlMap.put("auditor", "GnxpBjqGJ5");
		mobFormControlMap.put("creator", "mGJPp5Qux7");
	}

	/**
	 * 生成新通用单据模板动态组件列表结构
	 */
	protected static void genNewBillTemplate(FormMetadata formMeta, EntityMetadata entityMeta, String modelType,
			String parentId) {
		// Returns silently on null metadata or a blank parent id, so the caller gets no sign that
		// nothing was added.
		if (formMeta == null || entityMeta == null || StringUtils.isBlank(parentId)) {
			return;
		}
		// These literals equal BOS_BILLTPL and BOS_BILLORGTPL, so only forms created from those
		// two templates go on; forms with any other parent are left unchanged.
		if (!"00305e8b000006ac".equals(parentId) && !"ab7efc31000010ac".equals(parentId)) {
			return;
		}
		// 定义高级面板
		String advconapId = Uuid16.create().toString();
		AdvConAp advconap = new AdvConAp();
		advconap.setKey("advconap");
		advconap.setName(new LocaleString(
				ResManager.loadKDString("分录", "DynamicComponentAssemble_0", "bos-metadata", new Object[0])));
		// addControl later reads this id as the parent id for the summary panel, toolbar and child
		// panel, so it must be set before that call.
		advconap.setId(advconapId);
		advconap.setIndex(2);
		// Puts the panel inside the content panel; index 2 orders it among that container's
		// children, and the attachment panel is later given index 3 so it comes after it.
		advconap.setParentId(DynamicComponentAssemble.CONTENT_PANEL_ID);
		advconap.setCollapsible(true);
		// Grow and shrink of 0 keep the panel at its own size instead of stretching or squeezing
		// with its siblings.
		advconap.setGrow(0);
		advconap.setShrink(0);
		// 添加控制
		addControl(formMeta, entityMeta, advconap);
		// 页面布局模块
		adjustmentLayout(formMeta, advconap);

		// 添加移动端布局
		DynamicComponentAssemble.genMobBillFormTemplate(formMeta, parentId);
		// Both mobile steps check again that the root is a BillFormAp; with any other root they
		// return after the PC layout has already been changed.
		DynamicComponentAssemble.genMobListBillFormTemplate(formMeta, parentId);
	}

	/**
	 * 生成新基础资料模板动态组件列表结构
	 */
	protected static void genNewBaseTemplate(FormMetadata formMeta, EntityMetadata entityMeta, String modelType,
			String parentId) {
		// Unlike the bill path, entityMeta is not checked here because it is only used once the
		// template test passes.
		if (formMeta == null || StringUtils.isBlank(parentId)) {
			return;
		}
		// 判断是否属于基础资料模板或派生
		boolean isBaseTpl = false;
		// A direct match on the base template id avoids loading the parent's metadata.
		if ("1942c188000065ac".equals(parentId)) {
			isBaseTpl = true;
		} else {
			// Otherwise the parent form's row is loaded, reading only id and inheritpath.
			DynamicObject parent = BusinessDataServiceHelper.loadSingleFromCache(parentId, "bos_formmeta",
					"id,inheritpath");
			String inheritpath = parent.getString("inheritpath");
			if (StringUtils.isNotBlank(inheritpath)) {
				// A plain substring test: a form counts as derived when the base template id
				// appears anywhere in its inherit path, for example a grandchild whose path lists
				// the template before its direct parent.
				if (inheritpath.contains("1942c188000065ac")) {
					// 是否是基础资料模板
					isBaseTpl = true;
				}
			}
		}
		// The layout change and the name field change are made together or not at all.
		if (isBaseTpl) {
			adjsutMentBaseTplLayout(formMeta);
			adjsutMentBaseEntity(entityMeta);
		}
	}

	/**
	 * 基础资料默认形态调整
	 */
	private static void adjsutMentBaseEntity(EntityMetadata entityMeta) {
		// The name field is found by its fixed id in the template's entity and cast to a
		// multi-language text field before setGL(true) is applied.
		MuliLangTextField nameField = (MuliLangTextField) entityMeta.getItemById("8oq6R4m9CF");// 名称multitextfield
		nameField.setGL(true);
	}

	/**
	 * 基础资料模板布局调整
	 */
	private static void adjsutMentBaseTplLayout(FormMetadata formMeta) {
		// The grey root background, together with the white panels below, makes a grey frame
		// around the white content.
		FormAp formAp = formMeta.getRootAp();
		formAp.setBackColor("#E2E7EF");
		// 标题面板
		ControlAp titlepanel = formMeta.getItem("LL4BVAnADa");
		titlepanel.setBackColor("#ffffff");
		// The title and content panels are fetched by the fixed ids they have in the template.
		ControlAp conentpanel = formMeta.getItem("PxNfkkak4s");
		conentpanel.setGrow(0);
		conentpanel.setBackColor("#ffffff");
		Style conentpanelStyle = conentpanel.getStyle();
		// With no style or no padding the method stops here, so padding and border are skipped
		// while the colors and grow already set stay.
		if (conentpanelStyle == null) {
			return;
		}
		Padding conentpanelPadding = conentpanelStyle.getPadding();
		if (conentpanelPadding == null) {
			return;
		}
		conentpanelPadding.setLeft("2px");
		// The empty string clears the right padding instead of setting a width.
		conentpanelPadding.setRight("");// 基础资料要去掉右边的间隙
		// A new Border replaces any existing one; 10px edges in the root's background color read
		// as a gap around the panel.
		Border conentpanelBorder = new Border();
		conentpanelBorder.setBottom("10px_solid_#E2E7EF");
		conentpanelBorder.setLeft("10px_solid_#E2E7EF");
		conentpanelBorder.setRight("10px_solid_#E2E7EF");
		conentpanelBorder.setTop("10px_solid_#E2E7EF");
		conentpanelStyle.setBorder(conentpanelBorder);
	}

	/**
	 * 添加控件
	 */
	private static void addControl(FormMetadata formMeta, EntityMetadata entityMeta, AdvConAp advconap) {
		// This is the form's own item list, so adding to it is what places the new controls in the
		// form.
		List<ControlAp<?>> list = formMeta.getItems();

		// 高级面板摘要容器
		AdvConSummaryPanelAp advconSummarypanel = new AdvConSummaryPanelAp();
		advconSummarypanel.setId(Uuid16.create().toString());
		advconSummarypanel.setKey("advconsummarypanelap");
		advconSummarypanel.setName(new LocaleString("高级面板摘要容器"));
		// The summary panel, toolbar and child panel all hang under the advanced panel; toolbar
		// index 1 and child panel index 2 set their order.
		advconSummarypanel.setParentId(advconap.getId());

		// 高级面板工具栏
		AdvConToolbarAp advConToolbarAp = new AdvConToolbarAp();
		advConToolbarAp.setId(Uuid16.create().toString());
		advConToolbarAp.setKey("advcontoolbarap");
		advConToolbarAp.setName(new LocaleString("高级面板工具栏"));
		advConToolbarAp.setParentId(advconap.getId());
		advConToolbarAp.setIndex(1);

		// 高级面板子容器
		AdvConChildPanelAp advConChildPanelAp = new AdvConChildPanelAp();
		advConChildPanelAp.setId(Uuid16.create().toString());
		advConChildPanelAp.setKey("advconchildcanelap");
		advConChildPanelAp.setName(new LocaleString("高级面板子容器"));
		advConChildPanelAp.setParentId(advconap.getId());
		advConChildPanelAp.setIndex(2);
		// Column direction, no wrap and stretch alignment stack the child panel's content at full
		// width.
		advConChildPanelAp.setDirection("column");
		advConChildPanelAp.setWrap(false);
		advConChildPanelAp.setAlignItems("stretch");

		// 高级面板工具栏按钮，增行
		AdvConBarItemAp tbNew = new AdvConBarItemAp();
		tbNew.setId(Uuid16.create().toString());
		tbNew.setKey("tb_new");
		tbNew.setName(new LocaleString("增行"));
		// The key newentry matches the key of the Operation added to the root entity below, which
		// links this button to that operation; the delete button uses deleteentry the same way.
		tbNew.setOperationKey("newentry");
		tbNew.setParentId(advConToolbarAp.getId());
		tbNew.setIndex(0);

		// 高级面板工具栏按钮，删行
		AdvConBarItemAp tbDel = new AdvConBarItemAp();
		tbDel.setId(Uuid16.create().toString());
		tbDel.setKey("tb_del");
		tbDel.setName(new LocaleString("删行"));
		tbDel.setOperationKey("deleteentry");
		tbDel.setParentId(advConToolbarAp.getId());
		tbDel.setIndex(0);
		// 添加高级面板分录
		EntryAp entryAp = new EntryAp();
		entryAp.setKey("entryentity");
		entryAp.setName(new LocaleString("单据体"));
		entryAp.setParentId(advConChildPanelAp.getId());
		entryAp.setId(Uuid16.create().toString());
		entryAp.setShowSeq(true);
		// The grid shows a row sequence column and selection checkboxes.
		entryAp.setShowSelChexkbox(true);
		// 修改人
		EntryFieldAp modifierAp = createEntryFieldAp("modifierfield", new LocaleString("修改人"), 0, entryAp.getId());
		// 修改时间
		EntryFieldAp modifyDateAp = createEntryFieldAp("modifydatefield", new LocaleString("修改时间"), 1, entryAp.getId());

		// 添加控制
		list.add(advconap);
		// The new controls are appended at the end of the form's list after the advanced panel
		// itself; their position on screen comes from parent id and index, not list order.
		list.add(advconSummarypanel);
		list.add(advConToolbarAp);
		list.add(advConChildPanelAp);
		list.add(tbNew);
		list.add(tbDel);
		list.add(entryAp);
		list.add(modifierAp);
		list.add(modifyDateAp);

		// 添加实体分录
		EntryEntity entryEntity = new EntryEntity();
		// The entry entity takes the grid's id, and the grid's entry id points back to it, so the
		// control and the entity share one id.
		entryEntity.setId(entryAp.getId());
		entryAp.setEntryId(entryEntity.getId());
		entryEntity.setKey("entryentity");
		entryEntity.setName(new LocaleString("单据体"));
		// The entry hangs under the root entity, so each bill row owns its entry rows.
		entryEntity.setParentId(entityMeta.getRootEntity().getId());

		ModifierField modifier = new ModifierField();
		// The field reuses modifierAp's id, which createEntryFieldAp also set as modifierAp's
		// field id, so the column binds to this field; the date field below is bound the same way.
		modifier.setId(modifierAp.getId());
		modifier.setName(new LocaleString("修改人"));
		modifier.setParentId(entryEntity.getId());
		// Number, search and display properties and the base entity id are fixed values, as the
		// static comments mark.
		modifier.setNumberProp("number");// 静态
		modifier.setKey("modifierfield");
		modifier.setFieldName("fmodifierfield");
		modifier.setEditSearchProp("number");// 静态
		modifier.setDisplayProp("name");// 静态
		modifier.setBaseEntityId("68bde9ca00000eac");// 静态

		ModifyDateField modifierDate = new ModifyDateField();

		modifierDate.setId(modifyDateAp.getId());
		modifierDate.setKey("modifydatefield");
		modifierDate.setName(new LocaleString("修改日期"));
		modifierDate.setParentId(entryEntity.getId());
		modifierDate.setFieldName("fmodifydatefield");

		// 实体分录操作：新增分录
		Operation newEntry = new Operation();
		// Operations get fresh ids; their key and type are the operation keys the toolbar buttons
		// refer to.
		newEntry.setId(Uuid16.create().toString());
		newEntry.setKey("newentry");
		newEntry.setName(new LocaleString("新增分录"));
		newEntry.setOperationType("newentry");
		EntryOpParameter newOpParam = new EntryOpParameter();
		// The parameter names the new entry entity by id, so the operation acts on that entry's
		// rows.
		newOpParam.setEntryId(entryEntity.getId());
		newEntry.setParameter(newOpParam);
		// 删除分录
		Operation deleteEntry = new Operation();
		deleteEntry.setId(Uuid16.create().toString());
		deleteEntry.setKey("deleteentry");
		deleteEntry.setName(new LocaleString("删除分录"));
		deleteEntry.setOperationType("deleteentry");
		EntryOpParameter delOpParam = new EntryOpParameter();
		delOpParam.setEntryId(entryEntity.getId());
		deleteEntry.setParameter(delOpParam);

		List<EntityItem<?>> entityList = entityMeta.getItems();
		// The entry is added before its two fields, and both operations go to the root entity's
		// operation list, not to the entry.
		entityList.add(entryEntity);
		entityList.add(modifier);
		entityList.add(modifierDate);
		List<Operation> operations = entityMeta.getRootEntity().getOperations();
		operations.add(newEntry);
		operations.add(deleteEntry);
	}

	/**
	 * 模板布局调整
	 */
	private static void adjustmentLayout(FormMetadata formMeta, AdvConAp advconap) {
		FormAp formAp = formMeta.getRootAp();
		formAp.setBackColor("#E2E7EF");
		ControlAp contentPanelAp = formMeta.getItem(DynamicComponentAssemble.CONTENT_PANEL_ID);
		// The content panel's color is cleared; its existing style and border objects are read and
		// edited in place, not replaced.
		contentPanelAp.setBackColor("");// 去掉颜色
		Border contentPanelBorder = contentPanelAp.getStyle().getBorder();
		contentPanelBorder.setBottom("10px_solid_#E2E7EF");
		contentPanelBorder.setTop("10px_solid_#E2E7EF");
		contentPanelBorder.setLeft("10px_solid_#E2E7EF");
		contentPanelBorder.setRight("10px_solid_#E2E7EF");

		ControlAp bsinfoAp = formMeta.getItem(DynamicComponentAssemble.BSINFO_PANEL_ID);
		bsinfoAp.setBackColor("#ffffff");
		ControlAp attachmentpanel = formMeta.getItem(DynamicComponentAssemble.ATTACHMENT_PANEL_ID);
		// The attachment panel is optional; a missing style or margin is created so the 10px top
		// margin can still be set.
		if (attachmentpanel != null) {
			Style attachStyle = attachmentpanel.getStyle() == null ? new Style() : attachmentpanel.getStyle();
			Margin attachMargin = attachStyle.getMargin() == null ? new Margin() : attachStyle.getMargin();
			attachMargin.setTop("10px");
			attachStyle.setMargin(attachMargin);
			attachmentpanel.setStyle(attachStyle);
			attachmentpanel.setBackColor("#ffffff");
			attachmentpanel.setIndex(3);
		}

		// 修改高级面板样式
		Style advStyle = new Style();
		Margin advMargin = new Margin();
		advMargin.setTop("10px");
		advStyle.setMargin(advMargin);
		advconap.setBackColor("#ffffff");
		advconap.setStyle(advStyle);

	}

	/**
	 * 对于新建的模板追加移动端布局
	 */
	private static void genMobBillFormTemplate(FormMetadata formMeta, String parentId) {
		// Returns when there is no root or when the root is not a bill form, because only a
		// BillFormAp carries mobile metadata.
		if (formMeta == null || formMeta.getRootAp() == null) {
			return;
		}
		FormAp formAp = formMeta.getRootAp();
		if (!(formAp instanceof BillFormAp)) {
			return;
		}
		FormMetadata mobMeta = ((BillFormAp) formAp).getMobMeta();
		List<ControlAp<?>> mobListItems = mobMeta.getItems();
		String mobRootId = mobMeta.getRootAp().getId();// 移动端窗体的容器id
		// Mobile controls are indexed by key; if two share a key, the later one in the list wins.
		Map<String, ControlAp> mobKeyMap = new HashMap<String, ControlAp>(mobListItems.size());
		for (ControlAp control : mobMeta.getItems()) {
			mobKeyMap.put(control.getKey(), control);
		}

		// 创建布局容器
		LayoutFlexAp layoutFlexAp = createLayoutFlexAp("layoutflexap",
				new LocaleString("字段布局容器"), 0, mobRootId);
		// Two field containers sit under the mobile root at index 0 and 1; the second gets a 10px
		// top margin to separate the rows.
		LayoutFlexAp layoutFlexAp1 = createLayoutFlexAp("layoutflexap1",
				new LocaleString("字段布局容器"), 1, mobRootId);
		Style layoutFlexStyle = new Style();
		Margin layoutFlexMargin = new Margin();
		layoutFlexMargin.setTop("10px");
		layoutFlexStyle.setMargin(layoutFlexMargin);
		layoutFlexAp1.setStyle(layoutFlexStyle);

		mobListItems.add(layoutFlexAp);
		mobListItems.add(layoutFlexAp1);

		// 编号字段
		FieldAp billNoFiledAp = (FieldAp) mobKeyMap.get("billno");
		// An existing billno control is moved into the first container; otherwise a copy is built
		// from the PC control with that id.
		if (billNoFiledAp != null) {
			billNoFiledAp.setParentId(layoutFlexAp.getId());
			billNoFiledAp.setIndex(0);
			billNoFiledAp.setMobFieldPattern(1);// 基础字段
		} else {
			// 编号
			mobListItems.add(ControlConvertFieldAp(formMeta, "l0yky0Xm63", layoutFlexAp.getId(), 0));// 编号
		}

		// 单据状态
		mobListItems.add(ControlConvertFieldAp(formMeta, "6q69iznvHX", layoutFlexAp.getId(), 1));// 单据状态

		// 审核人
		FieldAp auditorFieldAp = ControlConvertFieldAp(formMeta, "GnxpBjqGJ5", layoutFlexAp1.getId(), 0);
		// Status sits beside the number at index 1 in the first container; auditor and creator
		// fill the second container at index 0 and 1.
		mobListItems.add(auditorFieldAp);
		// 创建人
		mobListItems.add(ControlConvertFieldAp(formMeta, "mGJPp5Qux7", layoutFlexAp1.getId(), 1));

		// 调整操作工具栏
		MToolbarAp mToolbarAp = (MToolbarAp) mobKeyMap.get("tbmain");
		// The main toolbar and the save button are looked up by key and restyled in place.
		mToolbarAp.setGrow(0);
		mToolbarAp.setShrink(0);
		mToolbarAp.setItemStyle(1);
		mToolbarAp.setTextStyle(0);

		MBarItemAp saveBarItemAp = (MBarItemAp) mobKeyMap.get("bar_save");
		// The save button becomes white with dark text, a thin grey border, rounded corners and
		// 6px side margins.
		saveBarItemAp.setBackColor("#ffffff");
		saveBarItemAp.setForeColor("#212121");
		saveBarItemAp.setFontSize(14);
		saveBarItemAp.setRadius("4px");
		Style savebtApStyle = new Style();
		Border saveBarItemAPBorder = new Border();
		saveBarItemAPBorder.setBottom("0.5px_solid_#cccccc");
		saveBarItemAPBorder.setTop("0.5px_solid_#cccccc");
		saveBarItemAPBorder.setLeft("0.5px_solid_#cccccc");
		saveBarItemAPBorder.setRight("0.5px_solid_#cccccc");
		savebtApStyle.setBorder(saveBarItemAPBorder);
		Margin saveBarItemAPMargin = new Margin();
		saveBarItemAPMargin.setLeft("6px");
		saveBarItemAPMargin.setRight("6px");
		savebtApStyle.setMargin(saveBarItemAPMargin);
		saveBarItemAp.setStyle(savebtApStyle);

		// 增加提交按钮
		MBarItemAp mBarItemAp = new MBarItemAp();
		mBarItemAp.setId(Uuid16.create().toString());
		mBarItemAp.setKey("bar_submit");
		mBarItemAp.setName(new LocaleString("提交"));
		mBarItemAp.setOperationKey("submit");
		// Index 1 places submit after save; the operation key submit is what the button runs.
		mBarItemAp.setIndex(1);// 放到第二位
		mBarItemAp.setParentId(mToolbarAp.getId());
		mBarItemAp.setFontSize(14);
		mBarItemAp.setRadius("4px");
		Style submitbtApStyle = new Style();
		Margin submitBtApMargin = new Margin();
		submitBtApMargin.setLeft("6px");
		submitBtApMargin.setRight("6px");
		submitbtApStyle.setMargin(submitBtApMargin);
		mBarItemAp.setStyle(submitbtApStyle);
		mobListItems.add(mBarItemAp);

		// 组织单据的基础下面再加一个字段布局排列
		if (BOS_BILLORGTPL.equals(parentId)) {
			LayoutFlexAp layoutFlexAp2 = createLayoutFlexAp("layoutflexap2",
					new LocaleString("字段布局容器"), 1, mobRootId);
			// This reuses the same Style object as layoutFlexAp1, so both containers share one
			// margin setting.
			layoutFlexAp2.setStyle(layoutFlexStyle);
			layoutFlexAp1.setIndex(2);
			mobListItems.add(layoutFlexAp2);
			// The org field is copied from the PC control with that id into the new container.
			FieldAp orgFieldAp = ControlConvertFieldAp(formMeta, "MwLyMGIJQa", layoutFlexAp2.getId(), 0);// 组织
			mobListItems.add(orgFieldAp);
		}

	}

	/**
	 * 对于新建的模板追加移动端列表布局
	 */
	private static void genMobListBillFormTemplate(FormMetadata formMeta, String parentId) {
		if (formMeta == null || formMeta.getRootAp() == null) {
			return;
		}
		FormAp formAp = formMeta.getRootAp();
		if (!(formAp instanceof BillFormAp)) {
			return;
		}
		// The mobile list layout comes from the same BillFormAp and is indexed both by key and by
		// id.
		FormMetadata mobListMeta = ((BillFormAp) formAp).getMobListMeta();
		List<ControlAp<?>> mobListItems = mobListMeta.getItems();
		Map<String, ControlAp<?>> mobListMapKeyItems = new HashMap<String, ControlAp<?>>(mobListItems.size());
		Map<String, ControlAp<?>> mobListMapIdItems = new HashMap<String, ControlAp<?>>(mobListItems.size());
		MobFilterSortAp mobfiltersort = null;
		// 将模板数据到Map方便操作
		for (ControlAp control : mobListMeta.getItems()) {
			mobListMapKeyItems.put(control.getKey(), control);
			mobListMapIdItems.put(control.getId(), control);
			// Controls are matched by type and fixed id: the existing filter panel gets index 1,
			// the sort panel index 0, and the number column full width.
			if (control instanceof MobFilterSortAp && "mobfiltersort".equals(control.getId())) {
				mobfiltersort = (MobFilterSortAp) control;
			} else if (control instanceof MobFilterPanelAp && "mobfilterpanel".equals(control.getId())) {
				control.setIndex(1);
				control.setName(new LocaleString("过滤项1"));
			} else if (control instanceof MobSortPanelAp && "mobsortpanel".equals(control.getId())) {
				control.setIndex(0);
				control.setName(new LocaleString("排序项1"));
			}
			// 编号栏位特殊处理
			else if (control instanceof CardListColumnAp && "b1fbc6f800000cac".equals(control.getId())) {
				((CardListColumnAp) control).setWidth(new LocaleString("100%"));// 设置全行
			}
		}
		// 调整卡片行面板样式
		CardRowPanelAp cardRowPanelAp = (CardRowPanelAp) mobListMapIdItems.get("b1fbc6f800000bac");
		// The card row panel, found by fixed id, becomes a white column with no wrap, 0px borders
		// and 12px left padding.
		cardRowPanelAp.setDirection("column");
		cardRowPanelAp.setWrap(false);
		cardRowPanelAp.setHeight(null);
		cardRowPanelAp.setBackColor("#ffffff");
		Border cardRowBorder = new Border();
		cardRowBorder.setBottom("0px_solid_#e5e5e5");
		cardRowBorder.setLeft("0px_solid_#e5e5e5");
		cardRowBorder.setRight("0px_solid_#e5e5e5");
		cardRowBorder.setTop("0px_solid_#e5e5e5");
		Padding cardRowPadding = new Padding();
		cardRowPadding.setLeft("12px");
		Style cardRowStyle = new Style();
		cardRowStyle.setBorder(cardRowBorder);
		cardRowStyle.setPadding(cardRowPadding);
		cardRowPanelAp.setStyle(cardRowStyle);
		cardRowPanelAp.setShrink(0);
		cardRowPanelAp.setJustifyContent("flex-start");
		cardRowPanelAp.setAlignItems("stretch");

		// 添加一个过滤项
		MobFilterPanelAp mobfilterpanelap = new MobFilterPanelAp();
		// A second filter panel goes under the filter-sort container at index 2, after the
		// existing one at index 1.
		mobfilterpanelap.setId(Uuid16.create().toString());
		mobfilterpanelap.setKey("mobfilterpanelap1");
		mobfilterpanelap.setName(new LocaleString("过滤项2"));
		mobfilterpanelap.setIndex(2);
		mobfilterpanelap.setParentId(mobfiltersort.getId());
		mobListItems.add(mobfilterpanelap);

		// 设置上下结构
		String cardflexpanelapParentId = cardRowPanelAp == null ? "b1fbc6f800000bac" : cardRowPanelAp.getId();

		// A new card container sits first in the card row; its padding and 1px bottom border
		// separate one card from the next.
		CardFlexPanelAp cardflexpanelap = new CardFlexPanelAp();
		cardflexpanelap.setId(Uuid16.create().toString());
		cardflexpanelap.setName(new LocaleString("卡片布局容器"));
		cardflexpanelap.setKey("cardflexpanelap");
		cardflexpanelap.setIndex(0);
		cardflexpanelap.setParentId(cardflexpanelapParentId);
		Style cardflexpanelapStyle = new Style();
		Padding cardflexpanelapPadding = new Padding();
		cardflexpanelapPadding.setBottom("13px");
		cardflexpanelapPadding.setTop("11px");
		cardflexpanelapPadding.setRight("12");
		cardflexpanelapStyle.setPadding(cardflexpanelapPadding);
		Border cardflexpanelapBorder = new Border();
		cardflexpanelapBorder.setBottom("1px_solid_#e5e5e5");
		cardflexpanelapStyle.setBorder(cardflexpanelapBorder);
		cardflexpanelap.setStyle(cardflexpanelapStyle);
		cardflexpanelap.setDirection("column");
		cardflexpanelap.setWrap(false);
		cardflexpanelap.setJustifyContent("flex-start");
		cardflexpanelap.setAlignItems("stretch");

		mobListItems.add(cardflexpanelap);

		// 设置编号格式
		CardListColumnAp billNoAp = (CardListColumnAp) mobListMapIdItems.get("b1fbc6f800000cac");
		// 编号
		if (billNoAp != null) {
			// The number column moves into the new card container and is restyled at 16px dark
			// text with a 5px bottom margin and no title.
			billNoAp.setParentId(cardflexpanelap.getId());
			// 调整编号格式
			billNoAp.setFontSize(16);
			billNoAp.setForeColor("#212121");
			Style billNoStyle = new Style();
			Margin billNoMargin = new Margin();
			billNoMargin.setBottom("5px");
			billNoStyle.setMargin(billNoMargin);
			billNoAp.setStyle(billNoStyle);
			billNoAp.setShrink(0);
			billNoAp.setAutoTextWrap(true);
			billNoAp.setFieldFontSize(16);
			billNoAp.setFieldForeColor("#212121");
			billNoAp.setWidth(null);
			billNoAp.setHeight(null);
			billNoAp.setShowTitle(false);
		}

		// 状态
		CardListColumnAp cardListColumnAp1 = createCardListColumnAp("cardlistcolumnap1",
				new LocaleString("单据状态"), 1, cardflexpanelap.getId(),
				"billstatus");
		// The status column takes index 1 under the card container, bound to billstatus; the
		// column at index 2 depends on the parent, creator.name for the general template or
		// org.name for the org template.
		mobListItems.add(cardListColumnAp1);
		if (BOS_BILLTPL.equals(parentId)) {
			// 创建人
			CardListColumnAp cardListColumnAp2 = createCardListColumnAp("cardlistcolumnap2",
					new LocaleString("创建人.姓名"), 2, cardflexpanelap.getId(),
					"creator.name");
			mobListItems.add(cardListColumnAp2);
		} else if (BOS_BILLORGTPL.equals(parentId)) {
			// 组织
			CardListColumnAp cardListColumnAp2 = createCardListColumnAp("cardlistcolumnap2",
					new LocaleString("组织.名称"), 2, cardflexpanelap.getId(),
					"org.name");
			mobListItems.add(cardListColumnAp2);
		}
	}

	/**
	 * 新建分录字段
	 */
	private static EntryFieldAp createEntryFieldAp(String key, LocaleString name, int index, String parentId) {
		// The field id equals the control's own id so that an entity field created with the same
		// id binds to it; columns start hidden.
		EntryFieldAp fieldAp = new EntryFieldAp();
		fieldAp.setId(Uuid16.create().toString());
		fieldAp.setFieldId(fieldAp.getId());
		fieldAp.setKey(key);
		fieldAp.setName(name);
		fieldAp.setIndex(index);
		fieldAp.setParentId(parentId);
		fieldAp.setHidden(true);// 默认隐藏
		return fieldAp;
	}

	/**
	 * 新建卡片字段
	 */
	private static CardListColumnAp createCardListColumnAp(String key, LocaleString name, int index, String parentId,
			String listFieldId) {
		// Each column gets a fresh id and a shared grey 14px style with no title; listFieldId is
		// the list property path to show, such as creator.name.
		CardListColumnAp columnAp = new CardListColumnAp();
		columnAp.setId(Uuid16.create().toString());
		columnAp.setKey(key);
		columnAp.setName(name);
		columnAp.setIndex(index);
		columnAp.setParentId(parentId);
		columnAp.setListFieldId(listFieldId);
		columnAp.setFontSize(14);
		columnAp.setGrow(0);
		columnAp.setShrink(0);
		columnAp.setFieldFontSize(14);
		columnAp.setForeColor("#999999");
		columnAp.setFieldForeColor("#999999");
		columnAp.setShowTitle(false);
		return columnAp;
	}

	/**
	 * 新建布局
	 */
	private static LayoutFlexAp createLayoutFlexAp(String key, LocaleString name, int index, String parentId) {
		// Each call creates a new id, so calling it twice with the same key still yields two
		// containers.
		LayoutFlexAp layoutFlexAp = new LayoutFlexAp();
		layoutFlexAp.setKey(key);
		layoutFlexAp.setId(Uuid16.create().toString());
		layoutFlexAp.setName(name);
		layoutFlexAp.setIndex(index);
		layoutFlexAp.setGrow(0);
		layoutFlexAp.setParentId(parentId);
		return layoutFlexAp;
	}

	/**
	 * Builds a mobile field that copies the key, name and field id of the PC control with the
	 * given id but gets a fresh id, so both controls bind to one entity field; that PC control
	 * must be a FieldAp for the cast.
	 */
	private static FieldAp ControlConvertFieldAp(FormMetadata formMeta, String id, String parentId, int index) {
		ControlAp control = formMeta.getItem(id);
		FieldAp fieldAp = new FieldAp();
		fieldAp.setId(Uuid16.create().toString());
		fieldAp.setKey(control.getKey());
		fieldAp.setName(control.getName());
		fieldAp.setFieldId(((FieldAp) control).getFieldId());
		fieldAp.setParentId(parentId);
		fieldAp.setIndex(index);
		fieldAp.setMobFieldPattern(1);// 默认基础字段
		return fieldAp;
	}

}
