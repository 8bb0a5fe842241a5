/*
 * Lets the user pick one subscription account from a grid and passes the choice back to the parent
 * form. On new data it fetches the user's accounts over HTTP, using a ticket obtained through a
 * new MsgSubscribePlugin. It merges them into the entryentity rows of the sub_entityID record with
 * id 1, saves that record, and reloads the grid from the saved rows. A btnok click is handled in
 * beforeClick, which copies the focused row's name and pubid into the parent model and closes the
 * view.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.JSONUtils;

public class MsgSubscribeSelPlugin extends AbstractFormPlugin implements IFormPlugin, ClickListener {
	private String yzjHost = null;
	/**
	 * Set to the size of each fetched account list and used as the loop bound in getYzjMsgList.
	 */
	private long msgListCount = 12;
	private static final String YZJ_SHARE_GETMSGLIST = "/imsdk/pub/msglist.do?";
	private static final String YZJ_SHARE_GETTICET = "/imsdk/getTicket.do?";
	private static final String YZJ_SHARE_FINDSSBMSGPUB = "/imsdk/pub/findSsbMsgPub.do?";

	private static final Log log = LogFactory.getLog(MsgSubscribeSelPlugin.class);
	private static final String BTNOK = "btnok";
	private static final String ENTRYENTITY = "entryentity";
	private static final String FPUBID = "fpubid";
	private static final String FPHOTOURL = "fphotourl";
	private static final String FPUBNAME = "fpubname";
	public final static String guid_entityID = "bd_subscribeguidentity";
	public final static String sub_entityID = "bd_subscribeentity1";

	@Override
	public void initialize() {
		addClickListener(); // 注册点击事件
		// Registers btnok and btnback1 so their clicks reach click and beforeClick, which both
		// cast the source to Button.
		addClickListeners(new String[] { "btnok", "btnback1" });

		getPageCache().get("msgDataList");
		super.initialize();

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
	}

	@Override
	public void click(EventObject evt) {
		// Every key reaches the base handler; the switch cases do not change the path.
		Button btn = (Button) evt.getSource();
		String key = btn.getKey().toLowerCase();
		this.getView().getModel().getDataEntity();
		switch (key) {
		case "btncancel":
		case "btnok":
		default:
			super.click(evt);
			break;
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Button btn = (Button) evt.getSource();
		String key = btn.getKey().toLowerCase();
		this.getView().getModel().getDataEntity();
		switch (key) {
		// The selection is written to the parent and the click is cancelled, so the button's base
		// click handling does not run.
		case "btnok":
			// 确定
			getMsgSubSelData();
			evt.setCancel(true);
			break;
		case "btncancel":
			break;
		default:
			break;
		}
	}

	/**
	 * Always returns null; its result is its side effects. Each account map gets "id" set to its
	 * list index and "fsubnumid" set to the matching entry row's id, or -1 for a new row. The
	 * merged rows are saved, and the list is cached under msgListData. Exceptions are logged and
	 * not rethrown, so the grid then shows the rows saved earlier.
	 */
	private Map<String, Object> getYzjMsgList() {
		yzjHost = System.getProperty("YunZhiJiaAppHost");
		MsgSubscribePlugin msgSubscribePlugin = new MsgSubscribePlugin();
		// 获取当前用户订阅帐号列表
		Map<String, String> header = msgSubscribePlugin.getHttpRequestHeaderForm();
		String yzjTicket;
		try {
			yzjTicket = msgSubscribePlugin.getYzjTicket();
			String sHttpResponse = HttpClientUtils.post((yzjHost + YZJ_SHARE_FINDSSBMSGPUB + "ticket=" + yzjTicket), header, null);
			// An empty reply skips the merge, the save and the cache write.
			if (!"".equals(sHttpResponse)) {
				List<Map<String, Object>> msgList = (List<Map<String, Object>>) JSONUtils.cast(sHttpResponse, List.class);
				msgListCount = msgList.size();
				ORM orm = ORM.create();

				ICollectionProperty entryentityP = (ICollectionProperty) orm.getDataEntityType(sub_entityID).getProperties()
						.get(ENTRYENTITY);
				DynamicObjectType entryDT = (DynamicObjectType) entryentityP.getItemType();

				// Accounts are matched to entry rows by pubid. New rows join the collection only
				// after the loop, so a pubid repeated within one reply adds one row for each
				// occurrence.
				DynamicObject dc = orm.getById(sub_entityID, 1);
				List<DynamicObject> added = new ArrayList<>();
				for (int i = 0; i < msgListCount; i++) {
					Map<String, Object> mapData = msgList.get(i);
					mapData.put("id", i);
					boolean isAddNew = true;

					for (DynamicObject entry : dc.getDynamicObjectCollection(ENTRYENTITY)) {
						String pubid = entry.getString(FPUBID);
						if (pubid.equals(mapData.get("pubid").toString())) {
							entry.set(FPHOTOURL, mapData.get("photourl"));
							entry.set(FPUBNAME, mapData.get("pubname"));
							mapData.put("fsubnumid", entry.get("id"));
							isAddNew = false;
							break;
						}
					}

					if (isAddNew) {
						DynamicObject addRow = new DynamicObject(entryDT);
						addRow.set(FPHOTOURL, mapData.get("photourl"));
						addRow.set(FPUBNAME, mapData.get("pubname"));
						addRow.set(FPUBID, mapData.get("pubid"));
						mapData.put("fsubnumid", -1);
						added.add(addRow);
					}
				}
				if (added.size() > 0)
					dc.getDynamicObjectCollection(ENTRYENTITY).addAll(added);
				// The record is saved even when nothing was added, so the refreshed photo and name
				// of matched rows are kept.
				orm.update(dc);
				getPageCache().put("msgListData", SerializationUtils.toJsonString(msgList));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}

	private void addClickListener() {
		addClickListeners(new String[] { "btnok", "btnok" });
	}

	// 设置子表
	private void setSubscribeList() {
		clearEntityData();
		ORM orm = ORM.create();
		QFilter filter1 = new QFilter("id", "=", 1);
		QFilter[] filters1 = new QFilter[] { filter1 };
		DynamicObjectCollection subs = orm.query(sub_entityID, "id,entryentity.id,entryentity.fpubid,"
				+ "entryentity.fphotourl,entryentity.fpubname", filters1);
		IDataModel model;
		for (DynamicObject sub : subs) {
			DynamicObjectCollection fromcc = sub.getDynamicObjectCollection(ENTRYENTITY);
			model = this.getModel();
			if (fromcc.size() > 0) // 如果检索到数据就更新到相关子表
			{
				int[] index = model.batchCreateNewEntryRow(ENTRYENTITY, fromcc.size());
				for (int j = 0; j < index.length; j++) {
					if (StringUtils.isNotBlank(fromcc.get(j).getString(FPUBNAME))
							&& !StringUtils.equals(fromcc.get(j).getString(FPUBNAME), "--")) { // 去掉无效行
						// 把订阅号信息写入子表
						model.setValue(FPHOTOURL, fromcc.get(j).getString(FPHOTOURL), j);
						model.setValue(FPUBNAME, fromcc.get(j).getString(FPUBNAME), j);
						model.setValue(FPUBID, fromcc.get(j).getString(FPUBID), j);
					}
				}
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		getYzjMsgList();
		setSubscribeList();
		getView().setVisible(true, new String[] { "btnflex1" });

	}

	@Override
	public void createNewData(BizDataEventArgs e) {

	}

	/**
	 * Returns the grid's focused row index; getMsgSubSelData treats a negative value as no
	 * selection.
	 */
	private Integer selIndex() {
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(ENTRYENTITY);
		return grid.getEntryState().getFocusRow();
	}

	/**
	 * Empties the form's entryentity collection so that setSubscribeList starts with no rows.
	 */
	private void clearEntityData() {
		DynamicObject entry = this.getModel().getDataEntity(true);
		DynamicObjectCollection entryData = (DynamicObjectCollection) entry.get("entryentity"); // 获取子表内容

		entryData.clear();
	}

	/**
	 * Copies fpubname and fpubid of the focused entryentity row into the parent view's model, then
	 * closes this view. With no focused row it shows a prompt and leaves the view open.
	 */
	private void getMsgSubSelData() {
		DynamicObject entry = this.getModel().getDataEntity(true);
		DynamicObjectCollection entryData = (DynamicObjectCollection) entry.get(ENTRYENTITY); // 获取子表内容
		int selRow = this.selIndex();
		if (selRow < 0) {
			this.getView().showMessage(ResManager.loadKDString("请选择一个订阅号！", "MsgSubscribeSelPlugin_0", "bos-form-business", new Object[0]));
			return;
		}
		DynamicObject dy = entryData.get(selIndex()); // 选中单据

		// 把数据写入到父表订阅单据中
		IDataModel pmodel = getView().getParentView().getModel();
		pmodel.setValue(FPUBNAME, dy.get(FPUBNAME));
		pmodel.setValue(FPUBID, dy.get(FPUBID));
		getView().close();

	}

}
