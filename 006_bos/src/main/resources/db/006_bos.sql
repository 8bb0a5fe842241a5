-- Part 006_bos: the forms that its field editors and controls run on. A sample bill of the controls (bos_controlsample)
-- with a material, its auxiliary properties (a flex field), a city, combos and an entry, and its list; the material base
-- data with the flex properties each material uses; the flex type of the auxiliary properties, its properties and its
-- data form; the countries and administrative divisions that a city field picks from.
CREATE TABLE IF NOT EXISTS T_BAS_FLEX (FID INT PRIMARY KEY, FNUMBER VARCHAR, FFORMNUMBER VARCHAR, FFLEXDATATABLE VARCHAR,
	FBASEDATASERVICE VARCHAR, FFORMID VARCHAR);
CREATE TABLE IF NOT EXISTS T_BAS_FLEX_L (FPKID VARCHAR PRIMARY KEY, FID INT, FLOCALEID VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_BAS_FLEX_PROPERTY (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FFLEXFIELD VARCHAR, FNUMBER VARCHAR,
	FGLNAME VARCHAR, FVALUETYPE VARCHAR, FVALUESOURCE VARCHAR, FASSISTANTTYPE VARCHAR, FDATATYPE VARCHAR, FDATAMAXLEN INT,
	FPRECISION INT, FSCALE INT, FMIN DECIMAL(23,10), FMAX DECIMAL(23,10), FDISPLAYSTYLE INT, FINDEX INT, FORGFUNC BIGINT,
	FBASEDATACONDITION VARCHAR, FSTATUS VARCHAR, FENABLE VARCHAR);
CREATE TABLE IF NOT EXISTS T_BAS_FLEX_PROPERTY_L (FPKID VARCHAR PRIMARY KEY, FENTRYID BIGINT, FLOCALEID VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_ORG_BIZLIST (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FISBASETYPE CHAR(1));
CREATE TABLE IF NOT EXISTS T_BD_FLEXAUXPROP (FID BIGINT PRIMARY KEY, FVALUE VARCHAR, FCREATETIME TIMESTAMP);
CREATE TABLE IF NOT EXISTS T_BD_FLEXAUXPROP_TXT (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FFLEXFIELD VARCHAR, FVALUE VARCHAR);
CREATE TABLE IF NOT EXISTS T_BD_FLEXAUXPROP_BD (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FFLEXFIELD VARCHAR, FVALUE BIGINT);
CREATE TABLE IF NOT EXISTS T_BD_MATERIAL (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_BD_MATERIALFLEXENTRY (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FFLEXPROPERTYID BIGINT);
CREATE TABLE IF NOT EXISTS T_BD_COUNTRY (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_BD_ADMINDIVISION (FID BIGINT PRIMARY KEY, FCOUNTRYID BIGINT, FNUMBER VARCHAR, FNAME VARCHAR,
	FSIMPLESPELL VARCHAR, FFULLSPELL VARCHAR, FLONGNUMBER VARCHAR, FISCITY VARCHAR, FENABLE VARCHAR, FPARENTID BIGINT);
CREATE TABLE IF NOT EXISTS T_BOS_CONTROLSAMPLE (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR, FORGID BIGINT, FCITYID BIGINT, FMATERIALID BIGINT, FAUXPROPID BIGINT,
	FCOMBO VARCHAR DEFAULT '', FMULCOMBO VARCHAR DEFAULT '', FADMINORGID BIGINT, FGROUPID BIGINT, FPICTURE VARCHAR);
CREATE TABLE IF NOT EXISTS T_BOS_CONTROLSAMPLE_E (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FNAME VARCHAR);

-- The flex type of the auxiliary properties: its data form (by number, and by id for the base data reference check) and
-- table, and its two text properties (color, size).
INSERT INTO T_BAS_FLEX (FID, FNUMBER, FFORMNUMBER, FFLEXDATATABLE, FBASEDATASERVICE, FFORMID) VALUES
(1, 'bd_auxproperty', 'bd_flexauxprop', 't_bd_flexauxprop', '', 'bd_flexauxprop');
INSERT INTO T_BAS_FLEX_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_auxproperty_zh_CN', 1, 'zh_CN', '辅助属性');
INSERT INTO T_BAS_FLEX_PROPERTY (FENTRYID, FID, FFLEXFIELD, FNUMBER, FVALUETYPE, FDATATYPE, FDATAMAXLEN, FINDEX, FORGFUNC,
	FSTATUS, FENABLE) VALUES (101, 1, 'f000001', 'color', '3', '1', 50, 1, 0, 'C', '1'),
(102, 1, 'f000002', 'size', '3', '1', 50, 2, 0, 'C', '1');
INSERT INTO T_BAS_FLEX_PROPERTY_L (FPKID, FENTRYID, FLOCALEID, FNAME) VALUES ('flexproperty101_zh_CN', 101, 'zh_CN', '颜色'),
('flexproperty102_zh_CN', 102, 'zh_CN', '尺码');

-- The flex properties as base data (a material names the ones it uses), and the flex data form: one row a combination
-- of values, the values kept as text.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_flexproperty', 'bos_flexproperty', 'BaseFormModel',
'<EntityMetadata><Id>bos_flexproperty</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_flexproperty</Id><Key>bos_flexproperty</Key><Name><zh_CN>弹性域属性</zh_CN></Name><TableName>T_BAS_FLEX_PROPERTY</TableName>
<PkFieldName>FENTRYID</PkFieldName><NumberFieldId>number</NumberFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>flexfield</Id><Key>flexfield</Key><Name><zh_CN>弹性域字段</zh_CN></Name><FieldName>fflexfield</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_flexauxprop', 'bd_flexauxprop', 'BaseFormModel', '<EntityMetadata>
<Id>bd_flexauxprop</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bd_flexauxprop</Id><Key>bd_flexauxprop</Key><Name><zh_CN>辅助属性</zh_CN></Name><TableName>t_bd_flexauxprop</TableName></BaseEntity>
<TextField><Id>value</Id><Key>value</Key><Name><zh_CN>值</zh_CN></Name><FieldName>fvalue</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_flexproperty', 'bos_flexproperty',
'BaseFormModel', '', 'bos_flexproperty', '<FormMetadata><Id>bos_flexproperty</Id><EntityId>bos_flexproperty</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bos_flexproperty</Id><Key>bos_flexproperty</Key>
<ListMeta><FormMetadata><Id>bos_flexproperty_list</Id><Items><ListFormAp><Id>bos_flexproperty_list</Id><Key>bos_flexproperty_list</Key><Name><zh_CN>弹性域属性</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>flexfield</Id><Key>flexfield</Key><Name><zh_CN>弹性域字段</zh_CN></Name><FieldId>flexfield</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_flexauxprop', 'bd_flexauxprop', 'BaseFormModel', '', 'bd_flexauxprop', '<FormMetadata><Id>bd_flexauxprop</Id>
<EntityId>bd_flexauxprop</EntityId><ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bd_flexauxprop</Id><Key>bd_flexauxprop</Key>
</BillFormAp>
<FieldAp><Id>value</Id><Key>value</Key><Name><zh_CN>值</zh_CN></Name><FieldId>value</FieldId></FieldAp></Items></FormMetadata>');

-- The material: its number, name and the flex properties it uses.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_material', 'bd_material', 'BaseFormModel', '<EntityMetadata>
<Id>bd_material</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bd_material</Id><Key>bd_material</Key><Name><zh_CN>物料</zh_CN></Name><TableName>t_bd_material</TableName>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId><FlexFieldId>flexproperty</FlexFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName></TextField>
<EntryEntity><Id>flexentry</Id><Key>flexentry</Key><Name><zh_CN>flexentry</zh_CN></Name><ParentId>bd_material</ParentId><TableName>t_bd_materialflexentry</TableName></EntryEntity>
<BasedataField><Id>flexproperty</Id><Key>flexproperty</Key><Name><zh_CN>辅助属性</zh_CN></Name><ParentId>flexentry</ParentId>
<FieldName>fflexpropertyid</FieldName><BaseEntityId>bos_flexproperty</BaseEntityId><DisplayProp>number</DisplayProp></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_material_zh_CN', 'bd_material', 'zh_CN', '物料');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_material', 'bd_material',
'BaseFormModel', '', 'bd_material', '<FormMetadata><Id>bd_material</Id><EntityId>bd_material</EntityId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bd_material</Id><Key>bd_material</Key><Name><zh_CN>物料</zh_CN></Name>
<ListMeta><FormMetadata><Id>bd_material_list</Id><Items><ListFormAp><Id>bd_material_list</Id><Key>bd_material_list</Key>
<Name><zh_CN>物料</zh_CN></Name></ListFormAp><BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<EntryAp><Id>flexentry</Id><Key>flexentry</Key><Name><zh_CN>flexentry</zh_CN></Name><EntryId>flexentry</EntryId></EntryAp>
<EntryFieldAp><Id>flexproperty</Id><Key>flexproperty</Key><Name><zh_CN>辅助属性</zh_CN></Name><FieldId>flexproperty</FieldId><ParentId>flexentry</ParentId></EntryFieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_material_zh_CN', 'bd_material', 'zh_CN', '物料');

-- The countries and their administrative divisions (provinces, cities), with the spellings a city search matches.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_country', 'bd_country', 'BaseFormModel', '<EntityMetadata>
<Id>bd_country</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bd_country</Id><Key>bd_country</Key><Name><zh_CN>国家</zh_CN></Name><TableName>t_bd_country</TableName>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_admindivision', 'bd_admindivision', 'BaseFormModel', '<EntityMetadata>
<Id>bd_admindivision</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bd_admindivision</Id><Key>bd_admindivision</Key><Name><zh_CN>行政区划</zh_CN></Name><TableName>t_bd_admindivision</TableName>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<BasedataField><Id>country</Id><Key>country</Key><Name><zh_CN>country</zh_CN></Name><FieldName>fcountryid</FieldName><BaseEntityId>bd_country</BaseEntityId></BasedataField>
<BasedataField><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldName>fparentid</FieldName><BaseEntityId>bd_admindivision</BaseEntityId></BasedataField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>simplespell</Id><Key>simplespell</Key><Name><zh_CN>simplespell</zh_CN></Name><FieldName>fsimplespell</FieldName></TextField>
<TextField><Id>fullspell</Id><Key>fullspell</Key><Name><zh_CN>fullspell</zh_CN></Name><FieldName>ffullspell</FieldName></TextField>
<TextField><Id>longnumber</Id><Key>longnumber</Key><Name><zh_CN>longnumber</zh_CN></Name><FieldName>flongnumber</FieldName></TextField>
<TextField><Id>iscity</Id><Key>iscity</Key><Name><zh_CN>iscity</zh_CN></Name><FieldName>fiscity</FieldName></TextField>
<TextField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_country', 'bd_country',
'BaseFormModel', '', 'bd_country', '<FormMetadata><Id>bd_country</Id><EntityId>bd_country</EntityId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bd_country</Id><Key>bd_country</Key></BillFormAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_admindivision', 'bd_admindivision', 'BaseFormModel', '', 'bd_admindivision', '<FormMetadata><Id>bd_admindivision</Id>
<EntityId>bd_admindivision</EntityId><ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bd_admindivision</Id><Key>bd_admindivision</Key>
<ListMeta><FormMetadata><Id>bd_admindivision_list</Id><Items><ListFormAp><Id>bd_admindivision_list</Id><Key>bd_admindivision_list</Key><Name><zh_CN>行政区划</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>country</Id><Key>country</Key><Name><zh_CN>country</zh_CN></Name><FieldId>country</FieldId></FieldAp>
<FieldAp><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldId>parent</FieldId></FieldAp>
<FieldAp><Id>fullspell</Id><Key>fullspell</Key><Name><zh_CN>fullspell</zh_CN></Name><FieldId>fullspell</FieldId></FieldAp>
<FieldAp><Id>iscity</Id><Key>iscity</Key><Name><zh_CN>iscity</zh_CN></Name><FieldId>iscity</FieldId></FieldAp>
<FieldAp><Id>longnumber</Id><Key>longnumber</Key><Name><zh_CN>longnumber</zh_CN></Name><FieldId>longnumber</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>simplespell</Id><Key>simplespell</Key><Name><zh_CN>simplespell</zh_CN></Name><FieldId>simplespell</FieldId></FieldAp></Items></FormMetadata>');

-- The sample bill of the controls and its list.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_controlsample', 'bos_controlsample', 'BillFormModel',
'<EntityMetadata><Id>bos_controlsample</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_controlsample</Id><Key>bos_controlsample</Key><Name><zh_CN>控件示例</zh_CN></Name><TableName>t_bos_controlsample</TableName>
<BillNo>billno</BillNo><MainOrg>org</MainOrg><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation>
<Operation><Id>modify</Id><Key>modify</Key><OperationType>modify</OperationType><Name><zh_CN>修改</zh_CN></Name></Operation>
<Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name><OpMessageEnable>true</OpMessageEnable></Operation>
</Operations><NetworkControl>
<NetCtrlOperation><Id>netctrlsave</Id><Key>save</Key><GroupId>edit</GroupId></NetCtrlOperation>
<NetCtrlOperation><Id>netctrlmodify</Id><Key>modify</Key><GroupId>edit</GroupId></NetCtrlOperation>
</NetworkControl></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<OrgField><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></OrgField>
<CityField><Id>city</Id><Key>city</Key><Name><zh_CN>城市</zh_CN></Name><FieldName>fcityid</FieldName></CityField>
<OrgField><Id>adminorg</Id><Key>adminorg</Key><Name><zh_CN>行政组织</zh_CN></Name><FieldName>fadminorgid</FieldName><BaseEntityId>bos_org</BaseEntityId><OrgFuncs>01</OrgFuncs></OrgField>
<GroupField><Id>group</Id><Key>group</Key><Name><zh_CN>分组</zh_CN></Name><FieldName>fgroupid</FieldName><BaseEntityId>bos_group</BaseEntityId><GroupTableName>t_bos_group</GroupTableName></GroupField>
<PictureField><Id>picture</Id><Key>picture</Key><Name><zh_CN>图片</zh_CN></Name><FieldName>fpicture</FieldName></PictureField>
<BasedataField><Id>material</Id><Key>material</Key><Name><zh_CN>物料</zh_CN></Name><FieldName>fmaterialid</FieldName>
<BaseEntityId>bd_material</BaseEntityId></BasedataField>
<FlexField><Id>auxprop</Id><Key>auxprop</Key><Name><zh_CN>辅助属性</zh_CN></Name><FieldName>fauxpropid</FieldName>
<BaseEntityId>bd_flexauxprop</BaseEntityId><RefBaseFieldId>material</RefBaseFieldId><FlexTypeId>1</FlexTypeId></FlexField>
<ComboField><Id>combo</Id><Key>combo</Key><Name><zh_CN>下拉列表</zh_CN></Name><FieldName>fcombo</FieldName><Items>
<ComboItem><Id>A</Id><Value>A</Value><Caption><zh_CN>甲</zh_CN></Caption></ComboItem>
<ComboItem><Id>B</Id><Value>B</Value><Caption><zh_CN>乙</zh_CN></Caption></ComboItem></Items></ComboField>
<MulComboField><Id>mulcombo</Id><Key>mulcombo</Key><Name><zh_CN>多选下拉列表</zh_CN></Name><FieldName>fmulcombo</FieldName><DefValue>,A,</DefValue><Items>
<ComboItem><Id>A</Id><Value>A</Value><Caption><zh_CN>甲</zh_CN></Caption></ComboItem>
<ComboItem><Id>B</Id><Value>B</Value><Caption><zh_CN>乙</zh_CN></Caption></ComboItem></Items></MulComboField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_controlsample</ParentId><TableName>t_bos_controlsample_e</TableName></EntryEntity>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fname</FieldName></TextField>
<AttachmentField><Id>attachments</Id><Key>attachments</Key><Name><zh_CN>附件</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fattachments</FieldName>
<TableName>t_bos_controlsample_att</TableName></AttachmentField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_controlsample_zh_CN', 'bos_controlsample', 'zh_CN', '控件示例');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_controlsample', 'bos_controlsample',
'BillFormModel', '', 'bos_controlsample', '<FormMetadata><Id>bos_controlsample</Id><EntityId>bos_controlsample</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_controlsample</Id><Key>bos_controlsample</Key><Name><zh_CN>控件示例</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_controlsample_list</Id><Items><ListFormAp><Id>bos_controlsample_list</Id><Key>bos_controlsample_list</Key>
<Name><zh_CN>控件示例</zh_CN></Name><Plugins><Plugin><ClassName>bos.controlsample.ListPlugin</ClassName><Type>1</Type>
<Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>billno</Id><Key>billno</Key><ParentId>gridview</ParentId><ListFieldId>billno</ListFieldId><Name><zh_CN>单据编号</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>combo</Id><Key>combo</Key><ParentId>gridview</ParentId><ListFieldId>combo</ListFieldId><Name><zh_CN>下拉列表</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key><Name><zh_CN>工具栏</zh_CN></Name></ToolbarAp>
<BarItemAp><Id>tbldel</Id><Key>tbldel</Key><ParentId>_toolbar_</ParentId><OperationKey>delete</OperationKey><Name><zh_CN>删除</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_billno</Id><Key>fast_billno</Key><ParentId>fastsearchgridview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_combo</Id><Key>common_combo</Key><ParentId>filtergridview</ParentId><FieldName>combo</FieldName><Name><zh_CN>下拉列表</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_billno</Id><Key>scheme_billno</Key><ParentId>schemefilterview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_combo</Id><Key>scheme_combo</Key><ParentId>schemefilterview</ParentId><FieldName>combo</FieldName><Name><zh_CN>下拉列表</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta>
<MobListMeta><FormMetadata><Id>bos_controlsample_moblist</Id><Items><MobileListFormAp><Id>bos_controlsample_moblist</Id>
<Key>bos_controlsample_moblist</Key><Name><zh_CN>控件示例</zh_CN></Name><ListFormId>bos_moblist</ListFormId></MobileListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp></Items></FormMetadata></MobListMeta></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldId>org</FieldId></FieldAp>
<FieldAp><Id>city</Id><Key>city</Key><Name><zh_CN>城市</zh_CN></Name><FieldId>city</FieldId></FieldAp>
<FieldAp><Id>adminorg</Id><Key>adminorg</Key><Name><zh_CN>行政组织</zh_CN></Name><FieldId>adminorg</FieldId></FieldAp>
<FieldAp><Id>group</Id><Key>group</Key><Name><zh_CN>分组</zh_CN></Name><FieldId>group</FieldId></FieldAp>
<FieldAp><Id>picture</Id><Key>picture</Key><Name><zh_CN>图片</zh_CN></Name><FieldId>picture</FieldId></FieldAp>
<FieldAp><Id>material</Id><Key>material</Key><Name><zh_CN>物料</zh_CN></Name><FieldId>material</FieldId></FieldAp>
<FieldAp><Id>auxprop</Id><Key>auxprop</Key><Name><zh_CN>辅助属性</zh_CN></Name><FieldId>auxprop</FieldId></FieldAp>
<FieldAp><Id>combo</Id><Key>combo</Key><Name><zh_CN>下拉列表</zh_CN></Name><FieldId>combo</FieldId></FieldAp>
<FieldAp><Id>mulcombo</Id><Key>mulcombo</Key><Name><zh_CN>多选下拉列表</zh_CN></Name><FieldId>mulcombo</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>attachments</Id><Key>attachments</Key><Name><zh_CN>附件</zh_CN></Name><FieldId>attachments</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_controlsample_zh_CN', 'bos_controlsample', 'zh_CN', '控件示例');
-- The sample bill's mobile form: a mobile table of its entry's rows, a column the name of a row.
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_controlsample_mob',
'bos_controlsample_mob', 'MobileBillFormModel', '', 'bos_controlsample', '<FormMetadata><Id>bos_controlsample_mob</Id>
<EntityId>bos_controlsample</EntityId><ModelType>MobileBillFormModel</ModelType><Items><MobileBillFormAp><Id>bos_controlsample_mob</Id>
<Key>bos_controlsample_mob</Key><Name><zh_CN>控件示例</zh_CN></Name></MobileBillFormAp>
<FieldAp><Id>city</Id><Key>city</Key><Name><zh_CN>城市</zh_CN></Name><FieldId>city</FieldId></FieldAp>
<MobTableAp><Id>mobtable</Id><Key>mobtable</Key><MobTableType>entryTable</MobTableType><MobTableDataSource><Key>entryentity</Key></MobTableDataSource></MobTableAp>
<MobTableColumnAp><Id>name</Id><Key>name</Key><ParentId>mobtable</ParentId><MobTableField>name</MobTableField></MobTableColumnAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_controlsample_mob_zh_CN', 'bos_controlsample_mob', 'zh_CN', '控件示例');
-- The list's script plug-in, a list plug-in of its own wrapped as scripts see list plug-ins: a click on a hyperlink
-- of the list names the field clicked instead of opening the bill.
INSERT INTO T_META_PLUGINSCRIPT (FID, FSCRIPTNUMBER, FCLASSNAME, FSCRIPTTYPE, FSCRIPTCONTEXT_TAG) VALUES ('bos_controlsample_list',
'bos_controlsample_list', 'bos.controlsample.ListPlugin', '1',
'var listPlugin = new (Java.extend(Java.type("kd.bos.list.plugin.AbstractListPlugin"), {
	billListHyperLinkClick: function (e) {
		e.setCancel(true);
		listPlugin.getView().showTipNotification("hyperlink " + e.getFieldName());
	}
}))();
var plugin = new (Java.type("kd.bos.list.plugin.KDListPlugin"))(listPlugin);');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_flexproperty_zh_CN', 'bos_flexproperty', 'zh_CN', '弹性域属性'),
('bd_flexauxprop_zh_CN', 'bd_flexauxprop', 'zh_CN', '辅助属性'),
('bd_country_zh_CN', 'bd_country', 'zh_CN', '国家'),
('bd_admindivision_zh_CN', 'bd_admindivision', 'zh_CN', '行政区划');

-- field and form dialogs of 006
-- An administrative organisation (an org field of function 01 adds one, or shows it): its number and name, saved;
-- saved from a field's add-new, it is given back to the field.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_adminorg', 'bos_adminorg', 'BaseFormModel', '<EntityMetadata>
<Id>bos_adminorg</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_adminorg</Id><Key>bos_adminorg</Key><Name><zh_CN>行政组织</zh_CN></Name><TableName>t_org_org</TableName>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name><Validations>[{"enabled":true,
"class":"kd.bos.service.operation.validate.MustInputValidator","levelId":"2","Description":"必录"}]</Validations></Operation>
</Operations></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName><MustInput>true</MustInput></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName><MustInput>true</MustInput></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_adminorg', 'bos_adminorg',
'BaseFormModel', '', 'bos_adminorg', '<FormMetadata><Id>bos_adminorg</Id><EntityId>bos_adminorg</EntityId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bos_adminorg</Id><Key>bos_adminorg</Key><Name><zh_CN>行政组织</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.QuickAddNewPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_adminorg_zh_CN', 'bos_adminorg', 'zh_CN', '行政组织');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_adminorg_zh_CN', 'bos_adminorg', 'zh_CN', '行政组织');

