/*
 * Builds a read-only form that shows one collapsible panel per table listed in the "tableInfos"
 * show parameter, a JSON list of maps. Each panel holds a grid of column facts such as code, name,
 * type, length, required and primary key. Four hooks each parse the same parameter and must agree
 * on the count N and on the 1-based index suffix. loadCustomControlMetas sends the client
 * metadata, beforeBindData adds matching runtime controls, and getEntityType registers an entry
 * property per grid. afterCreateNewData then fills each grid. Table 2, for example, lives in
 * "mtbadv2" with grid "mtb_gridview2" and fields such as "mtb_fieldkey2".
 */
package kd.bos.newdevportal.entity.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConSummaryPanelAp;
import kd.bos.metadata.form.container.AdvConToolbarAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public class EntityTableDetailPlugin extends AbstractFormPlugin {

    /**
     * Key prefixes; each generated control, field and entity property is named prefix + table
     * index, so a prefix change must be made consistently in both createTableContainerAp and
     * registDynamicProps.
     */
    private static final String PREFIXKEY_MTBADV = "mtbadv";
    private static final String PREFIXKEY_ADVSUMMARYAP = "advsummaryap";
    private static final String PREFIXKEY_ADVTOOLAP = "advtoolap";
    private static final String PREFIXKEY_ADVCHILDPANELAP = "advchildpanelap";
    private static final String PREFIXKEY_ENTRYGRID = "mtb_gridview";
    private static final String PREFIXKEY_FIELDKEY = "mtb_fieldkey";
    private static final String PREFIXKEY_FIELDNAME = "mtb_fieldname";
    private static final String PREFIXKEY_FIELDNAMEDES = "mtb_fieldnamedes";
    private static final String PREFIXKEY_FIELDDBTYPE = "mtb_fielddbtype";
    private static final String PREFIXKEY_MUSTINPUT = "mtb_mustinput";
    private static final String PREFIXKEY_ISPRIMARY = "mtb_isprimary";
    private static final String PREFIXKEY_FIELDLENGHT = "mtb_fieldlenght";

    /**
     * Lock states for every grid column, so the cells are locked when the form is new, edited or
     * viewed.
     */
    private static final String LOCKVALUE = "new,edit,view";

    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        FormShowParameter show = (FormShowParameter)e.getSource();
        String param = (String)show.getCustomParam("tableInfos");
        // The list size alone decides how many panels are generated; the map contents are read
        // later in afterCreateNewData.
        List<Map<String, Object>> datas = SerializationUtils.fromJsonStringToList(param, Map.class);

        Map<String, Object> mapHead = new HashMap<>();
        mapHead.put("id", "bos_devp_entitytableref");
        // The generated panel metadata is attached under the id "bos_devp_entitytableref", the
        // container it is sent to on the client.
        mapHead.put("items", this.createEntryMeta(datas.size()));
        e.getItems().add(mapHead);
    }


    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> createEntryMeta(int i){
        List<Map<String, Object>> metas = new ArrayList<Map<String, Object>>(16);
        // Indexes run from 1 to N, matching the suffixes used by creatControl, registDynamicProps
        // and afterCreateNewData.
        for(int index = 1; index <= i; index++){
            metas.add(createTableContainerAp(index).createControl() );
        }
        return metas;
    }

    //创建面板容器
    @SuppressWarnings("unchecked")
    private ContainerAp<?> createTableContainerAp(int i) {

        // Builds the design-time tree for one table: an advanced container holding a summary
        // panel, a toolbar and a child panel, with the child panel holding an entry grid of seven
        // text or checkbox columns. It is called twice per index, once for client metadata and
        // once for runtime controls, so both come out identical.
        AdvConAp advcon = new AdvConAp();
        Style style = new Style();
        new Border();
        Margin margin = new Margin();
        // The panel gets 50px horizontal and 15px vertical margins.
        margin.setLeft("50px");
        margin.setRight("50px");
        margin.setTop("15px");
        margin.setBottom("15px");
        style.setMargin(margin);
        advcon.setStyle(style);

        //面板
        AdvConSummaryPanelAp advsum = new AdvConSummaryPanelAp();

        // 工具栏容器
        AdvConToolbarAp advtool = new AdvConToolbarAp();

        //子面板
        AdvConChildPanelAp advchild = new AdvConChildPanelAp();

        //entryap
        EntryAp entryAp = new EntryAp();

        FieldAp fieldKeyAp = new EntryFieldAp();
        // The field key must equal the property name registered in registDynamicProps, or setValue
        // in fillEntryInfo finds no matching property.
        Field<TextProp> fieldKey = (Field) new TextField();
        fieldKey.setKey(PREFIXKEY_FIELDKEY+i);
        fieldKeyAp.setKey(PREFIXKEY_FIELDKEY+i);
        fieldKeyAp.setField(fieldKey);
        fieldKeyAp.setWidth(new LocaleString("16.6%"));
        fieldKeyAp.setName(new LocaleString("字段编码"));
        fieldKeyAp.setVisible("");
        fieldKeyAp.setLock(LOCKVALUE);

        FieldAp fieldNameAp = new EntryFieldAp();
        Field<TextProp> fieldName = (Field) new TextField();
        fieldNameAp.setField(fieldName);
        fieldName.setKey(PREFIXKEY_FIELDNAME+i);
        fieldNameAp.setKey(PREFIXKEY_FIELDNAME+i);
        fieldNameAp.setName(new LocaleString("字段名"));
        fieldNameAp.setLock(LOCKVALUE);
        fieldNameAp.setWidth(new LocaleString("16.6%"));

        FieldAp fieldNameDesAp = new EntryFieldAp();
        Field<TextProp> fieldNameDes = (Field) new TextField();
        fieldNameDesAp.setField(fieldNameDes);
        fieldNameDes.setKey(PREFIXKEY_FIELDNAMEDES+i);
        fieldNameDesAp.setKey(PREFIXKEY_FIELDNAMEDES+i);
        fieldNameDesAp.setName(new LocaleString("字段描述"));
        fieldNameDesAp.setLock(LOCKVALUE);
        fieldNameDesAp.setWidth(new LocaleString("16.6%"));


        FieldAp fieldDBTypeAp = new EntryFieldAp();
        Field<TextProp> fieldDBType = (Field) new TextField();
        fieldDBTypeAp.setField(fieldDBType);
        fieldDBType.setKey(PREFIXKEY_FIELDDBTYPE+i);
        fieldDBTypeAp.setKey(PREFIXKEY_FIELDDBTYPE+i);
        fieldDBTypeAp.setName(new LocaleString("字段类型"));
        fieldDBTypeAp.setLock(LOCKVALUE);
        fieldDBTypeAp.setWidth(new LocaleString("16.6%"));


        FieldAp mustInputAp = new EntryFieldAp();
        Field<BooleanProp> mustInput = (Field) new CheckBoxField();
        mustInputAp.setField(mustInput);
        mustInput.setKey(PREFIXKEY_MUSTINPUT+i);
        mustInputAp.setKey(PREFIXKEY_MUSTINPUT+i);
        mustInputAp.setName(new LocaleString("必录"));
        mustInputAp.setLock(LOCKVALUE);
        mustInputAp.setWidth(new LocaleString("16.6%"));

        FieldAp fieldLenghtAp = new EntryFieldAp();
        Field<TextProp> fieldLenght = (Field) new TextField();
        fieldLenghtAp.setField(fieldLenght);
        fieldLenght.setKey(PREFIXKEY_FIELDLENGHT+i);
        fieldLenghtAp.setKey(PREFIXKEY_FIELDLENGHT+i);
        fieldLenghtAp.setName(new LocaleString("字段长度"));
        fieldLenghtAp.setWidth(new LocaleString("16.6%"));
        fieldLenghtAp.setLock(LOCKVALUE);

        FieldAp primaryAp = new EntryFieldAp();
        Field<BooleanProp> primary = (Field) new CheckBoxField();
        primaryAp.setField(primary);
        primary.setKey(PREFIXKEY_ISPRIMARY+i);
        primaryAp.setKey(PREFIXKEY_ISPRIMARY+i);
        primaryAp.setName(new LocaleString("是否主键"));
        primaryAp.setWidth(new LocaleString("16.6%"));
        primaryAp.setLock(LOCKVALUE);

        // Container keys get the same index suffix so fillEntryInfo can address the panel caption
        // as "mtbadv" + index.
        advcon.setKey(PREFIXKEY_MTBADV+i);
        advsum.setKey(PREFIXKEY_ADVSUMMARYAP+i);
        advtool.setKey(PREFIXKEY_ADVTOOLAP+i);
        advchild.setKey(PREFIXKEY_ADVCHILDPANELAP+i);

        advcon.getItems().add(advsum);
        advcon.getItems().add(advtool);
        advcon.getItems().add(advchild);

        // The grid sits inside the child panel, not directly in the container.
        advchild.getItems().add(entryAp);

        entryAp.setKey(PREFIXKEY_ENTRYGRID+i);
        // Column order in the grid follows these adds: key, name, description, type, length,
        // required, primary.
        entryAp.getItems().add(fieldKeyAp);
        entryAp.getItems().add(fieldNameAp);
        entryAp.getItems().add(fieldNameDesAp);
        entryAp.getItems().add(fieldDBTypeAp);
        entryAp.getItems().add(fieldLenghtAp);
        entryAp.getItems().add(mustInputAp);
        entryAp.getItems().add(primaryAp);
        return (ContainerAp) advcon;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter show = this.getView().getFormShowParameter();
        String param = (String)show.getCustomParam("tableInfos");
        List<Map<String, Object>> datas = SerializationUtils.fromJsonStringToList(param, Map.class);
        // The counter starts at 1 so the n-th map fills the grid built for index n.
        int i = 1;
        for (Map<String, Object> map : datas) {
            // Each map is turned into an EntityTableData whose cols list supplies the rows.
            EntityTableDictUtil.EntityTableData tableInfo = EntityTableDictUtil.EntityTableData.fromMap(map);
            this.fillEntryInfo(tableInfo, i);
            i++;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Only the unsuffixed key "mtbadv" is hidden; generated panels such as "mtbadv1" do not
        // match it and stay visible.
        this.getView().setVisible(false, new String[]{"mtbadv"});
    }

    @SuppressWarnings("unchecked")
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runtime controls are added to the root before data binding so the generated grids exist
        // when the view binds and fills them.
        FormRoot root = (FormRoot) this.getView().getRootControl();
        FormShowParameter show = this.getView().getFormShowParameter();
        String param = (String)show.getCustomParam("tableInfos");
        List<Map<String, Object>> datas = SerializationUtils.fromJsonStringToList(param, Map.class);
        root.getItems().addAll(creatControl(datas.size()));
    }

    @SuppressWarnings("unchecked")
    private List<Container> creatControl(int i){
        List<Container> controls = new ArrayList<Container>(1);
        for(int index = 1; index <= i; index++){
            // Each runtime control is built from the same tree sent as client metadata, keeping
            // server and client keys aligned.
            Container container = createTableContainerAp(index).buildRuntimeControl();
            // Built controls are not yet attached to this view, so view and model are wired in
            // recursively before use.
            this.setView(container, this.getView());
            controls.add(container);
        }
        return controls;
    }

    private void setView(Control t, IFormView view) {
        // Each control, down through nested containers, gets the view and its model.
        t.setView(view);
        t.setModel(view.getModel());
        // A grid's entry key is set to its own control key, e.g. "mtb_gridview2", which is the
        // entry property name registered in registDynamicProps.
        if ((Object) t instanceof EntryGrid) {
            ((EntryGrid) (Object) t).setEntryKey(t.getKey());
        }

        if (t instanceof Container) {
            for (Control ctl : ((Container)t).getItems()) {
                this.setView(ctl, view);
            }
        }

    }

    private void fillEntryInfo(EntityTableDictUtil.EntityTableData info, int index){
        //清空分录数据
        this.getModel().deleteEntryData(PREFIXKEY_ENTRYGRID+index);
        // Old rows are removed first, then one row is created per column description, so a table
        // with 4 columns gets rows 0 to 3.
        this.getModel().batchCreateNewEntryRow(PREFIXKEY_ENTRYGRID+index, info.cols.size());
        int i = 0;
        Map<String, Object> rootCaptionMeta = new HashMap<>();
        rootCaptionMeta.put("id", PREFIXKEY_MTBADV+index);
        // The panel caption becomes display name followed by table name in parentheses, e.g.
        // "Sales(t_sales)".
        rootCaptionMeta.put("text", new LocaleString(info.tableDisplayName+"("+info.tableName+")"));
        this.getView().updateControlMetadata(PREFIXKEY_MTBADV+index, rootCaptionMeta);
        for(EntityTableDictUtil.ColumnDesc col: info.cols){
            // Each value goes to the field named prefix + table index in row i, which are the
            // properties registDynamicProps registered.
            this.getModel().setValue(PREFIXKEY_FIELDKEY+index, col.key, i);
            this.getModel().setValue(PREFIXKEY_FIELDNAME+index, col.fieldName, i);
            this.getModel().setValue(PREFIXKEY_FIELDNAMEDES+index, col.des, i);
            this.getModel().setValue(PREFIXKEY_FIELDDBTYPE+index, col.typeName, i);
            this.getModel().setValue(PREFIXKEY_MUSTINPUT+index, Boolean.valueOf(col.mustInput), i);
            this.getModel().setValue(PREFIXKEY_ISPRIMARY+index, Boolean.valueOf(col.isPrimary), i);
            this.getModel().setValue(PREFIXKEY_FIELDLENGHT+index, col.length, i);
            i++;
        }
        // The grid is refreshed after all rows are written so the client sees the filled values.
        this.getView().updateView(PREFIXKEY_ENTRYGRID+index);
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {

    }

    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // Properties are registered on a clone rather than on the object returned by
            // getOriginalEntityType, and the clone replaces it through setNewEntityType.
            newMainType = (MainEntityType)oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // A failed clone is rethrown as KDException with error code "DynamicCreateCardEntry"
            // and the original exception's message.
            throw new KDException(exp, new ErrorCode("DynamicCreateCardEntry", exp.getMessage()), new Object[0]);
        }
        registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    private void registDynamicProps(MainEntityType newMainType) {
        FormShowParameter show = this.getView().getFormShowParameter();
        String param = (String)show.getCustomParam("tableInfos");
        List<Map<String, Object>> datas = SerializationUtils.fromJsonStringToList(param, Map.class);

        // Loops over the same 1-to-N range as the control builders so every generated grid has an
        // entry property.
        for (int i = 1; i <=datas.size(); i++) {
            EntryType entryType = (EntryType)newMainType.getAllEntities().get(PREFIXKEY_ENTRYGRID+i);
            // An entry type is created only when the cloned type has none under that name; the
            // column properties below are registered in either case.
            if (entryType == null) {
                entryType = new EntryType();
                entryType.setName(PREFIXKEY_ENTRYGRID+i);
                entryType.setAlias("");
                // The entry is marked dbIgnore and gets zero default rows, so rows appear only
                // through fillEntryInfo.
                entryType.setDbIgnore(true);
                EntryProp prop = new EntryProp(PREFIXKEY_ENTRYGRID+i, entryType);
                prop.setDefaultRows(0);
                newMainType.registerCollectionProperty(prop);
            }

            //字段编码
            TextProp fieldkey = this.creatTextProp(PREFIXKEY_FIELDKEY+i, "字段编码");
            // Each registered name equals the field key set in createTableContainerAp for the same
            // index.
            entryType.registerSimpleProperty(fieldkey);

            //字段名
            TextProp fieldname = this.creatTextProp(PREFIXKEY_FIELDNAME+i, "字段名");
            entryType.registerSimpleProperty(fieldname);

            //字段描述
            TextProp fieldnamedes = this.creatTextProp(PREFIXKEY_FIELDNAMEDES+i, "字段描述");
            entryType.registerSimpleProperty(fieldnamedes);

            //字段类型
            TextProp fielddbtype = this.creatTextProp(PREFIXKEY_FIELDDBTYPE+i, "字段类型");
            entryType.registerSimpleProperty(fielddbtype);

            //字段长度
            TextProp fieldlenght = this.creatTextProp(PREFIXKEY_FIELDLENGHT+i, "字段长度");
            entryType.registerSimpleProperty(fieldlenght);

            //是否主键
            BooleanProp isprimary = this.creatBooleanProp(PREFIXKEY_ISPRIMARY+i, "主键");
            entryType.registerSimpleProperty(isprimary);

            //字段必录
            BooleanProp mustinput = this.creatBooleanProp(PREFIXKEY_MUSTINPUT+i, "必录");
            entryType.registerSimpleProperty(mustinput);


            // A "seq" property is also added to each entry, marked dbIgnore like the rest.
            BigIntProp seqProp = new BigIntProp();
            seqProp.setName("seq");
            seqProp.setDbIgnore(true);
            seqProp.setDisplayName(new LocaleString("序号"));
            seqProp.setAlias("");
            entryType.registerSimpleProperty(seqProp);
        }

    }

    private BooleanProp creatBooleanProp(String key, String name){
        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(key);
        booleanProp.setDisplayName(new LocaleString(name));
        // Dynamic boolean properties are marked dbIgnore with an empty alias.
        booleanProp.setDbIgnore(true);
        booleanProp.setAlias("");
        return booleanProp;
    }

    private TextProp creatTextProp(String key, String name){
        TextProp textProp = new TextProp();
        textProp.setName(key);
        textProp.setDisplayName(new LocaleString(name));
        // Dynamic text properties are marked dbIgnore with an empty alias, matching
        // creatBooleanProp.
        textProp.setDbIgnore(true);
        textProp.setAlias("");
        return textProp;
    }
}
