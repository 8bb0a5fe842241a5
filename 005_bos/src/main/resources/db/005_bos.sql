-- Part 005_bos: the template of a bill's parameters (bos_billparametertpl), which ParameterWriter merges the saved
-- parameters into and ParameterReader reads them back as: the list's view and return settings, the fuzzy search's
-- fields, the mobile picker, signing by organisation, the operations' execution log and the main org's change.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_billparametertpl', 'bos_billparametertpl', 'DynamicFormModel',
'<EntityMetadata><Id>bos_billparametertpl</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_billparametertpl</Id><Key>bos_billparametertpl</Key><Name><zh_CN>单据参数</zh_CN></Name></MainEntity>
<CheckBoxField><Id>isviewbill</Id><Key>isviewbill</Key><Name><zh_CN>双击查看单据</zh_CN></Name></CheckBoxField>
<IntegerField><Id>maxreturndata</Id><Key>maxreturndata</Key><Name><zh_CN>最大返回数据</zh_CN></Name></IntegerField>
<IntegerField><Id>pagesize</Id><Key>pagesize</Key><Name><zh_CN>每页条数</zh_CN></Name></IntegerField>
<CheckBoxField><Id>defaultsort</Id><Key>defaultsort</Key><Name><zh_CN>默认排序</zh_CN></Name><DefValue>true</DefValue></CheckBoxField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>模糊查询字段</zh_CN></Name><ParentId>bos_billparametertpl</ParentId></EntryEntity>
<TextField><Id>fieldid</Id><Key>fieldid</Key><Name><zh_CN>字段</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>字段名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<DecimalField><Id>fieldwidth</Id><Key>fieldwidth</Key><Name><zh_CN>宽度</zh_CN></Name><ParentId>entryentity</ParentId></DecimalField>
<CheckBoxField><Id>issearch</Id><Key>issearch</Key><Name><zh_CN>搜索字段</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<CheckBoxField><Id>iscombolistshow</Id><Key>iscombolistshow</Key><Name><zh_CN>列表字段</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<CheckBoxField><Id>isenabled</Id><Key>isenabled</Key><Name><zh_CN>启用手机端拾取器</zh_CN></Name></CheckBoxField>
<TextField><Id>primaryfield</Id><Key>primaryfield</Key><Name><zh_CN>主显字段</zh_CN></Name></TextField>
<TextField><Id>secondfield</Id><Key>secondfield</Key><Name><zh_CN>次显字段</zh_CN></Name></TextField>
<TextField><Id>iconfield</Id><Key>iconfield</Key><Name><zh_CN>图标字段</zh_CN></Name></TextField>
<CheckBoxField><Id>showmodal</Id><Key>showmodal</Key><Name><zh_CN>模态显示</zh_CN></Name></CheckBoxField>
<IntegerField><Id>pagerow</Id><Key>pagerow</Key><Name><zh_CN>每页行数</zh_CN></Name></IntegerField>
<CheckBoxField><Id>isenabledtree</Id><Key>isenabledtree</Key><Name><zh_CN>启用树形</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>isenablesignorg</Id><Key>isenablesignorg</Key><Name><zh_CN>按组织签名</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>opexecutelog</Id><Key>opexecutelog</Key><Name><zh_CN>记录操作执行日志</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>exchangemainorg_clearbill</Id><Key>exchangemainorg_clearbill</Key><Name><zh_CN>切换主组织清空单据</zh_CN></Name>
<DefValue>true</DefValue></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_billparametertpl', 'bos_billparametertpl',
'DynamicFormModel', '', 'bos_billparametertpl', '<FormMetadata><Id>bos_billparametertpl</Id><EntityId>bos_billparametertpl</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_billparametertpl</Id><Key>bos_billparametertpl</Key>
<Name><zh_CN>单据参数</zh_CN></Name></FormAp></Items></FormMetadata>');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_billparametertpl_zh_CN', 'bos_billparametertpl', 'zh_CN', '单据参数');