-- The generic group: a group of a group table (its number, name and parent group), whose parent field picks its
-- parent in the group edit bos_groupedit.
CREATE TABLE IF NOT EXISTS T_BOS_GROUP (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR(50) NOT NULL, FPARENTID BIGINT DEFAULT 0,
	FFULLNUMBER VARCHAR(300), FLEVEL INT, FISLEAF CHAR(1));
CREATE TABLE IF NOT EXISTS T_BOS_GROUP_L (FPKID VARCHAR(36) PRIMARY KEY, FID BIGINT, FLOCALEID VARCHAR(10), FNAME VARCHAR(80),
	FFULLNAME VARCHAR(500), FDESCRIPTION VARCHAR(300));
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_group', 'bos_group', 'BaseFormModel', '<EntityMetadata>
<Id>bos_group</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_group</Id><Key>bos_group</Key><Name><zh_CN>分组</zh_CN></Name><TableName>t_bos_group</TableName>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation>
</Operations></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<ParentBasedataField><Id>parentid</Id><Key>parentid</Key><Name><zh_CN>上级分组</zh_CN></Name><FieldName>fparentid</FieldName>
<BaseEntityId>bos_group</BaseEntityId><GroupTableName>t_bos_group</GroupTableName></ParentBasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_group', 'bos_group',
'BaseFormModel', '', 'bos_group', '<FormMetadata><Id>bos_group</Id><EntityId>bos_group</EntityId><ModelType>BaseFormModel</ModelType>
<Items><BillFormAp><Id>bos_group</Id><Key>bos_group</Key><Name><zh_CN>分组</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_group_list</Id><Items><ListFormAp><Id>bos_group_list</Id><Key>bos_group_list</Key><Name><zh_CN>分组</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>parentid</Id><Key>parentid</Key><Name><zh_CN>上级分组</zh_CN></Name><FieldId>parentid</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_group_zh_CN', 'bos_group', 'zh_CN', '分组');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_group_zh_CN', 'bos_group', 'zh_CN', '分组');

