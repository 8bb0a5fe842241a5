-- Part 018_servicehelper: a print template of 016's sample source bill demo_bill1 (PrintServiceHelper prints a bill
-- through a template and copies a template; the designer opens it with the bill's data sources), with its bill number
-- as a text, and its registration for the bill.
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FENTITYID, FBIZAPPID, FDATA) VALUES ('demo_bill1_print', 'demo_bill1_print',
'PrintModel', 'demo_bill1', 'demo', '<PrintMetadata><Id>demo_bill1_print</Id><Key>demo_bill1_print</Key><EntityId>demo_bill1</EntityId>
<BizappId>demo</BizappId><ModelType>PrintModel</ModelType><Items>
<PrintFormAp><Id>demo_bill1_print</Id><Key>demo_bill1_print</Key><Name><zh_CN>示例源单打印</zh_CN></Name></PrintFormAp>
<Text><Id>billnotext</Id><Key>billnotext</Key><ParentId>demo_bill1_print</ParentId><DataSource>demo_bill1</DataSource>
<BindType>field</BindType><BindField>billno</BindField></Text>
</Items><Name><zh_CN>示例源单打印</zh_CN></Name></PrintMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_bill1_print_zh_CN', 'demo_bill1_print', 'zh_CN', '示例源单打印');
INSERT INTO T_BAS_PRINTTPLINFO (FID, FPRINTTPLID, FBILLFORMID, FENABLE) VALUES (1, 'demo_bill1_print', 'demo_bill1', '1');

-- The entities that its helpers read by name.
-- Organisation patterns (OrgUnitServiceHelper.getCompanyByOrg reads org.orgpattern.patterntype): each pattern of
-- organisation and its type ('1' a legal company); an organisation names its pattern (db/data.sql, bos_org).
CREATE TABLE IF NOT EXISTS T_ORG_PATTERN (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR, FPATTERNTYPE VARCHAR);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_org_pattern', 'bos_org_pattern', 'BaseFormModel',
'<EntityMetadata><Id>bos_org_pattern</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_org_pattern</Id><Key>bos_org_pattern</Key><Name><zh_CN>组织形态</zh_CN></Name><TableName>t_org_pattern</TableName>
<NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>patterntype</Id><Key>patterntype</Key><Name><zh_CN>形态类型</zh_CN></Name><FieldName>fpatterntype</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_org_pattern', 'bos_org_pattern',
'BaseFormModel', '', 'bos_org_pattern', '<FormMetadata><Id>bos_org_pattern</Id><EntityId>bos_org_pattern</EntityId>
<ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>bos_org_pattern</Id><Key>bos_org_pattern</Key><Name><zh_CN>组织形态</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_org_pattern_list</Id><Items><ListFormAp><Id>bos_org_pattern_list</Id><Key>bos_org_pattern_list</Key><Name><zh_CN>组织形态</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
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
<FieldAp><Id>patterntype</Id><Key>patterntype</Key><Name><zh_CN>形态类型</zh_CN></Name><FieldId>patterntype</FieldId></FieldAp></Items></FormMetadata>');

-- A user's positions (UserServiceHelper.getAllUsersOfOrg), on the table that 015's user service reads: the user, the
-- department, whether in charge of it, part-time or main job, job title.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_userposition', 'bos_userposition', 'BillFormModel',
'<EntityMetadata><Id>bos_userposition</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_userposition</Id><Key>bos_userposition</Key><Name><zh_CN>用户任职</zh_CN></Name><TableName>t_sec_userposition</TableName>
<PkFieldName>FEntryId</PkFieldName></BillEntity>
<BasedataField><Id>user</Id><Key>user</Key><Name><zh_CN>用户</zh_CN></Name><FieldName>fid</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<BasedataField><Id>org</Id><Key>org</Key><Name><zh_CN>部门</zh_CN></Name><FieldName>fdpt</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<IntegerField><Id>seq</Id><Key>seq</Key><Name><zh_CN>序号</zh_CN></Name><FieldName>fseq</FieldName></IntegerField>
<CheckBoxField><Id>isincharge</Id><Key>isincharge</Key><Name><zh_CN>负责人</zh_CN></Name><FieldName>fisincharge</FieldName></CheckBoxField>
<CheckBoxField><Id>ispartjob</Id><Key>ispartjob</Key><Name><zh_CN>兼职</zh_CN></Name><FieldName>fispartjob</FieldName></CheckBoxField>
<TextField><Id>position</Id><Key>position</Key><Name><zh_CN>职位</zh_CN></Name><FieldName>fposition</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_userposition', 'bos_userposition',
'BillFormModel', '', 'bos_userposition', '<FormMetadata><Id>bos_userposition</Id><EntityId>bos_userposition</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_userposition</Id><Key>bos_userposition</Key><Name><zh_CN>用户任职</zh_CN></Name></BillFormAp>
<FieldAp><Id>user</Id><Key>user</Key><Name><zh_CN>用户</zh_CN></Name><FieldId>user</FieldId></FieldAp>
<FieldAp><Id>org</Id><Key>org</Key><Name><zh_CN>部门</zh_CN></Name><FieldId>org</FieldId></FieldAp>
<FieldAp><Id>seq</Id><Key>seq</Key><Name><zh_CN>序号</zh_CN></Name><FieldId>seq</FieldId></FieldAp>
<FieldAp><Id>isincharge</Id><Key>isincharge</Key><Name><zh_CN>负责人</zh_CN></Name><FieldId>isincharge</FieldId></FieldAp>
<FieldAp><Id>ispartjob</Id><Key>ispartjob</Key><Name><zh_CN>兼职</zh_CN></Name><FieldId>ispartjob</FieldId></FieldAp>
<FieldAp><Id>position</Id><Key>position</Key><Name><zh_CN>职位</zh_CN></Name><FieldId>position</FieldId></FieldAp></Items></FormMetadata>');

-- The default control strategy of each controlled base data (BaseDataServiceHelper.getBaseDataCtrlPlugin,
-- getMasterIdPropName, getMasterIdFieldName), on the table that 003's base-data service reads: the base data, its
-- strategy and view, the class of its control plug-in and the property and column of its master id.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_bddefctrlstrtgy', 'bd_bddefctrlstrtgy', 'BillFormModel',
'<EntityMetadata><Id>bd_bddefctrlstrtgy</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_bddefctrlstrtgy</Id><Key>bd_bddefctrlstrtgy</Key><Name><zh_CN>基础资料默认控制策略</zh_CN></Name>
<TableName>t_bd_defaultctrlstrategy</TableName></BillEntity>
<TextField><Id>basedataid</Id><Key>basedataid</Key><Name><zh_CN>基础资料</zh_CN></Name><FieldName>fbasedataid</FieldName></TextField>
<TextField><Id>ctrlstrategy</Id><Key>ctrlstrategy</Key><Name><zh_CN>控制策略</zh_CN></Name><FieldName>fctrlstrategy</FieldName></TextField>
<TextField><Id>ctrlview</Id><Key>ctrlview</Key><Name><zh_CN>控制视图</zh_CN></Name><FieldName>fctrlview</FieldName></TextField>
<TextField><Id>plugin</Id><Key>plugin</Key><Name><zh_CN>控制插件</zh_CN></Name><FieldName>fplugin</FieldName></TextField>
<TextField><Id>masteridpropname</Id><Key>masteridpropname</Key><Name><zh_CN>主资料属性</zh_CN></Name><FieldName>fmasteridpropname</FieldName></TextField>
<TextField><Id>masteridfieldname</Id><Key>masteridfieldname</Key><Name><zh_CN>主资料字段</zh_CN></Name><FieldName>fmasteridfieldname</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_bddefctrlstrtgy', 'bd_bddefctrlstrtgy',
'BillFormModel', '', 'bd_bddefctrlstrtgy', '<FormMetadata><Id>bd_bddefctrlstrtgy</Id><EntityId>bd_bddefctrlstrtgy</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bd_bddefctrlstrtgy</Id><Key>bd_bddefctrlstrtgy</Key><Name><zh_CN>基础资料默认控制策略</zh_CN></Name></BillFormAp>
<FieldAp><Id>basedataid</Id><Key>basedataid</Key><Name><zh_CN>基础资料</zh_CN></Name><FieldId>basedataid</FieldId></FieldAp>
<FieldAp><Id>ctrlstrategy</Id><Key>ctrlstrategy</Key><Name><zh_CN>控制策略</zh_CN></Name><FieldId>ctrlstrategy</FieldId></FieldAp>
<FieldAp><Id>ctrlview</Id><Key>ctrlview</Key><Name><zh_CN>控制视图</zh_CN></Name><FieldId>ctrlview</FieldId></FieldAp>
<FieldAp><Id>plugin</Id><Key>plugin</Key><Name><zh_CN>控制插件</zh_CN></Name><FieldId>plugin</FieldId></FieldAp>
<FieldAp><Id>masteridpropname</Id><Key>masteridpropname</Key><Name><zh_CN>主资料属性</zh_CN></Name><FieldId>masteridpropname</FieldId></FieldAp>
<FieldAp><Id>masteridfieldname</Id><Key>masteridfieldname</Key><Name><zh_CN>主资料字段</zh_CN></Name><FieldId>masteridfieldname</FieldId></FieldAp></Items></FormMetadata>');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_org_pattern_zh_CN', 'bos_org_pattern', 'zh_CN', '组织形态'),
('bos_userposition_zh_CN', 'bos_userposition', 'zh_CN', '用户任职'),
('bd_bddefctrlstrtgy_zh_CN', 'bd_bddefctrlstrtgy', 'zh_CN', '基础资料默认控制策略');
