-- Part 008_operate: a plain bill whose toolbar runs the operations that open forms (its attachments, its import
-- screens, its options) and those of its entry (export, import, picture review), a second bill that it is converted
-- to by a rule with a script plug-in, and a report of the second bill whose toolbar sets its columns and sort; with
-- the forms those operations open where no part ships them yet.
CREATE TABLE IF NOT EXISTS T_OPF_BILL (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR);
CREATE TABLE IF NOT EXISTS T_OPF_BILL_E (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FQTY DECIMAL(23,10), FPICTURE VARCHAR);
CREATE TABLE IF NOT EXISTS T_OPF_TARGET (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR, FCONTENT VARCHAR);
CREATE TABLE IF NOT EXISTS T_OPF_TARGET_E (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FQTY DECIMAL(23,10));

-- The bill: its toolbar holds the attachment operations (the panel to edit, to read, to download from), the
-- import ones (the template to download, the list of templates, the import dialog), the entry's export to and import
-- from Excel, the review of the focused row's picture and the user's options of the bill (its option form below); its
-- parameters are a bill's parameters (bos_billparametertpl).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('opf_bill', 'opf_bill', 'BillFormModel', '<EntityMetadata>
<Id>opf_bill</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>opf_bill</Id><Key>opf_bill</Key><Name><zh_CN>操作单</zh_CN></Name><TableName>t_opf_bill</TableName><BillNo>billno</BillNo>
<UserOption>opf_billoption</UserOption><BillParameter>bos_billparametertpl</BillParameter><Operations>
<Operation><Id>attachment</Id><Key>attachment</Key><OperationType>attachment</OperationType><Name><zh_CN>附件</zh_CN></Name></Operation>
<Operation><Id>attachmentview</Id><Key>attachmentview</Key><OperationType>attachmentview</OperationType><Name><zh_CN>查看附件</zh_CN></Name></Operation>
<Operation><Id>attachmentdownload</Id><Key>attachmentdownload</Key><OperationType>attachmentdownload</OperationType><Name><zh_CN>下载附件</zh_CN></Name></Operation>
<Operation><Id>importtemplate</Id><Key>importtemplate</Key><OperationType>importtemplate</OperationType><Name><zh_CN>引入模板</zh_CN></Name></Operation>
<Operation><Id>importtemplatelist</Id><Key>importtemplatelist</Key><OperationType>importtemplatelist</OperationType><Name><zh_CN>引入模板列表</zh_CN></Name></Operation>
<Operation><Id>importdata</Id><Key>importdata</Key><OperationType>importdata</OperationType><Name><zh_CN>引入数据</zh_CN></Name></Operation>
<Operation><Id>exportentry</Id><Key>exportentry</Key><OperationType>exportentry</OperationType><Name><zh_CN>引出分录</zh_CN></Name>
<Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation>
<Operation><Id>importentry</Id><Key>importentry</Key><OperationType>importentry</OperationType><Name><zh_CN>引入分录</zh_CN></Name>
<Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation>
<Operation><Id>imagereview</Id><Key>imagereview</Key><OperationType>imagereview</OperationType><Name><zh_CN>查看图片</zh_CN></Name></Operation>
<Operation><Id>option</Id><Key>option</Key><OperationType>option</OperationType><Name><zh_CN>选项</zh_CN></Name></Operation>
</Operations></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>opf_bill</ParentId><TableName>t_opf_bill_e</TableName></EntryEntity>
<DecimalField><Id>qty</Id><Key>qty</Key><ParentId>entryentity</ParentId><Name><zh_CN>数量</zh_CN></Name><FieldName>fqty</FieldName></DecimalField>
<PictureField><Id>picture</Id><Key>picture</Key><ParentId>entryentity</ParentId><Name><zh_CN>图片</zh_CN></Name><FieldName>fpicture</FieldName></PictureField>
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
<BarItemAp><Id>bar_exportentry</Id><Key>bar_exportentry</Key><ParentId>tbmain</ParentId><OperationKey>exportentry</OperationKey></BarItemAp>
<BarItemAp><Id>bar_importentry</Id><Key>bar_importentry</Key><ParentId>tbmain</ParentId><OperationKey>importentry</OperationKey></BarItemAp>
<BarItemAp><Id>bar_imagereview</Id><Key>bar_imagereview</Key><ParentId>tbmain</ParentId><OperationKey>imagereview</OperationKey></BarItemAp>
<BarItemAp><Id>bar_option</Id><Key>bar_option</Key><ParentId>tbmain</ParentId><OperationKey>option</OperationKey></BarItemAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><FieldId>qty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>picture</Id><Key>picture</Key><Name><zh_CN>图片</zh_CN></Name><FieldId>picture</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_bill_zh_CN', 'opf_bill', 'zh_CN', '操作单');

