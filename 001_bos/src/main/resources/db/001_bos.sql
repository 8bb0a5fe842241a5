-- Part 001_bos: the forms of its screens (design XML as in db/data.sql), their tables and the rows a first step needs:
-- the form designer and list, the designer's property dialogs, the conversion and write-back rule editors and lists,
-- signature schemes and user certificates, assistant data and its org change, the mobile org and user pickers,
-- the message settings of a warning schedule.
-- User certificates and the users they belong to.
CREATE TABLE IF NOT EXISTS T_BD_USERCREDENTIALS (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FPUBLICKEY VARCHAR, FCERTNAME VARCHAR,
	FNAME VARCHAR, FISSUE VARCHAR, FBEGIN BIGINT, FEND BIGINT, FENABLE CHAR(1), FSTATUS VARCHAR, FCREATETIME TIMESTAMP);
CREATE TABLE IF NOT EXISTS T_BD_USERANDCERTRELATION (FID BIGINT PRIMARY KEY, FUSERID BIGINT, FCERTID BIGINT);
-- Assistant data: its groups (with the org that creates them and the view it is controlled in) and the details in them.
CREATE TABLE IF NOT EXISTS T_BAS_ASSISTANTDATA (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FCREATEORGID BIGINT, FCTRLVIEWID BIGINT,
	FPARENTID BIGINT, FENABLE CHAR(1) DEFAULT '1', FBIZCLOUDID VARCHAR);