-- The pickers of a group of the table that the caller names (groupTableName): the groups as a tree under 全部, OK gives
-- the one focused back (bos_groupselect to a group field, bos_groupedit to the group's parent field).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_groupselect', 'bos_groupselect', 'DynamicFormModel',
'<EntityMetadata><Id>bos_groupselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_groupselect</Id><Key>bos_groupselect</Key><Name><zh_CN>选择分组</zh_CN></Name></MainEntity>
</Items></EntityMetadata>'), ('bos_groupedit', 'bos_groupedit', 'DynamicFormModel',
'<EntityMetadata><Id>bos_groupedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_groupedit</Id><Key>bos_groupedit</Key><Name><zh_CN>上级分组</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_groupselect', 'bos_groupselect',
'DynamicFormModel', '', 'bos_groupselect', '<FormMetadata><Id>bos_groupselect</Id><EntityId>bos_groupselect</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_groupselect</Id><Key>bos_groupselect</Key><Name><zh_CN>选择分组</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.GroupSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>grouptree</Id><Key>grouptree</Key></TreeViewAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>'), ('bos_groupedit', 'bos_groupedit',
'DynamicFormModel', '', 'bos_groupedit', '<FormMetadata><Id>bos_groupedit</Id><EntityId>bos_groupedit</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_groupedit</Id><Key>bos_groupedit</Key><Name><zh_CN>上级分组</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.GroupSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>grouptree</Id><Key>grouptree</Key></TreeViewAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_groupselect_zh_CN', 'bos_groupselect', 'zh_CN', '选择分组'),
('bos_groupedit_zh_CN', 'bos_groupedit', 'zh_CN', '上级分组');

