-- Part 008_operate: a plain bill whose toolbar runs the operations that open forms (its attachments, its import
-- screens), and a second bill that it is converted to by a rule with a script plug-in; with the forms those
-- operations open where no part ships them yet.
CREATE TABLE IF NOT EXISTS T_OPF_BILL (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR);
CREATE TABLE IF NOT EXISTS T_OPF_BILL_E (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FQTY DECIMAL(23,10));
CREATE TABLE IF NOT EXISTS T_OPF_TARGET (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR, FCONTENT VARCHAR);
CREATE TABLE IF NOT EXISTS T_OPF_TARGET_E (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FQTY DECIMAL(23,10));

-- The bill: its toolbar holds the attachment operations (the panel to edit, to read, to download from) and the
-- import ones (the template to download, the list of templates, the import dialog).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('opf_bill', 'opf_bill', 'BillFormModel', '<EntityMetadata>
<Id>opf_bill</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>opf_bill</Id><Key>opf_bill</Key><Name><zh_CN>操作单</zh_CN></Name><TableName>t_opf_bill</TableName><BillNo>billno</BillNo>
<Operations>
<Operation><Id>attachment</Id><Key>attachment</Key><OperationType>attachment</OperationType><Name><zh_CN>附件</zh_CN></Name></Operation>
<Operation><Id>attachmentview</Id><Key>attachmentview</Key><OperationType>attachmentview</OperationType><Name><zh_CN>查看附件</zh_CN></Name></Operation>
<Operation><Id>attachmentdownload</Id><Key>attachmentdownload</Key><OperationType>attachmentdownload</OperationType><Name><zh_CN>下载附件</zh_CN></Name></Operation>
<Operation><Id>importtemplate</Id><Key>importtemplate</Key><OperationType>importtemplate</OperationType><Name><zh_CN>引入模板</zh_CN></Name></Operation>
<Operation><Id>importtemplatelist</Id><Key>importtemplatelist</Key><OperationType>importtemplatelist</OperationType><Name><zh_CN>引入模板列表</zh_CN></Name></Operation>
<Operation><Id>importdata</Id><Key>importdata</Key><OperationType>importdata</OperationType><Name><zh_CN>引入数据</zh_CN></Name></Operation>
</Operations></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><ParentId>opf_bill</ParentId><TableName>t_opf_bill_e</TableName></EntryEntity>
<DecimalField><Id>qty</Id><Key>qty</Key><ParentId>entryentity</ParentId><Name><zh_CN>数量</zh_CN></Name><FieldName>fqty</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('opf_bill', 'opf_bill', 'BillFormModel', '',
'opf_bill', '<FormMetadata><Id>opf_bill</Id><EntityId>opf_bill</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>opf_bill</Id><Key>opf_bill</Key><Name><zh_CN>操作单</zh_CN></Name></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_attachment</Id><Key>bar_attachment</Key><ParentId>tbmain</ParentId><OperationKey>attachment</OperationKey></BarItemAp>
<BarItemAp><Id>bar_attachmentview</Id><Key>bar_attachmentview</Key><ParentId>tbmain</ParentId><OperationKey>attachmentview</OperationKey></BarItemAp>
<BarItemAp><Id>bar_attachmentdownload</Id><Key>bar_attachmentdownload</Key><ParentId>tbmain</ParentId><OperationKey>attachmentdownload</OperationKey></BarItemAp>
<BarItemAp><Id>bar_importtemplate</Id><Key>bar_importtemplate</Key><ParentId>tbmain</ParentId><OperationKey>importtemplate</OperationKey></BarItemAp>
<BarItemAp><Id>bar_importtemplatelist</Id><Key>bar_importtemplatelist</Key><ParentId>tbmain</ParentId><OperationKey>importtemplatelist</OperationKey></BarItemAp>
<BarItemAp><Id>bar_importdata</Id><Key>bar_importdata</Key><ParentId>tbmain</ParentId><OperationKey>importdata</OperationKey></BarItemAp>
<FieldAp><Id>billno</Id><Key>billno</Key><FieldId>billno</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>qty</Id><Key>qty</Key><FieldId>qty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_bill_zh_CN', 'opf_bill', 'zh_CN', '操作单');

-- The bill it converts to, and the rule: its script plug-in (stored as the designer stores plug-in scripts, by
-- class name) writes the target's content.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('opf_target', 'opf_target', 'BillFormModel', '<EntityMetadata>
<Id>opf_target</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>opf_target</Id><Key>opf_target</Key><Name><zh_CN>操作目标单</zh_CN></Name><TableName>t_opf_target</TableName><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<TextField><Id>content</Id><Key>content</Key><Name><zh_CN>摘要</zh_CN></Name><FieldName>fcontent</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><ParentId>opf_target</ParentId><TableName>t_opf_target_e</TableName></EntryEntity>
<DecimalField><Id>qty</Id><Key>qty</Key><ParentId>entryentity</ParentId><Name><zh_CN>数量</zh_CN></Name><FieldName>fqty</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('opf_target', 'opf_target', 'BillFormModel', '',
'opf_target', '<FormMetadata><Id>opf_target</Id><EntityId>opf_target</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>opf_target</Id><Key>opf_target</Key><Name><zh_CN>操作目标单</zh_CN></Name></BillFormAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_target_zh_CN', 'opf_target', 'zh_CN', '操作目标单');
INSERT INTO T_META_PLUGINSCRIPT (FID, FSCRIPTNUMBER, FCLASSNAME, FSCRIPTTYPE, FSCRIPTCONTEXT_TAG) VALUES ('opf_contentscript',
'opf_contentscript', 'opf.script.ContentPlugIn', '1', 'var plugin = new (Java.extend(KDConvertPlugIn.static, {
	afterConvert: function (e) {
		var bills = e.getTargetExtDataEntitySet().FindByEntityKey("opf_target");
		for (var i = 0; i < bills.length; i++) {
			bills[i].getDataEntity().set("content", "set by script");
		}
	}
}))();');
INSERT INTO T_BOTP_CONVERTRULE (FID, FNUMBER, FMODELTYPE, FTYPE, FISTEMPLATE, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER, FDATA) VALUES
('opf_bill_target', 'opf_bill_target', 'ConvertRuleModel', '0', '0', 'opf_bill', 'opf_target', '<ConvertRuleMetadata><Id>opf_bill_target</Id>
<RuleElement><ConvertRuleElement><Id>opf_bill_target</Id><Name><zh_CN>操作单下推操作目标单</zh_CN></Name>
<SourceEntityNumber>opf_bill</SourceEntityNumber><TargetEntityNumber>opf_target</TargetEntityNumber><Enabled>true</Enabled><Visibled>true</Visibled>
<LinkEntityPolicy><LinkEntityPolicy><LinkType>Link</LinkType><SourceEntryKey>entryentity</SourceEntryKey>
<TargetEntryKey>entryentity</TargetEntryKey></LinkEntityPolicy></LinkEntityPolicy>
<FieldMapPolicy><FieldMapPolicy><FieldMaps><FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>qty</SourceFieldKey>
<SumType>First</SumType><TargetFieldKey>qty</TargetFieldKey></FieldMapItem></FieldMaps></FieldMapPolicy></FieldMapPolicy>
<PlugInPolicy><PlugInPolicy><Plugins>
<CRPlugin><ClassName>opf.script.ContentPlugIn</ClassName><ScriptId>opf_contentscript</ScriptId><Type>1</Type><Enabled>true</Enabled></CRPlugin>
</Plugins></PlugInPolicy></PlugInPolicy></ConvertRuleElement></RuleElement></ConvertRuleMetadata>');
INSERT INTO T_BOTP_CONVERTRULE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_bill_target_zh_CN', 'opf_bill_target', 'zh_CN', '操作单下推操作目标单');
INSERT INTO T_BOTP_CONVERTRULE_S (FID, FENABLED, FISDEFAULT) VALUES ('opf_bill_target', '1', '1');

-- platform form, shared: bill types (a push looks up the target bill's types).
ALTER TABLE T_BAS_BILLTYPE ADD COLUMN IF NOT EXISTS FNAME VARCHAR;
ALTER TABLE T_BAS_BILLTYPE ADD COLUMN IF NOT EXISTS FISDEFAULT CHAR(1);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_billtype', 'bos_billtype', 'BillFormModel', '<EntityMetadata>
<Id>bos_billtype</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_billtype</Id><Key>bos_billtype</Key><Name><zh_CN>单据类型</zh_CN></Name><TableName>t_bas_billtype</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><FieldName>fname</FieldName></TextField>
<TextField><Id>billformid</Id><Key>billformid</Key><FieldName>fbillformid</FieldName></TextField>
<TextField><Id>status</Id><Key>status</Key><FieldName>fstatus</FieldName></TextField>
<TextField><Id>enable</Id><Key>enable</Key><FieldName>fenable</FieldName></TextField>
<TextField><Id>isdefault</Id><Key>isdefault</Key><FieldName>fisdefault</FieldName></TextField>
<TextField><Id>layoutsolution</Id><Key>layoutsolution</Key><FieldName>flayoutsolution</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_billtype', 'bos_billtype',
'BillFormModel', '', 'bos_billtype', '<FormMetadata><Id>bos_billtype</Id><EntityId>bos_billtype</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_billtype</Id><Key>bos_billtype</Key></BillFormAp></Items></FormMetadata>');

-- platform form, shared: the list of a bill (ListShowParameter without a list form of its own).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_list', 'bos_list', 'DynamicFormModel',
'<EntityMetadata><Id>bos_list</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_list</Id><Key>bos_list</Key><Name><zh_CN>列表</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_list', 'bos_list', 'DynamicFormModel', '', 'bos_list',
'<FormMetadata><Id>bos_list</Id><EntityId>bos_list</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_list</Id><Key>bos_list</Key><Name><zh_CN>列表</zh_CN></Name></FormAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BillListAp><Id>billlistap</Id><Key>billlistap</Key></BillListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_list_zh_CN', 'bos_list', 'zh_CN', '列表');