CREATE TABLE IF NOT EXISTS T_BAS_ASSISTANTDATA_L (FPKID VARCHAR PRIMARY KEY, FID BIGINT, FLOCALEID VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_BAS_ASSISTANTDATAENTRY (FENTRYID BIGINT PRIMARY KEY, FGROUPID BIGINT, FCREATEORGID BIGINT,
	FPARENTID BIGINT, FCTRLVIEWID BIGINT, FNUMBER VARCHAR, FFULLNAME VARCHAR, FISLEAF CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS T_BAS_ASSISTANTDATAENTRY_L (FPKID VARCHAR PRIMARY KEY, FENTRYID BIGINT, FLOCALEID VARCHAR, FNAME VARCHAR);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_formdesigner', 'ide_formdesigner', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_formdesigner</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_formdesigner</Id><Key>ide_formdesigner</Key><Name><zh_CN>表单设计器</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_formdesigner_zh_CN', 'ide_formdesigner', 'zh_CN', '表单设计器');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_formdesigner', 'ide_formdesigner', 'DynamicFormModel', '', 'ide_formdesigner', NULL, '<FormMetadata>
<Id>ide_formdesigner</Id><EntityId>ide_formdesigner</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_formdesigner</Id><Key>ide_formdesigner</Key><Name><zh_CN>表单设计器</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.FormDesignerPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FormDesignerAp><Id>formdesigner</Id><Key>formdesigner</Key></FormDesignerAp>
<FormDesignerAp><Id>subformdesigner</Id><Key>subformdesigner</Key></FormDesignerAp>
<TabAp><Id>tabdesigners</Id><Key>tabdesigners</Key></TabAp>
<ImageAp><Id>btnuser</Id><Key>btnuser</Key></ImageAp>
<FlexPanelAp><Id>designerheader</Id><Key>designerheader</Key></FlexPanelAp>
<ButtonAp><Id>save</Id><Key>save</Key></ButtonAp>
<ButtonAp><Id>preview</Id><Key>preview</Key></ButtonAp>
<ButtonAp><Id>export</Id><Key>export</Key></ButtonAp>
<ButtonAp><Id>listpreview</Id><Key>listpreview</Key></ButtonAp>
<ButtonAp><Id>publish</Id><Key>publish</Key></ButtonAp>
<ButtonAp><Id>back</Id><Key>back</Key></ButtonAp>
<ButtonAp><Id>btnpc</Id><Key>btnpc</Key></ButtonAp>
<ButtonAp><Id>btnmobile</Id><Key>btnmobile</Key></ButtonAp>
<ButtonAp><Id>btnpclist</Id><Key>btnpclist</Key></ButtonAp>
<ButtonAp><Id>btnmobilelist</Id><Key>btnmobilelist</Key></ButtonAp>
<ButtonAp><Id>btnxml</Id><Key>btnxml</Key></ButtonAp>
</Items></FormMetadata>');
-- The designer's XML view of the design it edits (its button btnxml), in a tab of the designer.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('ide_metadataxml', 'ide_metadataxml', 'DynamicFormModel', '<EntityMetadata>
<Id>ide_metadataxml</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_metadataxml</Id><Key>ide_metadataxml</Key><Name><zh_CN>元数据XML</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('ide_metadataxml', 'ide_metadataxml', 'DynamicFormModel', '',
'ide_metadataxml', '<FormMetadata><Id>ide_metadataxml</Id><EntityId>ide_metadataxml</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_metadataxml</Id><Key>ide_metadataxml</Key><Name><zh_CN>元数据XML</zh_CN></Name></FormAp>
<CodeEditAp><Id>codeeditap</Id><Key>codeeditap</Key></CodeEditAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_metadataxml_zh_CN', 'ide_metadataxml', 'zh_CN', '元数据XML');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_formdesigner_zh_CN', 'ide_formdesigner', 'zh_CN', '表单设计器');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_formlist', 'ide_formlist', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_formlist</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_formlist</Id><Key>ide_formlist</Key><Name><zh_CN>表单列表</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>formlist</Id><Key>formlist</Key><Name><zh_CN>formlist</zh_CN></Name><ParentId>ide_formlist</ParentId></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>formlist</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>formlist</ParentId></TextField>
<TextField><Id>modelType</Id><Key>modelType</Key><Name><zh_CN>modelType</zh_CN></Name><ParentId>formlist</ParentId></TextField>
<TextField><Id>entityid</Id><Key>entityid</Key><Name><zh_CN>entityid</zh_CN></Name><ParentId>formlist</ParentId></TextField>
<TextField><Id>subsystem</Id><Key>subsystem</Key><Name><zh_CN>subsystem</zh_CN></Name><ParentId>formlist</ParentId></TextField>
<TextField><Id>subsysid</Id><Key>subsysid</Key><Name><zh_CN>subsysid</zh_CN></Name><ParentId>formlist</ParentId></TextField>
<TextField><Id>inheritpath</Id><Key>inheritpath</Key><Name><zh_CN>inheritpath</zh_CN></Name><ParentId>formlist</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_formlist_zh_CN', 'ide_formlist', 'zh_CN', '表单列表');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_formlist', 'ide_formlist', 'DynamicFormModel', '', 'ide_formlist', NULL, '<FormMetadata>
<Id>ide_formlist</Id><EntityId>ide_formlist</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_formlist</Id><Key>ide_formlist</Key><Name><zh_CN>表单列表</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.FormListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>formlist</Id><Key>formlist</Key><Name><zh_CN>formlist</zh_CN></Name><EntryId>formlist</EntryId></EntryAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId><ParentId>formlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>formlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>modelType</Id><Key>modelType</Key><Name><zh_CN>modelType</zh_CN></Name><FieldId>modelType</FieldId><ParentId>formlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>entityid</Id><Key>entityid</Key><Name><zh_CN>entityid</zh_CN></Name><FieldId>entityid</FieldId><ParentId>formlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>subsystem</Id><Key>subsystem</Key><Name><zh_CN>subsystem</zh_CN></Name><FieldId>subsystem</FieldId><ParentId>formlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>subsysid</Id><Key>subsysid</Key><Name><zh_CN>subsysid</zh_CN></Name><FieldId>subsysid</FieldId><ParentId>formlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>inheritpath</Id><Key>inheritpath</Key><Name><zh_CN>inheritpath</zh_CN></Name><FieldId>inheritpath</FieldId><ParentId>formlist</ParentId></EntryFieldAp>
<ButtonAp><Id>btnnewform</Id><Key>btnnewform</Key></ButtonAp>
<ButtonAp><Id>btnnewsubsystem</Id><Key>btnnewsubsystem</Key></ButtonAp>
<ButtonAp><Id>btnopen</Id><Key>btnopen</Key></ButtonAp>
<ButtonAp><Id>btnaddplaylout</Id><Key>btnaddplaylout</Key></ButtonAp>
<ButtonAp><Id>btnaddprinttemplate</Id><Key>btnaddprinttemplate</Key></ButtonAp>
<ButtonAp><Id>btndel</Id><Key>btndel</Key></ButtonAp>
<ButtonAp><Id>btnexp</Id><Key>btnexp</Key></ButtonAp>
<ButtonAp><Id>btnimp</Id><Key>btnimp</Key></ButtonAp>
<ButtonAp><Id>btnlist</Id><Key>btnlist</Key></ButtonAp>
<ButtonAp><Id>btnrefresh</Id><Key>btnrefresh</Key></ButtonAp>
<ButtonAp><Id>btnmodel</Id><Key>btnmodel</Key></ButtonAp>
<ButtonAp><Id>btnmoblist</Id><Key>btnmoblist</Key></ButtonAp>
<ButtonAp><Id>btnsvn</Id><Key>btnsvn</Key></ButtonAp>
<ButtonAp><Id>btnexpdata</Id><Key>btnexpdata</Key></ButtonAp>
<ButtonAp><Id>btnimpdata</Id><Key>btnimpdata</Key></ButtonAp>
<ButtonAp><Id>btncheckindata</Id><Key>btncheckindata</Key></ButtonAp>
<ButtonAp><Id>btnresetparent</Id><Key>btnresetparent</Key></ButtonAp>
<ButtonAp><Id>btntest</Id><Key>btntest</Key></ButtonAp>
<ButtonAp><Id>btnunittest</Id><Key>btnunittest</Key></ButtonAp>
<ButtonAp><Id>btnutrelease</Id><Key>btnutrelease</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_formlist_zh_CN', 'ide_formlist', 'zh_CN', '表单列表');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_confirmdlg', 'ide_confirmdlg', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_confirmdlg</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_confirmdlg</Id><Key>ide_confirmdlg</Key><Name><zh_CN>确认</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_confirmdlg_zh_CN', 'ide_confirmdlg', 'zh_CN', '确认');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_confirmdlg', 'ide_confirmdlg', 'DynamicFormModel', '', 'ide_confirmdlg', NULL, '<FormMetadata>
<Id>ide_confirmdlg</Id><EntityId>ide_confirmdlg</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_confirmdlg</Id><Key>ide_confirmdlg</Key><Name><zh_CN>确认</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ConfirmDialogPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<LabelAp><Id>message</Id><Key>message</Key><Name><zh_CN>提示</zh_CN></Name></LabelAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_confirmdlg_zh_CN', 'ide_confirmdlg', 'zh_CN', '确认');
-- The app the rule designer is opened under (ConvertRuleListPlugin), for its permission check.
INSERT INTO T_META_BIZAPP (FID, FNUMBER, FTYPE, FDEPLOYSTATUS, FMODELTYPE, FINHERITPATH, FDATA) VALUES ('bpm', 'bpm', '0', '2', 'AppModel', '',
'<AppMetadata><Id>bpm</Id><Number>bpm</Number><ModelType>AppModel</ModelType><AppElement><AppElement><Name><zh_CN>业务流程</zh_CN></Name></AppElement></AppElement></AppMetadata>');
INSERT INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bpm_zh_CN', 'bpm', 'zh_CN', '业务流程');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_convertrule', 'botp_convertrule', 'BillFormModel', 'bpm', '<EntityMetadata>
<Id>botp_convertrule</Id><BizappId>bpm</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>botp_convertrule</Id><Key>botp_convertrule</Key><Name><zh_CN>单据转换规则</zh_CN></Name><PkType>0</PkType><TableName>T_BOTP_CONVERTRULE</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<BasedataField><Id>sourceentitynumber</Id><Key>sourceentitynumber</Key><Name><zh_CN>sourceentitynumber</zh_CN></Name><FieldName>fsourceentitynumber</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<BasedataField><Id>targetentitynumber</Id><Key>targetentitynumber</Key><Name><zh_CN>targetentitynumber</zh_CN></Name><FieldName>ftargetentitynumber</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>fsourcebill</Id><Key>fsourcebill</Key><Name><zh_CN>fsourcebill</zh_CN></Name></TextField>
<TextField><Id>ftargetbill</Id><Key>ftargetbill</Key><Name><zh_CN>ftargetbill</zh_CN></Name></TextField>
<TextField><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name></TextField>
<TextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name></TextField>
<LargeTextField><Id>fruncondition</Id><Key>fruncondition</Key><Name><zh_CN>fruncondition</zh_CN></Name></LargeTextField>
<TextField><Id>frunconditiondesc</Id><Key>frunconditiondesc</Key><Name><zh_CN>frunconditiondesc</zh_CN></Name></TextField>
<CheckBoxField><Id>fenabled</Id><Key>fenabled</Key><Name><zh_CN>fenabled</zh_CN></Name></CheckBoxField>
<TextField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>状态</zh_CN></Name><FieldName>fenabled</FieldName><Suffix>s</Suffix></TextField>
<CheckBoxField><Id>fdefault</Id><Key>fdefault</Key><Name><zh_CN>fdefault</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>fvisibled</Id><Key>fvisibled</Key><Name><zh_CN>fvisibled</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>fautosave</Id><Key>fautosave</Key><Name><zh_CN>fautosave</zh_CN></Name></CheckBoxField>
<MuliLangTextField><Id>filterdesc</Id><Key>filterdesc</Key><Name><zh_CN>filterdesc</zh_CN></Name></MuliLangTextField>
<ComboField><Id>ftargetentrykey</Id><Key>ftargetentrykey</Key><Name><zh_CN>ftargetentrykey</zh_CN></Name></ComboField>
<ComboField><Id>ftargetsubentrykey</Id><Key>ftargetsubentrykey</Key><Name><zh_CN>ftargetsubentrykey</zh_CN></Name></ComboField>
<ComboField><Id>fsourceentrykey</Id><Key>fsourceentrykey</Key><Name><zh_CN>fsourceentrykey</zh_CN></Name></ComboField>
<ComboField><Id>fsourcesubentrykey</Id><Key>fsourcesubentrykey</Key><Name><zh_CN>fsourcesubentrykey</zh_CN></Name></ComboField>
<ComboField><Id>fsourcelayout</Id><Key>fsourcelayout</Key><Name><zh_CN>fsourcelayout</zh_CN></Name></ComboField>
<CheckBoxField><Id>flinkrecord</Id><Key>flinkrecord</Key><Name><zh_CN>flinkrecord</zh_CN></Name></CheckBoxField>
<ComboField><Id>g_billcombo</Id><Key>g_billcombo</Key><Name><zh_CN>g_billcombo</zh_CN></Name></ComboField>
<ComboField><Id>g_entrycombo</Id><Key>g_entrycombo</Key><Name><zh_CN>g_entrycombo</zh_CN></Name></ComboField>
<ComboField><Id>g_subentrycombo</Id><Key>g_subentrycombo</Key><Name><zh_CN>g_subentrycombo</zh_CN></Name></ComboField>
<LargeTextField><Id>fhelp_base</Id><Key>fhelp_base</Key><Name><zh_CN>fhelp_base</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fhelp_link</Id><Key>fhelp_link</Key><Name><zh_CN>fhelp_link</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fhelp_billtypemap</Id><Key>fhelp_billtypemap</Key><Name><zh_CN>fhelp_billtypemap</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fhelp_fieldmap</Id><Key>fhelp_fieldmap</Key><Name><zh_CN>fhelp_fieldmap</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fhelp_groupby</Id><Key>fhelp_groupby</Key><Name><zh_CN>fhelp_groupby</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fhelp_filter</Id><Key>fhelp_filter</Key><Name><zh_CN>fhelp_filter</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fhelp_bizrule</Id><Key>fhelp_bizrule</Key><Name><zh_CN>fhelp_bizrule</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fhelp_plug</Id><Key>fhelp_plug</Key><Name><zh_CN>fhelp_plug</zh_CN></Name></LargeTextField>
<EntryEntity><Id>billtypemappolicy</Id><Key>billtypemappolicy</Key><Name><zh_CN>billtypemappolicy</zh_CN></Name><ParentId>botp_convertrule</ParentId></EntryEntity>
<TextField><Id>billtypemapitemid</Id><Key>billtypemapitemid</Key><Name><zh_CN>billtypemapitemid</zh_CN></Name><ParentId>billtypemappolicy</ParentId></TextField>
<ComboField><Id>sourcebilltype</Id><Key>sourcebilltype</Key><Name><zh_CN>sourcebilltype</zh_CN></Name><ParentId>billtypemappolicy</ParentId></ComboField>
<ComboField><Id>pushtype</Id><Key>pushtype</Key><Name><zh_CN>pushtype</zh_CN></Name><ParentId>billtypemappolicy</ParentId></ComboField>
<ComboField><Id>targetbilltype</Id><Key>targetbilltype</Key><Name><zh_CN>targetbilltype</zh_CN></Name><ParentId>billtypemappolicy</ParentId></ComboField>
<TextField><Id>billtypemapitemdesc</Id><Key>billtypemapitemdesc</Key><Name><zh_CN>billtypemapitemdesc</zh_CN></Name><ParentId>billtypemappolicy</ParentId></TextField>
<EntryEntity><Id>fieldmappolicy</Id><Key>fieldmappolicy</Key><Name><zh_CN>fieldmappolicy</zh_CN></Name><ParentId>botp_convertrule</ParentId></EntryEntity>
<TextField><Id>ftargetfield</Id><Key>ftargetfield</Key><Name><zh_CN>ftargetfield</zh_CN></Name><ParentId>fieldmappolicy</ParentId></TextField>
<TextField><Id>ftargetfieldname</Id><Key>ftargetfieldname</Key><Name><zh_CN>ftargetfieldname</zh_CN></Name><ParentId>fieldmappolicy</ParentId></TextField>
<ComboField><Id>fconverttype</Id><Key>fconverttype</Key><Name><zh_CN>fconverttype</zh_CN></Name><ParentId>fieldmappolicy</ParentId></ComboField>
<ComboField><Id>fsumtype</Id><Key>fsumtype</Key><Name><zh_CN>fsumtype</zh_CN></Name><ParentId>fieldmappolicy</ParentId></ComboField>
<TextField><Id>fsourcefield</Id><Key>fsourcefield</Key><Name><zh_CN>fsourcefield</zh_CN></Name><ParentId>fieldmappolicy</ParentId></TextField>
<TextField><Id>fsourcefieldname</Id><Key>fsourcefieldname</Key><Name><zh_CN>fsourcefieldname</zh_CN></Name><ParentId>fieldmappolicy</ParentId></TextField>
<LargeTextField><Id>ffieldformula</Id><Key>ffieldformula</Key><Name><zh_CN>ffieldformula</zh_CN></Name><ParentId>fieldmappolicy</ParentId></LargeTextField>
<TextField><Id>ffieldformuladesc</Id><Key>ffieldformuladesc</Key><Name><zh_CN>ffieldformuladesc</zh_CN></Name><ParentId>fieldmappolicy</ParentId></TextField>
<CheckBoxField><Id>fclearsourcefield</Id><Key>fclearsourcefield</Key><Name><zh_CN>fclearsourcefield</zh_CN></Name><ParentId>fieldmappolicy</ParentId></CheckBoxField>
<CheckBoxField><Id>fdrawfilter</Id><Key>fdrawfilter</Key><Name><zh_CN>fdrawfilter</zh_CN></Name><ParentId>fieldmappolicy</ParentId></CheckBoxField>
<CheckBoxField><Id>fdrawagainfilter</Id><Key>fdrawagainfilter</Key><Name><zh_CN>fdrawagainfilter</zh_CN></Name><ParentId>fieldmappolicy</ParentId></CheckBoxField>
<EntryEntity><Id>g_billentry</Id><Key>g_billentry</Key><Name><zh_CN>g_billentry</zh_CN></Name><ParentId>botp_convertrule</ParentId></EntryEntity>
<TextField><Id>g_billentrykey</Id><Key>g_billentrykey</Key><Name><zh_CN>g_billentrykey</zh_CN></Name><ParentId>g_billentry</ParentId></TextField>
<TextField><Id>g_billentryname</Id><Key>g_billentryname</Key><Name><zh_CN>g_billentryname</zh_CN></Name><ParentId>g_billentry</ParentId></TextField>
<EntryEntity><Id>g_entry</Id><Key>g_entry</Key><Name><zh_CN>g_entry</zh_CN></Name><ParentId>botp_convertrule</ParentId></EntryEntity>
<TextField><Id>g_entrykey</Id><Key>g_entrykey</Key><Name><zh_CN>g_entrykey</zh_CN></Name><ParentId>g_entry</ParentId></TextField>
<TextField><Id>g_entryname</Id><Key>g_entryname</Key><Name><zh_CN>g_entryname</zh_CN></Name><ParentId>g_entry</ParentId></TextField>
<EntryEntity><Id>g_subentry</Id><Key>g_subentry</Key><Name><zh_CN>g_subentry</zh_CN></Name><ParentId>botp_convertrule</ParentId></EntryEntity>
<TextField><Id>g_subentrykey</Id><Key>g_subentrykey</Key><Name><zh_CN>g_subentrykey</zh_CN></Name><ParentId>g_subentry</ParentId></TextField>
<TextField><Id>g_subentryname</Id><Key>g_subentryname</Key><Name><zh_CN>g_subentryname</zh_CN></Name><ParentId>g_subentry</ParentId></TextField>
<EntryEntity><Id>bizrulepolicy</Id><Key>bizrulepolicy</Key><Name><zh_CN>bizrulepolicy</zh_CN></Name><ParentId>botp_convertrule</ParentId></EntryEntity>
<CheckBoxField><Id>br_enabled</Id><Key>br_enabled</Key><Name><zh_CN>br_enabled</zh_CN></Name><ParentId>bizrulepolicy</ParentId></CheckBoxField>
<LargeTextField><Id>br_bizruleitem</Id><Key>br_bizruleitem</Key><Name><zh_CN>br_bizruleitem</zh_CN></Name><ParentId>bizrulepolicy</ParentId></LargeTextField>
<TextField><Id>br_bizruledesc</Id><Key>br_bizruledesc</Key><Name><zh_CN>br_bizruledesc</zh_CN></Name><ParentId>bizrulepolicy</ParentId></TextField>
<EntryEntity><Id>pluginpolicy</Id><Key>pluginpolicy</Key><Name><zh_CN>pluginpolicy</zh_CN></Name><ParentId>botp_convertrule</ParentId></EntryEntity>
<CheckBoxField><Id>f_pl_enabled</Id><Key>f_pl_enabled</Key><Name><zh_CN>f_pl_enabled</zh_CN></Name><ParentId>pluginpolicy</ParentId></CheckBoxField>
<TextField><Id>f_pl_classname</Id><Key>f_pl_classname</Key><Name><zh_CN>f_pl_classname</zh_CN></Name><ParentId>pluginpolicy</ParentId></TextField>
<ComboField><Id>f_pl_type</Id><Key>f_pl_type</Key><Name><zh_CN>f_pl_type</zh_CN></Name><ParentId>pluginpolicy</ParentId></ComboField>
<LargeTextField><Id>f_pl_plugin</Id><Key>f_pl_plugin</Key><Name><zh_CN>f_pl_plugin</zh_CN></Name><ParentId>pluginpolicy</ParentId></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_convertrule_zh_CN', 'botp_convertrule', 'zh_CN', '单据转换规则');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_convertrule', 'botp_convertrule', 'BillFormModel', '', 'botp_convertrule', 'bpm', '<FormMetadata>
<Id>botp_convertrule</Id><EntityId>botp_convertrule</EntityId><BizappId>bpm</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>botp_convertrule</Id><Key>botp_convertrule</Key><Name><zh_CN>单据转换规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.ConvertRuleEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListMeta><FormMetadata><Id>botp_convertrule_list</Id><Items><ListFormAp><Id>botp_convertrule_list</Id><Key>botp_convertrule_list</Key><Name><zh_CN>单据转换规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.ConvertRuleListPlugin</ClassName><Enabled>true</Enabled></Plugin><Plugin><ClassName>kd.bos.designer.botp.ConvertRuleTreeListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListFormId>bos_treelist</ListFormId></ListFormAp><BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>enabled</Id><Key>enabled</Key><ParentId>gridview</ParentId><ListFieldId>enabled</ListFieldId><Name><zh_CN>状态</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_enabled</Id><Key>fast_enabled</Key><ParentId>fastsearchgridview</ParentId><FieldName>enabled</FieldName><Name><zh_CN>状态</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_enabled</Id><Key>scheme_enabled</Key><ParentId>schemefilterview</ParentId><FieldName>enabled</FieldName><Name><zh_CN>状态</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>sourceentitynumber</Id><Key>sourceentitynumber</Key><Name><zh_CN>sourceentitynumber</zh_CN></Name><FieldId>sourceentitynumber</FieldId></FieldAp>
<FieldAp><Id>targetentitynumber</Id><Key>targetentitynumber</Key><Name><zh_CN>targetentitynumber</zh_CN></Name><FieldId>targetentitynumber</FieldId></FieldAp>
<FieldAp><Id>fsourcebill</Id><Key>fsourcebill</Key><Name><zh_CN>fsourcebill</zh_CN></Name><FieldId>fsourcebill</FieldId></FieldAp>
<FieldAp><Id>ftargetbill</Id><Key>ftargetbill</Key><Name><zh_CN>ftargetbill</zh_CN></Name><FieldId>ftargetbill</FieldId></FieldAp>
<FieldAp><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name><FieldId>fid</FieldId></FieldAp>
<FieldAp><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><FieldId>fname</FieldId></FieldAp>
<FieldAp><Id>fruncondition</Id><Key>fruncondition</Key><Name><zh_CN>fruncondition</zh_CN></Name><FieldId>fruncondition</FieldId></FieldAp>
<FieldAp><Id>frunconditiondesc</Id><Key>frunconditiondesc</Key><Name><zh_CN>frunconditiondesc</zh_CN></Name><FieldId>frunconditiondesc</FieldId></FieldAp>
<FieldAp><Id>fenabled</Id><Key>fenabled</Key><Name><zh_CN>fenabled</zh_CN></Name><FieldId>fenabled</FieldId></FieldAp>
<FieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>状态</zh_CN></Name><FieldId>enabled</FieldId></FieldAp>
<FieldAp><Id>fdefault</Id><Key>fdefault</Key><Name><zh_CN>fdefault</zh_CN></Name><FieldId>fdefault</FieldId></FieldAp>
<FieldAp><Id>fvisibled</Id><Key>fvisibled</Key><Name><zh_CN>fvisibled</zh_CN></Name><FieldId>fvisibled</FieldId></FieldAp>
<FieldAp><Id>fautosave</Id><Key>fautosave</Key><Name><zh_CN>fautosave</zh_CN></Name><FieldId>fautosave</FieldId></FieldAp>
<FieldAp><Id>filterdesc</Id><Key>filterdesc</Key><Name><zh_CN>filterdesc</zh_CN></Name><FieldId>filterdesc</FieldId></FieldAp>
<FieldAp><Id>ftargetentrykey</Id><Key>ftargetentrykey</Key><Name><zh_CN>ftargetentrykey</zh_CN></Name><FieldId>ftargetentrykey</FieldId></FieldAp>
<FieldAp><Id>ftargetsubentrykey</Id><Key>ftargetsubentrykey</Key><Name><zh_CN>ftargetsubentrykey</zh_CN></Name><FieldId>ftargetsubentrykey</FieldId></FieldAp>
<FieldAp><Id>fsourceentrykey</Id><Key>fsourceentrykey</Key><Name><zh_CN>fsourceentrykey</zh_CN></Name><FieldId>fsourceentrykey</FieldId></FieldAp>
<FieldAp><Id>fsourcesubentrykey</Id><Key>fsourcesubentrykey</Key><Name><zh_CN>fsourcesubentrykey</zh_CN></Name><FieldId>fsourcesubentrykey</FieldId></FieldAp>
<FieldAp><Id>fsourcelayout</Id><Key>fsourcelayout</Key><Name><zh_CN>fsourcelayout</zh_CN></Name><FieldId>fsourcelayout</FieldId></FieldAp>
<FieldAp><Id>flinkrecord</Id><Key>flinkrecord</Key><Name><zh_CN>flinkrecord</zh_CN></Name><FieldId>flinkrecord</FieldId></FieldAp>
<FieldAp><Id>g_billcombo</Id><Key>g_billcombo</Key><Name><zh_CN>g_billcombo</zh_CN></Name><FieldId>g_billcombo</FieldId></FieldAp>
<FieldAp><Id>g_entrycombo</Id><Key>g_entrycombo</Key><Name><zh_CN>g_entrycombo</zh_CN></Name><FieldId>g_entrycombo</FieldId></FieldAp>
<FieldAp><Id>g_subentrycombo</Id><Key>g_subentrycombo</Key><Name><zh_CN>g_subentrycombo</zh_CN></Name><FieldId>g_subentrycombo</FieldId></FieldAp>
<FieldAp><Id>fhelp_base</Id><Key>fhelp_base</Key><Name><zh_CN>fhelp_base</zh_CN></Name><FieldId>fhelp_base</FieldId></FieldAp>
<FieldAp><Id>fhelp_link</Id><Key>fhelp_link</Key><Name><zh_CN>fhelp_link</zh_CN></Name><FieldId>fhelp_link</FieldId></FieldAp>
<FieldAp><Id>fhelp_billtypemap</Id><Key>fhelp_billtypemap</Key><Name><zh_CN>fhelp_billtypemap</zh_CN></Name><FieldId>fhelp_billtypemap</FieldId></FieldAp>
<FieldAp><Id>fhelp_fieldmap</Id><Key>fhelp_fieldmap</Key><Name><zh_CN>fhelp_fieldmap</zh_CN></Name><FieldId>fhelp_fieldmap</FieldId></FieldAp>
<FieldAp><Id>fhelp_groupby</Id><Key>fhelp_groupby</Key><Name><zh_CN>fhelp_groupby</zh_CN></Name><FieldId>fhelp_groupby</FieldId></FieldAp>
<FieldAp><Id>fhelp_filter</Id><Key>fhelp_filter</Key><Name><zh_CN>fhelp_filter</zh_CN></Name><FieldId>fhelp_filter</FieldId></FieldAp>
<FieldAp><Id>fhelp_bizrule</Id><Key>fhelp_bizrule</Key><Name><zh_CN>fhelp_bizrule</zh_CN></Name><FieldId>fhelp_bizrule</FieldId></FieldAp>
<FieldAp><Id>fhelp_plug</Id><Key>fhelp_plug</Key><Name><zh_CN>fhelp_plug</zh_CN></Name><FieldId>fhelp_plug</FieldId></FieldAp>
<EntryAp><Id>billtypemappolicy</Id><Key>billtypemappolicy</Key><Name><zh_CN>billtypemappolicy</zh_CN></Name><EntryId>billtypemappolicy</EntryId></EntryAp>
<EntryFieldAp><Id>billtypemapitemid</Id><Key>billtypemapitemid</Key><Name><zh_CN>billtypemapitemid</zh_CN></Name><FieldId>billtypemapitemid</FieldId><ParentId>billtypemappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sourcebilltype</Id><Key>sourcebilltype</Key><Name><zh_CN>sourcebilltype</zh_CN></Name><FieldId>sourcebilltype</FieldId><ParentId>billtypemappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pushtype</Id><Key>pushtype</Key><Name><zh_CN>pushtype</zh_CN></Name><FieldId>pushtype</FieldId><ParentId>billtypemappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>targetbilltype</Id><Key>targetbilltype</Key><Name><zh_CN>targetbilltype</zh_CN></Name><FieldId>targetbilltype</FieldId><ParentId>billtypemappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>billtypemapitemdesc</Id><Key>billtypemapitemdesc</Key><Name><zh_CN>billtypemapitemdesc</zh_CN></Name><FieldId>billtypemapitemdesc</FieldId><ParentId>billtypemappolicy</ParentId></EntryFieldAp>
<EntryAp><Id>fieldmappolicy</Id><Key>fieldmappolicy</Key><Name><zh_CN>fieldmappolicy</zh_CN></Name><EntryId>fieldmappolicy</EntryId></EntryAp>
<EntryFieldAp><Id>ftargetfield</Id><Key>ftargetfield</Key><Name><zh_CN>ftargetfield</zh_CN></Name><FieldId>ftargetfield</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ftargetfieldname</Id><Key>ftargetfieldname</Key><Name><zh_CN>ftargetfieldname</zh_CN></Name><FieldId>ftargetfieldname</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fconverttype</Id><Key>fconverttype</Key><Name><zh_CN>fconverttype</zh_CN></Name><FieldId>fconverttype</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fsumtype</Id><Key>fsumtype</Key><Name><zh_CN>fsumtype</zh_CN></Name><FieldId>fsumtype</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fsourcefield</Id><Key>fsourcefield</Key><Name><zh_CN>fsourcefield</zh_CN></Name><FieldId>fsourcefield</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fsourcefieldname</Id><Key>fsourcefieldname</Key><Name><zh_CN>fsourcefieldname</zh_CN></Name><FieldId>fsourcefieldname</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ffieldformula</Id><Key>ffieldformula</Key><Name><zh_CN>ffieldformula</zh_CN></Name><FieldId>ffieldformula</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ffieldformuladesc</Id><Key>ffieldformuladesc</Key><Name><zh_CN>ffieldformuladesc</zh_CN></Name><FieldId>ffieldformuladesc</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fclearsourcefield</Id><Key>fclearsourcefield</Key><Name><zh_CN>fclearsourcefield</zh_CN></Name><FieldId>fclearsourcefield</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fdrawfilter</Id><Key>fdrawfilter</Key><Name><zh_CN>fdrawfilter</zh_CN></Name><FieldId>fdrawfilter</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fdrawagainfilter</Id><Key>fdrawagainfilter</Key><Name><zh_CN>fdrawagainfilter</zh_CN></Name><FieldId>fdrawagainfilter</FieldId><ParentId>fieldmappolicy</ParentId></EntryFieldAp>
<EntryAp><Id>g_billentry</Id><Key>g_billentry</Key><Name><zh_CN>g_billentry</zh_CN></Name><EntryId>g_billentry</EntryId></EntryAp>
<EntryFieldAp><Id>g_billentrykey</Id><Key>g_billentrykey</Key><Name><zh_CN>g_billentrykey</zh_CN></Name><FieldId>g_billentrykey</FieldId><ParentId>g_billentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>g_billentryname</Id><Key>g_billentryname</Key><Name><zh_CN>g_billentryname</zh_CN></Name><FieldId>g_billentryname</FieldId><ParentId>g_billentry</ParentId></EntryFieldAp>
<EntryAp><Id>g_entry</Id><Key>g_entry</Key><Name><zh_CN>g_entry</zh_CN></Name><EntryId>g_entry</EntryId></EntryAp>
<EntryFieldAp><Id>g_entrykey</Id><Key>g_entrykey</Key><Name><zh_CN>g_entrykey</zh_CN></Name><FieldId>g_entrykey</FieldId><ParentId>g_entry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>g_entryname</Id><Key>g_entryname</Key><Name><zh_CN>g_entryname</zh_CN></Name><FieldId>g_entryname</FieldId><ParentId>g_entry</ParentId></EntryFieldAp>
<EntryAp><Id>g_subentry</Id><Key>g_subentry</Key><Name><zh_CN>g_subentry</zh_CN></Name><EntryId>g_subentry</EntryId></EntryAp>
<EntryFieldAp><Id>g_subentrykey</Id><Key>g_subentrykey</Key><Name><zh_CN>g_subentrykey</zh_CN></Name><FieldId>g_subentrykey</FieldId><ParentId>g_subentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>g_subentryname</Id><Key>g_subentryname</Key><Name><zh_CN>g_subentryname</zh_CN></Name><FieldId>g_subentryname</FieldId><ParentId>g_subentry</ParentId></EntryFieldAp>
<EntryAp><Id>bizrulepolicy</Id><Key>bizrulepolicy</Key><Name><zh_CN>bizrulepolicy</zh_CN></Name><EntryId>bizrulepolicy</EntryId></EntryAp>
<EntryFieldAp><Id>br_enabled</Id><Key>br_enabled</Key><Name><zh_CN>br_enabled</zh_CN></Name><FieldId>br_enabled</FieldId><ParentId>bizrulepolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>br_bizruleitem</Id><Key>br_bizruleitem</Key><Name><zh_CN>br_bizruleitem</zh_CN></Name><FieldId>br_bizruleitem</FieldId><ParentId>bizrulepolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>br_bizruledesc</Id><Key>br_bizruledesc</Key><Name><zh_CN>br_bizruledesc</zh_CN></Name><FieldId>br_bizruledesc</FieldId><ParentId>bizrulepolicy</ParentId></EntryFieldAp>
<EntryAp><Id>pluginpolicy</Id><Key>pluginpolicy</Key><Name><zh_CN>pluginpolicy</zh_CN></Name><EntryId>pluginpolicy</EntryId></EntryAp>
<EntryFieldAp><Id>f_pl_enabled</Id><Key>f_pl_enabled</Key><Name><zh_CN>f_pl_enabled</zh_CN></Name><FieldId>f_pl_enabled</FieldId><ParentId>pluginpolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>f_pl_classname</Id><Key>f_pl_classname</Key><Name><zh_CN>f_pl_classname</zh_CN></Name><FieldId>f_pl_classname</FieldId><ParentId>pluginpolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>f_pl_type</Id><Key>f_pl_type</Key><Name><zh_CN>f_pl_type</zh_CN></Name><FieldId>f_pl_type</FieldId><ParentId>pluginpolicy</ParentId></EntryFieldAp>
<EntryFieldAp><Id>f_pl_plugin</Id><Key>f_pl_plugin</Key><Name><zh_CN>f_pl_plugin</zh_CN></Name><FieldId>f_pl_plugin</FieldId><ParentId>pluginpolicy</ParentId></EntryFieldAp>
<TreeViewAp><Id>tv_rules</Id><Key>tv_rules</Key></TreeViewAp>
<LabelAp><Id>lblisv</Id><Key>lblisv</Key></LabelAp>
<FilterGridAp><Id>filtergrid</Id><Key>filtergrid</Key></FilterGridAp>
<ToolbarAp><Id>tbar_main</Id><Key>tbar_main</Key></ToolbarAp>
<BarItemAp><Id>btnsave</Id><Key>btnsave</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>btnwriteback</Id><Key>btnwriteback</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>btnnewrule</Id><Key>btnnewrule</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>btnext</Id><Key>btnext</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>btnxml</Id><Key>btnxml</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>tbncopy</Id><Key>tbncopy</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>btninherit</Id><Key>btninherit</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>btndelete</Id><Key>btndelete</Key><ParentId>tbar_main</ParentId></BarItemAp>
<ToolbarAp><Id>tbar_treeview</Id><Key>tbar_treeview</Key></ToolbarAp>
<ToolbarAp><Id>tbar_billtypemap</Id><Key>tbar_billtypemap</Key></ToolbarAp>
<BarItemAp><Id>bar_billtype_newentry</Id><Key>bar_billtype_newentry</Key><ParentId>tbar_billtypemap</ParentId></BarItemAp>
<BarItemAp><Id>bar_billtype_delentry</Id><Key>bar_billtype_delentry</Key><ParentId>tbar_billtypemap</ParentId></BarItemAp>
<BarItemAp><Id>bar_billtype_upentry</Id><Key>bar_billtype_upentry</Key><ParentId>tbar_billtypemap</ParentId></BarItemAp>
<BarItemAp><Id>bar_billtype_downentry</Id><Key>bar_billtype_downentry</Key><ParentId>tbar_billtypemap</ParentId></BarItemAp>
<BarItemAp><Id>bar_billtype_test</Id><Key>bar_billtype_test</Key><ParentId>tbar_billtypemap</ParentId></BarItemAp>
<ToolbarAp><Id>tbar_fieldmap</Id><Key>tbar_fieldmap</Key></ToolbarAp>
<BarItemAp><Id>btnautomatchfield</Id><Key>btnautomatchfield</Key><ParentId>tbar_fieldmap</ParentId></BarItemAp>
<ToolbarAp><Id>tbar_bizrule</Id><Key>tbar_bizrule</Key></ToolbarAp>
<BarItemAp><Id>btnaddaction</Id><Key>btnaddaction</Key><ParentId>tbar_bizrule</ParentId></BarItemAp>
<BarItemAp><Id>btnmodifyaction</Id><Key>btnmodifyaction</Key><ParentId>tbar_bizrule</ParentId></BarItemAp>
<BarItemAp><Id>btndelaction</Id><Key>btndelaction</Key><ParentId>tbar_bizrule</ParentId></BarItemAp>
<BarItemAp><Id>btnupaction</Id><Key>btnupaction</Key><ParentId>tbar_bizrule</ParentId></BarItemAp>
<BarItemAp><Id>btndownaction</Id><Key>btndownaction</Key><ParentId>tbar_bizrule</ParentId></BarItemAp>
<ToolbarAp><Id>tbar_plugin</Id><Key>tbar_plugin</Key></ToolbarAp>
<BarItemAp><Id>btnaddplug</Id><Key>btnaddplug</Key><ParentId>tbar_plugin</ParentId></BarItemAp>
<BarItemAp><Id>btnaddjsplug</Id><Key>btnaddjsplug</Key><ParentId>tbar_plugin</ParentId></BarItemAp>
<BarItemAp><Id>btnmodifyplug</Id><Key>btnmodifyplug</Key><ParentId>tbar_plugin</ParentId></BarItemAp>
<BarItemAp><Id>btndelplug</Id><Key>btndelplug</Key><ParentId>tbar_plugin</ParentId></BarItemAp>
<BarItemAp><Id>btnupplug</Id><Key>btnupplug</Key><ParentId>tbar_plugin</ParentId></BarItemAp>
<BarItemAp><Id>btndownplug</Id><Key>btndownplug</Key><ParentId>tbar_plugin</ParentId></BarItemAp>
<TabAp><Id>tab_rule</Id><Key>tab_rule</Key></TabAp>
<TabPageAp><Id>tabpage_billtype</Id><Key>tabpage_billtype</Key><ParentId>tab_rule</ParentId></TabPageAp>
<ButtonAp><Id>g_billadd</Id><Key>g_billadd</Key></ButtonAp>
<ButtonAp><Id>g_billdel</Id><Key>g_billdel</Key></ButtonAp>
<ButtonAp><Id>g_entryadd</Id><Key>g_entryadd</Key></ButtonAp>
<ButtonAp><Id>g_entrydel</Id><Key>g_entrydel</Key></ButtonAp>
<ButtonAp><Id>g_subentryadd</Id><Key>g_subentryadd</Key></ButtonAp>
<ButtonAp><Id>g_subentrydel</Id><Key>g_subentrydel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_convertrule_zh_CN', 'botp_convertrule', 'zh_CN', '单据转换规则');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_selectfield', 'botp_selectfield', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_selectfield</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_selectfield</Id><Key>botp_selectfield</Key><Name><zh_CN>选择字段</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_selectfield_zh_CN', 'botp_selectfield', 'zh_CN', '选择字段');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_selectfield', 'botp_selectfield', 'DynamicFormModel', '', 'botp_selectfield', NULL, '<FormMetadata>
<Id>botp_selectfield</Id><EntityId>botp_selectfield</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_selectfield</Id><Key>botp_selectfield</Key><Name><zh_CN>选择字段</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.SelectFieldList</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>tv_fields</Id><Key>tv_fields</Key></TreeViewAp>
<SearchAp><Id>searchfield</Id><Key>searchfield</Key></SearchAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_selectfield_zh_CN', 'botp_selectfield', 'zh_CN', '选择字段');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_writebackrule', 'botp_writebackrule', 'BillFormModel', 'bpm', '<EntityMetadata>
<Id>botp_writebackrule</Id><BizappId>bpm</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>botp_writebackrule</Id><Key>botp_writebackrule</Key><Name><zh_CN>回写规则</zh_CN></Name><PkType>0</PkType><TableName>T_BOTP_WRITEBACKRULE</TableName><Operations><Operation><Id>new</Id><Key>new</Key><OperationType>donothing</OperationType><Name><zh_CN>新增</zh_CN></Name></Operation><Operation><Id>copy</Id><Key>copy</Key><OperationType>donothing</OperationType><Name><zh_CN>复制</zh_CN></Name></Operation><Operation><Id>modify</Id><Key>modify</Key><OperationType>donothing</OperationType><Name><zh_CN>修改</zh_CN></Name></Operation><Operation><Id>ext</Id><Key>ext</Key><OperationType>donothing</OperationType><Name><zh_CN>扩展</zh_CN></Name></Operation><Operation><Id>inherit</Id><Key>inherit</Key><OperationType>donothing</OperationType><Name><zh_CN>继承</zh_CN></Name></Operation><Operation><Id>enable</Id><Key>enable</Key><OperationType>enable</OperationType><Name><zh_CN>启用</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.metadata.botp.WriteBackRuleOpPlug</ClassName><Enabled>true</Enabled></Plugin></Plugins></Operation><Operation><Id>disable</Id><Key>disable</Key><OperationType>disable</OperationType><Name><zh_CN>禁用</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.metadata.botp.WriteBackRuleOpPlug</ClassName><Enabled>true</Enabled></Plugin></Plugins></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.metadata.botp.WriteBackRuleOpPlug</ClassName><Enabled>true</Enabled></Plugin></Plugins></Operation></Operations></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<BasedataField><Id>sourceentitynumber</Id><Key>sourceentitynumber</Key><Name><zh_CN>sourceentitynumber</zh_CN></Name><FieldName>fsourceentitynumber</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<BasedataField><Id>targetentitynumber</Id><Key>targetentitynumber</Key><Name><zh_CN>targetentitynumber</zh_CN></Name><FieldName>ftargetentitynumber</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>devtype</Id><Key>devtype</Key><Name><zh_CN>devtype</zh_CN></Name><FieldName>ftype</FieldName></TextField>
<BasedataField><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldName>fmasterid</FieldName><BaseEntityId>botp_writebackrule</BaseEntityId></BasedataField>
<TextField><Id>custstatus</Id><Key>custstatus</Key><Name><zh_CN>custstatus</zh_CN></Name><FieldName>fcuststatus</FieldName><Suffix>s</Suffix></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<TextField><Id>sourceentity</Id><Key>sourceentity</Key><Name><zh_CN>sourceentity</zh_CN></Name></TextField>
<TextField><Id>targetentity</Id><Key>targetentity</Key><Name><zh_CN>targetentity</zh_CN></Name></TextField>
<TextField><Id>op</Id><Key>op</Key><Name><zh_CN>op</zh_CN></Name></TextField>
<TextField><Id>distribute</Id><Key>distribute</Key><Name><zh_CN>distribute</zh_CN></Name></TextField>
<TextField><Id>closetype</Id><Key>closetype</Key><Name><zh_CN>closetype</zh_CN></Name></TextField>
<TextField><Id>entryclosefield</Id><Key>entryclosefield</Key><Name><zh_CN>entryclosefield</zh_CN></Name></TextField>
<TextField><Id>entryclosesuccess</Id><Key>entryclosesuccess</Key><Name><zh_CN>entryclosesuccess</zh_CN></Name></TextField>
<TextField><Id>entryclosefail</Id><Key>entryclosefail</Key><Name><zh_CN>entryclosefail</zh_CN></Name></TextField>
<TextField><Id>billclosefield</Id><Key>billclosefield</Key><Name><zh_CN>billclosefield</zh_CN></Name></TextField>
<TextField><Id>billclosesuccess</Id><Key>billclosesuccess</Key><Name><zh_CN>billclosesuccess</zh_CN></Name></TextField>
<TextField><Id>billclosefail</Id><Key>billclosefail</Key><Name><zh_CN>billclosefail</zh_CN></Name></TextField>
<TextField><Id>excesscheck</Id><Key>excesscheck</Key><Name><zh_CN>excesscheck</zh_CN></Name></TextField>
<TextField><Id>excesstrue</Id><Key>excesstrue</Key><Name><zh_CN>excesstrue</zh_CN></Name></TextField>
<TextField><Id>excessfalse</Id><Key>excessfalse</Key><Name><zh_CN>excessfalse</zh_CN></Name></TextField>
<MuliLangTextField><Id>excessmessage</Id><Key>excessmessage</Key><Name><zh_CN>excessmessage</zh_CN></Name></MuliLangTextField>
<LargeTextField><Id>closecheckcondition</Id><Key>closecheckcondition</Key><Name><zh_CN>closecheckcondition</zh_CN></Name></LargeTextField>
<LargeTextField><Id>excesstypeselectcondition</Id><Key>excesstypeselectcondition</Key><Name><zh_CN>excesstypeselectcondition</zh_CN></Name></LargeTextField>
<LargeTextField><Id>excesscheckcondition</Id><Key>excesscheckcondition</Key><Name><zh_CN>excesscheckcondition</zh_CN></Name></LargeTextField>
<TextField><Id>closecheckconditiondesc</Id><Key>closecheckconditiondesc</Key><Name><zh_CN>closecheckconditiondesc</zh_CN></Name></TextField>
<TextField><Id>excesstypeselectconditiondesc</Id><Key>excesstypeselectconditiondesc</Key><Name><zh_CN>excesstypeselectconditiondesc</zh_CN></Name></TextField>
<TextField><Id>excesscheckconditiondesc</Id><Key>excesscheckconditiondesc</Key><Name><zh_CN>excesscheckconditiondesc</zh_CN></Name></TextField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name></CheckBoxField>
<EntryEntity><Id>formulas</Id><Key>formulas</Key><Name><zh_CN>formulas</zh_CN></Name><ParentId>botp_writebackrule</ParentId></EntryEntity>
<BigIntField><Id>formulaid</Id><Key>formulaid</Key><Name><zh_CN>formulaid</zh_CN></Name><ParentId>formulas</ParentId></BigIntField>
<TextField><Id>writetype</Id><Key>writetype</Key><Name><zh_CN>writetype</zh_CN></Name><ParentId>formulas</ParentId></TextField>
<TextField><Id>sourcecommitfield</Id><Key>sourcecommitfield</Key><Name><zh_CN>sourcecommitfield</zh_CN></Name><ParentId>formulas</ParentId></TextField>
<TextField><Id>sourcecommitfieldname</Id><Key>sourcecommitfieldname</Key><Name><zh_CN>sourcecommitfieldname</zh_CN></Name><ParentId>formulas</ParentId></TextField>
<CheckBoxField><Id>disabled</Id><Key>disabled</Key><Name><zh_CN>disabled</zh_CN></Name><ParentId>formulas</ParentId></CheckBoxField>
<LargeTextField><Id>formula</Id><Key>formula</Key><Name><zh_CN>formula</zh_CN></Name><ParentId>formulas</ParentId></LargeTextField>
<TextField><Id>formuladesc</Id><Key>formuladesc</Key><Name><zh_CN>formuladesc</zh_CN></Name><ParentId>formulas</ParentId></TextField>
<LargeTextField><Id>condition</Id><Key>condition</Key><Name><zh_CN>condition</zh_CN></Name><ParentId>formulas</ParentId></LargeTextField>
<TextField><Id>conditiondesc</Id><Key>conditiondesc</Key><Name><zh_CN>conditiondesc</zh_CN></Name><ParentId>formulas</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_writebackrule_zh_CN', 'botp_writebackrule', 'zh_CN', '回写规则');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_writebackrule', 'botp_writebackrule', 'BillFormModel', '', 'botp_writebackrule', 'bpm', '<FormMetadata>
<Id>botp_writebackrule</Id><EntityId>botp_writebackrule</EntityId><BizappId>bpm</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>botp_writebackrule</Id><Key>botp_writebackrule</Key><Name><zh_CN>回写规则</zh_CN></Name><ListMeta><FormMetadata><Id>botp_writebackrule_list</Id><Items><ListFormAp><Id>botp_writebackrule_list</Id><Key>botp_writebackrule_list</Key><Name><zh_CN>回写规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.WriteBackRuleList</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp><BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>custstatus</Id><Key>custstatus</Key><ParentId>gridview</ParentId><ListFieldId>custstatus</ListFieldId><Name><zh_CN>状态</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp><BarItemAp><Id>tblnew</Id><Key>tblnew</Key><ParentId>_toolbar_</ParentId><OperationKey>new</OperationKey></BarItemAp><BarItemAp><Id>tblcopy</Id><Key>tblcopy</Key><ParentId>_toolbar_</ParentId><OperationKey>copy</OperationKey></BarItemAp><BarItemAp><Id>tblmodify</Id><Key>tblmodify</Key><ParentId>_toolbar_</ParentId><OperationKey>modify</OperationKey></BarItemAp><BarItemAp><Id>tblext</Id><Key>tblext</Key><ParentId>_toolbar_</ParentId><OperationKey>ext</OperationKey></BarItemAp><BarItemAp><Id>tblinherit</Id><Key>tblinherit</Key><ParentId>_toolbar_</ParentId><OperationKey>inherit</OperationKey></BarItemAp><BarItemAp><Id>tblenable</Id><Key>tblenable</Key><ParentId>_toolbar_</ParentId><OperationKey>enable</OperationKey></BarItemAp><BarItemAp><Id>tbldisable</Id><Key>tbldisable</Key><ParentId>_toolbar_</ParentId><OperationKey>disable</OperationKey></BarItemAp><BarItemAp><Id>tbldel</Id><Key>tbldel</Key><ParentId>_toolbar_</ParentId><OperationKey>delete</OperationKey></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_custstatus</Id><Key>fast_custstatus</Key><ParentId>fastsearchgridview</ParentId><FieldName>custstatus</FieldName><Name><zh_CN>状态</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_custstatus</Id><Key>scheme_custstatus</Key><ParentId>schemefilterview</ParentId><FieldName>custstatus</FieldName><Name><zh_CN>状态</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>sourceentitynumber</Id><Key>sourceentitynumber</Key><Name><zh_CN>sourceentitynumber</zh_CN></Name><FieldId>sourceentitynumber</FieldId></FieldAp>
<FieldAp><Id>targetentitynumber</Id><Key>targetentitynumber</Key><Name><zh_CN>targetentitynumber</zh_CN></Name><FieldId>targetentitynumber</FieldId></FieldAp>
<FieldAp><Id>devtype</Id><Key>devtype</Key><Name><zh_CN>devtype</zh_CN></Name><FieldId>devtype</FieldId></FieldAp>
<FieldAp><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldId>masterid</FieldId></FieldAp>
<FieldAp><Id>custstatus</Id><Key>custstatus</Key><Name><zh_CN>custstatus</zh_CN></Name><FieldId>custstatus</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>sourceentity</Id><Key>sourceentity</Key><Name><zh_CN>sourceentity</zh_CN></Name><FieldId>sourceentity</FieldId></FieldAp>
<FieldAp><Id>targetentity</Id><Key>targetentity</Key><Name><zh_CN>targetentity</zh_CN></Name><FieldId>targetentity</FieldId></FieldAp>
<FieldAp><Id>op</Id><Key>op</Key><Name><zh_CN>op</zh_CN></Name><FieldId>op</FieldId></FieldAp>
<FieldAp><Id>distribute</Id><Key>distribute</Key><Name><zh_CN>distribute</zh_CN></Name><FieldId>distribute</FieldId></FieldAp>
<FieldAp><Id>closetype</Id><Key>closetype</Key><Name><zh_CN>closetype</zh_CN></Name><FieldId>closetype</FieldId></FieldAp>
<FieldAp><Id>entryclosefield</Id><Key>entryclosefield</Key><Name><zh_CN>entryclosefield</zh_CN></Name><FieldId>entryclosefield</FieldId></FieldAp>
<FieldAp><Id>entryclosesuccess</Id><Key>entryclosesuccess</Key><Name><zh_CN>entryclosesuccess</zh_CN></Name><FieldId>entryclosesuccess</FieldId></FieldAp>
<FieldAp><Id>entryclosefail</Id><Key>entryclosefail</Key><Name><zh_CN>entryclosefail</zh_CN></Name><FieldId>entryclosefail</FieldId></FieldAp>
<FieldAp><Id>billclosefield</Id><Key>billclosefield</Key><Name><zh_CN>billclosefield</zh_CN></Name><FieldId>billclosefield</FieldId></FieldAp>
<FieldAp><Id>billclosesuccess</Id><Key>billclosesuccess</Key><Name><zh_CN>billclosesuccess</zh_CN></Name><FieldId>billclosesuccess</FieldId></FieldAp>
<FieldAp><Id>billclosefail</Id><Key>billclosefail</Key><Name><zh_CN>billclosefail</zh_CN></Name><FieldId>billclosefail</FieldId></FieldAp>
<FieldAp><Id>excesscheck</Id><Key>excesscheck</Key><Name><zh_CN>excesscheck</zh_CN></Name><FieldId>excesscheck</FieldId></FieldAp>
<FieldAp><Id>excesstrue</Id><Key>excesstrue</Key><Name><zh_CN>excesstrue</zh_CN></Name><FieldId>excesstrue</FieldId></FieldAp>
<FieldAp><Id>excessfalse</Id><Key>excessfalse</Key><Name><zh_CN>excessfalse</zh_CN></Name><FieldId>excessfalse</FieldId></FieldAp>
<FieldAp><Id>excessmessage</Id><Key>excessmessage</Key><Name><zh_CN>excessmessage</zh_CN></Name><FieldId>excessmessage</FieldId></FieldAp>
<FieldAp><Id>closecheckcondition</Id><Key>closecheckcondition</Key><Name><zh_CN>closecheckcondition</zh_CN></Name><FieldId>closecheckcondition</FieldId></FieldAp>
<FieldAp><Id>excesstypeselectcondition</Id><Key>excesstypeselectcondition</Key><Name><zh_CN>excesstypeselectcondition</zh_CN></Name><FieldId>excesstypeselectcondition</FieldId></FieldAp>
<FieldAp><Id>excesscheckcondition</Id><Key>excesscheckcondition</Key><Name><zh_CN>excesscheckcondition</zh_CN></Name><FieldId>excesscheckcondition</FieldId></FieldAp>
<FieldAp><Id>closecheckconditiondesc</Id><Key>closecheckconditiondesc</Key><Name><zh_CN>closecheckconditiondesc</zh_CN></Name><FieldId>closecheckconditiondesc</FieldId></FieldAp>
<FieldAp><Id>excesstypeselectconditiondesc</Id><Key>excesstypeselectconditiondesc</Key><Name><zh_CN>excesstypeselectconditiondesc</zh_CN></Name><FieldId>excesstypeselectconditiondesc</FieldId></FieldAp>
<FieldAp><Id>excesscheckconditiondesc</Id><Key>excesscheckconditiondesc</Key><Name><zh_CN>excesscheckconditiondesc</zh_CN></Name><FieldId>excesscheckconditiondesc</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<EntryAp><Id>formulas</Id><Key>formulas</Key><Name><zh_CN>formulas</zh_CN></Name><EntryId>formulas</EntryId></EntryAp>
<EntryFieldAp><Id>formulaid</Id><Key>formulaid</Key><Name><zh_CN>formulaid</zh_CN></Name><FieldId>formulaid</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>writetype</Id><Key>writetype</Key><Name><zh_CN>writetype</zh_CN></Name><FieldId>writetype</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sourcecommitfield</Id><Key>sourcecommitfield</Key><Name><zh_CN>sourcecommitfield</zh_CN></Name><FieldId>sourcecommitfield</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sourcecommitfieldname</Id><Key>sourcecommitfieldname</Key><Name><zh_CN>sourcecommitfieldname</zh_CN></Name><FieldId>sourcecommitfieldname</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>disabled</Id><Key>disabled</Key><Name><zh_CN>disabled</zh_CN></Name><FieldId>disabled</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formula</Id><Key>formula</Key><Name><zh_CN>formula</zh_CN></Name><FieldId>formula</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formuladesc</Id><Key>formuladesc</Key><Name><zh_CN>formuladesc</zh_CN></Name><FieldId>formuladesc</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>condition</Id><Key>condition</Key><Name><zh_CN>condition</zh_CN></Name><FieldId>condition</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>conditiondesc</Id><Key>conditiondesc</Key><Name><zh_CN>conditiondesc</zh_CN></Name><FieldId>conditiondesc</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_writebackrule_zh_CN', 'botp_writebackrule', 'zh_CN', '回写规则');
-- The write-back rule's editor, opened as a form of its own by the list, on an entity of its own extending the rule's.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('botp_writebackruleedit', 'botp_writebackruleedit', 'BillFormModel', 'botp_writebackrule', 'botp_writebackrule', 'bpm',
'<EntityMetadata><Id>botp_writebackruleedit</Id><ParentId>botp_writebackrule</ParentId><BizappId>bpm</BizappId><ModelType>BillFormModel</ModelType><Name><zh_CN>回写规则</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_writebackruleedit_zh_CN', 'botp_writebackruleedit', 'zh_CN', '回写规则');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_writebackruleedit', 'botp_writebackruleedit', 'DynamicFormModel', '', 'botp_writebackruleedit', 'bpm', '<FormMetadata>
<Id>botp_writebackruleedit</Id><EntityId>botp_writebackruleedit</EntityId><BizappId>bpm</BizappId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_writebackruleedit</Id><Key>botp_writebackruleedit</Key><Name><zh_CN>回写规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.WriteBackRuleEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>devtype</Id><Key>devtype</Key><Name><zh_CN>devtype</zh_CN></Name><FieldId>devtype</FieldId></FieldAp>
<FieldAp><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldId>masterid</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>sourceentity</Id><Key>sourceentity</Key><Name><zh_CN>sourceentity</zh_CN></Name><FieldId>sourceentity</FieldId></FieldAp>
<FieldAp><Id>targetentity</Id><Key>targetentity</Key><Name><zh_CN>targetentity</zh_CN></Name><FieldId>targetentity</FieldId></FieldAp>
<FieldAp><Id>op</Id><Key>op</Key><Name><zh_CN>op</zh_CN></Name><FieldId>op</FieldId></FieldAp>
<FieldAp><Id>distribute</Id><Key>distribute</Key><Name><zh_CN>distribute</zh_CN></Name><FieldId>distribute</FieldId></FieldAp>
<FieldAp><Id>closetype</Id><Key>closetype</Key><Name><zh_CN>closetype</zh_CN></Name><FieldId>closetype</FieldId></FieldAp>
<FieldAp><Id>entryclosefield</Id><Key>entryclosefield</Key><Name><zh_CN>entryclosefield</zh_CN></Name><FieldId>entryclosefield</FieldId></FieldAp>
<FieldAp><Id>entryclosesuccess</Id><Key>entryclosesuccess</Key><Name><zh_CN>entryclosesuccess</zh_CN></Name><FieldId>entryclosesuccess</FieldId></FieldAp>
<FieldAp><Id>entryclosefail</Id><Key>entryclosefail</Key><Name><zh_CN>entryclosefail</zh_CN></Name><FieldId>entryclosefail</FieldId></FieldAp>
<FieldAp><Id>billclosefield</Id><Key>billclosefield</Key><Name><zh_CN>billclosefield</zh_CN></Name><FieldId>billclosefield</FieldId></FieldAp>
<FieldAp><Id>billclosesuccess</Id><Key>billclosesuccess</Key><Name><zh_CN>billclosesuccess</zh_CN></Name><FieldId>billclosesuccess</FieldId></FieldAp>
<FieldAp><Id>billclosefail</Id><Key>billclosefail</Key><Name><zh_CN>billclosefail</zh_CN></Name><FieldId>billclosefail</FieldId></FieldAp>
<FieldAp><Id>excesscheck</Id><Key>excesscheck</Key><Name><zh_CN>excesscheck</zh_CN></Name><FieldId>excesscheck</FieldId></FieldAp>
<FieldAp><Id>excesstrue</Id><Key>excesstrue</Key><Name><zh_CN>excesstrue</zh_CN></Name><FieldId>excesstrue</FieldId></FieldAp>
<FieldAp><Id>excessfalse</Id><Key>excessfalse</Key><Name><zh_CN>excessfalse</zh_CN></Name><FieldId>excessfalse</FieldId></FieldAp>
<FieldAp><Id>excessmessage</Id><Key>excessmessage</Key><Name><zh_CN>excessmessage</zh_CN></Name><FieldId>excessmessage</FieldId></FieldAp>
<FieldAp><Id>closecheckcondition</Id><Key>closecheckcondition</Key><Name><zh_CN>closecheckcondition</zh_CN></Name><FieldId>closecheckcondition</FieldId></FieldAp>
<FieldAp><Id>excesstypeselectcondition</Id><Key>excesstypeselectcondition</Key><Name><zh_CN>excesstypeselectcondition</zh_CN></Name><FieldId>excesstypeselectcondition</FieldId></FieldAp>
<FieldAp><Id>excesscheckcondition</Id><Key>excesscheckcondition</Key><Name><zh_CN>excesscheckcondition</zh_CN></Name><FieldId>excesscheckcondition</FieldId></FieldAp>
<FieldAp><Id>closecheckconditiondesc</Id><Key>closecheckconditiondesc</Key><Name><zh_CN>closecheckconditiondesc</zh_CN></Name><FieldId>closecheckconditiondesc</FieldId></FieldAp>
<FieldAp><Id>excesstypeselectconditiondesc</Id><Key>excesstypeselectconditiondesc</Key><Name><zh_CN>excesstypeselectconditiondesc</zh_CN></Name><FieldId>excesstypeselectconditiondesc</FieldId></FieldAp>
<FieldAp><Id>excesscheckconditiondesc</Id><Key>excesscheckconditiondesc</Key><Name><zh_CN>excesscheckconditiondesc</zh_CN></Name><FieldId>excesscheckconditiondesc</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<EntryAp><Id>formulas</Id><Key>formulas</Key><Name><zh_CN>formulas</zh_CN></Name><EntryId>formulas</EntryId></EntryAp>
<EntryFieldAp><Id>formulaid</Id><Key>formulaid</Key><Name><zh_CN>formulaid</zh_CN></Name><FieldId>formulaid</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>writetype</Id><Key>writetype</Key><Name><zh_CN>writetype</zh_CN></Name><FieldId>writetype</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sourcecommitfield</Id><Key>sourcecommitfield</Key><Name><zh_CN>sourcecommitfield</zh_CN></Name><FieldId>sourcecommitfield</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sourcecommitfieldname</Id><Key>sourcecommitfieldname</Key><Name><zh_CN>sourcecommitfieldname</zh_CN></Name><FieldId>sourcecommitfieldname</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>disabled</Id><Key>disabled</Key><Name><zh_CN>disabled</zh_CN></Name><FieldId>disabled</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formula</Id><Key>formula</Key><Name><zh_CN>formula</zh_CN></Name><FieldId>formula</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formuladesc</Id><Key>formuladesc</Key><Name><zh_CN>formuladesc</zh_CN></Name><FieldId>formuladesc</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>condition</Id><Key>condition</Key><Name><zh_CN>condition</zh_CN></Name><FieldId>condition</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<EntryFieldAp><Id>conditiondesc</Id><Key>conditiondesc</Key><Name><zh_CN>conditiondesc</zh_CN></Name><FieldId>conditiondesc</FieldId><ParentId>formulas</ParentId></EntryFieldAp>
<ToolbarAp><Id>bar_main</Id><Key>bar_main</Key></ToolbarAp>
<BarItemAp><Id>btnsave</Id><Key>btnsave</Key><ParentId>bar_main</ParentId></BarItemAp>
<ToolbarAp><Id>bar_formula</Id><Key>bar_formula</Key></ToolbarAp>
<BarItemAp><Id>btnnewformula</Id><Key>btnnewformula</Key><ParentId>bar_formula</ParentId></BarItemAp>
<BarItemAp><Id>btndelformula</Id><Key>btndelformula</Key><ParentId>bar_formula</ParentId></BarItemAp>
<LabelAp><Id>lblisv</Id><Key>lblisv</Key></LabelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_writebackruleedit_zh_CN', 'botp_writebackruleedit', 'zh_CN', '回写规则');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_sign_filter_entry', 'bos_sign_filter_entry', 'BillFormModel', NULL, '<EntityMetadata>
<Id>bos_sign_filter_entry</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_sign_filter_entry</Id><Key>bos_sign_filter_entry</Key><Name><zh_CN>签名方案过滤条件</zh_CN></Name><TableName>T_BD_SIGNSCHEMEFILTER</TableName></BillEntity>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
<TextField><Id>filtertype</Id><Key>filtertype</Key><Name><zh_CN>filtertype</zh_CN></Name><FieldName>ffiltertype</FieldName></TextField>
<TextField><Id>filtername</Id><Key>filtername</Key><Name><zh_CN>filtername</zh_CN></Name><FieldName>ffiltername</FieldName></TextField>
<LargeTextField><Id>filtercondition</Id><Key>filtercondition</Key><Name><zh_CN>filtercondition</zh_CN></Name><FieldName>ffiltercondition</FieldName></LargeTextField>
<IntegerField><Id>sseq</Id><Key>sseq</Key><Name><zh_CN>sseq</zh_CN></Name><FieldName>fseq</FieldName></IntegerField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_sign_filter_entry_zh_CN', 'bos_sign_filter_entry', 'zh_CN', '签名方案过滤条件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_sign_filter_entry', 'bos_sign_filter_entry', 'BillFormModel', '', 'bos_sign_filter_entry', NULL, '<FormMetadata>
<Id>bos_sign_filter_entry</Id><EntityId>bos_sign_filter_entry</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_sign_filter_entry</Id><Key>bos_sign_filter_entry</Key><Name><zh_CN>签名方案过滤条件</zh_CN></Name></BillFormAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<FieldAp><Id>filtertype</Id><Key>filtertype</Key><Name><zh_CN>filtertype</zh_CN></Name><FieldId>filtertype</FieldId></FieldAp>
<FieldAp><Id>filtername</Id><Key>filtername</Key><Name><zh_CN>filtername</zh_CN></Name><FieldId>filtername</FieldId></FieldAp>
<FieldAp><Id>filtercondition</Id><Key>filtercondition</Key><Name><zh_CN>filtercondition</zh_CN></Name><FieldId>filtercondition</FieldId></FieldAp>
<FieldAp><Id>sseq</Id><Key>sseq</Key><Name><zh_CN>sseq</zh_CN></Name><FieldId>sseq</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_sign_filter_entry_zh_CN', 'bos_sign_filter_entry', 'zh_CN', '签名方案过滤条件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_signscheme_orgentity', 'bos_signscheme_orgentity', 'BillFormModel', NULL, '<EntityMetadata>
<Id>bos_signscheme_orgentity</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_signscheme_orgentity</Id><Key>bos_signscheme_orgentity</Key><Name><zh_CN>签名方案适用组织</zh_CN></Name><TableName>T_BD_SIGNSCHEMEORG</TableName></BillEntity>
<OrgField><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></OrgField>
<CheckBoxField><Id>isincludesuborg</Id><Key>isincludesuborg</Key><Name><zh_CN>isincludesuborg</zh_CN></Name><FieldName>fisincludesuborg</FieldName></CheckBoxField>
<IntegerField><Id>sseq</Id><Key>sseq</Key><Name><zh_CN>sseq</zh_CN></Name><FieldName>fseq</FieldName></IntegerField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signscheme_orgentity_zh_CN', 'bos_signscheme_orgentity', 'zh_CN', '签名方案适用组织');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_signscheme_orgentity', 'bos_signscheme_orgentity', 'BillFormModel', '', 'bos_signscheme_orgentity', NULL, '<FormMetadata>
<Id>bos_signscheme_orgentity</Id><EntityId>bos_signscheme_orgentity</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_signscheme_orgentity</Id><Key>bos_signscheme_orgentity</Key><Name><zh_CN>签名方案适用组织</zh_CN></Name></BillFormAp>
<FieldAp><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><FieldId>orgid</FieldId></FieldAp>
<FieldAp><Id>isincludesuborg</Id><Key>isincludesuborg</Key><Name><zh_CN>isincludesuborg</zh_CN></Name><FieldId>isincludesuborg</FieldId></FieldAp>
<FieldAp><Id>sseq</Id><Key>sseq</Key><Name><zh_CN>sseq</zh_CN></Name><FieldId>sseq</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signscheme_orgentity_zh_CN', 'bos_signscheme_orgentity', 'zh_CN', '签名方案适用组织');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bd_signscheme', 'bd_signscheme', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bd_signscheme</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_signscheme</Id><Key>bd_signscheme</Key><Name><zh_CN>签名方案</zh_CN></Name><Operations><Operation><Id>new</Id><Key>new</Key><OperationType>donothing</OperationType><Name><zh_CN>新增</zh_CN></Name></Operation><Operation><Id>modify</Id><Key>modify</Key><OperationType>donothing</OperationType><Name><zh_CN>修改</zh_CN></Name></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>donothing</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation></Operations></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bd_signscheme</ParentId></EntryEntity>
<TextField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>signfield</Id><Key>signfield</Key><Name><zh_CN>signfield</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>signoperate</Id><Key>signoperate</Key><Name><zh_CN>signoperate</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>verifyoperate</Id><Key>verifyoperate</Key><Name><zh_CN>verifyoperate</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>signfielddesc</Id><Key>signfielddesc</Key><Name><zh_CN>signfielddesc</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>signoperatedesc</Id><Key>signoperatedesc</Key><Name><zh_CN>signoperatedesc</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>verifyoperatedesc</Id><Key>verifyoperatedesc</Key><Name><zh_CN>verifyoperatedesc</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>forgid</Id><Key>forgid</Key><Name><zh_CN>forgid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<BigIntField><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name><ParentId>entryentity</ParentId></BigIntField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signscheme_zh_CN', 'bd_signscheme', 'zh_CN', '签名方案');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bd_signscheme', 'bd_signscheme', 'DynamicFormModel', '', 'bd_signscheme', NULL, '<FormMetadata>
<Id>bd_signscheme</Id><EntityId>bd_signscheme</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_signscheme</Id><Key>bd_signscheme</Key><Name><zh_CN>签名方案</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.SignSchemeListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldId>formnumber</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><FieldId>formname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>signfield</Id><Key>signfield</Key><Name><zh_CN>signfield</zh_CN></Name><FieldId>signfield</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>signoperate</Id><Key>signoperate</Key><Name><zh_CN>signoperate</zh_CN></Name><FieldId>signoperate</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>verifyoperate</Id><Key>verifyoperate</Key><Name><zh_CN>verifyoperate</zh_CN></Name><FieldId>verifyoperate</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>signfielddesc</Id><Key>signfielddesc</Key><Name><zh_CN>signfielddesc</zh_CN></Name><FieldId>signfielddesc</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>signoperatedesc</Id><Key>signoperatedesc</Key><Name><zh_CN>signoperatedesc</zh_CN></Name><FieldId>signoperatedesc</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>verifyoperatedesc</Id><Key>verifyoperatedesc</Key><Name><zh_CN>verifyoperatedesc</zh_CN></Name><FieldId>verifyoperatedesc</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><FieldId>orgid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>forgid</Id><Key>forgid</Key><Name><zh_CN>forgid</zh_CN></Name><FieldId>forgid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name><FieldId>fid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<TreeViewAp><Id>treeviewap</Id><Key>treeviewap</Key></TreeViewAp>
<SearchAp><Id>searchscheme</Id><Key>searchscheme</Key></SearchAp>
<ToolbarAp><Id>tbar_main</Id><Key>tbar_main</Key></ToolbarAp>
<BarItemAp><Id>new</Id><Key>new</Key><ParentId>tbar_main</ParentId><OperationKey>new</OperationKey></BarItemAp>
<BarItemAp><Id>modify</Id><Key>modify</Key><ParentId>tbar_main</ParentId><OperationKey>modify</OperationKey></BarItemAp>
<BarItemAp><Id>delete</Id><Key>delete</Key><ParentId>tbar_main</ParentId><OperationKey>delete</OperationKey></BarItemAp>
<BarItemAp><Id>btn_org</Id><Key>btn_org</Key><ParentId>tbar_main</ParentId></BarItemAp>
<BarItemAp><Id>btn_filter</Id><Key>btn_filter</Key><ParentId>tbar_main</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signscheme_zh_CN', 'bd_signscheme', 'zh_CN', '签名方案');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bd_signfieldedit', 'bd_signfieldedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bd_signfieldedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_signfieldedit</Id><Key>bd_signfieldedit</Key><Name><zh_CN>签名方案</zh_CN></Name></MainEntity>
<BasedataField><Id>formobject</Id><Key>formobject</Key><Name><zh_CN>formobject</zh_CN></Name><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>signfield</Id><Key>signfield</Key><Name><zh_CN>signfield</zh_CN></Name></TextField>
<TextField><Id>signoperate</Id><Key>signoperate</Key><Name><zh_CN>signoperate</zh_CN></Name></TextField>
<TextField><Id>verifyoperate</Id><Key>verifyoperate</Key><Name><zh_CN>verifyoperate</zh_CN></Name></TextField>
<CheckBoxField><Id>isenablesignorg</Id><Key>isenablesignorg</Key><Name><zh_CN>isenablesignorg</zh_CN></Name></CheckBoxField>
<OrgField><Id>org</Id><Key>org</Key><Name><zh_CN>org</zh_CN></Name><BaseEntityId>bos_org</BaseEntityId></OrgField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signfieldedit_zh_CN', 'bd_signfieldedit', 'zh_CN', '签名方案');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bd_signfieldedit', 'bd_signfieldedit', 'DynamicFormModel', '', 'bd_signfieldedit', NULL, '<FormMetadata>
<Id>bd_signfieldedit</Id><EntityId>bd_signfieldedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_signfieldedit</Id><Key>bd_signfieldedit</Key><Name><zh_CN>签名方案</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.SignFieldEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>formobject</Id><Key>formobject</Key><Name><zh_CN>formobject</zh_CN></Name><FieldId>formobject</FieldId></FieldAp>
<FieldAp><Id>signfield</Id><Key>signfield</Key><Name><zh_CN>signfield</zh_CN></Name><FieldId>signfield</FieldId></FieldAp>
<FieldAp><Id>signoperate</Id><Key>signoperate</Key><Name><zh_CN>signoperate</zh_CN></Name><FieldId>signoperate</FieldId></FieldAp>
<FieldAp><Id>verifyoperate</Id><Key>verifyoperate</Key><Name><zh_CN>verifyoperate</zh_CN></Name><FieldId>verifyoperate</FieldId></FieldAp>
<FieldAp><Id>isenablesignorg</Id><Key>isenablesignorg</Key><Name><zh_CN>isenablesignorg</zh_CN></Name><FieldId>isenablesignorg</FieldId></FieldAp>
<FieldAp><Id>org</Id><Key>org</Key><Name><zh_CN>org</zh_CN></Name><FieldId>org</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signfieldedit_zh_CN', 'bd_signfieldedit', 'zh_CN', '签名方案');
-- The pickers of a sign scheme's fields and of its sign and verify operations.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bd_signfieldselect', 'bd_signfieldselect', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bd_signfieldselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_signfieldselect</Id><Key>bd_signfieldselect</Key><Name><zh_CN>签名字段</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>字段</zh_CN></Name><ParentId>bd_signfieldselect</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<CheckBoxField><Id>selected</Id><Key>selected</Key><Name><zh_CN>选择</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>标识</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>parentid</Id><Key>parentid</Key><Name><zh_CN>路径</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signfieldselect_zh_CN', 'bd_signfieldselect', 'zh_CN', '签名字段');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bd_signfieldselect', 'bd_signfieldselect', 'DynamicFormModel', '', 'bd_signfieldselect', NULL, '<FormMetadata>
<Id>bd_signfieldselect</Id><EntityId>bd_signfieldselect</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_signfieldselect</Id><Key>bd_signfieldselect</Key><Name><zh_CN>签名字段</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.SignSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><EntryId>entryentity</EntryId><Name><zh_CN>字段</zh_CN></Name></EntryAp>
<EntryFieldAp><Id>selected</Id><Key>selected</Key><FieldId>selected</FieldId><ParentId>entryentity</ParentId><Name><zh_CN>选择</zh_CN></Name></EntryFieldAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><FieldId>number</FieldId><ParentId>entryentity</ParentId><Name><zh_CN>标识</zh_CN></Name></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><FieldId>name</FieldId><ParentId>entryentity</ParentId><Name><zh_CN>名称</zh_CN></Name></EntryFieldAp>
<EntryFieldAp><Id>parentid</Id><Key>parentid</Key><FieldId>parentid</FieldId><ParentId>entryentity</ParentId><Name><zh_CN>路径</zh_CN></Name></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signfieldselect_zh_CN', 'bd_signfieldselect', 'zh_CN', '签名字段');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bd_signoperateselect', 'bd_signoperateselect', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bd_signoperateselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_signoperateselect</Id><Key>bd_signoperateselect</Key><Name><zh_CN>签名操作</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>操作</zh_CN></Name><ParentId>bd_signoperateselect</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<CheckBoxField><Id>selected</Id><Key>selected</Key><Name><zh_CN>选择</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>标识</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signoperateselect_zh_CN', 'bd_signoperateselect', 'zh_CN', '签名操作');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bd_signoperateselect', 'bd_signoperateselect', 'DynamicFormModel', '', 'bd_signoperateselect', NULL, '<FormMetadata>
<Id>bd_signoperateselect</Id><EntityId>bd_signoperateselect</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_signoperateselect</Id><Key>bd_signoperateselect</Key><Name><zh_CN>签名操作</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.SignSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><EntryId>entryentity</EntryId><Name><zh_CN>操作</zh_CN></Name></EntryAp>
<EntryFieldAp><Id>selected</Id><Key>selected</Key><FieldId>selected</FieldId><ParentId>entryentity</ParentId><Name><zh_CN>选择</zh_CN></Name></EntryFieldAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><FieldId>number</FieldId><ParentId>entryentity</ParentId><Name><zh_CN>标识</zh_CN></Name></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><FieldId>name</FieldId><ParentId>entryentity</ParentId><Name><zh_CN>名称</zh_CN></Name></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_signoperateselect_zh_CN', 'bd_signoperateselect', 'zh_CN', '签名操作');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_signscheme_org', 'bos_signscheme_org', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bos_signscheme_org</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_signscheme_org</Id><Key>bos_signscheme_org</Key><Name><zh_CN>适用组织</zh_CN></Name><Operations><Operation><Id>deleteentry</Id><Key>deleteentry</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>orgentity</EntryId></EntryOpParameter></Parameter></Operation></Operations></MainEntity>
<TextField><Id>bizobjectid</Id><Key>bizobjectid</Key><Name><zh_CN>bizobjectid</zh_CN></Name></TextField>
<MulBasedataField><Id>orgf7</Id><Key>orgf7</Key><Name><zh_CN>orgf7</zh_CN></Name><BaseEntityId>bos_org</BaseEntityId></MulBasedataField>
<EntryEntity><Id>orgentity</Id><Key>orgentity</Key><Name><zh_CN>orgentity</zh_CN></Name><ParentId>bos_signscheme_org</ParentId></EntryEntity>
<OrgField><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><ParentId>orgentity</ParentId><BaseEntityId>bos_org</BaseEntityId></OrgField>
<CheckBoxField><Id>isincludesuborg</Id><Key>isincludesuborg</Key><Name><zh_CN>isincludesuborg</zh_CN></Name><ParentId>orgentity</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signscheme_org_zh_CN', 'bos_signscheme_org', 'zh_CN', '适用组织');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_signscheme_org', 'bos_signscheme_org', 'DynamicFormModel', '', 'bos_signscheme_org', NULL, '<FormMetadata>
<Id>bos_signscheme_org</Id><EntityId>bos_signscheme_org</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_signscheme_org</Id><Key>bos_signscheme_org</Key><Name><zh_CN>适用组织</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.SignSchemeOrgEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>bizobjectid</Id><Key>bizobjectid</Key><Name><zh_CN>bizobjectid</zh_CN></Name><FieldId>bizobjectid</FieldId></FieldAp>
<FieldAp><Id>orgf7</Id><Key>orgf7</Key><Name><zh_CN>orgf7</zh_CN></Name><FieldId>orgf7</FieldId></FieldAp>
<EntryAp><Id>orgentity</Id><Key>orgentity</Key><Name><zh_CN>orgentity</zh_CN></Name><EntryId>orgentity</EntryId></EntryAp>
<EntryFieldAp><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><FieldId>orgid</FieldId><ParentId>orgentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isincludesuborg</Id><Key>isincludesuborg</Key><Name><zh_CN>isincludesuborg</zh_CN></Name><FieldId>isincludesuborg</FieldId><ParentId>orgentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>toolbar</Id><Key>toolbar</Key></ToolbarAp>
<BarItemAp><Id>btnaddline</Id><Key>btnaddline</Key><ParentId>toolbar</ParentId></BarItemAp>
<BarItemAp><Id>btndeleteline</Id><Key>btndeleteline</Key><ParentId>toolbar</ParentId><OperationKey>deleteentry</OperationKey></BarItemAp>
<ButtonAp><Id>btnsave</Id><Key>btnsave</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signscheme_org_zh_CN', 'bos_signscheme_org', 'zh_CN', '适用组织');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_signscheme_filter', 'bos_signscheme_filter', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bos_signscheme_filter</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_signscheme_filter</Id><Key>bos_signscheme_filter</Key><Name><zh_CN>过滤条件</zh_CN></Name><Operations><Operation><Id>newentry</Id><Key>newentry</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>filterentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>deleteentry</Id><Key>deleteentry</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>filterentity</EntryId></EntryOpParameter></Parameter></Operation></Operations></MainEntity>
<TextField><Id>bizobjectid</Id><Key>bizobjectid</Key><Name><zh_CN>bizobjectid</zh_CN></Name></TextField>
<EntryEntity><Id>filterentity</Id><Key>filterentity</Key><Name><zh_CN>filterentity</zh_CN></Name><ParentId>bos_signscheme_filter</ParentId></EntryEntity>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><ParentId>filterentity</ParentId></CheckBoxField>
<TextField><Id>filtertype</Id><Key>filtertype</Key><Name><zh_CN>filtertype</zh_CN></Name><ParentId>filterentity</ParentId></TextField>
<TextField><Id>filtername</Id><Key>filtername</Key><Name><zh_CN>filtername</zh_CN></Name><ParentId>filterentity</ParentId></TextField>
<LargeTextField><Id>filtercondition</Id><Key>filtercondition</Key><Name><zh_CN>filtercondition</zh_CN></Name><ParentId>filterentity</ParentId></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signscheme_filter_zh_CN', 'bos_signscheme_filter', 'zh_CN', '过滤条件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_signscheme_filter', 'bos_signscheme_filter', 'DynamicFormModel', '', 'bos_signscheme_filter', NULL, '<FormMetadata>
<Id>bos_signscheme_filter</Id><EntityId>bos_signscheme_filter</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_signscheme_filter</Id><Key>bos_signscheme_filter</Key><Name><zh_CN>过滤条件</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.SignSchemeFilterEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>bizobjectid</Id><Key>bizobjectid</Key><Name><zh_CN>bizobjectid</zh_CN></Name><FieldId>bizobjectid</FieldId></FieldAp>
<EntryAp><Id>filterentity</Id><Key>filterentity</Key><Name><zh_CN>filterentity</zh_CN></Name><EntryId>filterentity</EntryId></EntryAp>
<EntryFieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId><ParentId>filterentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filtertype</Id><Key>filtertype</Key><Name><zh_CN>filtertype</zh_CN></Name><FieldId>filtertype</FieldId><ParentId>filterentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filtername</Id><Key>filtername</Key><Name><zh_CN>filtername</zh_CN></Name><FieldId>filtername</FieldId><ParentId>filterentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filtercondition</Id><Key>filtercondition</Key><Name><zh_CN>filtercondition</zh_CN></Name><FieldId>filtercondition</FieldId><ParentId>filterentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>toolbar</Id><Key>toolbar</Key></ToolbarAp>
<BarItemAp><Id>btnaddline</Id><Key>btnaddline</Key><ParentId>toolbar</ParentId><OperationKey>newentry</OperationKey></BarItemAp>
<BarItemAp><Id>btndeleteline</Id><Key>btndeleteline</Key><ParentId>toolbar</ParentId><OperationKey>deleteentry</OperationKey></BarItemAp>
<ButtonAp><Id>btnsave</Id><Key>btnsave</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signscheme_filter_zh_CN', 'bos_signscheme_filter', 'zh_CN', '过滤条件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bd_usercredentials', 'bd_usercredentials', 'BillFormModel', NULL, '<EntityMetadata>
<Id>bd_usercredentials</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_usercredentials</Id><Key>bd_usercredentials</Key><Name><zh_CN>用户证书</zh_CN></Name><TableName>T_BD_USERCREDENTIALS</TableName><BillNo>number</BillNo></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>publickey</Id><Key>publickey</Key><Name><zh_CN>publickey</zh_CN></Name><FieldName>fpublickey</FieldName></TextField>
<TextField><Id>certname</Id><Key>certname</Key><Name><zh_CN>certname</zh_CN></Name><FieldName>fcertname</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>issue</Id><Key>issue</Key><Name><zh_CN>issue</zh_CN></Name><FieldName>fissue</FieldName></TextField>
<BigIntField><Id>begin</Id><Key>begin</Key><Name><zh_CN>begin</zh_CN></Name><FieldName>fbegin</FieldName></BigIntField>
<BigIntField><Id>end</Id><Key>end</Key><Name><zh_CN>end</zh_CN></Name><FieldName>fend</FieldName></BigIntField>
<ComboField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName><Items><ComboItem><Id>1</Id><Value>1</Value><Caption><zh_CN>启用</zh_CN></Caption></ComboItem><ComboItem><Id>0</Id><Value>0</Value><Caption><zh_CN>禁用</zh_CN></Caption></ComboItem></Items></ComboField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<DateTimeField><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldName>fcreatetime</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_usercredentials_zh_CN', 'bd_usercredentials', 'zh_CN', '用户证书');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bd_usercredentials', 'bd_usercredentials', 'BillFormModel', '', 'bd_usercredentials', NULL, '<FormMetadata>
<Id>bd_usercredentials</Id><EntityId>bd_usercredentials</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bd_usercredentials</Id><Key>bd_usercredentials</Key><Name><zh_CN>用户证书</zh_CN></Name><ListMeta><FormMetadata><Id>bd_usercredentials_list</Id><Items><ListFormAp><Id>bd_usercredentials_list</Id><Key>bd_usercredentials_list</Key><Name><zh_CN>用户证书</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.UserCredentialsListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp><BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>certname</Id><Key>certname</Key><ParentId>gridview</ParentId><ListFieldId>certname</ListFieldId><Name><zh_CN>证书名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>enable</Id><Key>enable</Key><ParentId>gridview</ParentId><ListFieldId>enable</ListFieldId><Name><zh_CN>启用</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>status</Id><Key>status</Key><ParentId>gridview</ParentId><ListFieldId>status</ListFieldId><Name><zh_CN>状态</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp><BarItemAp><Id>bar_import</Id><Key>bar_import</Key><ParentId>_toolbar_</ParentId></BarItemAp><BarItemAp><Id>bar_relation</Id><Key>bar_relation</Key><ParentId>_toolbar_</ParentId></BarItemAp><BarItemAp><Id>bar_showuser</Id><Key>bar_showuser</Key><ParentId>_toolbar_</ParentId></BarItemAp><BarItemAp><Id>bar_delete</Id><Key>bar_delete</Key><ParentId>_toolbar_</ParentId></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_certname</Id><Key>fast_certname</Key><ParentId>fastsearchgridview</ParentId><FieldName>certname</FieldName><Name><zh_CN>证书名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_status</Id><Key>fast_status</Key><ParentId>fastsearchgridview</ParentId><FieldName>status</FieldName><Name><zh_CN>状态</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_enable</Id><Key>common_enable</Key><ParentId>filtergridview</ParentId><FieldName>enable</FieldName><Name><zh_CN>启用</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_certname</Id><Key>scheme_certname</Key><ParentId>schemefilterview</ParentId><FieldName>certname</FieldName><Name><zh_CN>证书名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_enable</Id><Key>scheme_enable</Key><ParentId>schemefilterview</ParentId><FieldName>enable</FieldName><Name><zh_CN>启用</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_status</Id><Key>scheme_status</Key><ParentId>schemefilterview</ParentId><FieldName>status</FieldName><Name><zh_CN>状态</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>publickey</Id><Key>publickey</Key><Name><zh_CN>publickey</zh_CN></Name><FieldId>publickey</FieldId></FieldAp>
<FieldAp><Id>certname</Id><Key>certname</Key><Name><zh_CN>certname</zh_CN></Name><FieldId>certname</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>issue</Id><Key>issue</Key><Name><zh_CN>issue</zh_CN></Name><FieldId>issue</FieldId></FieldAp>
<FieldAp><Id>begin</Id><Key>begin</Key><Name><zh_CN>begin</zh_CN></Name><FieldId>begin</FieldId></FieldAp>
<FieldAp><Id>end</Id><Key>end</Key><Name><zh_CN>end</zh_CN></Name><FieldId>end</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<FieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId></FieldAp>
<FieldAp><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldId>createtime</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_usercredentials_zh_CN', 'bd_usercredentials', 'zh_CN', '用户证书');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bd_userandcertrelation', 'bd_userandcertrelation', 'BillFormModel', NULL, '<EntityMetadata>
<Id>bd_userandcertrelation</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_userandcertrelation</Id><Key>bd_userandcertrelation</Key><Name><zh_CN>证书关联用户</zh_CN></Name><TableName>T_BD_USERANDCERTRELATION</TableName></BillEntity>
<BigIntField><Id>userid</Id><Key>userid</Key><Name><zh_CN>userid</zh_CN></Name><FieldName>fuserid</FieldName></BigIntField>
<BigIntField><Id>certid</Id><Key>certid</Key><Name><zh_CN>certid</zh_CN></Name><FieldName>fcertid</FieldName></BigIntField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_userandcertrelation_zh_CN', 'bd_userandcertrelation', 'zh_CN', '证书关联用户');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bd_userandcertrelation', 'bd_userandcertrelation', 'BillFormModel', '', 'bd_userandcertrelation', NULL, '<FormMetadata>
<Id>bd_userandcertrelation</Id><EntityId>bd_userandcertrelation</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bd_userandcertrelation</Id><Key>bd_userandcertrelation</Key><Name><zh_CN>证书关联用户</zh_CN></Name></BillFormAp>
<FieldAp><Id>userid</Id><Key>userid</Key><Name><zh_CN>userid</zh_CN></Name><FieldId>userid</FieldId></FieldAp>
<FieldAp><Id>certid</Id><Key>certid</Key><Name><zh_CN>certid</zh_CN></Name><FieldId>certid</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_userandcertrelation_zh_CN', 'bd_userandcertrelation', 'zh_CN', '证书关联用户');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_assistantdata_detail', 'bos_assistantdata_detail', 'BaseFormModel', NULL, '<EntityMetadata>
<Id>bos_assistantdata_detail</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_assistantdata_detail</Id><Key>bos_assistantdata_detail</Key><Name><zh_CN>辅助资料</zh_CN></Name><TableName>T_BAS_ASSISTANTDATAENTRY</TableName><PkFieldName>FENTRYID</PkFieldName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name><Validations>[{"enabled":true,"class":"kd.bos.service.operation.validate.MustInputValidator","levelId":"2","Description":"必录"}]</Validations></Operation><Operation><Id>saveandnew</Id><Key>saveandnew</Key><OperationType>saveandnew</OperationType><Name><zh_CN>保存并新增</zh_CN></Name><Validations>[{"enabled":true,"class":"kd.bos.service.operation.validate.MustInputValidator","levelId":"2","Description":"必录"}]</Validations></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName><MustInput>true</MustInput></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName><MustInput>true</MustInput></MuliLangTextField>
<TextField><Id>fullname</Id><Key>fullname</Key><Name><zh_CN>fullname</zh_CN></Name><FieldName>ffullname</FieldName></TextField>
<GroupField><Id>group</Id><Key>group</Key><Name><zh_CN>group</zh_CN></Name><FieldName>fgroupid</FieldName><BaseEntityId>bos_assistantdatagroup</BaseEntityId></GroupField>
<OrgField><Id>createorg</Id><Key>createorg</Key><Name><zh_CN>createorg</zh_CN></Name><FieldName>fcreateorgid</FieldName><BaseEntityId>bos_org</BaseEntityId></OrgField>
<ParentBasedataField><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldName>fparentid</FieldName><BaseEntityId>bos_assistantdata_detail</BaseEntityId><LongNumberDLM>!</LongNumberDLM></ParentBasedataField>
<BasedataField><Id>ctrlview</Id><Key>ctrlview</Key><Name><zh_CN>ctrlview</zh_CN></Name><FieldName>fctrlviewid</FieldName><BaseEntityId>bos_org_viewschema</BaseEntityId></BasedataField>
<CheckBoxField><Id>isleaf</Id><Key>isleaf</Key><Name><zh_CN>叶子节点</zh_CN></Name><FieldName>fisleaf</FieldName><DefValue>true</DefValue></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_assistantdata_detail_zh_CN', 'bos_assistantdata_detail', 'zh_CN', '辅助资料');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_assistantdata_detail', 'bos_assistantdata_detail', 'BaseFormModel', '', 'bos_assistantdata_detail', NULL, '<FormMetadata>
<Id>bos_assistantdata_detail</Id><EntityId>bos_assistantdata_detail</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_assistantdata_detail</Id><Key>bos_assistantdata_detail</Key><Name><zh_CN>辅助资料</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.dao.AssistantdataDetailPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListMeta><FormMetadata><Id>bos_assistantdata_detail_list</Id><ModelType>BaseFormModel</ModelType><Items>
<ListFormAp><Id>bos_assistantdata_detail_list</Id><Key>bos_assistantdata_detail_list</Key><Name><zh_CN>辅助资料</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.AssistantTreeListEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListFormId>bos_treelist</ListFormId></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>fullname</Id><Key>fullname</Key><ParentId>gridview</ParentId><ListFieldId>fullname</ListFieldId><Name><zh_CN>全名</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_fullname</Id><Key>fast_fullname</Key><ParentId>fastsearchgridview</ParentId><FieldName>fullname</FieldName><Name><zh_CN>全名</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_createorg</Id><Key>common_createorg</Key><ParentId>filtergridview</ParentId><FieldName>createorg.name</FieldName><Name><zh_CN>创建组织</zh_CN></Name><DefValue>100000</DefValue></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_fullname</Id><Key>scheme_fullname</Key><ParentId>schemefilterview</ParentId><FieldName>fullname</FieldName><Name><zh_CN>全名</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>fullname</Id><Key>fullname</Key><Name><zh_CN>fullname</zh_CN></Name><FieldId>fullname</FieldId></FieldAp>
<FieldAp><Id>group</Id><Key>group</Key><Name><zh_CN>group</zh_CN></Name><FieldId>group</FieldId></FieldAp>
<FieldAp><Id>createorg</Id><Key>createorg</Key><Name><zh_CN>createorg</zh_CN></Name><FieldId>createorg</FieldId></FieldAp>
<FieldAp><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldId>parent</FieldId></FieldAp>
<FieldAp><Id>ctrlview</Id><Key>ctrlview</Key><Name><zh_CN>ctrlview</zh_CN></Name><FieldId>ctrlview</FieldId></FieldAp>
<FieldAp><Id>isleaf</Id><Key>isleaf</Key><Name><zh_CN>叶子节点</zh_CN></Name><FieldId>isleaf</FieldId></FieldAp>
<ButtonAp><Id>btnsave</Id><Key>btnsave</Key><OperationKey>save</OperationKey></ButtonAp>
<ButtonAp><Id>btnsaveandnew</Id><Key>btnsaveandnew</Key><OperationKey>saveandnew</OperationKey></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_assistantdata_detail_zh_CN', 'bos_assistantdata_detail', 'zh_CN', '辅助资料');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_org_change_page', 'bos_org_change_page', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bos_org_change_page</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_org_change_page</Id><Key>bos_org_change_page</Key><Name><zh_CN>变更创建组织</zh_CN></Name></MainEntity>
<OrgField><Id>targetorg</Id><Key>targetorg</Key><Name><zh_CN>targetorg</zh_CN></Name><BaseEntityId>bos_org</BaseEntityId></OrgField>
<TextField><Id>oriorg</Id><Key>oriorg</Key><Name><zh_CN>oriorg</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_org_change_page_zh_CN', 'bos_org_change_page', 'zh_CN', '变更创建组织');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_org_change_page', 'bos_org_change_page', 'DynamicFormModel', '', 'bos_org_change_page', NULL, '<FormMetadata>
<Id>bos_org_change_page</Id><EntityId>bos_org_change_page</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_org_change_page</Id><Key>bos_org_change_page</Key><Name><zh_CN>变更创建组织</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.assistant.OrgPermChangePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>targetorg</Id><Key>targetorg</Key><Name><zh_CN>targetorg</zh_CN></Name><FieldId>targetorg</FieldId></FieldAp>
<FieldAp><Id>oriorg</Id><Key>oriorg</Key><Name><zh_CN>oriorg</zh_CN></Name><FieldId>oriorg</FieldId></FieldAp>
<ButtonAp><Id>save</Id><Key>save</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_org_change_page_zh_CN', 'bos_org_change_page', 'zh_CN', '变更创建组织');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_operationselect', 'ide_operationselect', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_operationselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_operationselect</Id><Key>ide_operationselect</Key><Name><zh_CN>操作列表</zh_CN></Name></MainEntity>
<EntryEntity><Id>EntryEntity</Id><Key>EntryEntity</Key><Name><zh_CN>EntryEntity</zh_CN></Name><ParentId>ide_operationselect</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<TextField><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<MuliLangTextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><ParentId>EntryEntity</ParentId></MuliLangTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_operationselect_zh_CN', 'ide_operationselect', 'zh_CN', '操作列表');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_operationselect', 'ide_operationselect', 'DynamicFormModel', '', 'ide_operationselect', NULL, '<FormMetadata>
<Id>ide_operationselect</Id><EntityId>ide_operationselect</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_operationselect</Id><Key>ide_operationselect</Key><Name><zh_CN>操作列表</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>EntryEntity</Id><Key>EntryEntity</Key><Name><zh_CN>EntryEntity</zh_CN></Name><EntryId>EntryEntity</EntryId></EntryAp>
<EntryFieldAp><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name><FieldId>ftype</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name><FieldId>fcode</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><FieldId>fname</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>btnnew</Id><Key>btnnew</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnedit</Id><Key>btnedit</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btndelet</Id><Key>btndelet</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>reset</Id><Key>reset</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_operationselect_zh_CN', 'ide_operationselect', 'zh_CN', '操作列表');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_operationedit', 'ide_operationedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_operationedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_operationedit</Id><Key>ide_operationedit</Key><Name><zh_CN>操作</zh_CN></Name></MainEntity>
<TextField><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name></TextField>
<TextField><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name></TextField>
<MuliLangTextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name></MuliLangTextField>
<LargeTextField><Id>fvalidrule</Id><Key>fvalidrule</Key><Name><zh_CN>fvalidrule</zh_CN></Name></LargeTextField>
<TextField><Id>FValidRuledes</Id><Key>FValidRuledes</Key><Name><zh_CN>FValidRuledes</zh_CN></Name></TextField>
<LargeTextField><Id>fservice</Id><Key>fservice</Key><Name><zh_CN>fservice</zh_CN></Name></LargeTextField>
<TextField><Id>fservicedesc</Id><Key>fservicedesc</Key><Name><zh_CN>fservicedesc</zh_CN></Name></TextField>
<LargeTextField><Id>FServicePlugin</Id><Key>FServicePlugin</Key><Name><zh_CN>FServicePlugin</zh_CN></Name></LargeTextField>
<LargeTextField><Id>fpermission</Id><Key>fpermission</Key><Name><zh_CN>fpermission</zh_CN></Name></LargeTextField>
<TextField><Id>fpermissiondes</Id><Key>fpermissiondes</Key><Name><zh_CN>fpermissiondes</zh_CN></Name></TextField>
<MuliLangTextField><Id>fconfirmmsg</Id><Key>fconfirmmsg</Key><Name><zh_CN>fconfirmmsg</zh_CN></Name></MuliLangTextField>
<MuliLangTextField><Id>fsuccessmsg</Id><Key>fsuccessmsg</Key><Name><zh_CN>fsuccessmsg</zh_CN></Name></MuliLangTextField>
<CheckBoxField><Id>flogenable</Id><Key>flogenable</Key><Name><zh_CN>flogenable</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>fopmessageenable</Id><Key>fopmessageenable</Key><Name><zh_CN>fopmessageenable</zh_CN></Name></CheckBoxField>
<EntryEntity><Id>refreshfields</Id><Key>refreshfields</Key><Name><zh_CN>refreshfields</zh_CN></Name><ParentId>ide_operationedit</ParentId></EntryEntity>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><ParentId>refreshfields</ParentId></TextField>
<TextField><Id>displayname</Id><Key>displayname</Key><Name><zh_CN>displayname</zh_CN></Name><ParentId>refreshfields</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_operationedit_zh_CN', 'ide_operationedit', 'zh_CN', '操作');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_operationedit', 'ide_operationedit', 'DynamicFormModel', '', 'ide_operationedit', NULL, '<FormMetadata>
<Id>ide_operationedit</Id><EntityId>ide_operationedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_operationedit</Id><Key>ide_operationedit</Key><Name><zh_CN>操作</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name><FieldId>ftype</FieldId></FieldAp>
<FieldAp><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name><FieldId>fcode</FieldId></FieldAp>
<FieldAp><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><FieldId>fname</FieldId></FieldAp>
<FieldAp><Id>fvalidrule</Id><Key>fvalidrule</Key><Name><zh_CN>fvalidrule</zh_CN></Name><FieldId>fvalidrule</FieldId></FieldAp>
<FieldAp><Id>FValidRuledes</Id><Key>FValidRuledes</Key><Name><zh_CN>FValidRuledes</zh_CN></Name><FieldId>FValidRuledes</FieldId></FieldAp>
<FieldAp><Id>fservice</Id><Key>fservice</Key><Name><zh_CN>fservice</zh_CN></Name><FieldId>fservice</FieldId></FieldAp>
<FieldAp><Id>fservicedesc</Id><Key>fservicedesc</Key><Name><zh_CN>fservicedesc</zh_CN></Name><FieldId>fservicedesc</FieldId></FieldAp>
<FieldAp><Id>FServicePlugin</Id><Key>FServicePlugin</Key><Name><zh_CN>FServicePlugin</zh_CN></Name><FieldId>FServicePlugin</FieldId></FieldAp>
<FieldAp><Id>fpermission</Id><Key>fpermission</Key><Name><zh_CN>fpermission</zh_CN></Name><FieldId>fpermission</FieldId></FieldAp>
<FieldAp><Id>fpermissiondes</Id><Key>fpermissiondes</Key><Name><zh_CN>fpermissiondes</zh_CN></Name><FieldId>fpermissiondes</FieldId></FieldAp>
<FieldAp><Id>fconfirmmsg</Id><Key>fconfirmmsg</Key><Name><zh_CN>fconfirmmsg</zh_CN></Name><FieldId>fconfirmmsg</FieldId></FieldAp>
<FieldAp><Id>fsuccessmsg</Id><Key>fsuccessmsg</Key><Name><zh_CN>fsuccessmsg</zh_CN></Name><FieldId>fsuccessmsg</FieldId></FieldAp>
<FieldAp><Id>flogenable</Id><Key>flogenable</Key><Name><zh_CN>flogenable</zh_CN></Name><FieldId>flogenable</FieldId></FieldAp>
<FieldAp><Id>fopmessageenable</Id><Key>fopmessageenable</Key><Name><zh_CN>fopmessageenable</zh_CN></Name><FieldId>fopmessageenable</FieldId></FieldAp>
<EntryAp><Id>refreshfields</Id><Key>refreshfields</Key><Name><zh_CN>refreshfields</zh_CN></Name><EntryId>refreshfields</EntryId></EntryAp>
<EntryFieldAp><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><FieldId>fieldname</FieldId><ParentId>refreshfields</ParentId></EntryFieldAp>
<EntryFieldAp><Id>displayname</Id><Key>displayname</Key><Name><zh_CN>displayname</zh_CN></Name><FieldId>displayname</FieldId><ParentId>refreshfields</ParentId></EntryFieldAp>
<TreeViewAp><Id>FieldTree</Id><Key>FieldTree</Key></TreeViewAp>
<TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>tabothercontrol</Id><Key>tabothercontrol</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>tabparasettings</Id><Key>tabparasettings</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>tabrefreshfields</Id><Key>tabrefreshfields</Key><ParentId>tabap</ParentId></TabPageAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btnremove</Id><Key>btnremove</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_operationedit_zh_CN', 'ide_operationedit', 'zh_CN', '操作');
-- The parameter panels of the operation editor (OperationEditPlugin.showParameterSettings), a form a parameter type, with the
-- fields that the editor reads into the operation's parameter and the plug-in that starts them on it.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_nonepara', 'ide_nonepara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_nonepara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_nonepara</Id><Key>ide_nonepara</Key><Name><zh_CN>无参数</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_nonepara_zh_CN', 'ide_nonepara', 'zh_CN', '无参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_nonepara', 'ide_nonepara', 'DynamicFormModel', '', 'ide_nonepara', NULL, '<FormMetadata>
<Id>ide_nonepara</Id><EntityId>ide_nonepara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_nonepara</Id><Key>ide_nonepara</Key><Name><zh_CN>无参数</zh_CN></Name></FormAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_nonepara_zh_CN', 'ide_nonepara', 'zh_CN', '无参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_savepara', 'ide_savepara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_savepara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_savepara</Id><Key>ide_savepara</Key><Name><zh_CN>保存参数</zh_CN></Name></MainEntity>
<TextField><Id>OperateStatusField</Id><Key>OperateStatusField</Key><Name><zh_CN>OperateStatusField</zh_CN></Name></TextField>
<TextField><Id>OperateStatus</Id><Key>OperateStatus</Key><Name><zh_CN>OperateStatus</zh_CN></Name></TextField>
<TextField><Id>AfterOperation</Id><Key>AfterOperation</Key><Name><zh_CN>AfterOperation</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_savepara_zh_CN', 'ide_savepara', 'zh_CN', '保存参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_savepara', 'ide_savepara', 'DynamicFormModel', '', 'ide_savepara', NULL, '<FormMetadata>
<Id>ide_savepara</Id><EntityId>ide_savepara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_savepara</Id><Key>ide_savepara</Key><Name><zh_CN>保存参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>OperateStatusField</Id><Key>OperateStatusField</Key><Name><zh_CN>OperateStatusField</zh_CN></Name><FieldId>OperateStatusField</FieldId></FieldAp>
<FieldAp><Id>OperateStatus</Id><Key>OperateStatus</Key><Name><zh_CN>OperateStatus</zh_CN></Name><FieldId>OperateStatus</FieldId></FieldAp>
<FieldAp><Id>AfterOperation</Id><Key>AfterOperation</Key><Name><zh_CN>AfterOperation</zh_CN></Name><FieldId>AfterOperation</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_savepara_zh_CN', 'ide_savepara', 'zh_CN', '保存参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_auditpara', 'ide_auditpara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_auditpara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_auditpara</Id><Key>ide_auditpara</Key><Name><zh_CN>审核参数</zh_CN></Name></MainEntity>
<TextField><Id>AuditStatusField</Id><Key>AuditStatusField</Key><Name><zh_CN>AuditStatusField</zh_CN></Name></TextField>
<TextField><Id>AuditStatus</Id><Key>AuditStatus</Key><Name><zh_CN>AuditStatus</zh_CN></Name></TextField>
<TextField><Id>AuditCommentField</Id><Key>AuditCommentField</Key><Name><zh_CN>AuditCommentField</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_auditpara_zh_CN', 'ide_auditpara', 'zh_CN', '审核参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_auditpara', 'ide_auditpara', 'DynamicFormModel', '', 'ide_auditpara', NULL, '<FormMetadata>
<Id>ide_auditpara</Id><EntityId>ide_auditpara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_auditpara</Id><Key>ide_auditpara</Key><Name><zh_CN>审核参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>AuditStatusField</Id><Key>AuditStatusField</Key><Name><zh_CN>AuditStatusField</zh_CN></Name><FieldId>AuditStatusField</FieldId></FieldAp>
<FieldAp><Id>AuditStatus</Id><Key>AuditStatus</Key><Name><zh_CN>AuditStatus</zh_CN></Name><FieldId>AuditStatus</FieldId></FieldAp>
<FieldAp><Id>AuditCommentField</Id><Key>AuditCommentField</Key><Name><zh_CN>AuditCommentField</zh_CN></Name><FieldId>AuditCommentField</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_auditpara_zh_CN', 'ide_auditpara', 'zh_CN', '审核参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_unauditpara', 'ide_unauditpara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_unauditpara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_unauditpara</Id><Key>ide_unauditpara</Key><Name><zh_CN>反审核参数</zh_CN></Name></MainEntity>
<TextField><Id>UnAuditStatusField</Id><Key>UnAuditStatusField</Key><Name><zh_CN>UnAuditStatusField</zh_CN></Name></TextField>
<TextField><Id>UnAuditStatus</Id><Key>UnAuditStatus</Key><Name><zh_CN>UnAuditStatus</zh_CN></Name></TextField>
<TextField><Id>UnAuditCommentFiel</Id><Key>UnAuditCommentFiel</Key><Name><zh_CN>UnAuditCommentFiel</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_unauditpara_zh_CN', 'ide_unauditpara', 'zh_CN', '反审核参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_unauditpara', 'ide_unauditpara', 'DynamicFormModel', '', 'ide_unauditpara', NULL, '<FormMetadata>
<Id>ide_unauditpara</Id><EntityId>ide_unauditpara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_unauditpara</Id><Key>ide_unauditpara</Key><Name><zh_CN>反审核参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>UnAuditStatusField</Id><Key>UnAuditStatusField</Key><Name><zh_CN>UnAuditStatusField</zh_CN></Name><FieldId>UnAuditStatusField</FieldId></FieldAp>
<FieldAp><Id>UnAuditStatus</Id><Key>UnAuditStatus</Key><Name><zh_CN>UnAuditStatus</zh_CN></Name><FieldId>UnAuditStatus</FieldId></FieldAp>
<FieldAp><Id>UnAuditCommentFiel</Id><Key>UnAuditCommentFiel</Key><Name><zh_CN>UnAuditCommentFiel</zh_CN></Name><FieldId>UnAuditCommentFiel</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_unauditpara_zh_CN', 'ide_unauditpara', 'zh_CN', '反审核参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_deletepara', 'ide_deletepara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_deletepara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_deletepara</Id><Key>ide_deletepara</Key><Name><zh_CN>删除参数</zh_CN></Name></MainEntity>
<TextField><Id>AfterDelCtrlField</Id><Key>AfterDelCtrlField</Key><Name><zh_CN>AfterDelCtrlField</zh_CN></Name></TextField>
<TextField><Id>ListDelScope</Id><Key>ListDelScope</Key><Name><zh_CN>ListDelScope</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_deletepara_zh_CN', 'ide_deletepara', 'zh_CN', '删除参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_deletepara', 'ide_deletepara', 'DynamicFormModel', '', 'ide_deletepara', NULL, '<FormMetadata>
<Id>ide_deletepara</Id><EntityId>ide_deletepara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_deletepara</Id><Key>ide_deletepara</Key><Name><zh_CN>删除参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>AfterDelCtrlField</Id><Key>AfterDelCtrlField</Key><Name><zh_CN>AfterDelCtrlField</zh_CN></Name><FieldId>AfterDelCtrlField</FieldId></FieldAp>
<FieldAp><Id>ListDelScope</Id><Key>ListDelScope</Key><Name><zh_CN>ListDelScope</zh_CN></Name><FieldId>ListDelScope</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_deletepara_zh_CN', 'ide_deletepara', 'zh_CN', '删除参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_enablepara', 'ide_enablepara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_enablepara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_enablepara</Id><Key>ide_enablepara</Key><Name><zh_CN>启用禁用参数</zh_CN></Name></MainEntity>
<TextField><Id>statuscouvertfield</Id><Key>statuscouvertfield</Key><Name><zh_CN>statuscouvertfield</zh_CN></Name></TextField>
<TextField><Id>statuscovertname</Id><Key>statuscovertname</Key><Name><zh_CN>statuscovertname</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_enablepara_zh_CN', 'ide_enablepara', 'zh_CN', '启用禁用参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_enablepara', 'ide_enablepara', 'DynamicFormModel', '', 'ide_enablepara', NULL, '<FormMetadata>
<Id>ide_enablepara</Id><EntityId>ide_enablepara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_enablepara</Id><Key>ide_enablepara</Key><Name><zh_CN>启用禁用参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>statuscouvertfield</Id><Key>statuscouvertfield</Key><Name><zh_CN>statuscouvertfield</zh_CN></Name><FieldId>statuscouvertfield</FieldId></FieldAp>
<FieldAp><Id>statuscovertname</Id><Key>statuscovertname</Key><Name><zh_CN>statuscovertname</zh_CN></Name><FieldId>statuscovertname</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_enablepara_zh_CN', 'ide_enablepara', 'zh_CN', '启用禁用参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_entryoppara', 'ide_entryoppara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_entryoppara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_entryoppara</Id><Key>ide_entryoppara</Key><Name><zh_CN>分录操作参数</zh_CN></Name></MainEntity>
<TextField><Id>OperateParam</Id><Key>OperateParam</Key><Name><zh_CN>OperateParam</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_entryoppara_zh_CN', 'ide_entryoppara', 'zh_CN', '分录操作参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_entryoppara', 'ide_entryoppara', 'DynamicFormModel', '', 'ide_entryoppara', NULL, '<FormMetadata>
<Id>ide_entryoppara</Id><EntityId>ide_entryoppara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_entryoppara</Id><Key>ide_entryoppara</Key><Name><zh_CN>分录操作参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>OperateParam</Id><Key>OperateParam</Key><Name><zh_CN>OperateParam</zh_CN></Name><FieldId>OperateParam</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_entryoppara_zh_CN', 'ide_entryoppara', 'zh_CN', '分录操作参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_copyentrypara', 'ide_copyentrypara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_copyentrypara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_copyentrypara</Id><Key>ide_copyentrypara</Key><Name><zh_CN>复制分录行参数</zh_CN></Name></MainEntity>
<TextField><Id>OperateParam</Id><Key>OperateParam</Key><Name><zh_CN>OperateParam</zh_CN></Name></TextField>
<CheckBoxField><Id>IsCopyRelateEntity</Id><Key>IsCopyRelateEntity</Key><Name><zh_CN>IsCopyRelateEntity</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_copyentrypara_zh_CN', 'ide_copyentrypara', 'zh_CN', '复制分录行参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_copyentrypara', 'ide_copyentrypara', 'DynamicFormModel', '', 'ide_copyentrypara', NULL, '<FormMetadata>
<Id>ide_copyentrypara</Id><EntityId>ide_copyentrypara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_copyentrypara</Id><Key>ide_copyentrypara</Key><Name><zh_CN>复制分录行参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>OperateParam</Id><Key>OperateParam</Key><Name><zh_CN>OperateParam</zh_CN></Name><FieldId>OperateParam</FieldId></FieldAp>
<FieldAp><Id>IsCopyRelateEntity</Id><Key>IsCopyRelateEntity</Key><Name><zh_CN>IsCopyRelateEntity</zh_CN></Name><FieldId>IsCopyRelateEntity</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_copyentrypara_zh_CN', 'ide_copyentrypara', 'zh_CN', '复制分录行参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_importdatapara', 'ide_importdatapara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_importdatapara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_importdatapara</Id><Key>ide_importdatapara</Key><Name><zh_CN>引入数据参数</zh_CN></Name></MainEntity>
<LargeTextField><Id>plugins</Id><Key>plugins</Key><Name><zh_CN>plugins</zh_CN></Name></LargeTextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>ide_importdatapara</ParentId></EntryEntity>
<TextField><Id>preinsfile</Id><Key>preinsfile</Key><Name><zh_CN>preinsfile</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_importdatapara_zh_CN', 'ide_importdatapara', 'zh_CN', '引入数据参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_importdatapara', 'ide_importdatapara', 'DynamicFormModel', '', 'ide_importdatapara', NULL, '<FormMetadata>
<Id>ide_importdatapara</Id><EntityId>ide_importdatapara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_importdatapara</Id><Key>ide_importdatapara</Key><Name><zh_CN>引入数据参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>plugins</Id><Key>plugins</Key><Name><zh_CN>plugins</zh_CN></Name><FieldId>plugins</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>preinsfile</Id><Key>preinsfile</Key><Name><zh_CN>preinsfile</zh_CN></Name><FieldId>preinsfile</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><FieldId>enabled</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_importdatapara_zh_CN', 'ide_importdatapara', 'zh_CN', '引入数据参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_exportlistpara', 'ide_exportlistpara', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_exportlistpara</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_exportlistpara</Id><Key>ide_exportlistpara</Key><Name><zh_CN>引出数据参数</zh_CN></Name></MainEntity>
<CheckBoxField><Id>byList</Id><Key>byList</Key><Name><zh_CN>byList</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_exportlistpara_zh_CN', 'ide_exportlistpara', 'zh_CN', '引出数据参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_exportlistpara', 'ide_exportlistpara', 'DynamicFormModel', '', 'ide_exportlistpara', NULL, '<FormMetadata>
<Id>ide_exportlistpara</Id><EntityId>ide_exportlistpara</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_exportlistpara</Id><Key>ide_exportlistpara</Key><Name><zh_CN>引出数据参数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationParameterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>byList</Id><Key>byList</Key><Name><zh_CN>byList</zh_CN></Name><FieldId>byList</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_exportlistpara_zh_CN', 'ide_exportlistpara', 'zh_CN', '引出数据参数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_operationtypeselect', 'ide_operationtypeselect', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_operationtypeselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_operationtypeselect</Id><Key>ide_operationtypeselect</Key><Name><zh_CN>操作类型</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>ide_operationtypeselect</ParentId></EntryEntity>
<BigIntField><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name><ParentId>entryentity</ParentId></BigIntField>
<TextField><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_operationtypeselect_zh_CN', 'ide_operationtypeselect', 'zh_CN', '操作类型');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_operationtypeselect', 'ide_operationtypeselect', 'DynamicFormModel', '', 'ide_operationtypeselect', NULL, '<FormMetadata>
<Id>ide_operationtypeselect</Id><EntityId>ide_operationtypeselect</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_operationtypeselect</Id><Key>ide_operationtypeselect</Key><Name><zh_CN>操作类型</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationTypeSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>fid</Id><Key>fid</Key><Name><zh_CN>fid</zh_CN></Name><FieldId>fid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ftype</Id><Key>ftype</Key><Name><zh_CN>ftype</zh_CN></Name><FieldId>ftype</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><FieldId>fname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fcode</Id><Key>fcode</Key><Name><zh_CN>fcode</zh_CN></Name><FieldId>fcode</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_operationtypeselect_zh_CN', 'ide_operationtypeselect', 'zh_CN', '操作类型');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_permitemlistedit', 'ide_permitemlistedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_permitemlistedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_permitemlistedit</Id><Key>ide_permitemlistedit</Key><Name><zh_CN>权限项</zh_CN></Name></MainEntity>
<CheckBoxField><Id>controlfunction</Id><Key>controlfunction</Key><Name><zh_CN>controlfunction</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>anonymoususercontrol</Id><Key>anonymoususercontrol</Key><Name><zh_CN>anonymoususercontrol</zh_CN></Name></CheckBoxField>
<ComboField><Id>controltype</Id><Key>controltype</Key><Name><zh_CN>controltype</zh_CN></Name></ComboField>
<ComboField><Id>combofield</Id><Key>combofield</Key><Name><zh_CN>combofield</zh_CN></Name></ComboField>
<ComboField><Id>permcontrolassistfield</Id><Key>permcontrolassistfield</Key><Name><zh_CN>permcontrolassistfield</zh_CN></Name></ComboField>
<MulBasedataField><Id>publishapp</Id><Key>publishapp</Key><Name><zh_CN>publishapp</zh_CN></Name><BaseEntityId>bos_devportal_bizapp</BaseEntityId></MulBasedataField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>ide_permitemlistedit</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>itemid</Id><Key>itemid</Key><Name><zh_CN>itemid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_permitemlistedit_zh_CN', 'ide_permitemlistedit', 'zh_CN', '权限项');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_permitemlistedit', 'ide_permitemlistedit', 'DynamicFormModel', '', 'ide_permitemlistedit', NULL, '<FormMetadata>
<Id>ide_permitemlistedit</Id><EntityId>ide_permitemlistedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_permitemlistedit</Id><Key>ide_permitemlistedit</Key><Name><zh_CN>权限项</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.PermItemListEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>controlfunction</Id><Key>controlfunction</Key><Name><zh_CN>controlfunction</zh_CN></Name><FieldId>controlfunction</FieldId></FieldAp>
<FieldAp><Id>anonymoususercontrol</Id><Key>anonymoususercontrol</Key><Name><zh_CN>anonymoususercontrol</zh_CN></Name><FieldId>anonymoususercontrol</FieldId></FieldAp>
<FieldAp><Id>controltype</Id><Key>controltype</Key><Name><zh_CN>controltype</zh_CN></Name><FieldId>controltype</FieldId></FieldAp>
<FieldAp><Id>combofield</Id><Key>combofield</Key><Name><zh_CN>combofield</zh_CN></Name><FieldId>combofield</FieldId></FieldAp>
<FieldAp><Id>permcontrolassistfield</Id><Key>permcontrolassistfield</Key><Name><zh_CN>permcontrolassistfield</zh_CN></Name><FieldId>permcontrolassistfield</FieldId></FieldAp>
<FieldAp><Id>publishapp</Id><Key>publishapp</Key><Name><zh_CN>publishapp</zh_CN></Name><FieldId>publishapp</FieldId></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>itemid</Id><Key>itemid</Key><Name><zh_CN>itemid</zh_CN></Name><FieldId>itemid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>btnnew</Id><Key>btnnew</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btndel</Id><Key>btndel</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_permitemlistedit_zh_CN', 'ide_permitemlistedit', 'zh_CN', '权限项');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_listoperations', 'ide_listoperations', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_listoperations</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_listoperations</Id><Key>ide_listoperations</Key><Name><zh_CN>列表操作</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_listoperations_zh_CN', 'ide_listoperations', 'zh_CN', '列表操作');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_listoperations', 'ide_listoperations', 'DynamicFormModel', '', 'ide_listoperations', NULL, '<FormMetadata>
<Id>ide_listoperations</Id><EntityId>ide_listoperations</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_listoperations</Id><Key>ide_listoperations</Key><Name><zh_CN>列表操作</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.ListOperationsPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>tv_operate</Id><Key>tv_operate</Key></TreeViewAp>
<ButtonAp><Id>btn_ok</Id><Key>btn_ok</Key></ButtonAp>
<ButtonAp><Id>btn_add</Id><Key>btn_add</Key></ButtonAp>
<ButtonAp><Id>btn_del</Id><Key>btn_del</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_listoperations_zh_CN', 'ide_listoperations', 'zh_CN', '列表操作');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_plugins', 'ide_plugins', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_plugins</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_plugins</Id><Key>ide_plugins</Key><Name><zh_CN>插件</zh_CN></Name></MainEntity>
<EntryEntity><Id>EntryEntity</Id><Key>EntryEntity</Key><Name><zh_CN>EntryEntity</zh_CN></Name><ParentId>ide_plugins</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>classname</Id><Key>classname</Key><Name><zh_CN>classname</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><ParentId>EntryEntity</ParentId></CheckBoxField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<TextField><Id>displayname</Id><Key>displayname</Key><Name><zh_CN>displayname</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<IntegerField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><ParentId>EntryEntity</ParentId></IntegerField>
<TextField><Id>fpk</Id><Key>fpk</Key><Name><zh_CN>fpk</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<TextField><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<TextField><Id>isinherit</Id><Key>isinherit</Key><Name><zh_CN>isinherit</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_plugins_zh_CN', 'ide_plugins', 'zh_CN', '插件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_plugins', 'ide_plugins', 'DynamicFormModel', '', 'ide_plugins', NULL, '<FormMetadata>
<Id>ide_plugins</Id><EntityId>ide_plugins</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_plugins</Id><Key>ide_plugins</Key><Name><zh_CN>插件</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.PluginsPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>EntryEntity</Id><Key>EntryEntity</Key><Name><zh_CN>EntryEntity</zh_CN></Name><EntryId>EntryEntity</EntryId></EntryAp>
<EntryFieldAp><Id>classname</Id><Key>classname</Key><Name><zh_CN>classname</zh_CN></Name><FieldId>classname</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><FieldId>enabled</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>displayname</Id><Key>displayname</Key><Name><zh_CN>displayname</zh_CN></Name><FieldId>displayname</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fpk</Id><Key>fpk</Key><Name><zh_CN>fpk</zh_CN></Name><FieldId>fpk</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldId>bizappid</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isinherit</Id><Key>isinherit</Key><Name><zh_CN>isinherit</zh_CN></Name><FieldId>isinherit</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>register</Id><Key>register</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>registerjs</Id><Key>registerjs</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>edit</Id><Key>edit</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>moveup</Id><Key>moveup</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>movedown</Id><Key>movedown</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>unregister</Id><Key>unregister</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<ButtonAp><Id>ok</Id><Key>ok</Key></ButtonAp>
<ButtonAp><Id>exit</Id><Key>exit</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_plugins_zh_CN', 'ide_plugins', 'zh_CN', '插件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_edit_ks_plugin', 'ide_edit_ks_plugin', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_edit_ks_plugin</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_edit_ks_plugin</Id><Key>ide_edit_ks_plugin</Key><Name><zh_CN>脚本插件</zh_CN></Name></MainEntity>
<TextField><Id>scriptname</Id><Key>scriptname</Key><Name><zh_CN>scriptname</zh_CN></Name></TextField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name></CheckBoxField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_edit_ks_plugin_zh_CN', 'ide_edit_ks_plugin', 'zh_CN', '脚本插件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_edit_ks_plugin', 'ide_edit_ks_plugin', 'DynamicFormModel', '', 'ide_edit_ks_plugin', NULL, '<FormMetadata>
<Id>ide_edit_ks_plugin</Id><EntityId>ide_edit_ks_plugin</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_edit_ks_plugin</Id><Key>ide_edit_ks_plugin</Key><Name><zh_CN>脚本插件</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.RegistKSEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>scriptname</Id><Key>scriptname</Key><Name><zh_CN>scriptname</zh_CN></Name><FieldId>scriptname</FieldId></FieldAp>
<FieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><FieldId>enabled</FieldId></FieldAp>
<FieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId></FieldAp>
<ButtonAp><Id>ok</Id><Key>ok</Key></ButtonAp>
<ButtonAp><Id>exit</Id><Key>exit</Key></ButtonAp>
<ButtonAp><Id>editscript</Id><Key>editscript</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_edit_ks_plugin_zh_CN', 'ide_edit_ks_plugin', 'zh_CN', '脚本插件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_registerplugin', 'ide_registerplugin', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_registerplugin</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_registerplugin</Id><Key>ide_registerplugin</Key><Name><zh_CN>注册插件</zh_CN></Name></MainEntity>
<TextField><Id>classname</Id><Key>classname</Key><Name><zh_CN>classname</zh_CN></Name></TextField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name></CheckBoxField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_registerplugin_zh_CN', 'ide_registerplugin', 'zh_CN', '注册插件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_registerplugin', 'ide_registerplugin', 'DynamicFormModel', '', 'ide_registerplugin', NULL, '<FormMetadata>
<Id>ide_registerplugin</Id><EntityId>ide_registerplugin</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_registerplugin</Id><Key>ide_registerplugin</Key><Name><zh_CN>注册插件</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.RegisterPluginDialogPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>classname</Id><Key>classname</Key><Name><zh_CN>classname</zh_CN></Name><FieldId>classname</FieldId></FieldAp>
<FieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><FieldId>enabled</FieldId></FieldAp>
<FieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId></FieldAp>
<ButtonAp><Id>ok</Id><Key>ok</Key></ButtonAp>
<ButtonAp><Id>exit</Id><Key>exit</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_registerplugin_zh_CN', 'ide_registerplugin', 'zh_CN', '注册插件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_pluginscript', 'ide_pluginscript', 'BillFormModel', NULL, '<EntityMetadata>
<Id>ide_pluginscript</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>ide_pluginscript</Id><Key>ide_pluginscript</Key><Name><zh_CN>脚本插件</zh_CN></Name><PkType>0</PkType><TableName>T_META_PLUGINSCRIPT</TableName></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fscriptnumber</FieldName></TextField>
<TextField><Id>classname</Id><Key>classname</Key><Name><zh_CN>classname</zh_CN></Name><FieldName>fclassname</FieldName></TextField>
<TextField><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldName>fbizappid</FieldName></TextField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldName>fdescription</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_pluginscript_zh_CN', 'ide_pluginscript', 'zh_CN', '脚本插件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_pluginscript', 'ide_pluginscript', 'BillFormModel', '', 'ide_pluginscript', NULL, '<FormMetadata>
<Id>ide_pluginscript</Id><EntityId>ide_pluginscript</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>ide_pluginscript</Id><Key>ide_pluginscript</Key><Name><zh_CN>脚本插件</zh_CN></Name></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>classname</Id><Key>classname</Key><Name><zh_CN>classname</zh_CN></Name><FieldId>classname</FieldId></FieldAp>
<FieldAp><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>bizappid</zh_CN></Name><FieldId>bizappid</FieldId></FieldAp>
<FieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_pluginscript_zh_CN', 'ide_pluginscript', 'zh_CN', '脚本插件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_defaultvalueedit', 'ide_defaultvalueedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_defaultvalueedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_defaultvalueedit</Id><Key>ide_defaultvalueedit</Key><Name><zh_CN>缺省值</zh_CN></Name></MainEntity>
<ComboField><Id>funclist</Id><Key>funclist</Key><Name><zh_CN>funclist</zh_CN></Name></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_defaultvalueedit_zh_CN', 'ide_defaultvalueedit', 'zh_CN', '缺省值');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_defaultvalueedit', 'ide_defaultvalueedit', 'DynamicFormModel', '', 'ide_defaultvalueedit', NULL, '<FormMetadata>
<Id>ide_defaultvalueedit</Id><EntityId>ide_defaultvalueedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_defaultvalueedit</Id><Key>ide_defaultvalueedit</Key><Name><zh_CN>缺省值</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.DefaultValueEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>funclist</Id><Key>funclist</Key><Name><zh_CN>funclist</zh_CN></Name><FieldId>funclist</FieldId></FieldAp>
<FlexPanelAp><Id>funcpanel</Id><Key>funcpanel</Key></FlexPanelAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_defaultvalueedit_zh_CN', 'ide_defaultvalueedit', 'zh_CN', '缺省值');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_displayformat', 'ide_displayformat', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_displayformat</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_displayformat</Id><Key>ide_displayformat</Key><Name><zh_CN>显示格式</zh_CN></Name></MainEntity>
<IntegerField><Id>fs</Id><Key>fs</Key><Name><zh_CN>fs</zh_CN></Name></IntegerField>
<TextField><Id>fc</Id><Key>fc</Key><Name><zh_CN>fc</zh_CN></Name></TextField>
<TextField><Id>bc</Id><Key>bc</Key><Name><zh_CN>bc</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_displayformat_zh_CN', 'ide_displayformat', 'zh_CN', '显示格式');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_displayformat', 'ide_displayformat', 'DynamicFormModel', '', 'ide_displayformat', NULL, '<FormMetadata>
<Id>ide_displayformat</Id><EntityId>ide_displayformat</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_displayformat</Id><Key>ide_displayformat</Key><Name><zh_CN>显示格式</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.DisplayFormatePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>fs</Id><Key>fs</Key><Name><zh_CN>fs</zh_CN></Name><FieldId>fs</FieldId></FieldAp>
<FieldAp><Id>fc</Id><Key>fc</Key><Name><zh_CN>fc</zh_CN></Name><FieldId>fc</FieldId></FieldAp>
<FieldAp><Id>bc</Id><Key>bc</Key><Name><zh_CN>bc</zh_CN></Name><FieldId>bc</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_displayformat_zh_CN', 'ide_displayformat', 'zh_CN', '显示格式');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_displayprops', 'ide_displayprops', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_displayprops</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_displayprops</Id><Key>ide_displayprops</Key><Name><zh_CN>显示属性</zh_CN></Name></MainEntity>
<TextField><Id>displayfield</Id><Key>displayfield</Key><Name><zh_CN>displayfield</zh_CN></Name></TextField>
<ComboField><Id>connector</Id><Key>connector</Key><Name><zh_CN>connector</zh_CN></Name></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_displayprops_zh_CN', 'ide_displayprops', 'zh_CN', '显示属性');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_displayprops', 'ide_displayprops', 'DynamicFormModel', '', 'ide_displayprops', NULL, '<FormMetadata>
<Id>ide_displayprops</Id><EntityId>ide_displayprops</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_displayprops</Id><Key>ide_displayprops</Key><Name><zh_CN>显示属性</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.DisplayPropsEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>displayfield</Id><Key>displayfield</Key><Name><zh_CN>displayfield</zh_CN></Name><FieldId>displayfield</FieldId></FieldAp>
<FieldAp><Id>connector</Id><Key>connector</Key><Name><zh_CN>connector</zh_CN></Name><FieldId>connector</FieldId></FieldAp>
<FlexPanelAp><Id>tipflexpanelap</Id><Key>tipflexpanelap</Key></FlexPanelAp>
<LabelAp><Id>tip</Id><Key>tip</Key><ParentId>tipflexpanelap</ParentId></LabelAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_displayprops_zh_CN', 'ide_displayprops', 'zh_CN', '显示属性');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_refdisplayprop', 'ide_refdisplayprop', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_refdisplayprop</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_refdisplayprop</Id><Key>ide_refdisplayprop</Key><Name><zh_CN>引用属性</zh_CN></Name></MainEntity>
<EntryEntity><Id>ftargetprops</Id><Key>ftargetprops</Key><Name><zh_CN>ftargetprops</zh_CN></Name><ParentId>ide_refdisplayprop</ParentId></EntryEntity>
<TextField><Id>ftname</Id><Key>ftname</Key><Name><zh_CN>ftname</zh_CN></Name><ParentId>ftargetprops</ParentId></TextField>
<TextField><Id>ftdisplayname</Id><Key>ftdisplayname</Key><Name><zh_CN>ftdisplayname</zh_CN></Name><ParentId>ftargetprops</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_refdisplayprop_zh_CN', 'ide_refdisplayprop', 'zh_CN', '引用属性');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_refdisplayprop', 'ide_refdisplayprop', 'DynamicFormModel', '', 'ide_refdisplayprop', NULL, '<FormMetadata>
<Id>ide_refdisplayprop</Id><EntityId>ide_refdisplayprop</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_refdisplayprop</Id><Key>ide_refdisplayprop</Key><Name><zh_CN>引用属性</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.RefDisplayPropEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>ftargetprops</Id><Key>ftargetprops</Key><Name><zh_CN>ftargetprops</zh_CN></Name><EntryId>ftargetprops</EntryId></EntryAp>
<EntryFieldAp><Id>ftname</Id><Key>ftname</Key><Name><zh_CN>ftname</zh_CN></Name><FieldId>ftname</FieldId><ParentId>ftargetprops</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ftdisplayname</Id><Key>ftdisplayname</Key><Name><zh_CN>ftdisplayname</zh_CN></Name><FieldId>ftdisplayname</FieldId><ParentId>ftargetprops</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_refdisplayprop_zh_CN', 'ide_refdisplayprop', 'zh_CN', '引用属性');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_refpropsedit', 'ide_refpropsedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_refpropsedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_refpropsedit</Id><Key>ide_refpropsedit</Key><Name><zh_CN>引用属性</zh_CN></Name></MainEntity>
<EntryEntity><Id>ftargetprops</Id><Key>ftargetprops</Key><Name><zh_CN>ftargetprops</zh_CN></Name><ParentId>ide_refpropsedit</ParentId></EntryEntity>
<TextField><Id>ftname</Id><Key>ftname</Key><Name><zh_CN>ftname</zh_CN></Name><ParentId>ftargetprops</ParentId></TextField>
<TextField><Id>ftdisplayname</Id><Key>ftdisplayname</Key><Name><zh_CN>ftdisplayname</zh_CN></Name><ParentId>ftargetprops</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_refpropsedit_zh_CN', 'ide_refpropsedit', 'zh_CN', '引用属性');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_refpropsedit', 'ide_refpropsedit', 'DynamicFormModel', '', 'ide_refpropsedit', NULL, '<FormMetadata>
<Id>ide_refpropsedit</Id><EntityId>ide_refpropsedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_refpropsedit</Id><Key>ide_refpropsedit</Key><Name><zh_CN>引用属性</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.RefPropsEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>ftargetprops</Id><Key>ftargetprops</Key><Name><zh_CN>ftargetprops</zh_CN></Name><EntryId>ftargetprops</EntryId></EntryAp>
<EntryFieldAp><Id>ftname</Id><Key>ftname</Key><Name><zh_CN>ftname</zh_CN></Name><FieldId>ftname</FieldId><ParentId>ftargetprops</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ftdisplayname</Id><Key>ftdisplayname</Key><Name><zh_CN>ftdisplayname</zh_CN></Name><FieldId>ftdisplayname</FieldId><ParentId>ftargetprops</ParentId></EntryFieldAp>
<TreeViewAp><Id>fieldtree</Id><Key>fieldtree</Key></TreeViewAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btnremove</Id><Key>btnremove</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_refpropsedit_zh_CN', 'ide_refpropsedit', 'zh_CN', '引用属性');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_listfieldid', 'ide_listfieldid', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_listfieldid</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_listfieldid</Id><Key>ide_listfieldid</Key><Name><zh_CN>列表字段</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_listfieldid_zh_CN', 'ide_listfieldid', 'zh_CN', '列表字段');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_listfieldid', 'ide_listfieldid', 'DynamicFormModel', '', 'ide_listfieldid', NULL, '<FormMetadata>
<Id>ide_listfieldid</Id><EntityId>ide_listfieldid</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_listfieldid</Id><Key>ide_listfieldid</Key><Name><zh_CN>列表字段</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.ListFieldIdPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>fieldtree</Id><Key>fieldtree</Key></TreeViewAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_listfieldid_zh_CN', 'ide_listfieldid', 'zh_CN', '列表字段');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_listfield', 'ide_listfield', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_listfield</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_listfield</Id><Key>ide_listfield</Key><Name><zh_CN>列表字段</zh_CN></Name></MainEntity>
<EntryEntity><Id>entry_source</Id><Key>entry_source</Key><Name><zh_CN>entry_source</zh_CN></Name><ParentId>ide_listfield</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>txtkey</Id><Key>txtkey</Key><Name><zh_CN>txtkey</zh_CN></Name><ParentId>entry_source</ParentId></TextField>
<TextField><Id>txtfield</Id><Key>txtfield</Key><Name><zh_CN>txtfield</zh_CN></Name><ParentId>entry_source</ParentId></TextField>
<EntryEntity><Id>entry_target</Id><Key>entry_target</Key><Name><zh_CN>entry_target</zh_CN></Name><ParentId>ide_listfield</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>txtkeytarget</Id><Key>txtkeytarget</Key><Name><zh_CN>txtkeytarget</zh_CN></Name><ParentId>entry_target</ParentId></TextField>
<TextField><Id>txtfieldtarget</Id><Key>txtfieldtarget</Key><Name><zh_CN>txtfieldtarget</zh_CN></Name><ParentId>entry_target</ParentId></TextField>
<IntegerField><Id>txtWidth</Id><Key>txtWidth</Key><Name><zh_CN>txtWidth</zh_CN></Name><ParentId>entry_target</ParentId></IntegerField>
<CheckBoxField><Id>cbfIsLookup</Id><Key>cbfIsLookup</Key><Name><zh_CN>cbfIsLookup</zh_CN></Name><ParentId>entry_target</ParentId></CheckBoxField>
<IntegerField><Id>cbfShowStyle</Id><Key>cbfShowStyle</Key><Name><zh_CN>cbfShowStyle</zh_CN></Name><ParentId>entry_target</ParentId></IntegerField>
<TextField><Id>txtFontColor</Id><Key>txtFontColor</Key><Name><zh_CN>txtFontColor</zh_CN></Name><ParentId>entry_target</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_listfield_zh_CN', 'ide_listfield', 'zh_CN', '列表字段');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_listfield', 'ide_listfield', 'DynamicFormModel', '', 'ide_listfield', NULL, '<FormMetadata>
<Id>ide_listfield</Id><EntityId>ide_listfield</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_listfield</Id><Key>ide_listfield</Key><Name><zh_CN>列表字段</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.ListFieldPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entry_source</Id><Key>entry_source</Key><Name><zh_CN>entry_source</zh_CN></Name><EntryId>entry_source</EntryId></EntryAp>
<EntryFieldAp><Id>txtkey</Id><Key>txtkey</Key><Name><zh_CN>txtkey</zh_CN></Name><FieldId>txtkey</FieldId><ParentId>entry_source</ParentId></EntryFieldAp>
<EntryFieldAp><Id>txtfield</Id><Key>txtfield</Key><Name><zh_CN>txtfield</zh_CN></Name><FieldId>txtfield</FieldId><ParentId>entry_source</ParentId></EntryFieldAp>
<EntryAp><Id>entry_target</Id><Key>entry_target</Key><Name><zh_CN>entry_target</zh_CN></Name><EntryId>entry_target</EntryId></EntryAp>
<EntryFieldAp><Id>txtkeytarget</Id><Key>txtkeytarget</Key><Name><zh_CN>txtkeytarget</zh_CN></Name><FieldId>txtkeytarget</FieldId><ParentId>entry_target</ParentId></EntryFieldAp>
<EntryFieldAp><Id>txtfieldtarget</Id><Key>txtfieldtarget</Key><Name><zh_CN>txtfieldtarget</zh_CN></Name><FieldId>txtfieldtarget</FieldId><ParentId>entry_target</ParentId></EntryFieldAp>
<EntryFieldAp><Id>txtWidth</Id><Key>txtWidth</Key><Name><zh_CN>txtWidth</zh_CN></Name><FieldId>txtWidth</FieldId><ParentId>entry_target</ParentId></EntryFieldAp>
<EntryFieldAp><Id>cbfIsLookup</Id><Key>cbfIsLookup</Key><Name><zh_CN>cbfIsLookup</zh_CN></Name><FieldId>cbfIsLookup</FieldId><ParentId>entry_target</ParentId></EntryFieldAp>
<EntryFieldAp><Id>cbfShowStyle</Id><Key>cbfShowStyle</Key><Name><zh_CN>cbfShowStyle</zh_CN></Name><FieldId>cbfShowStyle</FieldId><ParentId>entry_target</ParentId></EntryFieldAp>
<EntryFieldAp><Id>txtFontColor</Id><Key>txtFontColor</Key><Name><zh_CN>txtFontColor</zh_CN></Name><FieldId>txtFontColor</FieldId><ParentId>entry_target</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
<ButtonAp><Id>btnadd</Id><Key>btnadd</Key></ButtonAp>
<ButtonAp><Id>btnremove</Id><Key>btnremove</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_listfield_zh_CN', 'ide_listfield', 'zh_CN', '列表字段');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_splittablelist', 'ide_splittablelist', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_splittablelist</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_splittablelist</Id><Key>ide_splittablelist</Key><Name><zh_CN>分表</zh_CN></Name></MainEntity>
<EntryEntity><Id>EntryEntity</Id><Key>EntryEntity</Key><Name><zh_CN>EntryEntity</zh_CN></Name><ParentId>ide_splittablelist</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>suffix</Id><Key>suffix</Key><Name><zh_CN>suffix</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><ParentId>EntryEntity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_splittablelist_zh_CN', 'ide_splittablelist', 'zh_CN', '分表');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_splittablelist', 'ide_splittablelist', 'DynamicFormModel', '', 'ide_splittablelist', NULL, '<FormMetadata>
<Id>ide_splittablelist</Id><EntityId>ide_splittablelist</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_splittablelist</Id><Key>ide_splittablelist</Key><Name><zh_CN>分表</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.SplitTableListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>EntryEntity</Id><Key>EntryEntity</Key><Name><zh_CN>EntryEntity</zh_CN></Name><EntryId>EntryEntity</EntryId></EntryAp>
<EntryFieldAp><Id>suffix</Id><Key>suffix</Key><Name><zh_CN>suffix</zh_CN></Name><FieldId>suffix</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>description</zh_CN></Name><FieldId>description</FieldId><ParentId>EntryEntity</ParentId></EntryFieldAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>btnnew</Id><Key>btnnew</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btndel</Id><Key>btndel</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_splittablelist_zh_CN', 'ide_splittablelist', 'zh_CN', '分表');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_statusiconedit', 'ide_statusiconedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_statusiconedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_statusiconedit</Id><Key>ide_statusiconedit</Key><Name><zh_CN>状态图标</zh_CN></Name></MainEntity>
<TextField><Id>wait</Id><Key>wait</Key><Name><zh_CN>wait</zh_CN></Name></TextField>
<TextField><Id>process</Id><Key>process</Key><Name><zh_CN>process</zh_CN></Name></TextField>
<TextField><Id>finish</Id><Key>finish</Key><Name><zh_CN>finish</zh_CN></Name></TextField>
<TextField><Id>error</Id><Key>error</Key><Name><zh_CN>error</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_statusiconedit_zh_CN', 'ide_statusiconedit', 'zh_CN', '状态图标');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_statusiconedit', 'ide_statusiconedit', 'DynamicFormModel', '', 'ide_statusiconedit', NULL, '<FormMetadata>
<Id>ide_statusiconedit</Id><EntityId>ide_statusiconedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_statusiconedit</Id><Key>ide_statusiconedit</Key><Name><zh_CN>状态图标</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.StatusIconEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>wait</Id><Key>wait</Key><Name><zh_CN>wait</zh_CN></Name><FieldId>wait</FieldId></FieldAp>
<FieldAp><Id>process</Id><Key>process</Key><Name><zh_CN>process</zh_CN></Name><FieldId>process</FieldId></FieldAp>
<FieldAp><Id>finish</Id><Key>finish</Key><Name><zh_CN>finish</zh_CN></Name><FieldId>finish</FieldId></FieldAp>
<FieldAp><Id>error</Id><Key>error</Key><Name><zh_CN>error</zh_CN></Name><FieldId>error</FieldId></FieldAp>
<VectorAp><Id>icon_wait</Id><Key>icon_wait</Key></VectorAp>
<VectorAp><Id>icon_process</Id><Key>icon_process</Key></VectorAp>
<VectorAp><Id>icon_finish</Id><Key>icon_finish</Key></VectorAp>
<VectorAp><Id>icon_error</Id><Key>icon_error</Key></VectorAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_statusiconedit_zh_CN', 'ide_statusiconedit', 'zh_CN', '状态图标');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_mobileorglist', 'bos_mobileorglist', 'MobileFormModel', NULL, '<EntityMetadata>
<Id>bos_mobileorglist</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>bos_mobileorglist</Id><Key>bos_mobileorglist</Key><Name><zh_CN>组织</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mobileorglist_zh_CN', 'bos_mobileorglist', 'zh_CN', '组织');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_mobileorglist', 'bos_mobileorglist', 'MobileFormModel', '', 'bos_mobileorglist', NULL, '<FormMetadata>
<Id>bos_mobileorglist</Id><EntityId>bos_mobileorglist</EntityId><ModelType>MobileFormModel</ModelType><Items>
<MobileFormAp><Id>bos_mobileorglist</Id><Key>bos_mobileorglist</Key><Name><zh_CN>组织</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.entity.mobilelist.OrgListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></MobileFormAp>
<OrgListAp><Id>orglist</Id><Key>orglist</Key></OrgListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mobileorglist_zh_CN', 'bos_mobileorglist', 'zh_CN', '组织');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_mobileuserlist', 'bos_mobileuserlist', 'MobileFormModel', NULL, '<EntityMetadata>
<Id>bos_mobileuserlist</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>bos_mobileuserlist</Id><Key>bos_mobileuserlist</Key><Name><zh_CN>人员</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mobileuserlist_zh_CN', 'bos_mobileuserlist', 'zh_CN', '人员');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_mobileuserlist', 'bos_mobileuserlist', 'MobileFormModel', '', 'bos_mobileuserlist', NULL, '<FormMetadata>
<Id>bos_mobileuserlist</Id><EntityId>bos_mobileuserlist</EntityId><ModelType>MobileFormModel</ModelType><Items>
<MobileFormAp><Id>bos_mobileuserlist</Id><Key>bos_mobileuserlist</Key><Name><zh_CN>人员</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.entity.mobilelist.UserListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></MobileFormAp>
<UserListAp><Id>userlist</Id><Key>userlist</Key></UserListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mobileuserlist_zh_CN', 'bos_mobileuserlist', 'zh_CN', '人员');
-- The message settings of a warning schedule (WSEditMessageViewHolder): how and to whom its message goes, its title
-- and its single and merged contents.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_warnschedule_message', 'bos_warnschedule_message', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bos_warnschedule_message</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_warnschedule_message</Id><Key>bos_warnschedule_message</Key><Name><zh_CN>预警消息</zh_CN></Name></MainEntity>
<CheckBoxField><Id>msg_type_center</Id><Key>msg_type_center</Key><Name><zh_CN>消息中心</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>msg_type_yzj</Id><Key>msg_type_yzj</Key><Name><zh_CN>云之家</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>msg_type_sms</Id><Key>msg_type_sms</Key><Name><zh_CN>短信</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>msg_type_email</Id><Key>msg_type_email</Key><Name><zh_CN>邮件</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>msg_type_qyweixin</Id><Key>msg_type_qyweixin</Key><Name><zh_CN>企业微信</zh_CN></Name></CheckBoxField>
<TextField><Id>msg_receiver</Id><Key>msg_receiver</Key><Name><zh_CN>接收人</zh_CN></Name></TextField>
<TextField><Id>msg_title</Id><Key>msg_title</Key><Name><zh_CN>标题</zh_CN></Name></TextField>
<CheckBoxField><Id>merge_msg</Id><Key>merge_msg</Key><Name><zh_CN>合并发送</zh_CN></Name></CheckBoxField>
<LargeTextField><Id>msg_single_content</Id><Key>msg_single_content</Key><Name><zh_CN>预警内容</zh_CN></Name></LargeTextField>
<LargeTextField><Id>msg_merge_content</Id><Key>msg_merge_content</Key><Name><zh_CN>合并预警内容</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_warnschedule_message', 'bos_warnschedule_message', 'DynamicFormModel', '', 'bos_warnschedule_message', NULL, '<FormMetadata>
<Id>bos_warnschedule_message</Id><EntityId>bos_warnschedule_message</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_warnschedule_message</Id><Key>bos_warnschedule_message</Key><Name><zh_CN>预警消息</zh_CN></Name></FormAp>
<FieldAp><Id>msg_type_center</Id><Key>msg_type_center</Key><Name><zh_CN>消息中心</zh_CN></Name><FieldId>msg_type_center</FieldId></FieldAp>
<FieldAp><Id>msg_type_yzj</Id><Key>msg_type_yzj</Key><Name><zh_CN>云之家</zh_CN></Name><FieldId>msg_type_yzj</FieldId></FieldAp>
<FieldAp><Id>msg_type_sms</Id><Key>msg_type_sms</Key><Name><zh_CN>短信</zh_CN></Name><FieldId>msg_type_sms</FieldId></FieldAp>
<FieldAp><Id>msg_type_email</Id><Key>msg_type_email</Key><Name><zh_CN>邮件</zh_CN></Name><FieldId>msg_type_email</FieldId></FieldAp>
<FieldAp><Id>msg_type_qyweixin</Id><Key>msg_type_qyweixin</Key><Name><zh_CN>企业微信</zh_CN></Name><FieldId>msg_type_qyweixin</FieldId></FieldAp>
<FieldAp><Id>msg_receiver</Id><Key>msg_receiver</Key><Name><zh_CN>接收人</zh_CN></Name><FieldId>msg_receiver</FieldId></FieldAp>
<FieldAp><Id>msg_title</Id><Key>msg_title</Key><Name><zh_CN>标题</zh_CN></Name><FieldId>msg_title</FieldId></FieldAp>
<FieldAp><Id>merge_msg</Id><Key>merge_msg</Key><Name><zh_CN>合并发送</zh_CN></Name><FieldId>merge_msg</FieldId></FieldAp>
<FieldAp><Id>msg_single_content</Id><Key>msg_single_content</Key><Name><zh_CN>预警内容</zh_CN></Name><FieldId>msg_single_content</FieldId></FieldAp>
<FieldAp><Id>msg_merge_content</Id><Key>msg_merge_content</Key><Name><zh_CN>合并预警内容</zh_CN></Name><FieldId>msg_merge_content</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_warnschedule_message_zh_CN', 'bos_warnschedule_message', 'zh_CN', '预警消息');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_warnschedule_message_zh_CN', 'bos_warnschedule_message', 'zh_CN', '预警消息');
-- form list, SVN and signing dialogs
-- The unit tests of a page (ide_unit_test_detail), which the form list's 单元测试发布 and the page list's unit test list:
-- the outside unit-test service keeps them here, each on the page it tests.
CREATE TABLE IF NOT EXISTS T_IDE_UNITTESTDETAIL (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR, FOBJECTID VARCHAR, FRESULT VARCHAR);
-- The form list's dialogs that name a new form (新建) and a print template of the form selected, which the designer then makes.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_newform', 'ide_newform', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_newform</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_newform</Id><Key>ide_newform</Key><Name><zh_CN>新建表单</zh_CN></Name></MainEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name></TextField>
<ComboField><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>模型类型</zh_CN></Name><DefValue>DynamicFormModel</DefValue><Items><ComboItem><Id>DynamicFormModel</Id><Value>DynamicFormModel</Value><Caption><zh_CN>动态表单</zh_CN></Caption></ComboItem><ComboItem><Id>BillFormModel</Id><Value>BillFormModel</Value><Caption><zh_CN>单据</zh_CN></Caption></ComboItem><ComboItem><Id>BaseFormModel</Id><Value>BaseFormModel</Value><Caption><zh_CN>基础资料</zh_CN></Caption></ComboItem><ComboItem><Id>MobileFormModel</Id><Value>MobileFormModel</Value><Caption><zh_CN>移动表单</zh_CN></Caption></ComboItem><ComboItem><Id>MobileBillFormModel</Id><Value>MobileBillFormModel</Value><Caption><zh_CN>移动单据</zh_CN></Caption></ComboItem><ComboItem><Id>ParameterFormModel_application</Id><Value>ParameterFormModel_application</Value><Caption><zh_CN>应用参数</zh_CN></Caption></ComboItem><ComboItem><Id>ParameterFormModel_public</Id><Value>ParameterFormModel_public</Value><Caption><zh_CN>公共参数</zh_CN></Caption></ComboItem></Items></ComboField>
<BasedataField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_newform_zh_CN', 'ide_newform', 'zh_CN', '新建表单');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_newform', 'ide_newform', 'DynamicFormModel', '', 'ide_newform', NULL, '<FormMetadata>
<Id>ide_newform</Id><EntityId>ide_newform</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_newform</Id><Key>ide_newform</Key><Name><zh_CN>新建表单</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.NewFormPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>模型类型</zh_CN></Name><FieldId>modeltype</FieldId></FieldAp>
<FieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizapp</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_newform_zh_CN', 'ide_newform', 'zh_CN', '新建表单');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_newprinttemplate', 'ide_newprinttemplate', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_newprinttemplate</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_newprinttemplate</Id><Key>ide_newprinttemplate</Key><Name><zh_CN>新建打印模板</zh_CN></Name></MainEntity>
<TextField><Id>formname</Id><Key>formname</Key><Name><zh_CN>表单</zh_CN></Name></TextField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_newprinttemplate_zh_CN', 'ide_newprinttemplate', 'zh_CN', '新建打印模板');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_newprinttemplate', 'ide_newprinttemplate', 'DynamicFormModel', '', 'ide_newprinttemplate', NULL, '<FormMetadata>
<Id>ide_newprinttemplate</Id><EntityId>ide_newprinttemplate</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_newprinttemplate</Id><Key>ide_newprinttemplate</Key><Name><zh_CN>新建打印模板</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.NewFormPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>formname</Id><Key>formname</Key><Name><zh_CN>表单</zh_CN></Name><FieldId>formname</FieldId><Lock>new,edit</Lock></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_newprinttemplate_zh_CN', 'ide_newprinttemplate', 'zh_CN', '新建打印模板');
-- The form list's import of a design file, its list of the domain model types and its picker of a form's new parent.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_impmeta', 'ide_impmeta', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_impmeta</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_impmeta</Id><Key>ide_impmeta</Key><Name><zh_CN>导入元数据</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_impmeta_zh_CN', 'ide_impmeta', 'zh_CN', '导入元数据');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_impmeta', 'ide_impmeta', 'DynamicFormModel', '', 'ide_impmeta', NULL, '<FormMetadata>
<Id>ide_impmeta</Id><EntityId>ide_impmeta</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_impmeta</Id><Key>ide_impmeta</Key><Name><zh_CN>导入元数据</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ImpMetaPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<AttachmentPanelAp><Id>attachmentpanelap</Id><Key>attachmentpanelap</Key><Name><zh_CN>设计文件</zh_CN></Name></AttachmentPanelAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_impmeta_zh_CN', 'ide_impmeta', 'zh_CN', '导入元数据');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_domainmodeltype', 'ide_domainmodeltype', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_domainmodeltype</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_domainmodeltype</Id><Key>ide_domainmodeltype</Key><Name><zh_CN>领域模型</zh_CN></Name></MainEntity>
<TextField><Id>version</Id><Key>version</Key><Name><zh_CN>版本</zh_CN></Name></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>模型类型</zh_CN></Name><ParentId>ide_domainmodeltype</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>模型类型</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>categories</Id><Key>categories</Key><Name><zh_CN>分类</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<IntegerField><Id>elements</Id><Key>elements</Key><Name><zh_CN>元素数</zh_CN></Name><ParentId>entryentity</ParentId></IntegerField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_domainmodeltype_zh_CN', 'ide_domainmodeltype', 'zh_CN', '领域模型');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_domainmodeltype', 'ide_domainmodeltype', 'DynamicFormModel', '', 'ide_domainmodeltype', NULL, '<FormMetadata>
<Id>ide_domainmodeltype</Id><EntityId>ide_domainmodeltype</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_domainmodeltype</Id><Key>ide_domainmodeltype</Key><Name><zh_CN>领域模型</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.DomainModelTypeListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>version</Id><Key>version</Key><Name><zh_CN>版本</zh_CN></Name><FieldId>version</FieldId><Lock>new,edit</Lock></FieldAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>模型类型</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>modeltype</Id><Key>modeltype</Key><Name><zh_CN>模型类型</zh_CN></Name><FieldId>modeltype</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>categories</Id><Key>categories</Key><Name><zh_CN>分类</zh_CN></Name><FieldId>categories</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>elements</Id><Key>elements</Key><Name><zh_CN>元素数</zh_CN></Name><FieldId>elements</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_domainmodeltype_zh_CN', 'ide_domainmodeltype', 'zh_CN', '领域模型');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_formselector', 'ide_formselector', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_formselector</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_formselector</Id><Key>ide_formselector</Key><Name><zh_CN>选择父表单</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>表单</zh_CN></Name><ParentId>ide_formselector</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>formid</Id><Key>formid</Key><Name><zh_CN>表单ID</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_formselector_zh_CN', 'ide_formselector', 'zh_CN', '选择父表单');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_formselector', 'ide_formselector', 'DynamicFormModel', '', 'ide_formselector', NULL, '<FormMetadata>
<Id>ide_formselector</Id><EntityId>ide_formselector</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_formselector</Id><Key>ide_formselector</Key><Name><zh_CN>选择父表单</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.FormSelectorPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>表单</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>formid</Id><Key>formid</Key><Name><zh_CN>表单ID</zh_CN></Name><FieldId>formid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_formselector_zh_CN', 'ide_formselector', 'zh_CN', '选择父表单');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_unit_test_detail', 'ide_unit_test_detail', 'BillFormModel', NULL, '<EntityMetadata>
<Id>ide_unit_test_detail</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>ide_unit_test_detail</Id><Key>ide_unit_test_detail</Key><Name><zh_CN>单元测试</zh_CN></Name><TableName>T_IDE_UNITTESTDETAIL</TableName><BillNo>number</BillNo></BillEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldName>fname</FieldName></TextField>
<BasedataField><Id>txt_object</Id><Key>txt_object</Key><Name><zh_CN>测试对象</zh_CN></Name><FieldName>fobjectid</FieldName><BaseEntityId>bos_formmeta</BaseEntityId></BasedataField>
<TextField><Id>result</Id><Key>result</Key><Name><zh_CN>结果</zh_CN></Name><FieldName>fresult</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_unit_test_detail_zh_CN', 'ide_unit_test_detail', 'zh_CN', '单元测试');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_unit_test_detail', 'ide_unit_test_detail', 'BillFormModel', '', 'ide_unit_test_detail', NULL, '<FormMetadata>
<Id>ide_unit_test_detail</Id><EntityId>ide_unit_test_detail</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>ide_unit_test_detail</Id><Key>ide_unit_test_detail</Key><Name><zh_CN>单元测试</zh_CN></Name><ListMeta><FormMetadata><Id>ide_unit_test_detail_list</Id><Items><ListFormAp><Id>ide_unit_test_detail_list</Id><Key>ide_unit_test_detail_list</Key><Name><zh_CN>单元测试</zh_CN></Name></ListFormAp><BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>txt_object</Id><Key>txt_object</Key><ParentId>gridview</ParentId><ListFieldId>txt_object.number</ListFieldId><Name><zh_CN>测试对象</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>result</Id><Key>result</Key><ParentId>gridview</ParentId><ListFieldId>result</ListFieldId><Name><zh_CN>结果</zh_CN></Name></ListColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>txt_object</Id><Key>txt_object</Key><Name><zh_CN>测试对象</zh_CN></Name><FieldId>txt_object</FieldId></FieldAp>
<FieldAp><Id>result</Id><Key>result</Key><Name><zh_CN>结果</zh_CN></Name><FieldId>result</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_unit_test_detail_zh_CN', 'ide_unit_test_detail', 'zh_CN', '单元测试');
-- The designer's publish console of a parameter form.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_parapublishconsole', 'ide_parapublishconsole', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_parapublishconsole</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_parapublishconsole</Id><Key>ide_parapublishconsole</Key><Name><zh_CN>参数发布</zh_CN></Name></MainEntity>
<TextField><Id>paramtype</Id><Key>paramtype</Key><Name><zh_CN>参数类型</zh_CN></Name></TextField>
<TextField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>参数表单</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_parapublishconsole_zh_CN', 'ide_parapublishconsole', 'zh_CN', '参数发布');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_parapublishconsole', 'ide_parapublishconsole', 'DynamicFormModel', '', 'ide_parapublishconsole', NULL, '<FormMetadata>
<Id>ide_parapublishconsole</Id><EntityId>ide_parapublishconsole</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_parapublishconsole</Id><Key>ide_parapublishconsole</Key><Name><zh_CN>参数发布</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ParaPublishConsolePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>paramtype</Id><Key>paramtype</Key><Name><zh_CN>参数类型</zh_CN></Name><FieldId>paramtype</FieldId><Lock>new,edit</Lock></FieldAp>
<FieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>参数表单</zh_CN></Name><FieldId>formnumber</FieldId><Lock>new,edit</Lock></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>发布</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>关闭</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_parapublishconsole_zh_CN', 'ide_parapublishconsole', 'zh_CN', '参数发布');
-- The picker of script plug-ins that 注册 of the plug-in dialog and of the rule designer opens.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_register_ks_plugin', 'ide_register_ks_plugin', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_register_ks_plugin</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_register_ks_plugin</Id><Key>ide_register_ks_plugin</Key><Name><zh_CN>注册脚本插件</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>脚本插件</zh_CN></Name><ParentId>ide_register_ks_plugin</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>classname</Id><Key>classname</Key><Name><zh_CN>插件名</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>描述</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fpk</Id><Key>fpk</Key><Name><zh_CN>脚本ID</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>应用</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_register_ks_plugin_zh_CN', 'ide_register_ks_plugin', 'zh_CN', '注册脚本插件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_register_ks_plugin', 'ide_register_ks_plugin', 'DynamicFormModel', '', 'ide_register_ks_plugin', NULL, '<FormMetadata>
<Id>ide_register_ks_plugin</Id><EntityId>ide_register_ks_plugin</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_register_ks_plugin</Id><Key>ide_register_ks_plugin</Key><Name><zh_CN>注册脚本插件</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.RegisterKSPluginPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>脚本插件</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>classname</Id><Key>classname</Key><Name><zh_CN>插件名</zh_CN></Name><FieldId>classname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>description</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fpk</Id><Key>fpk</Key><Name><zh_CN>脚本ID</zh_CN></Name><FieldId>fpk</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bizappid</Id><Key>bizappid</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizappid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_register_ks_plugin_zh_CN', 'ide_register_ks_plugin', 'zh_CN', '注册脚本插件');
-- The form list's SVN login, which logs in to the repository of its library folder.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_svn_login', 'ide_svn_login', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_svn_login</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_svn_login</Id><Key>ide_svn_login</Key><Name><zh_CN>SVN登录</zh_CN></Name></MainEntity>
<TextField><Id>username</Id><Key>username</Key><Name><zh_CN>用户名</zh_CN></Name></TextField>
<TextField><Id>password</Id><Key>password</Key><Name><zh_CN>密码</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_svn_login_zh_CN', 'ide_svn_login', 'zh_CN', 'SVN登录');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_svn_login', 'ide_svn_login', 'DynamicFormModel', '', 'ide_svn_login', NULL, '<FormMetadata>
<Id>ide_svn_login</Id><EntityId>ide_svn_login</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_svn_login</Id><Key>ide_svn_login</Key><Name><zh_CN>SVN登录</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.SvnLoginPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>username</Id><Key>username</Key><Name><zh_CN>用户名</zh_CN></Name><FieldId>username</FieldId></FieldAp>
<FieldAp><Id>password</Id><Key>password</Key><Name><zh_CN>密码</zh_CN></Name><FieldId>password</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_svn_login_zh_CN', 'ide_svn_login', 'zh_CN', 'SVN登录');
-- The condition editor of a sign scheme's filter, and the user a certificate is linked to.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_signfilteredit', 'bos_signfilteredit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bos_signfilteredit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_signfilteredit</Id><Key>bos_signfilteredit</Key><Name><zh_CN>过滤条件</zh_CN></Name></MainEntity>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signfilteredit_zh_CN', 'bos_signfilteredit', 'zh_CN', '过滤条件');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_signfilteredit', 'bos_signfilteredit', 'DynamicFormModel', '', 'bos_signfilteredit', NULL, '<FormMetadata>
<Id>bos_signfilteredit</Id><EntityId>bos_signfilteredit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_signfilteredit</Id><Key>bos_signfilteredit</Key><Name><zh_CN>过滤条件</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.SignFilterEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FilterGridAp><Id>filtergrid</Id><Key>filtergrid</Key><Name><zh_CN>条件</zh_CN></Name></FilterGridAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_signfilteredit_zh_CN', 'bos_signfilteredit', 'zh_CN', '过滤条件');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bd_relationuser', 'bd_relationuser', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bd_relationuser</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_relationuser</Id><Key>bd_relationuser</Key><Name><zh_CN>关联用户</zh_CN></Name></MainEntity>
<TextField><Id>certname</Id><Key>certname</Key><Name><zh_CN>证书名称</zh_CN></Name></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>用户</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_relationuser_zh_CN', 'bd_relationuser', 'zh_CN', '关联用户');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bd_relationuser', 'bd_relationuser', 'DynamicFormModel', '', 'bd_relationuser', NULL, '<FormMetadata>
<Id>bd_relationuser</Id><EntityId>bd_relationuser</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_relationuser</Id><Key>bd_relationuser</Key><Name><zh_CN>关联用户</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.ca.RelationUserPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>certname</Id><Key>certname</Key><Name><zh_CN>证书名称</zh_CN></Name><FieldId>certname</FieldId><Lock>new,edit</Lock></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>用户</zh_CN></Name><FieldId>name</FieldId><Lock>new,edit</Lock></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_relationuser_zh_CN', 'bd_relationuser', 'zh_CN', '关联用户');
-- property and operation editor dialogs
-- The icon picker of a status icon (StatusIconEditPlugin): OK returns the icon picked in its vector list.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_vectorlist', 'ide_vectorlist', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_vectorlist</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_vectorlist</Id><Key>ide_vectorlist</Key><Name><zh_CN>图标</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_vectorlist_zh_CN', 'ide_vectorlist', 'zh_CN', '图标');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_vectorlist', 'ide_vectorlist', 'DynamicFormModel', '', 'ide_vectorlist', NULL, '<FormMetadata>
<Id>ide_vectorlist</Id><EntityId>ide_vectorlist</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_vectorlist</Id><Key>ide_vectorlist</Key><Name><zh_CN>图标</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.VectorListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<VectorListAp><Id>vectorlist</Id><Key>vectorlist</Key></VectorListAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_vectorlist_zh_CN', 'ide_vectorlist', 'zh_CN', '图标');
-- The panels of the default-value editor's functions (DefaultValueEditPlugin), shown in its container; its OK reads
-- each panel's defaultvalue: a context variable that the default-value calculator reads, a date, a tick, or the
-- number (an enum's value) of what is picked; a panel of one item starts on it. toDate's panel gets its plug-in from the editor.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_gettodayedit', 'ide_gettodayedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_gettodayedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_gettodayedit</Id><Key>ide_gettodayedit</Key><Name><zh_CN>获取当前日期</zh_CN></Name></MainEntity>
<ComboField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><DefValue>#CurrentDate#</DefValue><Items><ComboItem><Id>#CurrentDate#</Id><Value>#CurrentDate#</Value><Caption><zh_CN>今天</zh_CN></Caption></ComboItem></Items></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_gettodayedit_zh_CN', 'ide_gettodayedit', 'zh_CN', '获取当前日期');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_gettodayedit', 'ide_gettodayedit', 'DynamicFormModel', '', 'ide_gettodayedit', NULL, '<FormMetadata>
<Id>ide_gettodayedit</Id><EntityId>ide_gettodayedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_gettodayedit</Id><Key>ide_gettodayedit</Key><Name><zh_CN>获取当前日期</zh_CN></Name></FormAp>
<FieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><FieldId>defaultvalue</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_gettodayedit_zh_CN', 'ide_gettodayedit', 'zh_CN', '获取当前日期');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_getnowedit', 'ide_getnowedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_getnowedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_getnowedit</Id><Key>ide_getnowedit</Key><Name><zh_CN>获取当前日期时间</zh_CN></Name></MainEntity>
<ComboField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><DefValue>#CurrentDatetime#</DefValue><Items><ComboItem><Id>#CurrentDatetime#</Id><Value>#CurrentDatetime#</Value><Caption><zh_CN>现在</zh_CN></Caption></ComboItem></Items></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getnowedit_zh_CN', 'ide_getnowedit', 'zh_CN', '获取当前日期时间');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getnowedit', 'ide_getnowedit', 'DynamicFormModel', '', 'ide_getnowedit', NULL, '<FormMetadata>
<Id>ide_getnowedit</Id><EntityId>ide_getnowedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_getnowedit</Id><Key>ide_getnowedit</Key><Name><zh_CN>获取当前日期时间</zh_CN></Name></FormAp>
<FieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><FieldId>defaultvalue</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getnowedit_zh_CN', 'ide_getnowedit', 'zh_CN', '获取当前日期时间');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_getcurrentorgedit', 'ide_getcurrentorgedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_getcurrentorgedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_getcurrentorgedit</Id><Key>ide_getcurrentorgedit</Key><Name><zh_CN>获取当前组织</zh_CN></Name></MainEntity>
<ComboField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><DefValue>#CurrentOrg#</DefValue><Items><ComboItem><Id>#CurrentOrg#</Id><Value>#CurrentOrg#</Value><Caption><zh_CN>当前组织</zh_CN></Caption></ComboItem></Items></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getcurrentorgedit_zh_CN', 'ide_getcurrentorgedit', 'zh_CN', '获取当前组织');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getcurrentorgedit', 'ide_getcurrentorgedit', 'DynamicFormModel', '', 'ide_getcurrentorgedit', NULL, '<FormMetadata>
<Id>ide_getcurrentorgedit</Id><EntityId>ide_getcurrentorgedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_getcurrentorgedit</Id><Key>ide_getcurrentorgedit</Key><Name><zh_CN>获取当前组织</zh_CN></Name></FormAp>
<FieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><FieldId>defaultvalue</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getcurrentorgedit_zh_CN', 'ide_getcurrentorgedit', 'zh_CN', '获取当前组织');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_getcurrentuseredit', 'ide_getcurrentuseredit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_getcurrentuseredit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_getcurrentuseredit</Id><Key>ide_getcurrentuseredit</Key><Name><zh_CN>获取当前用户</zh_CN></Name></MainEntity>
<ComboField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><DefValue>#CurrentUser#</DefValue><Items><ComboItem><Id>#CurrentUser#</Id><Value>#CurrentUser#</Value><Caption><zh_CN>当前用户</zh_CN></Caption></ComboItem></Items></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getcurrentuseredit_zh_CN', 'ide_getcurrentuseredit', 'zh_CN', '获取当前用户');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getcurrentuseredit', 'ide_getcurrentuseredit', 'DynamicFormModel', '', 'ide_getcurrentuseredit', NULL, '<FormMetadata>
<Id>ide_getcurrentuseredit</Id><EntityId>ide_getcurrentuseredit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_getcurrentuseredit</Id><Key>ide_getcurrentuseredit</Key><Name><zh_CN>获取当前用户</zh_CN></Name></FormAp>
<FieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><FieldId>defaultvalue</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getcurrentuseredit_zh_CN', 'ide_getcurrentuseredit', 'zh_CN', '获取当前用户');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_func_todate', 'bos_func_todate', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>bos_func_todate</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_func_todate</Id><Key>bos_func_todate</Key><Name><zh_CN>获取指定日期</zh_CN></Name></MainEntity>
<DateTimeField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>日期</zh_CN></Name></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_func_todate_zh_CN', 'bos_func_todate', 'zh_CN', '获取指定日期');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_func_todate', 'bos_func_todate', 'DynamicFormModel', '', 'bos_func_todate', NULL, '<FormMetadata>
<Id>bos_func_todate</Id><EntityId>bos_func_todate</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_func_todate</Id><Key>bos_func_todate</Key><Name><zh_CN>获取指定日期</zh_CN></Name></FormAp>
<FieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>日期</zh_CN></Name><FieldId>defaultvalue</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_func_todate_zh_CN', 'bos_func_todate', 'zh_CN', '获取指定日期');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_getcheckboxedit', 'ide_getcheckboxedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_getcheckboxedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_getcheckboxedit</Id><Key>ide_getcheckboxedit</Key><Name><zh_CN>获取复选框默认值</zh_CN></Name></MainEntity>
<CheckBoxField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getcheckboxedit_zh_CN', 'ide_getcheckboxedit', 'zh_CN', '获取复选框默认值');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getcheckboxedit', 'ide_getcheckboxedit', 'DynamicFormModel', '', 'ide_getcheckboxedit', NULL, '<FormMetadata>
<Id>ide_getcheckboxedit</Id><EntityId>ide_getcheckboxedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_getcheckboxedit</Id><Key>ide_getcheckboxedit</Key><Name><zh_CN>获取复选框默认值</zh_CN></Name></FormAp>
<FieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>缺省值</zh_CN></Name><FieldId>defaultvalue</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getcheckboxedit_zh_CN', 'ide_getcheckboxedit', 'zh_CN', '获取复选框默认值');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_getbasedataedit', 'ide_getbasedataedit', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_getbasedataedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_getbasedataedit</Id><Key>ide_getbasedataedit</Key><Name><zh_CN>获取基础资料</zh_CN></Name></MainEntity>
<TextField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>编码</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getbasedataedit_zh_CN', 'ide_getbasedataedit', 'zh_CN', '获取基础资料');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getbasedataedit', 'ide_getbasedataedit', 'DynamicFormModel', '', 'ide_getbasedataedit', NULL, '<FormMetadata>
<Id>ide_getbasedataedit</Id><EntityId>ide_getbasedataedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_getbasedataedit</Id><Key>ide_getbasedataedit</Key><Name><zh_CN>获取基础资料</zh_CN></Name></FormAp>
<FieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>defaultvalue</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getbasedataedit_zh_CN', 'ide_getbasedataedit', 'zh_CN', '获取基础资料');
-- The default-value editor's panels below (an org, base data, an admin division, a city, an enum), each opened as a form
-- of its own: each on an entity of its own, extending the base data panel's.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('ide_getorgedit', 'ide_getorgedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', NULL,
'<EntityMetadata><Id>ide_getorgedit</Id><ParentId>ide_getbasedataedit</ParentId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>获取指定组织</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('ide_getmulbasedataedit', 'ide_getmulbasedataedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', NULL,
'<EntityMetadata><Id>ide_getmulbasedataedit</Id><ParentId>ide_getbasedataedit</ParentId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>获取多选基础资料</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('ide_getadmindivisionedit', 'ide_getadmindivisionedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', NULL,
'<EntityMetadata><Id>ide_getadmindivisionedit</Id><ParentId>ide_getbasedataedit</ParentId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>获取行政区划</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('ide_city_default', 'ide_city_default', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', NULL,
'<EntityMetadata><Id>ide_city_default</Id><ParentId>ide_getbasedataedit</ParentId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>指定城市</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('ide_getenumedit', 'ide_getenumedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', NULL,
'<EntityMetadata><Id>ide_getenumedit</Id><ParentId>ide_getbasedataedit</ParentId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>获取枚举值</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FBIZAPPID, FDATA) VALUES ('ide_getmulenumedit', 'ide_getmulenumedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', NULL,
'<EntityMetadata><Id>ide_getmulenumedit</Id><ParentId>ide_getbasedataedit</ParentId><ModelType>DynamicFormModel</ModelType><Name><zh_CN>获取多选下拉列表</zh_CN></Name></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getorgedit_zh_CN', 'ide_getorgedit', 'zh_CN', '获取指定组织'), ('ide_getmulbasedataedit_zh_CN', 'ide_getmulbasedataedit', 'zh_CN', '获取多选基础资料'), ('ide_getadmindivisionedit_zh_CN', 'ide_getadmindivisionedit', 'zh_CN', '获取行政区划'), ('ide_city_default_zh_CN', 'ide_city_default', 'zh_CN', '指定城市'), ('ide_getenumedit_zh_CN', 'ide_getenumedit', 'zh_CN', '获取枚举值'), ('ide_getmulenumedit_zh_CN', 'ide_getmulenumedit', 'zh_CN', '获取多选下拉列表');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getorgedit', 'ide_getorgedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', 'ide_getorgedit', NULL,
'<FormMetadata><Id>ide_getorgedit</Id><ParentId>ide_getbasedataedit</ParentId><EntityId>ide_getorgedit</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>ide_getbasedataedit</Id><Key>ide_getorgedit</Key><Name><zh_CN>获取指定组织</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getorgedit_zh_CN', 'ide_getorgedit', 'zh_CN', '获取指定组织');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getmulbasedataedit', 'ide_getmulbasedataedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', 'ide_getmulbasedataedit', NULL,
'<FormMetadata><Id>ide_getmulbasedataedit</Id><ParentId>ide_getbasedataedit</ParentId><EntityId>ide_getmulbasedataedit</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>ide_getbasedataedit</Id><Key>ide_getmulbasedataedit</Key><Name><zh_CN>获取多选基础资料</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getmulbasedataedit_zh_CN', 'ide_getmulbasedataedit', 'zh_CN', '获取多选基础资料');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getadmindivisionedit', 'ide_getadmindivisionedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', 'ide_getadmindivisionedit', NULL,
'<FormMetadata><Id>ide_getadmindivisionedit</Id><ParentId>ide_getbasedataedit</ParentId><EntityId>ide_getadmindivisionedit</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>ide_getbasedataedit</Id><Key>ide_getadmindivisionedit</Key><Name><zh_CN>获取行政区划</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getadmindivisionedit_zh_CN', 'ide_getadmindivisionedit', 'zh_CN', '获取行政区划');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_city_default', 'ide_city_default', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', 'ide_city_default', NULL,
'<FormMetadata><Id>ide_city_default</Id><ParentId>ide_getbasedataedit</ParentId><EntityId>ide_city_default</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>ide_getbasedataedit</Id><Key>ide_city_default</Key><Name><zh_CN>指定城市</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_city_default_zh_CN', 'ide_city_default', 'zh_CN', '指定城市');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getenumedit', 'ide_getenumedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', 'ide_getenumedit', NULL,
'<FormMetadata><Id>ide_getenumedit</Id><ParentId>ide_getbasedataedit</ParentId><EntityId>ide_getenumedit</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>ide_getbasedataedit</Id><Key>ide_getenumedit</Key><Name><zh_CN>获取枚举值</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getenumedit_zh_CN', 'ide_getenumedit', 'zh_CN', '获取枚举值');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FPARENTID, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_getmulenumedit', 'ide_getmulenumedit', 'DynamicFormModel', 'ide_getbasedataedit', 'ide_getbasedataedit', 'ide_getmulenumedit', NULL,
'<FormMetadata><Id>ide_getmulenumedit</Id><ParentId>ide_getbasedataedit</ParentId><EntityId>ide_getmulenumedit</EntityId><ModelType>DynamicFormModel</ModelType>
<Items><FormAp><Id>ide_getbasedataedit</Id><Key>ide_getmulenumedit</Key><Name><zh_CN>获取多选下拉列表</zh_CN></Name></FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_getmulenumedit_zh_CN', 'ide_getmulenumedit', 'zh_CN', '获取多选下拉列表');
-- The operation editor's dialogs (OperationEditPlugin): its validations and its business rules, a row a rule, each
-- column a setting of the rule (the rule as it came kept in the hidden column rule), and its permission item, picked
-- from the entity's permission items by the entity designer's picker, whose rows are keyed by the item (a text key).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_validrules', 'ide_validrules', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_validrules</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_validrules</Id><Key>ide_validrules</Key><Name><zh_CN>校验规则</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>校验规则</zh_CN></Name><ParentId>ide_validrules</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<LargeTextField><Id>rule</Id><Key>rule</Key><Name><zh_CN>规则</zh_CN></Name><ParentId>entryentity</ParentId></LargeTextField>
<TextField><Id>Description</Id><Key>Description</Key><Name><zh_CN>描述</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>启用</zh_CN></Name><ParentId>entryentity</ParentId><DefValue>true</DefValue></CheckBoxField>
<TextField><Id>class</Id><Key>class</Key><Name><zh_CN>校验器</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<ComboField><Id>levelId</Id><Key>levelId</Key><Name><zh_CN>级别</zh_CN></Name><ParentId>entryentity</ParentId><DefValue>2</DefValue><Items><ComboItem><Id>0</Id><Value>0</Value><Caption><zh_CN>提示</zh_CN></Caption></ComboItem><ComboItem><Id>1</Id><Value>1</Value><Caption><zh_CN>警告</zh_CN></Caption></ComboItem><ComboItem><Id>2</Id><Value>2</Value><Caption><zh_CN>错误</zh_CN></Caption></ComboItem><ComboItem><Id>3</Id><Value>3</Value><Caption><zh_CN>严重错误</zh_CN></Caption></ComboItem></Items></ComboField>
<TextField><Id>express</Id><Key>express</Key><Name><zh_CN>条件表达式</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>message</Id><Key>message</Key><Name><zh_CN>提示信息</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<ComboField><Id>validateType</Id><Key>validateType</Key><Name><zh_CN>校验类型</zh_CN></Name><ParentId>entryentity</ParentId><DefValue>custom</DefValue><Items><ComboItem><Id>custom</Id><Value>custom</Value><Caption><zh_CN>自定义</zh_CN></Caption></ComboItem><ComboItem><Id>email</Id><Value>email</Value><Caption><zh_CN>邮箱</zh_CN></Caption></ComboItem><ComboItem><Id>cmic18</Id><Value>cmic18</Value><Caption><zh_CN>身份证号</zh_CN></Caption></ComboItem><ComboItem><Id>url</Id><Value>url</Value><Caption><zh_CN>网址</zh_CN></Caption></ComboItem></Items></ComboField>
<TextField><Id>regex</Id><Key>regex</Key><Name><zh_CN>正则表达式</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>ignoreBlank</Id><Key>ignoreBlank</Key><Name><zh_CN>忽略空值</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>fields</Id><Key>fields</Key><Name><zh_CN>字段</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_validrules_zh_CN', 'ide_validrules', 'zh_CN', '校验规则');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_validrules', 'ide_validrules', 'DynamicFormModel', '', 'ide_validrules', NULL, '<FormMetadata>
<Id>ide_validrules</Id><EntityId>ide_validrules</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_validrules</Id><Key>ide_validrules</Key><Name><zh_CN>校验规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationRuleListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>校验规则</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>rule</Id><Key>rule</Key><Name><zh_CN>规则</zh_CN></Name><FieldId>rule</FieldId><ParentId>entryentity</ParentId><Hidden>true</Hidden></EntryFieldAp>
<EntryFieldAp><Id>Description</Id><Key>Description</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>Description</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>启用</zh_CN></Name><FieldId>enabled</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>class</Id><Key>class</Key><Name><zh_CN>校验器</zh_CN></Name><FieldId>class</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>levelId</Id><Key>levelId</Key><Name><zh_CN>级别</zh_CN></Name><FieldId>levelId</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>express</Id><Key>express</Key><Name><zh_CN>条件表达式</zh_CN></Name><FieldId>express</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>message</Id><Key>message</Key><Name><zh_CN>提示信息</zh_CN></Name><FieldId>message</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>validateType</Id><Key>validateType</Key><Name><zh_CN>校验类型</zh_CN></Name><FieldId>validateType</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>regex</Id><Key>regex</Key><Name><zh_CN>正则表达式</zh_CN></Name><FieldId>regex</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ignoreBlank</Id><Key>ignoreBlank</Key><Name><zh_CN>忽略空值</zh_CN></Name><FieldId>ignoreBlank</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fields</Id><Key>fields</Key><Name><zh_CN>字段</zh_CN></Name><FieldId>fields</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnnew</Id><Key>btnnew</Key><Name><zh_CN>新增</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btndel</Id><Key>btndel</Key><Name><zh_CN>删除</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_validrules_zh_CN', 'ide_validrules', 'zh_CN', '校验规则');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_opbizrulelist', 'ide_opbizrulelist', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_opbizrulelist</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_opbizrulelist</Id><Key>ide_opbizrulelist</Key><Name><zh_CN>业务规则</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>业务规则</zh_CN></Name><ParentId>ide_opbizrulelist</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<LargeTextField><Id>rule</Id><Key>rule</Key><Name><zh_CN>规则</zh_CN></Name><ParentId>entryentity</ParentId></LargeTextField>
<TextField><Id>Key</Id><Key>Key</Key><Name><zh_CN>标识</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>Name</Id><Key>Name</Key><Name><zh_CN>名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<ComboField><Id>RuleType</Id><Key>RuleType</Key><Name><zh_CN>类型</zh_CN></Name><ParentId>entryentity</ParentId></ComboField>
<LargeTextField><Id>Parameter</Id><Key>Parameter</Key><Name><zh_CN>参数</zh_CN></Name><ParentId>entryentity</ParentId></LargeTextField>
<TextField><Id>Precondition</Id><Key>Precondition</Key><Name><zh_CN>前置条件</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_opbizrulelist_zh_CN', 'ide_opbizrulelist', 'zh_CN', '业务规则');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_opbizrulelist', 'ide_opbizrulelist', 'DynamicFormModel', '', 'ide_opbizrulelist', NULL, '<FormMetadata>
<Id>ide_opbizrulelist</Id><EntityId>ide_opbizrulelist</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_opbizrulelist</Id><Key>ide_opbizrulelist</Key><Name><zh_CN>业务规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.property.OperationRuleListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>业务规则</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>rule</Id><Key>rule</Key><Name><zh_CN>规则</zh_CN></Name><FieldId>rule</FieldId><ParentId>entryentity</ParentId><Hidden>true</Hidden></EntryFieldAp>
<EntryFieldAp><Id>Key</Id><Key>Key</Key><Name><zh_CN>标识</zh_CN></Name><FieldId>Key</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>Name</Id><Key>Name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>Name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>RuleType</Id><Key>RuleType</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>RuleType</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>Parameter</Id><Key>Parameter</Key><Name><zh_CN>参数</zh_CN></Name><FieldId>Parameter</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>Precondition</Id><Key>Precondition</Key><Name><zh_CN>前置条件</zh_CN></Name><FieldId>Precondition</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnnew</Id><Key>btnnew</Key><Name><zh_CN>新增</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btndel</Id><Key>btndel</Key><Name><zh_CN>删除</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_opbizrulelist_zh_CN', 'ide_opbizrulelist', 'zh_CN', '业务规则');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_permitemsselect', 'ide_permitemsselect', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_permitemsselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_permitemsselect</Id><Key>ide_permitemsselect</Key><Name><zh_CN>权限项</zh_CN></Name><PkType>0</PkType></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>权限项</zh_CN></Name><ParentId>ide_permitemsselect</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_permitemsselect_zh_CN', 'ide_permitemsselect', 'zh_CN', '权限项');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_permitemsselect', 'ide_permitemsselect', 'DynamicFormModel', '', 'ide_permitemsselect', NULL, '<FormMetadata>
<Id>ide_permitemsselect</Id><EntityId>ide_permitemsselect</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_permitemsselect</Id><Key>ide_permitemsselect</Key><Name><zh_CN>权限项</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.newdevportal.entity.designer.operation.OperInPermSelectPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>权限项</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>reset</Id><Key>reset</Key><Name><zh_CN>重置</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_permitemsselect_zh_CN', 'ide_permitemsselect', 'zh_CN', '权限项');
-- rule designer dialogs
-- The dialogs of the conversion rule designer and the write-back rule editor: the formula and the condition (a filter
-- too) of a rule, on the fields of a bill, each made in the formula designer bos_formulaplatdesign or typed; a field's
-- values taken by condition (a row a condition, edited in the condition dialog); a business rule; the items of a combo
-- field, one picked as a constant; the bill type map's test; the rule's XML; the report of a rule that fails its check.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_formula', 'botp_formula', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_formula</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_formula</Id><Key>botp_formula</Key><Name><zh_CN>公式</zh_CN></Name></MainEntity>
<LargeTextField><Id>expression</Id><Key>expression</Key><Name><zh_CN>公式</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_formula', 'botp_formula', 'DynamicFormModel', '', 'botp_formula', NULL, '<FormMetadata>
<Id>botp_formula</Id><EntityId>botp_formula</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_formula</Id><Key>botp_formula</Key><Name><zh_CN>公式</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.FormulaEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>expression</Id><Key>expression</Key><Name><zh_CN>公式</zh_CN></Name><FieldId>expression</FieldId></FieldAp>
<ButtonAp><Id>btnedit</Id><Key>btnedit</Key><Name><zh_CN>公式设计器</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_condition', 'botp_condition', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_condition</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_condition</Id><Key>botp_condition</Key><Name><zh_CN>条件</zh_CN></Name></MainEntity>
<LargeTextField><Id>expression</Id><Key>expression</Key><Name><zh_CN>公式</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_condition', 'botp_condition', 'DynamicFormModel', '', 'botp_condition', NULL, '<FormMetadata>
<Id>botp_condition</Id><EntityId>botp_condition</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_condition</Id><Key>botp_condition</Key><Name><zh_CN>条件</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.FormulaEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FilterGridAp><Id>filtergrid</Id><Key>filtergrid</Key><Name><zh_CN>过滤条件</zh_CN></Name></FilterGridAp>
<FieldAp><Id>expression</Id><Key>expression</Key><Name><zh_CN>公式</zh_CN></Name><FieldId>expression</FieldId></FieldAp>
<ButtonAp><Id>btnedit</Id><Key>btnedit</Key><Name><zh_CN>公式设计器</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_getvalbycondition', 'botp_getvalbycondition', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_getvalbycondition</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_getvalbycondition</Id><Key>botp_getvalbycondition</Key><Name><zh_CN>按条件取值</zh_CN></Name><Operations><Operation><Id>newentry</Id><Key>newentry</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>conditions</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>deleteentry</Id><Key>deleteentry</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>conditions</EntryId></EntryOpParameter></Parameter></Operation></Operations></MainEntity>
<EntryEntity><Id>conditions</Id><Key>conditions</Key><DefaultRows>0</DefaultRows><Name><zh_CN>条件</zh_CN></Name><ParentId>botp_getvalbycondition</ParentId></EntryEntity>
<LargeTextField><Id>condition</Id><Key>condition</Key><Name><zh_CN>条件</zh_CN></Name><ParentId>conditions</ParentId></LargeTextField>
<TextField><Id>conditiondesc</Id><Key>conditiondesc</Key><Name><zh_CN>条件与取值</zh_CN></Name><ParentId>conditions</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_getvalbycondition', 'botp_getvalbycondition', 'DynamicFormModel', '', 'botp_getvalbycondition', NULL, '<FormMetadata>
<Id>botp_getvalbycondition</Id><EntityId>botp_getvalbycondition</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_getvalbycondition</Id><Key>botp_getvalbycondition</Key><Name><zh_CN>按条件取值</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.GetValByConditionEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ToolbarAp><Id>toolbar</Id><Key>toolbar</Key></ToolbarAp>
<BarItemAp><Id>btnaddrow</Id><Key>btnaddrow</Key><ParentId>toolbar</ParentId><OperationKey>newentry</OperationKey><Name><zh_CN>增行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btndelrow</Id><Key>btndelrow</Key><ParentId>toolbar</ParentId><OperationKey>deleteentry</OperationKey><Name><zh_CN>删行</zh_CN></Name></BarItemAp>
<EntryAp><Id>conditions</Id><Key>conditions</Key><Name><zh_CN>条件</zh_CN></Name><EntryId>conditions</EntryId></EntryAp>
<EntryFieldAp><Id>condition</Id><Key>condition</Key><Name><zh_CN>条件</zh_CN></Name><FieldId>condition</FieldId><ParentId>conditions</ParentId><Hidden>true</Hidden></EntryFieldAp>
<EntryFieldAp><Id>conditiondesc</Id><Key>conditiondesc</Key><Name><zh_CN>条件与取值</zh_CN></Name><FieldId>conditiondesc</FieldId><ParentId>conditions</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_updatedataservice', 'botp_updatedataservice', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_updatedataservice</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_updatedataservice</Id><Key>botp_updatedataservice</Key><Name><zh_CN>业务规则</zh_CN></Name></MainEntity>
<TextField><Id>description</Id><Key>description</Key><Name><zh_CN>描述</zh_CN></Name></TextField>
<LargeTextField><Id>expression</Id><Key>expression</Key><Name><zh_CN>赋值公式</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_updatedataservice', 'botp_updatedataservice', 'DynamicFormModel', '', 'botp_updatedataservice', NULL, '<FormMetadata>
<Id>botp_updatedataservice</Id><EntityId>botp_updatedataservice</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_updatedataservice</Id><Key>botp_updatedataservice</Key><Name><zh_CN>业务规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.UpdateDataServiceEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>description</Id><Key>description</Key><Name><zh_CN>描述</zh_CN></Name><FieldId>description</FieldId></FieldAp>
<FieldAp><Id>expression</Id><Key>expression</Key><Name><zh_CN>赋值公式</zh_CN></Name><FieldId>expression</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ide_comboitemsselect', 'ide_comboitemsselect', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>ide_comboitemsselect</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_comboitemsselect</Id><Key>ide_comboitemsselect</Key><Name><zh_CN>选择下拉项</zh_CN></Name></MainEntity>
<EntryEntity><Id>items</Id><Key>items</Key><DefaultRows>0</DefaultRows><Name><zh_CN>下拉项</zh_CN></Name><ParentId>ide_comboitemsselect</ParentId></EntryEntity>
<TextField><Id>value</Id><Key>value</Key><Name><zh_CN>值</zh_CN></Name><ParentId>items</ParentId></TextField>
<TextField><Id>caption</Id><Key>caption</Key><Name><zh_CN>名称</zh_CN></Name><ParentId>items</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ide_comboitemsselect', 'ide_comboitemsselect', 'DynamicFormModel', '', 'ide_comboitemsselect', NULL, '<FormMetadata>
<Id>ide_comboitemsselect</Id><EntityId>ide_comboitemsselect</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_comboitemsselect</Id><Key>ide_comboitemsselect</Key><Name><zh_CN>选择下拉项</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.ComboItemsSelectEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>items</Id><Key>items</Key><Name><zh_CN>下拉项</zh_CN></Name><EntryId>items</EntryId></EntryAp>
<EntryFieldAp><Id>value</Id><Key>value</Key><Name><zh_CN>值</zh_CN></Name><FieldId>value</FieldId><ParentId>items</ParentId></EntryFieldAp>
<EntryFieldAp><Id>caption</Id><Key>caption</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>caption</FieldId><ParentId>items</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_billtypemaptest', 'botp_billtypemaptest', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_billtypemaptest</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_billtypemaptest</Id><Key>botp_billtypemaptest</Key><Name><zh_CN>单据类型映射测试</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_billtypemaptest', 'botp_billtypemaptest', 'DynamicFormModel', '', 'botp_billtypemaptest', NULL, '<FormMetadata>
<Id>botp_billtypemaptest</Id><EntityId>botp_billtypemaptest</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_billtypemaptest</Id><Key>botp_billtypemaptest</Key><Name><zh_CN>单据类型映射测试</zh_CN></Name></FormAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_convertrulexml', 'botp_convertrulexml', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_convertrulexml</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_convertrulexml</Id><Key>botp_convertrulexml</Key><Name><zh_CN>转换规则XML</zh_CN></Name></MainEntity>
<LargeTextField><Id>xml</Id><Key>xml</Key><Name><zh_CN>XML</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_convertrulexml', 'botp_convertrulexml', 'DynamicFormModel', '', 'botp_convertrulexml', NULL, '<FormMetadata>
<Id>botp_convertrulexml</Id><EntityId>botp_convertrulexml</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_convertrulexml</Id><Key>botp_convertrulexml</Key><Name><zh_CN>转换规则XML</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.ConvertRuleXmlEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>xml</Id><Key>xml</Key><Name><zh_CN>XML</zh_CN></Name><FieldId>xml</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_rulecheckreport', 'botp_rulecheckreport', 'DynamicFormModel', NULL, '<EntityMetadata>
<Id>botp_rulecheckreport</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_rulecheckreport</Id><Key>botp_rulecheckreport</Key><Name><zh_CN>规则检查报告</zh_CN></Name></MainEntity>
<EntryEntity><Id>errors</Id><Key>errors</Key><DefaultRows>0</DefaultRows><Name><zh_CN>错误</zh_CN></Name><ParentId>botp_rulecheckreport</ParentId></EntryEntity>
<TextField><Id>checkpoint</Id><Key>checkpoint</Key><Name><zh_CN>检查位置</zh_CN></Name><ParentId>errors</ParentId></TextField>
<TextField><Id>message</Id><Key>message</Key><Name><zh_CN>错误信息</zh_CN></Name><ParentId>errors</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_rulecheckreport', 'botp_rulecheckreport', 'DynamicFormModel', '', 'botp_rulecheckreport', NULL, '<FormMetadata>
<Id>botp_rulecheckreport</Id><EntityId>botp_rulecheckreport</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_rulecheckreport</Id><Key>botp_rulecheckreport</Key><Name><zh_CN>规则检查报告</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.designer.botp.RuleCheckReportPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>errors</Id><Key>errors</Key><Name><zh_CN>错误</zh_CN></Name><EntryId>errors</EntryId></EntryAp>
<EntryFieldAp><Id>checkpoint</Id><Key>checkpoint</Key><Name><zh_CN>检查位置</zh_CN></Name><FieldId>checkpoint</FieldId><ParentId>errors</ParentId></EntryFieldAp>
<EntryFieldAp><Id>message</Id><Key>message</Key><Name><zh_CN>错误信息</zh_CN></Name><FieldId>message</FieldId><ParentId>errors</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_formula_zh_CN', 'botp_formula', 'zh_CN', '公式'),
('botp_condition_zh_CN', 'botp_condition', 'zh_CN', '条件'), ('botp_getvalbycondition_zh_CN', 'botp_getvalbycondition', 'zh_CN', '按条件取值'),
('botp_updatedataservice_zh_CN', 'botp_updatedataservice', 'zh_CN', '业务规则'), ('ide_comboitemsselect_zh_CN', 'ide_comboitemsselect', 'zh_CN', '选择下拉项'),
('botp_billtypemaptest_zh_CN', 'botp_billtypemaptest', 'zh_CN', '单据类型映射测试'), ('botp_convertrulexml_zh_CN', 'botp_convertrulexml', 'zh_CN', '转换规则XML'),
('botp_rulecheckreport_zh_CN', 'botp_rulecheckreport', 'zh_CN', '规则检查报告');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_formula_zh_CN', 'botp_formula', 'zh_CN', '公式'),
('botp_condition_zh_CN', 'botp_condition', 'zh_CN', '条件'), ('botp_getvalbycondition_zh_CN', 'botp_getvalbycondition', 'zh_CN', '按条件取值'),
('botp_updatedataservice_zh_CN', 'botp_updatedataservice', 'zh_CN', '业务规则'), ('ide_comboitemsselect_zh_CN', 'ide_comboitemsselect', 'zh_CN', '选择下拉项'),
('botp_billtypemaptest_zh_CN', 'botp_billtypemaptest', 'zh_CN', '单据类型映射测试'), ('botp_convertrulexml_zh_CN', 'botp_convertrulexml', 'zh_CN', '转换规则XML'),
('botp_rulecheckreport_zh_CN', 'botp_rulecheckreport', 'zh_CN', '规则检查报告');