-- The mobile city list of a city field: the cities by group, hot and searched (the city list control); the city
-- picked, or none to clear the field, goes back to the field.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_mobilecitylist', 'bos_mobilecitylist', 'MobileFormModel',
'<EntityMetadata><Id>bos_mobilecitylist</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>bos_mobilecitylist</Id><Key>bos_mobilecitylist</Key><Name><zh_CN>城市</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_mobilecitylist', 'bos_mobilecitylist',
'MobileFormModel', '', 'bos_mobilecitylist', '<FormMetadata><Id>bos_mobilecitylist</Id><EntityId>bos_mobilecitylist</EntityId>
<ModelType>MobileFormModel</ModelType><Items><MobileFormAp><Id>bos_mobilecitylist</Id><Key>bos_mobilecitylist</Key><Name><zh_CN>城市</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.MobileCityListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></MobileFormAp>
<CityListAp><Id>citylist</Id><Key>citylist</Key></CityListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mobilecitylist_zh_CN', 'bos_mobilecitylist', 'zh_CN', '城市');

-- The mobile list of a bill (MobileListShowParameter), whose mobile list design names it: the bill's rows.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_moblist', 'bos_moblist', 'MobileFormModel',
'<EntityMetadata><Id>bos_moblist</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>bos_moblist</Id><Key>bos_moblist</Key><Name><zh_CN>移动列表</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_moblist', 'bos_moblist', 'MobileFormModel', '',
'bos_moblist', '<FormMetadata><Id>bos_moblist</Id><EntityId>bos_moblist</EntityId><ModelType>MobileFormModel</ModelType><Items>
<MobileFormAp><Id>bos_moblist</Id><Key>bos_moblist</Key><Name><zh_CN>移动列表</zh_CN></Name></MobileFormAp>
<BillListAp><Id>billlistap</Id><Key>billlistap</Key></BillListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_moblist_zh_CN', 'bos_moblist', 'zh_CN', '移动列表');