-- platform form, shared: import templates, each of a business object (the list export looks them up by it).
CREATE TABLE IF NOT EXISTS T_BAS_IMPORTTEMPLATE (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FBIZOBJECTID VARCHAR);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_importtemplate', 'bos_importtemplate', 'BillFormModel', '<EntityMetadata>
<Id>bos_importtemplate</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_importtemplate</Id><Key>bos_importtemplate</Key><Name><zh_CN>引入模板</zh_CN></Name><TableName>t_bas_importtemplate</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><FieldName>fnumber</FieldName></TextField>
<BasedataField><Id>bizobject</Id><Key>bizobject</Key><FieldName>fbizobjectid</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_importtemplate', 'bos_importtemplate',
'BillFormModel', '', 'bos_importtemplate', '<FormMetadata><Id>bos_importtemplate</Id><EntityId>bos_importtemplate</EntityId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>bos_importtemplate</Id><Key>bos_importtemplate</Key></BillFormAp></Items></FormMetadata>');

-- platform form, shared: the dialog that gives a bill's import template (the import dialog's download button).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_downloadtemplate', 'bos_downloadtemplate', 'DynamicFormModel',
'<EntityMetadata><Id>bos_downloadtemplate</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_downloadtemplate</Id><Key>bos_downloadtemplate</Key><Name><zh_CN>下载引入模板</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_downloadtemplate', 'bos_downloadtemplate',
'DynamicFormModel', '', 'bos_downloadtemplate', '<FormMetadata><Id>bos_downloadtemplate</Id><EntityId>bos_downloadtemplate</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_downloadtemplate</Id><Key>bos_downloadtemplate</Key></FormAp></Items></FormMetadata>');