-- The bill's option form: the user's own settings of the bill, saved by its parameter save.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('opf_billoption', 'opf_billoption', 'DynamicFormModel', '<EntityMetadata>
<Id>opf_billoption</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>opf_billoption</Id><Key>opf_billoption</Key><Name><zh_CN>操作单选项</zh_CN></Name><Operations>
<Operation><Id>parametersave</Id><Key>parametersave</Key><OperationType>parametersave</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation>
</Operations></MainEntity>
<CheckBoxField><Id>autonew</Id><Key>autonew</Key><Name><zh_CN>保存后新增</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('opf_billoption', 'opf_billoption',
'DynamicFormModel', '', 'opf_billoption', '<FormMetadata><Id>opf_billoption</Id><EntityId>opf_billoption</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>opf_billoption</Id><Key>opf_billoption</Key><Name><zh_CN>操作单选项</zh_CN></Name></FormAp>
<FieldAp><Id>autonew</Id><Key>autonew</Key><Name><zh_CN>保存后新增</zh_CN></Name><FieldId>autonew</FieldId></FieldAp>
<ButtonAp><Id>btnsave</Id><Key>btnsave</Key><OperationKey>parametersave</OperationKey></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_billoption_zh_CN', 'opf_billoption', 'zh_CN', '操作单选项');

-- The bill it converts to, and the rule: its script plug-in (stored as the designer stores plug-in scripts, by
-- class name) writes the target's content.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('opf_target', 'opf_target', 'BillFormModel', '<EntityMetadata>
<Id>opf_target</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>opf_target</Id><Key>opf_target</Key><Name><zh_CN>操作目标单</zh_CN></Name><TableName>t_opf_target</TableName><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<TextField><Id>content</Id><Key>content</Key><Name><zh_CN>摘要</zh_CN></Name><FieldName>fcontent</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>opf_target</ParentId><TableName>t_opf_target_e</TableName></EntryEntity>
<DecimalField><Id>qty</Id><Key>qty</Key><ParentId>entryentity</ParentId><Name><zh_CN>数量</zh_CN></Name><FieldName>fqty</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('opf_target', 'opf_target', 'BillFormModel', '',
'opf_target', '<FormMetadata><Id>opf_target</Id><EntityId>opf_target</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>opf_target</Id><Key>opf_target</Key><Name><zh_CN>操作目标单</zh_CN></Name></BillFormAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>content</Id><Key>content</Key><Name><zh_CN>摘要</zh_CN></Name><FieldId>content</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><FieldId>qty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp></Items></FormMetadata>');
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

-- A report of the target bills, read from their entity as its query data source: its toolbar sets its columns and
-- sorts it by several fields through their dialogs, and exports its rows (a workbook downloaded when its progress page
-- ends); its filter panel runs the first query.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('opf_report', 'opf_report', 'ReportFormModel', '<EntityMetadata>
<Id>opf_report</Id><ModelType>ReportFormModel</ModelType><Items>
<MainEntity><Id>opf_report</Id><Key>opf_report</Key><Name><zh_CN>操作目标单报表</zh_CN></Name><Operations>
<Operation><Id>configurereport</Id><Key>configurereport</Key><OperationType>configurereport</OperationType><Name><zh_CN>列设置</zh_CN></Name></Operation>
<Operation><Id>reportmultifieldsort</Id><Key>reportmultifieldsort</Key><OperationType>reportmultifieldsort</OperationType><Name><zh_CN>排序</zh_CN></Name></Operation>
<Operation><Id>exportexcel</Id><Key>exportexcel</Key><OperationType>syncexportexcel</OperationType><Name><zh_CN>引出数据</zh_CN></Name></Operation>
</Operations></MainEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name></TextField>
<TextField><Id>content</Id><Key>content</Key><Name><zh_CN>摘要</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('opf_report', 'opf_report', 'ReportFormModel', '',
'opf_report', '<FormMetadata><Id>opf_report</Id><EntityId>opf_report</EntityId><ModelType>ReportFormModel</ModelType><Items>
<ReportFormAp><Id>opf_report</Id><Key>opf_report</Key><Name><zh_CN>操作目标单报表</zh_CN></Name></ReportFormAp>
<FilterContainerAp><Id>filtercontainerap</Id><Key>filtercontainerap</Key></FilterContainerAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>bar_configurereport</Id><Key>bar_configurereport</Key><ParentId>toolbarap</ParentId><OperationKey>configurereport</OperationKey></BarItemAp>
<BarItemAp><Id>bar_reportmultifieldsort</Id><Key>bar_reportmultifieldsort</Key><ParentId>toolbarap</ParentId><OperationKey>reportmultifieldsort</OperationKey></BarItemAp>
<BarItemAp><Id>bar_exportexcel</Id><Key>bar_exportexcel</Key><ParentId>toolbarap</ParentId><OperationKey>exportexcel</OperationKey><Name><zh_CN>引出数据</zh_CN></Name></BarItemAp>
<ReportListAp><Id>reportlistap</Id><Key>reportlistap</Key><QueryDataSource><QueryDataSource><DataSourceId>opf_target</DataSourceId></QueryDataSource></QueryDataSource></ReportListAp>
<EntryFieldAp><Id>billno</Id><Key>billno</Key><FieldId>billno</FieldId><ParentId>reportlistap</ParentId><Name><zh_CN>单据编号</zh_CN></Name></EntryFieldAp>
<EntryFieldAp><Id>content</Id><Key>content</Key><FieldId>content</FieldId><ParentId>reportlistap</ParentId><Name><zh_CN>摘要</zh_CN></Name></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_report_zh_CN', 'opf_report', 'zh_CN', '操作目标单报表'),
('perm_olddataruleenable_zh_CN', 'perm_olddataruleenable', 'zh_CN', '启用旧数据规则');

-- The open API's operations on 016's sample bill demo_bill1 (020_web ApiServiceType, openapi/demo_bill1/<operation>.do),
-- which run this part's web API operations (save, batch save, delete entry rows) and the bill's own operations; each in
-- the bill's app, with the address its page forms (/sys/<form>/<operation>), as a service saved from its page has.
INSERT INTO T_OPEN_APISERVICE (FID, FNUMBER, FNAME, FBIZOBJECTID, FOPERATION, FAPISERVICETYPE, FHTTPMETHOD, FENABLE, FALLOWGUEST, FAPPID, FURLFORMAT) VALUES
(801, 'demo_bill1_load', '载入示例源单', 'demo_bill1', 'load', '0', '0', '1', '0', 'demo', '/sys/demo_bill1/load'),
(802, 'demo_bill1_save', '保存示例源单', 'demo_bill1', 'save', '0', '1', '1', '0', 'demo', '/sys/demo_bill1/save'),
(803, 'demo_bill1_batchsave', '批量保存示例源单', 'demo_bill1', 'batchsave', '0', '1', '1', '0', 'demo', '/sys/demo_bill1/batchsave'),
(804, 'demo_bill1_appendentryrows', '追加示例源单分录行', 'demo_bill1', 'appendentryrows', '0', '1', '1', '0', 'demo', '/sys/demo_bill1/appendentryrows'),
(805, 'demo_bill1_deleteentryrows', '删除示例源单分录行', 'demo_bill1', 'deleteentryrows', '0', '1', '1', '0', 'demo', '/sys/demo_bill1/deleteentryrows'),
(806, 'demo_bill1_submit', '提交示例源单', 'demo_bill1', 'submit', '0', '1', '1', '0', 'demo', '/sys/demo_bill1/submit'),
(807, 'demo_bill1_audit', '审核示例源单', 'demo_bill1', 'audit', '0', '1', '1', '0', 'demo', '/sys/demo_bill1/audit'),
(808, 'demo_bill1_delete', '删除示例源单', 'demo_bill1', 'delete', '0', '1', '1', '0', 'demo', '/sys/demo_bill1/delete');
INSERT INTO T_OPEN_APISERVICE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('801_zh_CN', 801, 'zh_CN', '载入示例源单'),
('802_zh_CN', 802, 'zh_CN', '保存示例源单'), ('803_zh_CN', 803, 'zh_CN', '批量保存示例源单'),
('804_zh_CN', 804, 'zh_CN', '追加示例源单分录行'), ('805_zh_CN', 805, 'zh_CN', '删除示例源单分录行'),
('806_zh_CN', 806, 'zh_CN', '提交示例源单'), ('807_zh_CN', 807, 'zh_CN', '审核示例源单'), ('808_zh_CN', 808, 'zh_CN', '删除示例源单');
-- The switch of the old data rules (the operations read its record 1; with no record the old rules hold).
CREATE TABLE IF NOT EXISTS T_PERM_OLDDATARULEENABLE (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FENABLE_OLDDATARULE CHAR(1) DEFAULT '0');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('perm_olddataruleenable', 'perm_olddataruleenable',
'BaseFormModel', '<EntityMetadata><Id>perm_olddataruleenable</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>perm_olddataruleenable</Id><Key>perm_olddataruleenable</Key><Name><zh_CN>启用旧数据规则</zh_CN></Name>
<TableName>T_PERM_OLDDATARULEENABLE</TableName><NumberFieldId>number</NumberFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<CheckBoxField><Id>enable_olddatarule</Id><Key>enable_olddatarule</Key><Name><zh_CN>启用旧数据规则</zh_CN></Name>
<FieldName>fenable_olddatarule</FieldName></CheckBoxField></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('perm_olddataruleenable',
'perm_olddataruleenable', 'BaseFormModel', '', 'perm_olddataruleenable', '<FormMetadata><Id>perm_olddataruleenable</Id>
<EntityId>perm_olddataruleenable</EntityId><ModelType>BaseFormModel</ModelType><Items><BillFormAp><Id>perm_olddataruleenable</Id>
<Key>perm_olddataruleenable</Key><Name><zh_CN>启用旧数据规则</zh_CN></Name></BillFormAp><FieldAp><Id>enable_olddatarule</Id><Key>enable_olddatarule</Key><Name><zh_CN>启用旧数据规则</zh_CN></Name>
<FieldId>enable_olddatarule</FieldId></FieldAp><FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp></Items></FormMetadata>');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('opf_bill_zh_CN', 'opf_bill', 'zh_CN', '操作单'),
('opf_billoption_zh_CN', 'opf_billoption', 'zh_CN', '操作单选项'),
('opf_target_zh_CN', 'opf_target', 'zh_CN', '操作目标单'),
('opf_report_zh_CN', 'opf_report', 'zh_CN', '操作目标单报表'),
('perm_olddataruleenable_zh_CN', 'perm_olddataruleenable', 'zh_CN', '启用旧数据规则');

-- A bill whose save checks that its number, its name, and its name with its date are each unique (the platform's
-- uniqueness check of a group of fields); a save that clashes on several of them shows the clashes in the uniqueness
-- result (bos_uniquevalidaresult, bos_mobuniquevalidaresult on a mobile), where DefaultEntityOperate opens it.
CREATE TABLE IF NOT EXISTS T_OPF_UNIQUEBILL (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR, FNAME VARCHAR, FDATE TIMESTAMP);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('opf_uniquebill', 'opf_uniquebill', 'BillFormModel', '<EntityMetadata>
<Id>opf_uniquebill</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>opf_uniquebill</Id><Key>opf_uniquebill</Key><Name><zh_CN>唯一性校验单</zh_CN></Name><TableName>t_opf_uniquebill</TableName>
<BillNo>billno</BillNo><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name><Validations>[
{"enabled":true,"class":"kd.bos.entity.validate.GroupFieldsUniqueValidator","levelId":"2","Description":"单据编号唯一","fields":[{"id":"billno"}]},
{"enabled":true,"class":"kd.bos.entity.validate.GroupFieldsUniqueValidator","levelId":"2","Description":"名称唯一","fields":[{"id":"name"}]},
{"enabled":true,"class":"kd.bos.entity.validate.GroupFieldsUniqueValidator","levelId":"2","Description":"名称和日期唯一","fields":[{"id":"name"},{"id":"date"}]}]</Validations>
</Operation></Operations></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName></TextField>
<DateField><Id>date</Id><Key>date</Key><Name><zh_CN>日期</zh_CN></Name><FieldName>fdate</FieldName></DateField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('opf_uniquebill', 'opf_uniquebill', 'BillFormModel', '',
'opf_uniquebill', '<FormMetadata><Id>opf_uniquebill</Id><EntityId>opf_uniquebill</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>opf_uniquebill</Id><Key>opf_uniquebill</Key><Name><zh_CN>唯一性校验单</zh_CN></Name></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>date</Id><Key>date</Key><Name><zh_CN>日期</zh_CN></Name><FieldId>date</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_uniquebill_zh_CN', 'opf_uniquebill', 'zh_CN', '唯一性校验单');
-- The uniqueness result: the clashes, as the operation passes them (validteMsg).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_uniquevalidaresult', 'bos_uniquevalidaresult', 'DynamicFormModel',
'<EntityMetadata><Id>bos_uniquevalidaresult</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_uniquevalidaresult</Id><Key>bos_uniquevalidaresult</Key><Name><zh_CN>唯一性校验结果</zh_CN></Name></MainEntity>
</Items></EntityMetadata>'), ('bos_mobuniquevalidaresult', 'bos_mobuniquevalidaresult', 'MobileFormModel',
'<EntityMetadata><Id>bos_mobuniquevalidaresult</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>bos_mobuniquevalidaresult</Id><Key>bos_mobuniquevalidaresult</Key><Name><zh_CN>唯一性校验结果</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_uniquevalidaresult',
'bos_uniquevalidaresult', 'DynamicFormModel', '', 'bos_uniquevalidaresult', '<FormMetadata><Id>bos_uniquevalidaresult</Id>
<EntityId>bos_uniquevalidaresult</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_uniquevalidaresult</Id><Key>bos_uniquevalidaresult</Key><Name><zh_CN>唯一性校验结果</zh_CN></Name><Plugins><Plugin>
<ClassName>kd.bos.entity.operate.UniqueValidateResultPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<LabelAp><Id>message</Id><Key>message</Key></LabelAp></Items></FormMetadata>'), ('bos_mobuniquevalidaresult', 'bos_mobuniquevalidaresult',
'MobileFormModel', '', 'bos_mobuniquevalidaresult', '<FormMetadata><Id>bos_mobuniquevalidaresult</Id>
<EntityId>bos_mobuniquevalidaresult</EntityId><ModelType>MobileFormModel</ModelType><Items>
<MobileFormAp><Id>bos_mobuniquevalidaresult</Id><Key>bos_mobuniquevalidaresult</Key><Name><zh_CN>唯一性校验结果</zh_CN></Name><Plugins><Plugin>
<ClassName>kd.bos.entity.operate.UniqueValidateResultPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></MobileFormAp>
<LabelAp><Id>message</Id><Key>message</Key></LabelAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_uniquevalidaresult_zh_CN', 'bos_uniquevalidaresult', 'zh_CN',
'唯一性校验结果'), ('bos_mobuniquevalidaresult_zh_CN', 'bos_mobuniquevalidaresult', 'zh_CN', '唯一性校验结果');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('opf_uniquebill_zh_CN', 'opf_uniquebill', 'zh_CN', '唯一性校验单'),
('bos_uniquevalidaresult_zh_CN', 'bos_uniquevalidaresult', 'zh_CN', '唯一性校验结果'),
('bos_mobuniquevalidaresult_zh_CN', 'bos_mobuniquevalidaresult', 'zh_CN', '唯一性校验结果');