-- The upload page of an entry row's attachment field: the row's attachments, uploaded, renamed or removed there; OK
-- gives them back to the row.
CREATE TABLE IF NOT EXISTS T_BOS_CONTROLSAMPLE_ATT (FPKID BIGINT PRIMARY KEY, FENTRYID BIGINT, FBASEDATAID BIGINT);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_entryattach_upload', 'bos_entryattach_upload', 'DynamicFormModel',
'<EntityMetadata><Id>bos_entryattach_upload</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_entryattach_upload</Id><Key>bos_entryattach_upload</Key><Name><zh_CN>附件上传</zh_CN></Name></MainEntity>
<AttachmentField><Id>attachmentfield</Id><Key>attachmentfield</Key><Name><zh_CN>附件</zh_CN></Name></AttachmentField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_entryattach_upload', 'bos_entryattach_upload',
'DynamicFormModel', '', 'bos_entryattach_upload', '<FormMetadata><Id>bos_entryattach_upload</Id><EntityId>bos_entryattach_upload</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_entryattach_upload</Id><Key>bos_entryattach_upload</Key><Name><zh_CN>附件上传</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.EntryAttachUploadPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>attachmentfield</Id><Key>attachmentfield</Key><Name><zh_CN>附件</zh_CN></Name><FieldId>attachmentfield</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_entryattach_upload_zh_CN', 'bos_entryattach_upload', 'zh_CN', '附件上传');