-- platform form, shared: the import dialog (002's ImportPlugin): the import type, the files uploaded to its panel or
-- preset by the operation, its OK and template download buttons.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_import', 'bos_import', 'DynamicFormModel',
'<EntityMetadata><Id>bos_import</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_import</Id><Key>bos_import</Key><Name><zh_CN>引入数据</zh_CN></Name></MainEntity>
<ComboField><Id>importtype</Id><Key>importtype</Key><DefValue>new</DefValue><Items><ComboItem><Id>new</Id><Caption><zh_CN>新增</zh_CN></Caption><Value>new</Value></ComboItem>
<ComboItem><Id>override</Id><Caption><zh_CN>覆盖</zh_CN></Caption><Value>override</Value></ComboItem>
<ComboItem><Id>overridenew</Id><Caption><zh_CN>覆盖并新增</zh_CN></Caption><Value>overridenew</Value></ComboItem></Items></ComboField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><ParentId>bos_import</ParentId></EntryEntity>
<TextField><Id>preinsfile</Id><Key>preinsfile</Key><ParentId>entryentity</ParentId></TextField>
<TextField><Id>filename</Id><Key>filename</Key><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_import', 'bos_import', 'DynamicFormModel', '',
'bos_import', '<FormMetadata><Id>bos_import</Id><EntityId>bos_import</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_import</Id><Key>bos_import</Key><Name><zh_CN>引入数据</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ImportPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>importtype</Id><Key>importtype</Key><FieldId>importtype</FieldId></FieldAp>
<AttachmentPanelAp><Id>attachmentpanelap</Id><Key>attachmentpanelap</Key></AttachmentPanelAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>filename</Id><Key>filename</Key><FieldId>filename</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btndownload</Id><Key>btndownload</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_import_zh_CN', 'bos_import', 'zh_CN', '引入数据');
