-- Part 013_mvc: the forms that the form runtime opens by itself.
-- The log of a page's script operations, which a page's call showScriptOperateLog (FormController) lists for the
-- session of the user; the runtime of script plug-ins, which writes it, is not in the project.
CREATE TABLE IF NOT EXISTS T_DEVP_SCRIPTOPERATELOG (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR(50), FSESSIONID VARCHAR(100),
	FPAGEID VARCHAR(100), FOPERATETIME TIMESTAMP, FCONTENT CLOB);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_devp_scriptoperatelog', 'bos_devp_scriptoperatelog',
'BillFormModel', '<EntityMetadata><Id>bos_devp_scriptoperatelog</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_devp_scriptoperatelog</Id><Key>bos_devp_scriptoperatelog</Key><Name><zh_CN>脚本操作日志</zh_CN></Name>
<TableName>t_devp_scriptoperatelog</TableName><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<TextField><Id>sessionid</Id><Key>sessionid</Key><Name><zh_CN>会话</zh_CN></Name><FieldName>fsessionid</FieldName></TextField>
<TextField><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>页面</zh_CN></Name><FieldName>fpageid</FieldName></TextField>
<DateTimeField><Id>operatetime</Id><Key>operatetime</Key><Name><zh_CN>操作时间</zh_CN></Name><FieldName>foperatetime</FieldName></DateTimeField>
<LargeTextField><Id>content</Id><Key>content</Key><Name><zh_CN>日志</zh_CN></Name><FieldName>fcontent</FieldName></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_devp_scriptoperatelog',
'bos_devp_scriptoperatelog', 'BillFormModel', '', 'bos_devp_scriptoperatelog', '<FormMetadata><Id>bos_devp_scriptoperatelog</Id>
<EntityId>bos_devp_scriptoperatelog</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_devp_scriptoperatelog</Id><Key>bos_devp_scriptoperatelog</Key><Name><zh_CN>脚本操作日志</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_devp_scriptoperatelog_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_devp_scriptoperatelog_list</Id><Key>bos_devp_scriptoperatelog_list</Key><Name><zh_CN>脚本操作日志</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>operatetime</Id><Key>operatetime</Key><ParentId>gridview</ParentId><ListFieldId>operatetime</ListFieldId><Name><zh_CN>操作时间</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>pageid</Id><Key>pageid</Key><ParentId>gridview</ParentId><ListFieldId>pageid</ListFieldId><Name><zh_CN>页面</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>content</Id><Key>content</Key><ParentId>gridview</ParentId><ListFieldId>content</ListFieldId><Name><zh_CN>日志</zh_CN></Name></ListColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>sessionid</Id><Key>sessionid</Key><Name><zh_CN>会话</zh_CN></Name><FieldId>sessionid</FieldId></FieldAp>
<FieldAp><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>页面</zh_CN></Name><FieldId>pageid</FieldId></FieldAp>
<FieldAp><Id>operatetime</Id><Key>operatetime</Key><Name><zh_CN>操作时间</zh_CN></Name><FieldId>operatetime</FieldId></FieldAp>
<FieldAp><Id>content</Id><Key>content</Key><Name><zh_CN>日志</zh_CN></Name><FieldId>content</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_scriptoperatelog_zh_CN', 'bos_devp_scriptoperatelog',
'zh_CN', '脚本操作日志');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_devp_scriptoperatelog_zh_CN',
'bos_devp_scriptoperatelog', 'zh_CN', '脚本操作日志');