-- The settings of an entry grid's columns (gridConfig, one row a column: shown, width, in their order); OK gives them
-- back to the grid, which keeps them for the user, reset the grid's own columns.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('ide_gridconfig', 'ide_gridconfig', 'DynamicFormModel',
'<EntityMetadata><Id>ide_gridconfig</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_gridconfig</Id><Key>ide_gridconfig</Key><Name><zh_CN>表格设置</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>列</zh_CN></Name><ParentId>ide_gridconfig</ParentId></EntryEntity>
<TextField><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>字段标识</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>字段名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>visible</Id><Key>visible</Key><Name><zh_CN>显示</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>width</Id><Key>width</Key><Name><zh_CN>列宽</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('ide_gridconfig', 'ide_gridconfig',
'DynamicFormModel', '', 'ide_gridconfig', '<FormMetadata><Id>ide_gridconfig</Id><EntityId>ide_gridconfig</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>ide_gridconfig</Id><Key>ide_gridconfig</Key><Name><zh_CN>表格设置</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.GridConfigPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>列</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>字段标识</zh_CN></Name><FieldId>fieldkey</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>字段名称</zh_CN></Name><FieldId>fieldname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>visible</Id><Key>visible</Key><Name><zh_CN>显示</zh_CN></Name><FieldId>visible</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>width</Id><Key>width</Key><Name><zh_CN>列宽</zh_CN></Name><FieldId>width</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btnreset</Id><Key>btnreset</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_gridconfig_zh_CN', 'ide_gridconfig', 'zh_CN', '表格设置');

-- The share of a filter scheme (schemeid) with users: saved, the scheme is shared (SchemeWriter.shareScheme) and the
-- users see it in their lists.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_share_filterscheme', 'bos_share_filterscheme', 'BaseFormModel',
'<EntityMetadata><Id>bos_share_filterscheme</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_share_filterscheme</Id><Key>bos_share_filterscheme</Key><Name><zh_CN>共享方案</zh_CN></Name>
<TableName>t_bas_sharefilterscheme</TableName><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation>
</Operations></BaseEntity>
<TextField><Id>schemeid</Id><Key>schemeid</Key><Name><zh_CN>方案</zh_CN></Name><FieldName>fschemeid</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>共享用户</zh_CN></Name><ParentId>bos_share_filterscheme</ParentId>
<TableName>t_bas_schemeshareuser</TableName><EntryPkFieldName>fpkid</EntryPkFieldName><SeqFieldName></SeqFieldName></EntryEntity>
<BasedataField><Id>user</Id><Key>user</Key><Name><zh_CN>用户</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fuserid</FieldName>
<BaseEntityId>bos_user</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_share_filterscheme', 'bos_share_filterscheme',
'BaseFormModel', '', 'bos_share_filterscheme', '<FormMetadata><Id>bos_share_filterscheme</Id><EntityId>bos_share_filterscheme</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bos_share_filterscheme</Id><Key>bos_share_filterscheme</Key><Name><zh_CN>共享方案</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.ShareFilterSchemePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<FieldAp><Id>schemeid</Id><Key>schemeid</Key><Name><zh_CN>方案</zh_CN></Name><FieldId>schemeid</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>共享用户</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>user</Id><Key>user</Key><Name><zh_CN>用户</zh_CN></Name><FieldId>user</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_share_filterscheme_zh_CN', 'bos_share_filterscheme', 'zh_CN', '共享方案');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_share_filterscheme_zh_CN', 'bos_share_filterscheme', 'zh_CN', '共享方案');

-- The view of a picture field's picture (value).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('ide_showpic', 'ide_showpic', 'DynamicFormModel',
'<EntityMetadata><Id>ide_showpic</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_showpic</Id><Key>ide_showpic</Key><Name><zh_CN>查看图片</zh_CN></Name></MainEntity>
<PictureField><Id>picture</Id><Key>picture</Key><Name><zh_CN>图片</zh_CN></Name></PictureField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('ide_showpic', 'ide_showpic',
'DynamicFormModel', '', 'ide_showpic', '<FormMetadata><Id>ide_showpic</Id><EntityId>ide_showpic</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>ide_showpic</Id><Key>ide_showpic</Key><Name><zh_CN>查看图片</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.ShowPicPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>picture</Id><Key>picture</Key><Name><zh_CN>图片</zh_CN></Name><FieldId>picture</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_showpic_zh_CN', 'ide_showpic', 'zh_CN', '查看图片');

-- The reason of an operation that asks one (OpMessageEnable): OK runs the operation again on its page with the reason,
-- which the operation keeps, one row a bill, with the user, the time and what it did.
CREATE TABLE IF NOT EXISTS T_BAS_OPERATEREASON (FID BIGINT PRIMARY KEY, FREASON VARCHAR, FUSER VARCHAR, FTIME TIMESTAMP,
	FNAME VARCHAR, FDESCRIPTION VARCHAR, FREID VARCHAR);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('operatereason', 'operatereason', 'BillFormModel',
'<EntityMetadata><Id>operatereason</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>operatereason</Id><Key>operatereason</Key><Name><zh_CN>操作原因</zh_CN></Name><TableName>t_bas_operatereason</TableName></BillEntity>
<TextField><Id>reason</Id><Key>reason</Key><Name><zh_CN>原因</zh_CN></Name><FieldName>freason</FieldName><MaxLength>255</MaxLength></TextField>
<TextField><Id>user</Id><Key>user</Key><Name><zh_CN>操作人</zh_CN></Name><FieldName>fuser</FieldName></TextField>
<DateTimeField><Id>time</Id><Key>time</Key><Name><zh_CN>操作时间</zh_CN></Name><FieldName>ftime</FieldName></DateTimeField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>操作</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>描述</zh_CN></Name><FieldName>fdescription</FieldName><MaxLength>255</MaxLength></TextField>
<TextField><Id>reid</Id><Key>reid</Key><Name><zh_CN>单据</zh_CN></Name><FieldName>freid</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('operatereason', 'operatereason',
'BillFormModel', '', 'operatereason', '<FormMetadata><Id>operatereason</Id><EntityId>operatereason</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>operatereason</Id><Key>operatereason</Key><Name><zh_CN>操作原因</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.OperateReasonPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<FieldAp><Id>reason</Id><Key>reason</Key><Name><zh_CN>原因</zh_CN></Name><FieldId>reason</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('operatereason_zh_CN', 'operatereason', 'zh_CN', '操作原因');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('operatereason_zh_CN', 'operatereason', 'zh_CN', '操作原因');

-- The date picker of a date field (value, "start,end" for a range, between minDate and maxDate): OK gives the date
-- back to the field.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_dateselect', 'bos_dateselect', 'DynamicFormModel',
'<EntityMetadata><Id>bos_dateselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_dateselect</Id><Key>bos_dateselect</Key><Name><zh_CN>选择日期</zh_CN></Name></MainEntity>
<DateTimeField><Id>startdate</Id><Key>startdate</Key><Name><zh_CN>日期</zh_CN></Name></DateTimeField>
<DateTimeField><Id>enddate</Id><Key>enddate</Key><Name><zh_CN>结束日期</zh_CN></Name></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_dateselect', 'bos_dateselect',
'DynamicFormModel', '', 'bos_dateselect', '<FormMetadata><Id>bos_dateselect</Id><EntityId>bos_dateselect</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_dateselect</Id><Key>bos_dateselect</Key><Name><zh_CN>选择日期</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.form.plugin.DateSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>startdate</Id><Key>startdate</Key><Name><zh_CN>日期</zh_CN></Name><FieldId>startdate</FieldId></FieldAp>
<FieldAp><Id>enddate</Id><Key>enddate</Key><Name><zh_CN>结束日期</zh_CN></Name><FieldId>enddate</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_dateselect_zh_CN', 'bos_dateselect', 'zh_CN', '选择日期');
