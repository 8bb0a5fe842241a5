-- Part 002_bos: the forms of its screens (an entity with the fields a plug-in reads or binds, a layout with the
-- controls it looks up or listens to, the plug-in registered), the tables of their bills and the seed rows that a
-- screen's first step needs.
CREATE TABLE IF NOT EXISTS t_botp_srcbill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(255), fbillstatus VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_botp_srcbill_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fqty DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_botp_tgtbill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(255), fbillstatus VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_botp_tgtbill_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fqty DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_botp_tgtbill_lk (flinkid BIGINT PRIMARY KEY, fentryid BIGINT, fstableid BIGINT, fsbillid BIGINT, fsid BIGINT);
CREATE TABLE IF NOT EXISTS t_bas_billtypefieldctl (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fmustinput CHAR(1) DEFAULT '0', fenabled CHAR(1) DEFAULT '0', feditenabled CHAR(1) DEFAULT '0', fsubmitenabled CHAR(1) DEFAULT '0', fauditenabled CHAR(1) DEFAULT '0', fvinit CHAR(1) DEFAULT '0', fvnew CHAR(1) DEFAULT '0', fvedit CHAR(1) DEFAULT '0', fvview CHAR(1) DEFAULT '0', fvsubmit CHAR(1) DEFAULT '0', fvaudit CHAR(1) DEFAULT '0', fsysmustinput CHAR(1) DEFAULT '0', fisdeleted CHAR(1) DEFAULT '0', ffieldkey VARCHAR(255), ffieldname VARCHAR(255), fdefaultfuncparam VARCHAR(255), fdefaultvalue VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bas_billtypefieldctl_d (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fmustinput_d CHAR(1) DEFAULT '0', fenabled_d CHAR(1) DEFAULT '0', feditenabled_d CHAR(1) DEFAULT '0', fsubmitenabled_d CHAR(1) DEFAULT '0', fauditenabled_d CHAR(1) DEFAULT '0', fvinit_d CHAR(1) DEFAULT '0', fvnew_d CHAR(1) DEFAULT '0', fvedit_d CHAR(1) DEFAULT '0', fvview_d CHAR(1) DEFAULT '0', fvsubmit_d CHAR(1) DEFAULT '0', fvaudit_d CHAR(1) DEFAULT '0', fsysmustinput_d CHAR(1) DEFAULT '0', fisdeleted_d CHAR(1) DEFAULT '0', ffieldkey_d VARCHAR(255), ffieldname_d VARCHAR(255), fdefaultfuncparam_d VARCHAR(255), fdefaultvalue_d VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_apiservice_header (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fheadername VARCHAR(255), fheadervalue VARCHAR(255), fheaderdes VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_apiservice_url (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, furlparamname VARCHAR(255), furlparamtype VARCHAR(255), furlparammust CHAR(1) DEFAULT '0', furlparamdes VARCHAR(255), furlparamexample VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_apiservice_body (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fpid BIGINT DEFAULT 0, fparamname VARCHAR(255), fparamtype VARCHAR(255), fmust CHAR(1) DEFAULT '0', fbodyparamdes VARCHAR(255), fexample VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_apiservice_resp (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fpid BIGINT DEFAULT 0, frespparamname VARCHAR(255), frespparamtype VARCHAR(255), frespparammust CHAR(1) DEFAULT '0', frespdes VARCHAR(255), frespexample VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_apiservice_filter (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, ffilter_left_bracket VARCHAR(255), ffilter_column VARCHAR(255), ffilter_compare VARCHAR(255), ffilter_value VARCHAR(255), ffilter_right_bracket VARCHAR(255), ffilter_link VARCHAR(255), ffilter_label VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_apiservice_ai (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fainumber VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_messagetype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fmessagetype VARCHAR(50), fbizobject VARCHAR(255), fappid VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_messagetype_cuttomtypepr (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fpropname VARCHAR(255), fproptype BIGINT DEFAULT 0, fpropdescription VARCHAR(255), frequired CHAR(1) DEFAULT '0', fmaximum VARCHAR(255), fexclusivemaximum CHAR(1) DEFAULT '0', fminimum VARCHAR(255), fexclusiveminimum CHAR(1) DEFAULT '0', fpattern VARCHAR(255), fnumberrange VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_messageproptype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_open_3rdapps (fid BIGINT PRIMARY KEY, fsyspwd VARCHAR(255), fpublickey VARCHAR, fsecuritypublickey VARCHAR, fsecurityprivatekey VARCHAR, fjwtasymmetic CHAR(1) DEFAULT '0', fnumber VARCHAR(255), fname VARCHAR(255), fallowallapi CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS T_CTS_LAYOUTSCHEME (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fformnumber VARCHAR(255), fstatus VARCHAR(255), fenable VARCHAR(255), fmasterid BIGINT DEFAULT 0, flayoutnumber VARCHAR(255), fmodifydate TIMESTAMP, fcreatorid BIGINT DEFAULT 0, fcreatedate TIMESTAMP, fmodifierid BIGINT DEFAULT 0, flayoutnumber_d VARCHAR(255));
CREATE TABLE IF NOT EXISTS T_CTS_LAYOUTSCHEMEFIELD (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fmustinput CHAR(1) DEFAULT '0', fenabled CHAR(1) DEFAULT '0', feditenabled CHAR(1) DEFAULT '0', fsubmitenabled CHAR(1) DEFAULT '0', fauditenabled CHAR(1) DEFAULT '0', fvinit CHAR(1) DEFAULT '0', fvnew CHAR(1) DEFAULT '0', fvedit CHAR(1) DEFAULT '0', fvview CHAR(1) DEFAULT '0', fvsubmit CHAR(1) DEFAULT '0', fvaudit CHAR(1) DEFAULT '0', ffieldkey VARCHAR(255), fdefaultvalue VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_cts_layoutschemeassign (fid BIGINT PRIMARY KEY, flayoutschemeid BIGINT DEFAULT 0, fbilltypeid BIGINT DEFAULT 0, ftype VARCHAR(255), forgid BIGINT DEFAULT 0, fcloudid VARCHAR(255), fappid VARCHAR(255), fstatus VARCHAR(255), fenable VARCHAR(255), fcreatorid BIGINT DEFAULT 0, fcreatedate TIMESTAMP, fmodifierid BIGINT DEFAULT 0, fmodifydate TIMESTAMP, fmasterid BIGINT DEFAULT 0, fincludesuborg VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bas_exportlog (fid BIGINT PRIMARY KEY, fbillno VARCHAR(255), fbizobject VARCHAR(255), fbillstatus VARCHAR(255), fexportstatus VARCHAR(255), fcreator VARCHAR(255), fexpttype VARCHAR(255), fdownloadurl VARCHAR(255), flogs CLOB, ftotal INT DEFAULT 0, fcomplete INT DEFAULT 0, fcreatetime TIMESTAMP, ffinishtime TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_bas_importlog (fid BIGINT PRIMARY KEY, fbillno VARCHAR(255), fname VARCHAR(255), fbillstatus VARCHAR(255), fimportstatus VARCHAR(255), fcreatetime TIMESTAMP, ftotal INT DEFAULT 0, ffailed INT DEFAULT 0, fmodifytime TIMESTAMP, fcreator BIGINT, fmodifier VARCHAR(255), fdata CLOB, fusetime VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bas_importlog_importurls (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fsrcfile VARCHAR(255), ffilename VARCHAR(255), fsucceedcount INT DEFAULT 0, ffailedcount INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_bas_importlog_importlogs (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, flogtitle VARCHAR(255), flog CLOB);
CREATE TABLE IF NOT EXISTS t_bas_importtask (fid BIGINT PRIMARY KEY, fstatus VARCHAR(255), fendtime TIMESTAMP, fdata CLOB, fprogress INT DEFAULT 0, ftotal INT DEFAULT 0, ffailed INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_bas_importtask_importurls (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, ffilename VARCHAR(255), fsucceedcount INT DEFAULT 0, ffailedcount INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_bas_importtask_importlogs (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, flogtitle VARCHAR(255), flog CLOB);
CREATE TABLE IF NOT EXISTS t_bas_aduitlog (fid BIGINT PRIMARY KEY, fuserid BIGINT, fbizappid VARCHAR(255), fbizobj VARCHAR(255), forgid BIGINT, foptime TIMESTAMP, fclienttype VARCHAR(255), fclientip VARCHAR(255), fopname VARCHAR(255), fopdescription VARCHAR(2000), fbillno VARCHAR(255), fmodifybillid VARCHAR(255), fmodifyfields CLOB, fmodifycontent VARCHAR(2000), fmodifycontent_tag CLOB);
CREATE TABLE IF NOT EXISTS t_bas_aduitrule (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fbizobj VARCHAR(255), fmodifyfields VARCHAR(2000), fenable CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_mutex_datalock (fid BIGINT PRIMARY KEY, fentitykey VARCHAR(255), fobjectid VARCHAR(255), foperationkey VARCHAR(255), fgroupid VARCHAR(255), fuserid BIGINT DEFAULT 0, fcreatetime TIMESTAMP, fclient VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bas_templatetree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), flongnumber VARCHAR(255), ffullname VARCHAR(255), fenable VARCHAR(255), fparentid BIGINT DEFAULT 0, flevel INT DEFAULT 1);
CREATE TABLE IF NOT EXISTS t_msg_sub (fid BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_msg_subentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fpubid VARCHAR(255), fpubname VARCHAR(255), fphotourl VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_msg_guid (fid BIGINT PRIMARY KEY, fuserid VARCHAR(255), fsubnumid VARCHAR(255), fmsgqty VARCHAR(255), fgroupid VARCHAR(255), fisrolling VARCHAR(255), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bas_mobileformconfig (fid BIGINT PRIMARY KEY, fnumber VARCHAR(255), fname VARCHAR(255), fbilltype VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_bas_mobileformconfig_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, ffieldkey VARCHAR(255), ffontcolor VARCHAR(255), ffontsize INT DEFAULT 0, ffieldpercent VARCHAR(255), fisvisible CHAR(1) DEFAULT '0', ffieldname VARCHAR(255), ffieldtype VARCHAR(255), fentrylocation VARCHAR(255), fisheadfield CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_bas_attachmenttest (fid BIGINT PRIMARY KEY, fbillno VARCHAR(255));
-- The open API services' names and descriptions in each language, their creator, create time and users (open_apiservice_new), the
-- apps whose services are authorised (APIServiceListPlugin) and the users a service is authorised to (open_apiauthorize,
-- APIServicePlugin); the names of the services that data.sql ships.
CREATE TABLE IF NOT EXISTS T_OPEN_APISERVICE_L (FPKID VARCHAR PRIMARY KEY, FID BIGINT, FLOCALEID VARCHAR, FNAME VARCHAR, FDISCRIPTION VARCHAR(255));
ALTER TABLE T_OPEN_APISERVICE ADD COLUMN IF NOT EXISTS FCREATORID BIGINT DEFAULT 0;
ALTER TABLE T_OPEN_APISERVICE ADD COLUMN IF NOT EXISTS FCREATETIME TIMESTAMP;
CREATE TABLE IF NOT EXISTS T_OPEN_APPAUTHORIZE (FID BIGINT PRIMARY KEY, FBIZAPP VARCHAR(255));
CREATE TABLE IF NOT EXISTS T_OPEN_APISERVICE_USERS (FPKID BIGINT PRIMARY KEY, FID BIGINT, FBASEDATAID BIGINT);
CREATE TABLE IF NOT EXISTS T_OPEN_APIAUTHORIZE (FID BIGINT PRIMARY KEY, FAPINUMBER VARCHAR(255));
CREATE TABLE IF NOT EXISTS T_OPEN_APIAUTHORIZE_USERS (FPKID BIGINT PRIMARY KEY, FID BIGINT, FBASEDATAID BIGINT);
INSERT INTO T_OPEN_APISERVICE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('1_zh_CN', 1, 'zh_CN', '查询界面主题'), ('2_zh_CN', 2, 'zh_CN', '载入界面主题');
CREATE TABLE IF NOT EXISTS t_bas_attachmenttest_attachmentfield (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);

-- The multi-line text dialog (a text filter's value, FilterContainer): the lines in, the edited text back.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_multitext', 'bos_multitext', 'DynamicFormModel',
'<EntityMetadata><Id>bos_multitext</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_multitext</Id><Key>bos_multitext</Key><Name><zh_CN>多行文本</zh_CN></Name></MainEntity>
<LargeTextField><Id>content_tag</Id><Key>content_tag</Key><Name><zh_CN>content_tag</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_multitext', 'bos_multitext', 'DynamicFormModel', '', 'bos_multitext',
'<FormMetadata><Id>bos_multitext</Id><EntityId>bos_multitext</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_multitext</Id><Key>bos_multitext</Key><Name><zh_CN>多行文本</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.MultiTextDialogPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>content_tag</Id><Key>content_tag</Key><Name><zh_CN>content_tag</zh_CN></Name><FieldId>content_tag</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_multitext_zh_CN', 'bos_multitext', 'zh_CN', '多行文本');

-- A drop-down picked in a dialog: the items offered, the values chosen back.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_popcomboedit', 'bos_popcomboedit', 'DynamicFormModel',
'<EntityMetadata><Id>bos_popcomboedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_popcomboedit</Id><Key>bos_popcomboedit</Key><Name><zh_CN>下拉选择</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_popcomboedit</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>value</Id><Key>value</Key><Name><zh_CN>value</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_popcomboedit', 'bos_popcomboedit', 'DynamicFormModel', '', 'bos_popcomboedit',
'<FormMetadata><Id>bos_popcomboedit</Id><EntityId>bos_popcomboedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_popcomboedit</Id><Key>bos_popcomboedit</Key><Name><zh_CN>下拉选择</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.PopComboEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>value</Id><Key>value</Key><Name><zh_CN>value</zh_CN></Name><FieldId>value</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_popcomboedit_zh_CN', 'bos_popcomboedit', 'zh_CN', '下拉选择');

-- The errors of an operation (MainOrgEdit): a title, the messages, and more of them on a click.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_operationresult', 'bos_operationresult', 'DynamicFormModel',
'<EntityMetadata><Id>bos_operationresult</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_operationresult</Id><Key>bos_operationresult</Key><Name><zh_CN>操作结果</zh_CN></Name></MainEntity>
<LargeTextField><Id>content</Id><Key>content</Key><Name><zh_CN>content</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_operationresult', 'bos_operationresult', 'DynamicFormModel', '', 'bos_operationresult',
'<FormMetadata><Id>bos_operationresult</Id><EntityId>bos_operationresult</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_operationresult</Id><Key>bos_operationresult</Key><Name><zh_CN>操作结果</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.OperationResultPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>content</Id><Key>content</Key><Name><zh_CN>content</zh_CN></Name><FieldId>content</FieldId></FieldAp>
<LabelAp><Id>ftitle</Id><Key>ftitle</Key></LabelAp>
<ButtonAp><Id>btnmore</Id><Key>btnmore</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_operationresult_zh_CN', 'bos_operationresult', 'zh_CN', '操作结果');

-- A report's columns dialog: each column shown or hidden.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_reportconfig', 'bos_reportconfig', 'DynamicFormModel',
'<EntityMetadata><Id>bos_reportconfig</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_reportconfig</Id><Key>bos_reportconfig</Key><Name><zh_CN>报表列设置</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_reportconfig</ParentId></EntryEntity>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>hide</Id><Key>hide</Key><Name><zh_CN>hide</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_reportconfig', 'bos_reportconfig', 'DynamicFormModel', '', 'bos_reportconfig',
'<FormMetadata><Id>bos_reportconfig</Id><EntityId>bos_reportconfig</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_reportconfig</Id><Key>bos_reportconfig</Key><Name><zh_CN>报表列设置</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ReportConfigPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><FieldId>fieldname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><FieldId>fieldkey</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>hide</Id><Key>hide</Key><Name><zh_CN>hide</zh_CN></Name><FieldId>hide</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>btnallshow</Id><Key>btnallshow</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnallhide</Id><Key>btnallhide</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_reportconfig_zh_CN', 'bos_reportconfig', 'zh_CN', '报表列设置');

-- A report's sort dialog: the columns to sort by, each ascending or descending.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_reportmultifieldsort', 'bos_reportmultifieldsort', 'DynamicFormModel',
'<EntityMetadata><Id>bos_reportmultifieldsort</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_reportmultifieldsort</Id><Key>bos_reportmultifieldsort</Key><Name><zh_CN>报表多字段排序</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_reportmultifieldsort</ParentId></EntryEntity>
<ComboField><Id>sortfield</Id><Key>sortfield</Key><Name><zh_CN>sortfield</zh_CN></Name><ParentId>entryentity</ParentId><Items></Items></ComboField>
<ComboField><Id>sortstyle</Id><Key>sortstyle</Key><Name><zh_CN>sortstyle</zh_CN></Name><ParentId>entryentity</ParentId><Items><ComboItem><Id>asc</Id><Caption><zh_CN>asc</zh_CN></Caption><Value>asc</Value></ComboItem><ComboItem><Id>desc</Id><Caption><zh_CN>desc</zh_CN></Caption><Value>desc</Value></ComboItem></Items></ComboField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_reportmultifieldsort', 'bos_reportmultifieldsort', 'DynamicFormModel', '', 'bos_reportmultifieldsort',
'<FormMetadata><Id>bos_reportmultifieldsort</Id><EntityId>bos_reportmultifieldsort</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_reportmultifieldsort</Id><Key>bos_reportmultifieldsort</Key><Name><zh_CN>报表多字段排序</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ReportMultiFieldSortPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>sortfield</Id><Key>sortfield</Key><Name><zh_CN>sortfield</zh_CN></Name><FieldId>sortfield</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sortstyle</Id><Key>sortstyle</Key><Name><zh_CN>sortstyle</zh_CN></Name><FieldId>sortstyle</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_reportmultifieldsort_zh_CN', 'bos_reportmultifieldsort', 'zh_CN', '报表多字段排序');

-- A list's columns dialog: the width, freezing and visibility of each column, and the summed fields, kept per user.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_listfieldscontrol', 'bos_listfieldscontrol', 'DynamicFormModel',
'<EntityMetadata><Id>bos_listfieldscontrol</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_listfieldscontrol</Id><Key>bos_listfieldscontrol</Key><Name><zh_CN>列表字段设置</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_listfieldscontrol</ParentId></EntryEntity>
<EntryEntity><Id>sumfieldsentry</Id><Key>sumfieldsentry</Key><Name><zh_CN>sumfieldsentry</zh_CN></Name><ParentId>bos_listfieldscontrol</ParentId></EntryEntity>
<TextField><Id>ffieldkey</Id><Key>ffieldkey</Key><Name><zh_CN>ffieldkey</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>ffieldname</Id><Key>ffieldname</Key><Name><zh_CN>ffieldname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fwidth</Id><Key>fwidth</Key><Name><zh_CN>fwidth</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>ffixed</Id><Key>ffixed</Key><Name><zh_CN>ffixed</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>falign</Id><Key>falign</Key><Name><zh_CN>falign</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<IntegerField><Id>fvisiblevalue</Id><Key>fvisiblevalue</Key><Name><zh_CN>fvisiblevalue</zh_CN></Name><ParentId>entryentity</ParentId></IntegerField>
<CheckBoxField><Id>fvisible</Id><Key>fvisible</Key><Name><zh_CN>fvisible</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>fclass</Id><Key>fclass</Key><Name><zh_CN>fclass</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<CheckBoxField><Id>fisheader</Id><Key>fisheader</Key><Name><zh_CN>fisheader</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><ParentId>sumfieldsentry</ParentId></TextField>
<TextField><Id>fieldcaption</Id><Key>fieldcaption</Key><Name><zh_CN>fieldcaption</zh_CN></Name><ParentId>sumfieldsentry</ParentId></TextField>
<CheckBoxField><Id>checked</Id><Key>checked</Key><Name><zh_CN>checked</zh_CN></Name><ParentId>sumfieldsentry</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_listfieldscontrol', 'bos_listfieldscontrol', 'DynamicFormModel', '', 'bos_listfieldscontrol',
'<FormMetadata><Id>bos_listfieldscontrol</Id><EntityId>bos_listfieldscontrol</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_listfieldscontrol</Id><Key>bos_listfieldscontrol</Key><Name><zh_CN>列表字段设置</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ListFieldsControlPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryAp><Id>sumfieldsentry</Id><Key>sumfieldsentry</Key><Name><zh_CN>sumfieldsentry</zh_CN></Name><EntryId>sumfieldsentry</EntryId></EntryAp>
<EntryFieldAp><Id>ffieldkey</Id><Key>ffieldkey</Key><Name><zh_CN>ffieldkey</zh_CN></Name><FieldId>ffieldkey</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ffieldname</Id><Key>ffieldname</Key><Name><zh_CN>ffieldname</zh_CN></Name><FieldId>ffieldname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fwidth</Id><Key>fwidth</Key><Name><zh_CN>fwidth</zh_CN></Name><FieldId>fwidth</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>ffixed</Id><Key>ffixed</Key><Name><zh_CN>ffixed</zh_CN></Name><FieldId>ffixed</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>falign</Id><Key>falign</Key><Name><zh_CN>falign</zh_CN></Name><FieldId>falign</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fvisiblevalue</Id><Key>fvisiblevalue</Key><Name><zh_CN>fvisiblevalue</zh_CN></Name><FieldId>fvisiblevalue</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fvisible</Id><Key>fvisible</Key><Name><zh_CN>fvisible</zh_CN></Name><FieldId>fvisible</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fclass</Id><Key>fclass</Key><Name><zh_CN>fclass</zh_CN></Name><FieldId>fclass</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fisheader</Id><Key>fisheader</Key><Name><zh_CN>fisheader</zh_CN></Name><FieldId>fisheader</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><FieldId>fieldname</FieldId><ParentId>sumfieldsentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldcaption</Id><Key>fieldcaption</Key><Name><zh_CN>fieldcaption</zh_CN></Name><FieldId>fieldcaption</FieldId><ParentId>sumfieldsentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>checked</Id><Key>checked</Key><Name><zh_CN>checked</zh_CN></Name><FieldId>checked</FieldId><ParentId>sumfieldsentry</ParentId></EntryFieldAp>
<TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>columnstab</Id><Key>columnstab</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>sumfieldstab</Id><Key>sumfieldstab</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>optiontab</Id><Key>optiontab</Key><ParentId>tabap</ParentId></TabPageAp>
<FlexPanelAp><Id>option</Id><Key>option</Key></FlexPanelAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
<ToolbarAp><Id>advcontoolbarap</Id><Key>advcontoolbarap</Key></ToolbarAp>
<BarItemAp><Id>reset</Id><Key>reset</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnallactive</Id><Key>btnallactive</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnallfiexd</Id><Key>btnallfiexd</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnallshow</Id><Key>btnallshow</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnallhide</Id><Key>btnallhide</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnmoveup</Id><Key>btnmoveup</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnmovedown</Id><Key>btnmovedown</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btonlyshowheader</Id><Key>btonlyshowheader</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnsettop</Id><Key>btnsettop</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
<BarItemAp><Id>btnsetbottom</Id><Key>btnsetbottom</Key><ParentId>advcontoolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_listfieldscontrol_zh_CN', 'bos_listfieldscontrol', 'zh_CN', '列表字段设置');

-- The cache and metadata debugging tool: clear or read the caches of a form, an app or a session.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_debug_manage', 'bos_debug_manage', 'DynamicFormModel',
'<EntityMetadata><Id>bos_debug_manage</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_debug_manage</Id><Key>bos_debug_manage</Key><Name><zh_CN>缓存调试</zh_CN></Name></MainEntity>
<TextField><Id>cachekey</Id><Key>cachekey</Key><Name><zh_CN>cachekey</zh_CN></Name></TextField>
<ComboField><Id>combocache</Id><Key>combocache</Key><Name><zh_CN>combocache</zh_CN></Name><Items><ComboItem><Id>type</Id><Caption><zh_CN>type</zh_CN></Caption><Value>type</Value></ComboItem><ComboItem><Id>number</Id><Caption><zh_CN>number</zh_CN></Caption><Value>number</Value></ComboItem><ComboItem><Id>meta</Id><Caption><zh_CN>meta</zh_CN></Caption><Value>meta</Value></ComboItem><ComboItem><Id>app</Id><Caption><zh_CN>app</zh_CN></Caption><Value>app</Value></ComboItem><ComboItem><Id>appmeta</Id><Caption><zh_CN>appmeta</zh_CN></Caption><Value>appmeta</Value></ComboItem></Items></ComboField>
<TextField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name></TextField>
<TextField><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name></TextField>
<TextField><Id>methodname</Id><Key>methodname</Key><Name><zh_CN>methodname</zh_CN></Name></TextField>
<TextField><Id>cachetype</Id><Key>cachetype</Key><Name><zh_CN>cachetype</zh_CN></Name></TextField>
<TextField><Id>cacheparam</Id><Key>cacheparam</Key><Name><zh_CN>cacheparam</zh_CN></Name></TextField>
<TextField><Id>region</Id><Key>region</Key><Name><zh_CN>region</zh_CN></Name></TextField>
<TextField><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>pageid</zh_CN></Name></TextField>
<TextField><Id>methods</Id><Key>methods</Key><Name><zh_CN>methods</zh_CN></Name></TextField>
<TextField><Id>classtype</Id><Key>classtype</Key><Name><zh_CN>classtype</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_debug_manage', 'bos_debug_manage', 'DynamicFormModel', '', 'bos_debug_manage',
'<FormMetadata><Id>bos_debug_manage</Id><EntityId>bos_debug_manage</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_debug_manage</Id><Key>bos_debug_manage</Key><Name><zh_CN>缓存调试</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.debug.ManagePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>cachekey</Id><Key>cachekey</Key><Name><zh_CN>cachekey</zh_CN></Name><FieldId>cachekey</FieldId></FieldAp>
<FieldAp><Id>combocache</Id><Key>combocache</Key><Name><zh_CN>combocache</zh_CN></Name><FieldId>combocache</FieldId></FieldAp>
<FieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldId>formnumber</FieldId></FieldAp>
<FieldAp><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><FieldId>appid</FieldId></FieldAp>
<FieldAp><Id>methodname</Id><Key>methodname</Key><Name><zh_CN>methodname</zh_CN></Name><FieldId>methodname</FieldId></FieldAp>
<FieldAp><Id>cachetype</Id><Key>cachetype</Key><Name><zh_CN>cachetype</zh_CN></Name><FieldId>cachetype</FieldId></FieldAp>
<FieldAp><Id>cacheparam</Id><Key>cacheparam</Key><Name><zh_CN>cacheparam</zh_CN></Name><FieldId>cacheparam</FieldId></FieldAp>
<FieldAp><Id>region</Id><Key>region</Key><Name><zh_CN>region</zh_CN></Name><FieldId>region</FieldId></FieldAp>
<FieldAp><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>pageid</zh_CN></Name><FieldId>pageid</FieldId></FieldAp>
<FieldAp><Id>methods</Id><Key>methods</Key><Name><zh_CN>methods</zh_CN></Name><FieldId>methods</FieldId></FieldAp>
<FieldAp><Id>classtype</Id><Key>classtype</Key><Name><zh_CN>classtype</zh_CN></Name><FieldId>classtype</FieldId></FieldAp>
<ButtonAp><Id>clearcache</Id><Key>clearcache</Key></ButtonAp>
<ButtonAp><Id>getcache</Id><Key>getcache</Key></ButtonAp>
<ButtonAp><Id>getvalue</Id><Key>getvalue</Key></ButtonAp>
<ButtonAp><Id>getappcache</Id><Key>getappcache</Key></ButtonAp>
<ButtonAp><Id>getsessionlesscache</Id><Key>getsessionlesscache</Key></ButtonAp>
<ButtonAp><Id>cmpfieldtype</Id><Key>cmpfieldtype</Key></ButtonAp>
<ButtonAp><Id>booleanisnull</Id><Key>booleanisnull</Key></ButtonAp>
<CodeEditAp><Id>localcache</Id><Key>localcache</Key></CodeEditAp>
<CodeEditAp><Id>rediscache</Id><Key>rediscache</Key></CodeEditAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_debug_manage_zh_CN', 'bos_debug_manage', 'zh_CN', '缓存调试');


-- Two bills and the conversion rule between them, on which the push, draw and tracking screens run, in an app of their own
-- (of the developers' cloud, under which the trees of apps show it).
INSERT INTO T_META_BIZAPP (FID, FNUMBER, FTYPE, FBIZCLOUDID, FDEPLOYSTATUS, FMODELTYPE, FINHERITPATH, FDATA) VALUES ('botp', 'botp', '0', 'devcloud', '2', 'AppModel', '',
'<AppMetadata><Id>botp</Id><Number>botp</Number><ModelType>AppModel</ModelType><AppElement><AppElement><Name><zh_CN>单据转换</zh_CN></Name></AppElement></AppElement></AppMetadata>');
INSERT INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_zh_CN', 'botp', 'zh_CN', '单据转换');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_srcbill', 'botp_srcbill', 'BillFormModel', 'botp',
'<EntityMetadata><Id>botp_srcbill</Id><BizappId>botp</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>botp_srcbill</Id><Key>botp_srcbill</Key><Name><zh_CN>源单</zh_CN></Name><TableName>t_botp_srcbill</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation><Operation><Id>submit</Id><Key>submit</Key><OperationType>submit</OperationType><Name><zh_CN>提交</zh_CN></Name></Operation><Operation><Id>audit</Id><Key>audit</Key><OperationType>audit</OperationType><Name><zh_CN>审核</zh_CN></Name></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation><Operation><Id>exportlist</Id><Key>exportlist</Key><OperationType>exportlist</OperationType><Name><zh_CN>引出数据</zh_CN></Name><Parameter><ExportParameter><ByList>true</ByList></ExportParameter></Parameter></Operation><Operation><Id>exportlist_expt</Id><Key>exportlist_expt</Key><OperationType>exportlist_expt</OperationType><Name><zh_CN>按引出模板引出</zh_CN></Name></Operation><Operation><Id>exportdetails</Id><Key>exportdetails</Key><OperationType>exportdetails</OperationType><Name><zh_CN>引出明细</zh_CN></Name></Operation><Operation><Id>cooperation</Id><Key>cooperation</Key><OperationType>cooperation</OperationType><Name><zh_CN>分享</zh_CN></Name></Operation></Operations><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<ComboField><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldName>fbillstatus</FieldName><Items><ComboItem><Id>A</Id><Caption><zh_CN>A</zh_CN></Caption><Value>A</Value></ComboItem><ComboItem><Id>B</Id><Caption><zh_CN>B</zh_CN></Caption><Value>B</Value></ComboItem><ComboItem><Id>C</Id><Caption><zh_CN>C</zh_CN></Caption><Value>C</Value></ComboItem></Items></ComboField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>botp_srcbill</ParentId><TableName>t_botp_srcbill_e</TableName></EntryEntity>
<DecimalField><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fqty</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_srcbill', 'botp_srcbill', 'BillFormModel', '', 'botp_srcbill', 'botp',
'<FormMetadata><Id>botp_srcbill</Id><EntityId>botp_srcbill</EntityId><BizappId>botp</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>botp_srcbill</Id><Key>botp_srcbill</Key><Name><zh_CN>源单</zh_CN></Name><ListMeta><FormMetadata><Id>botp_srcbill_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>botp_srcbill_list</Id><Key>botp_srcbill_list</Key><Name><zh_CN>源单</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key><Name><zh_CN>工具栏</zh_CN></Name></ToolbarAp>
<BarItemAp><Id>bar_exportlist</Id><Key>bar_exportlist</Key><ParentId>_toolbar_</ParentId><OperationKey>exportlist</OperationKey><Name><zh_CN>引出数据</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_exportlist_expt</Id><Key>bar_exportlist_expt</Key><ParentId>_toolbar_</ParentId><OperationKey>exportlist_expt</OperationKey><Name><zh_CN>按引出模板引出</zh_CN></Name></BarItemAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>billno_col</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><ListFieldId>billno</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>billstatus_col</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><ListFieldId>billstatus</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<QingViewAp><Id>qingview</Id><Key>qingview</Key><ParentId>_BillList_</ParentId></QingViewAp>
<ListColumnAp><Id>qing_billno</Id><Key>qing_billno</Key><Name><zh_CN>单据编号</zh_CN></Name><ListFieldId>billno</ListFieldId><ParentId>qingview</ParentId></ListColumnAp>
<ListColumnAp><Id>qing_billstatus</Id><Key>qing_billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><ListFieldId>billstatus</ListFieldId><ParentId>qingview</ParentId></ListColumnAp>
<ListColumnAp><Id>qing_qty</Id><Key>qing_qty</Key><Name><zh_CN>数量</zh_CN></Name><ListFieldId>entryentity.qty</ListFieldId><ParentId>qingview</ParentId></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_billno</Id><Key>fast_billno</Key><ParentId>fastsearchgridview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_billstatus</Id><Key>common_billstatus</Key><ParentId>filtergridview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_billno</Id><Key>scheme_billno</Key><ParentId>schemefilterview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_billstatus</Id><Key>scheme_billstatus</Key><ParentId>schemefilterview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_cooperation</Id><Key>bar_cooperation</Key><ParentId>tbmain</ParentId><OperationKey>cooperation</OperationKey><Name><zh_CN>分享</zh_CN></Name></BarItemAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>明细</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId><Lock>edit,submit,audit</Lock></FieldAp>
<FieldAp><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldId>billstatus</FieldId></FieldAp>
<EntryFieldAp><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><FieldId>qty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_srcbill_zh_CN', 'botp_srcbill', 'zh_CN', '源单');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('botp_tgtbill', 'botp_tgtbill', 'BillFormModel', 'botp',
'<EntityMetadata><Id>botp_tgtbill</Id><BizappId>botp</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>botp_tgtbill</Id><Key>botp_tgtbill</Key><Name><zh_CN>目标单</zh_CN></Name><TableName>t_botp_tgtbill</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation><Operation><Id>submit</Id><Key>submit</Key><OperationType>submit</OperationType><Name><zh_CN>提交</zh_CN></Name></Operation><Operation><Id>audit</Id><Key>audit</Key><OperationType>audit</OperationType><Name><zh_CN>审核</zh_CN></Name></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation><Operation><Id>close</Id><Key>close</Key><OperationType>close</OperationType><Name><zh_CN>关闭</zh_CN></Name></Operation><Operation><Id>newentry</Id><Key>newentry</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>insertentry</Id><Key>insertentry</Key><OperationType>insertentry</OperationType><Name><zh_CN>插入分录</zh_CN></Name><Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>moveentryup</Id><Key>moveentryup</Key><OperationType>moveentryup</OperationType><Name><zh_CN>上移分录</zh_CN></Name><Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>moveentrydown</Id><Key>moveentrydown</Key><OperationType>moveentrydown</OperationType><Name><zh_CN>下移分录</zh_CN></Name><Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>copyentryrow</Id><Key>copyentryrow</Key><OperationType>copyentryrow</OperationType><Name><zh_CN>复制分录行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>deleteentry</Id><Key>deleteentry</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation></Operations><BillNo>billno</BillNo>
<LinkSet><LinkSet><Items><LinkSetItem><Id>entryentity_lk</Id><ParentEntityId>entryentity</ParentEntityId><LinkEntityKey>entryentity_lk</LinkEntityKey>
<TableName>t_botp_tgtbill_lk</TableName></LinkSetItem></Items></LinkSet></LinkSet></BillEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>botp_tgtbill</ParentId><TableName>t_botp_tgtbill_e</TableName></EntryEntity>
<LinkEntryEntity><Id>entryentity_lk</Id><Key>entryentity_lk</Key><Name><zh_CN>关联关系</zh_CN></Name><ParentId>entryentity</ParentId><TableName>t_botp_tgtbill_lk</TableName>
<EntryPkFieldName>FLinkId</EntryPkFieldName><FkFieldName>FEntryId</FkFieldName></LinkEntryEntity>
<BigIntField><Id>entryentity_lk_stableid</Id><Key>entryentity_lk_stableid</Key><Name><zh_CN>源单表</zh_CN></Name><ParentId>entryentity_lk</ParentId><FieldName>fstableid</FieldName></BigIntField>
<BigIntField><Id>entryentity_lk_sbillid</Id><Key>entryentity_lk_sbillid</Key><Name><zh_CN>源单内码</zh_CN></Name><ParentId>entryentity_lk</ParentId><FieldName>fsbillid</FieldName></BigIntField>
<BigIntField><Id>entryentity_lk_sid</Id><Key>entryentity_lk_sid</Key><Name><zh_CN>源单分录内码</zh_CN></Name><ParentId>entryentity_lk</ParentId><FieldName>fsid</FieldName></BigIntField>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<ComboField><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldName>fbillstatus</FieldName><Items><ComboItem><Id>A</Id><Caption><zh_CN>A</zh_CN></Caption><Value>A</Value></ComboItem><ComboItem><Id>B</Id><Caption><zh_CN>B</zh_CN></Caption><Value>B</Value></ComboItem><ComboItem><Id>C</Id><Caption><zh_CN>C</zh_CN></Caption><Value>C</Value></ComboItem></Items></ComboField>
<DecimalField><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fqty</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('botp_tgtbill', 'botp_tgtbill', 'BillFormModel', '', 'botp_tgtbill', 'botp',
'<FormMetadata><Id>botp_tgtbill</Id><EntityId>botp_tgtbill</EntityId><BizappId>botp</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>botp_tgtbill</Id><Key>botp_tgtbill</Key><Name><zh_CN>目标单</zh_CN></Name><ListMeta><FormMetadata><Id>botp_tgtbill_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>botp_tgtbill_list</Id><Key>botp_tgtbill_list</Key><Name><zh_CN>目标单</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>billno</Id><Key>billno</Key><ParentId>gridview</ParentId><ListFieldId>billno</ListFieldId><Name><zh_CN>单据编号</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>billstatus</Id><Key>billstatus</Key><ParentId>gridview</ParentId><ListFieldId>billstatus</ListFieldId><Name><zh_CN>单据状态</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_billno</Id><Key>fast_billno</Key><ParentId>fastsearchgridview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_billstatus</Id><Key>common_billstatus</Key><ParentId>filtergridview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_billno</Id><Key>scheme_billno</Key><ParentId>schemefilterview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_billstatus</Id><Key>scheme_billstatus</Key><ParentId>schemefilterview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldId>billstatus</FieldId></FieldAp>
<EntryFieldAp><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><FieldId>qty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryAp><Id>entryentity_lk</Id><Key>entryentity_lk</Key><Name><zh_CN>关联关系</zh_CN></Name><EntryId>entryentity_lk</EntryId></EntryAp>
<EntryFieldAp><Id>entryentity_lk_stableid</Id><Key>entryentity_lk_stableid</Key><Name><zh_CN>源单表</zh_CN></Name><FieldId>entryentity_lk_stableid</FieldId><ParentId>entryentity_lk</ParentId></EntryFieldAp>
<EntryFieldAp><Id>entryentity_lk_sbillid</Id><Key>entryentity_lk_sbillid</Key><Name><zh_CN>源单内码</zh_CN></Name><FieldId>entryentity_lk_sbillid</FieldId><ParentId>entryentity_lk</ParentId></EntryFieldAp>
<EntryFieldAp><Id>entryentity_lk_sid</Id><Key>entryentity_lk_sid</Key><Name><zh_CN>源单分录内码</zh_CN></Name><FieldId>entryentity_lk_sid</FieldId><ParentId>entryentity_lk</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_tgtbill_zh_CN', 'botp_tgtbill', 'zh_CN', '目标单');
INSERT INTO T_BOTP_CONVERTRULE (FID, FNUMBER, FMODELTYPE, FTYPE, FISTEMPLATE, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER, FBIZAPPID, FDATA)
VALUES ('botp_srcbill_tgtbill', 'botp_srcbill_tgtbill', 'ConvertRuleModel', '0', '0', 'botp_srcbill', 'botp_tgtbill', 'botp', '<ConvertRuleMetadata>
<Id>botp_srcbill_tgtbill</Id><RuleElement><ConvertRuleElement><Id>botp_srcbill_tgtbill</Id><Name><zh_CN>源单下推目标单</zh_CN></Name>
<Enabled>true</Enabled><Visibled>true</Visibled><SourceEntityNumber>botp_srcbill</SourceEntityNumber>
<TargetEntityNumber>botp_tgtbill</TargetEntityNumber><LinkEntityPolicy><LinkEntityPolicy><LinkType>Link</LinkType>
<SourceEntryKey>entryentity</SourceEntryKey><TargetEntryKey>entryentity</TargetEntryKey></LinkEntityPolicy></LinkEntityPolicy>
<FieldMapPolicy><FieldMapPolicy><FieldMaps><FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>qty</SourceFieldKey>
<SumType>First</SumType><TargetFieldKey>qty</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>billno</SourceFieldKey><TargetFieldKey>billno</TargetFieldKey></FieldMapItem>
</FieldMaps></FieldMapPolicy></FieldMapPolicy><GroupByPolicy><GroupByPolicy><GroupMode>OneToOne</GroupMode>
<GroupMode2>OneToOne</GroupMode2><GroupMode3>OneToOne</GroupMode3></GroupByPolicy></GroupByPolicy>
</ConvertRuleElement></RuleElement></ConvertRuleMetadata>');
INSERT INTO T_BOTP_CONVERTRULE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_srcbill_tgtbill_zh_CN', 'botp_srcbill_tgtbill', 'zh_CN',
	'源单下推目标单');
INSERT INTO T_BOTP_CONVERTRULE_S (FID, FENABLED) VALUES ('botp_srcbill_tgtbill', '1');

-- The tables of the two bills as their deployment numbers them, for the links between bills.
INSERT INTO T_META_ENTITYINFO (FENTRYID, FID, FENTITYID, FENTITYKEY, FMAINENTITYID, FTABLENAME, FTABLEID, FSEQ, FISDELETED) VALUES
('botp_srcbill_h', 'botp_srcbill', 'botp_srcbill', 'botp_srcbill', 'botp_srcbill', 't_botp_srcbill', 20201, 1, '0'),
('botp_srcbill_e', 'botp_srcbill', 'entryentity', 'entryentity', 'botp_srcbill', 't_botp_srcbill_e', 20202, 2, '0'),
('botp_tgtbill_h', 'botp_tgtbill', 'botp_tgtbill', 'botp_tgtbill', 'botp_tgtbill', 't_botp_tgtbill', 20203, 1, '0'),
('botp_tgtbill_e', 'botp_tgtbill', 'entryentity', 'entryentity', 'botp_tgtbill', 't_botp_tgtbill_e', 20204, 2, '0');

-- The push and draw dialog: the target (or source) bill, its rule and the organisation to push to.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('botp_convertop', 'botp_convertop', 'DynamicFormModel',
'<EntityMetadata><Id>botp_convertop</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_convertop</Id><Key>botp_convertop</Key><Name><zh_CN>选择转换规则</zh_CN></Name></MainEntity>
<ComboField><Id>fbill</Id><Key>fbill</Key><Name><zh_CN>fbill</zh_CN></Name><Items></Items></ComboField>
<ComboField><Id>frule</Id><Key>frule</Key><Name><zh_CN>frule</zh_CN></Name><Items></Items></ComboField>
<ComboField><Id>frelationorg</Id><Key>frelationorg</Key><Name><zh_CN>frelationorg</zh_CN></Name><Items></Items></ComboField>
<CheckBoxField><Id>showreport</Id><Key>showreport</Key><Name><zh_CN>showreport</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>outformula</Id><Key>outformula</Key><Name><zh_CN>outformula</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>pushandsave</Id><Key>pushandsave</Key><Name><zh_CN>pushandsave</zh_CN></Name></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('botp_convertop', 'botp_convertop', 'DynamicFormModel', '', 'botp_convertop',
'<FormMetadata><Id>botp_convertop</Id><EntityId>botp_convertop</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_convertop</Id><Key>botp_convertop</Key><Name><zh_CN>选择转换规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.botp.ConvertOpFormEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>fbill</Id><Key>fbill</Key><Name><zh_CN>fbill</zh_CN></Name><FieldId>fbill</FieldId></FieldAp>
<FieldAp><Id>frule</Id><Key>frule</Key><Name><zh_CN>frule</zh_CN></Name><FieldId>frule</FieldId></FieldAp>
<FieldAp><Id>frelationorg</Id><Key>frelationorg</Key><Name><zh_CN>frelationorg</zh_CN></Name><FieldId>frelationorg</FieldId></FieldAp>
<FieldAp><Id>showreport</Id><Key>showreport</Key><Name><zh_CN>showreport</zh_CN></Name><FieldId>showreport</FieldId></FieldAp>
<FieldAp><Id>outformula</Id><Key>outformula</Key><Name><zh_CN>outformula</zh_CN></Name><FieldId>outformula</FieldId></FieldAp>
<FieldAp><Id>pushandsave</Id><Key>pushandsave</Key><Name><zh_CN>pushandsave</zh_CN></Name><FieldId>pushandsave</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_convertop_zh_CN', 'botp_convertop', 'zh_CN', '选择转换规则');

-- The new bills of a push: each shown in the page by turns, saved, submitted or audited one by one or all.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('botp_convertresult', 'botp_convertresult', 'DynamicFormModel',
'<EntityMetadata><Id>botp_convertresult</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_convertresult</Id><Key>botp_convertresult</Key><Name><zh_CN>下推结果</zh_CN></Name></MainEntity>
<EntryEntity><Id>billlist</Id><Key>billlist</Key><Name><zh_CN>billlist</zh_CN></Name><ParentId>botp_convertresult</ParentId></EntryEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><ParentId>billlist</ParentId></TextField>
<BigIntField><Id>pkvalue</Id><Key>pkvalue</Key><Name><zh_CN>pkvalue</zh_CN></Name><ParentId>billlist</ParentId></BigIntField>
<TextField><Id>savestatus</Id><Key>savestatus</Key><Name><zh_CN>savestatus</zh_CN></Name><ParentId>billlist</ParentId></TextField>
<TextField><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>pageid</zh_CN></Name><ParentId>billlist</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('botp_convertresult', 'botp_convertresult', 'DynamicFormModel', '', 'botp_convertresult',
'<FormMetadata><Id>botp_convertresult</Id><EntityId>botp_convertresult</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_convertresult</Id><Key>botp_convertresult</Key><Name><zh_CN>下推结果</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.botp.ConvertResultFormEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>billlist</Id><Key>billlist</Key><Name><zh_CN>billlist</zh_CN></Name><EntryId>billlist</EntryId></EntryAp>
<EntryFieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldId>billno</FieldId><ParentId>billlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pkvalue</Id><Key>pkvalue</Key><Name><zh_CN>pkvalue</zh_CN></Name><FieldId>pkvalue</FieldId><ParentId>billlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>savestatus</Id><Key>savestatus</Key><Name><zh_CN>savestatus</zh_CN></Name><FieldId>savestatus</FieldId><ParentId>billlist</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pageid</Id><Key>pageid</Key><Name><zh_CN>pageid</zh_CN></Name><FieldId>pageid</FieldId><ParentId>billlist</ParentId></EntryFieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>tbsave</Id><Key>tbsave</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>tbsaveall</Id><Key>tbsaveall</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>tbsubmit</Id><Key>tbsubmit</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>tbsubmitall</Id><Key>tbsubmitall</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>tbaudit</Id><Key>tbaudit</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>tbauditall</Id><Key>tbauditall</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>tbcalllist</Id><Key>tbcalllist</Key><ParentId>tbmain</ParentId></BarItemAp>
<ButtonAp><Id>tbfirst</Id><Key>tbfirst</Key></ButtonAp>
<ButtonAp><Id>tbprevious</Id><Key>tbprevious</Key></ButtonAp>
<ButtonAp><Id>tbnext</Id><Key>tbnext</Key></ButtonAp>
<ButtonAp><Id>tblast</Id><Key>tblast</Key></ButtonAp>
<LabelAp><Id>lblbillcount</Id><Key>lblbillcount</Key></LabelAp>
<LabelAp><Id>lblsavestatus</Id><Key>lblsavestatus</Key></LabelAp>
<FlexPanelAp><Id>panelbill</Id><Key>panelbill</Key></FlexPanelAp>
<FlexPanelAp><Id>panelreport</Id><Key>panelreport</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_convertresult_zh_CN', 'botp_convertresult', 'zh_CN', '下推结果');

-- The report of a push: each source bill with its status and message.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('botp_convertreport', 'botp_convertreport', 'DynamicFormModel',
'<EntityMetadata><Id>botp_convertreport</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_convertreport</Id><Key>botp_convertreport</Key><Name><zh_CN>下推报告</zh_CN></Name></MainEntity>
<EntryEntity><Id>report</Id><Key>report</Key><Name><zh_CN>report</zh_CN></Name><ParentId>botp_convertreport</ParentId></EntryEntity>
<TextField><Id>srcbillno</Id><Key>srcbillno</Key><Name><zh_CN>srcbillno</zh_CN></Name><ParentId>report</ParentId></TextField>
<TextField><Id>pushstatus</Id><Key>pushstatus</Key><Name><zh_CN>pushstatus</zh_CN></Name><ParentId>report</ParentId></TextField>
<TextField><Id>reportmessage</Id><Key>reportmessage</Key><Name><zh_CN>reportmessage</zh_CN></Name><ParentId>report</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('botp_convertreport', 'botp_convertreport', 'DynamicFormModel', '', 'botp_convertreport',
'<FormMetadata><Id>botp_convertreport</Id><EntityId>botp_convertreport</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_convertreport</Id><Key>botp_convertreport</Key><Name><zh_CN>下推报告</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.botp.ConvertReportEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>report</Id><Key>report</Key><Name><zh_CN>report</zh_CN></Name><EntryId>report</EntryId></EntryAp>
<EntryFieldAp><Id>srcbillno</Id><Key>srcbillno</Key><Name><zh_CN>srcbillno</zh_CN></Name><FieldId>srcbillno</FieldId><ParentId>report</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pushstatus</Id><Key>pushstatus</Key><Name><zh_CN>pushstatus</zh_CN></Name><FieldId>pushstatus</FieldId><ParentId>report</ParentId></EntryFieldAp>
<EntryFieldAp><Id>reportmessage</Id><Key>reportmessage</Key><Name><zh_CN>reportmessage</zh_CN></Name><FieldId>reportmessage</FieldId><ParentId>report</ParentId></EntryFieldAp>
<LabelAp><Id>lblreport</Id><Key>lblreport</Key></LabelAp>
<FlexPanelAp><Id>operatepanel</Id><Key>operatepanel</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_convertreport_zh_CN', 'botp_convertreport', 'zh_CN', '下推报告');

-- The bills tracked from the chosen bills (TrackUp, TrackDown), by their form.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('botp_lookuptracker', 'botp_lookuptracker', 'DynamicFormModel',
'<EntityMetadata><Id>botp_lookuptracker</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_lookuptracker</Id><Key>botp_lookuptracker</Key><Name><zh_CN>联查</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('botp_lookuptracker', 'botp_lookuptracker', 'DynamicFormModel', '', 'botp_lookuptracker',
'<FormMetadata><Id>botp_lookuptracker</Id><EntityId>botp_lookuptracker</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_lookuptracker</Id><Key>botp_lookuptracker</Key><Name><zh_CN>联查</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.botp.LookUpTrackerEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeViewAp><Id>billtree</Id><Key>billtree</Key><Name><zh_CN>关联单据</zh_CN></Name></TreeViewAp>
<BillListAp><Id>billlistap</Id><Key>billlistap</Key></BillListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_lookuptracker_zh_CN', 'botp_lookuptracker', 'zh_CN', '联查');


-- The guide to a new API service: operation, custom or AI service, each opened on a click.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_apiserivce_guide_new', 'open_apiserivce_guide_new', 'DynamicFormModel',
'<EntityMetadata><Id>open_apiserivce_guide_new</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_apiserivce_guide_new</Id><Key>open_apiserivce_guide_new</Key><Name><zh_CN>新增API服务</zh_CN></Name></MainEntity>
<LargeTextField><Id>largetextfield</Id><Key>largetextfield</Key><Name><zh_CN>largetextfield</zh_CN></Name></LargeTextField>
<LargeTextField><Id>largetextfield1</Id><Key>largetextfield1</Key><Name><zh_CN>largetextfield1</zh_CN></Name></LargeTextField>
<LargeTextField><Id>largetextfield2</Id><Key>largetextfield2</Key><Name><zh_CN>largetextfield2</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apiserivce_guide_new', 'open_apiserivce_guide_new', 'DynamicFormModel', '', 'open_apiserivce_guide_new',
'<FormMetadata><Id>open_apiserivce_guide_new</Id><EntityId>open_apiserivce_guide_new</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_apiserivce_guide_new</Id><Key>open_apiserivce_guide_new</Key><Name><zh_CN>新增API服务</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIServiceGuidePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>largetextfield</Id><Key>largetextfield</Key><Name><zh_CN>largetextfield</zh_CN></Name><FieldId>largetextfield</FieldId></FieldAp>
<FieldAp><Id>largetextfield1</Id><Key>largetextfield1</Key><Name><zh_CN>largetextfield1</zh_CN></Name><FieldId>largetextfield1</FieldId></FieldAp>
<FieldAp><Id>largetextfield2</Id><Key>largetextfield2</Key><Name><zh_CN>largetextfield2</zh_CN></Name><FieldId>largetextfield2</FieldId></FieldAp>
<ImageAp><Id>operation</Id><Key>operation</Key></ImageAp>
<ImageAp><Id>custom</Id><Key>custom</Key></ImageAp>
<ImageAp><Id>ai</Id><Key>ai</Key></ImageAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_apiserivce_guide_new_zh_CN', 'open_apiserivce_guide_new', 'zh_CN', '新增API服务');

-- An API service: an operation of a business object, a custom service or an AI service, with its parameters and the AI
-- commands an AI service answers (aicommand, whose grid is on its page open_apiservice in db/data.sql).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_apiservice_new', 'open_apiservice_new', 'BaseFormModel',
'<EntityMetadata><Id>open_apiservice_new</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>open_apiservice_new</Id><Key>open_apiservice_new</Key><Name><zh_CN>API服务</zh_CN></Name><TableName>T_OPEN_APISERVICE</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation><Operation><Id>addrespfromobj</Id><Key>addrespfromobj</Key><OperationType>donothing</OperationType><Name><zh_CN>从业务对象添加</zh_CN></Name></Operation><Operation><Id>bodypreview</Id><Key>bodypreview</Key><OperationType>donothing</OperationType><Name><zh_CN>预览请求体</zh_CN></Name></Operation><Operation><Id>resppreview</Id><Key>resppreview</Key><OperationType>donothing</OperationType><Name><zh_CN>预览返回内容</zh_CN></Name></Operation><Operation><Id>addqueryparam</Id><Key>addqueryparam</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>urlparamentryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>insertqueryparam</Id><Key>insertqueryparam</Key><OperationType>insertentry</OperationType><Name><zh_CN>插行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>urlparamentryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>deletequeryparam</Id><Key>deletequeryparam</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>urlparamentryentity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>addqueryfilter</Id><Key>addqueryfilter</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>filter_entity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>insertqueryfilter</Id><Key>insertqueryfilter</Key><OperationType>insertentry</OperationType><Name><zh_CN>插行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>filter_entity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>deletequeryfilter</Id><Key>deletequeryfilter</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>filter_entity</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>addaicommand</Id><Key>addaicommand</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>aicommand</EntryId></EntryOpParameter></Parameter></Operation><Operation><Id>deleteaicommand</Id><Key>deleteaicommand</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>aicommand</EntryId></EntryOpParameter></Parameter></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<EntryEntity><Id>headerentryentity</Id><Key>headerentryentity</Key><Name><zh_CN>headerentryentity</zh_CN></Name><ParentId>open_apiservice_new</ParentId><TableName>t_open_apiservice_header</TableName></EntryEntity>
<EntryEntity><Id>urlparamentryentity</Id><Key>urlparamentryentity</Key><Name><zh_CN>urlparamentryentity</zh_CN></Name><ParentId>open_apiservice_new</ParentId><TableName>t_open_apiservice_url</TableName></EntryEntity>
<TreeEntryEntity><Id>bodyentryentity</Id><Key>bodyentryentity</Key><Name><zh_CN>bodyentryentity</zh_CN></Name><ParentId>open_apiservice_new</ParentId><TableName>t_open_apiservice_body</TableName></TreeEntryEntity>
<TreeEntryEntity><Id>respentryentity</Id><Key>respentryentity</Key><Name><zh_CN>respentryentity</zh_CN></Name><ParentId>open_apiservice_new</ParentId><TableName>t_open_apiservice_resp</TableName></TreeEntryEntity>
<EntryEntity><Id>filter_entity</Id><Key>filter_entity</Key><Name><zh_CN>filter_entity</zh_CN></Name><ParentId>open_apiservice_new</ParentId><TableName>t_open_apiservice_filter</TableName></EntryEntity>
<EntryEntity><Id>aicommand</Id><Key>aicommand</Key><Name><zh_CN>aicommand</zh_CN></Name><ParentId>open_apiservice_new</ParentId><TableName>t_open_apiservice_ai</TableName></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
<MuliLangTextField><Id>discription</Id><Key>discription</Key><Name><zh_CN>discription</zh_CN></Name><FieldName>fdiscription</FieldName></MuliLangTextField>
<BasedataField><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldName>fcreatorid</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<CreateDateField><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldName>fcreatetime</FieldName></CreateDateField>
<BasedataField><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><FieldName>fappid</FieldName><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
<BasedataField><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldName>fbizobjectid</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<ComboField><Id>operation</Id><Key>operation</Key><Name><zh_CN>operation</zh_CN></Name><FieldName>foperation</FieldName><Items></Items></ComboField>
<ComboField><Id>apiservicetype</Id><Key>apiservicetype</Key><Name><zh_CN>apiservicetype</zh_CN></Name><FieldName>fapiservicetype</FieldName><Items><ComboItem><Id>0</Id><Caption><zh_CN>0</zh_CN></Caption><Value>0</Value></ComboItem><ComboItem><Id>1</Id><Caption><zh_CN>1</zh_CN></Caption><Value>1</Value></ComboItem><ComboItem><Id>2</Id><Caption><zh_CN>2</zh_CN></Caption><Value>2</Value></ComboItem></Items></ComboField>
<ComboField><Id>httpmethod</Id><Key>httpmethod</Key><Name><zh_CN>httpmethod</zh_CN></Name><FieldName>fhttpmethod</FieldName><Items><ComboItem><Id>0</Id><Caption><zh_CN>GET</zh_CN></Caption><Value>0</Value></ComboItem><ComboItem><Id>1</Id><Caption><zh_CN>POST</zh_CN></Caption><Value>1</Value></ComboItem></Items></ComboField>
<ComboField><Id>contenttype</Id><Key>contenttype</Key><Name><zh_CN>contenttype</zh_CN></Name><FieldName>fcontenttype</FieldName><Items><ComboItem><Id>0</Id><Caption><zh_CN>application/json</zh_CN></Caption><Value>0</Value></ComboItem><ComboItem><Id>1</Id><Caption><zh_CN>text/json</zh_CN></Caption><Value>1</Value></ComboItem></Items></ComboField>
<TextField><Id>urlformat</Id><Key>urlformat</Key><Name><zh_CN>urlformat</zh_CN></Name><FieldName>furlformat</FieldName></TextField>
<CheckBoxField><Id>allowguest</Id><Key>allowguest</Key><Name><zh_CN>allowguest</zh_CN></Name><FieldName>fallowguest</FieldName></CheckBoxField>
<TextField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName><DefValue>1</DefValue></TextField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<TextField><Id>plugin</Id><Key>plugin</Key><Name><zh_CN>plugin</zh_CN></Name><FieldName>fplugin</FieldName></TextField>
<TextField><Id>custommethod</Id><Key>custommethod</Key><Name><zh_CN>custommethod</zh_CN></Name><FieldName>fcustommethod</FieldName></TextField>
<CheckBoxField><Id>isksql</Id><Key>isksql</Key><Name><zh_CN>isksql</zh_CN></Name><FieldName>fisksql</FieldName></CheckBoxField>
<LargeTextField><Id>filterparam</Id><Key>filterparam</Key><Name><zh_CN>filterparam</zh_CN></Name><FieldName>ffilterparam</FieldName></LargeTextField>
<LargeTextField><Id>mustparam</Id><Key>mustparam</Key><Name><zh_CN>mustparam</zh_CN></Name><FieldName>fmustparam</FieldName></LargeTextField>
<LargeTextField><Id>selectparam</Id><Key>selectparam</Key><Name><zh_CN>selectparam</zh_CN></Name><FieldName>fselectparam</FieldName></LargeTextField>
<MulBasedataField><Id>api_users</Id><Key>api_users</Key><Name><zh_CN>api_users</zh_CN></Name><TableName>T_OPEN_APISERVICE_USERS</TableName><BaseEntityId>bos_user</BaseEntityId></MulBasedataField>
<TextField><Id>headername</Id><Key>headername</Key><Name><zh_CN>headername</zh_CN></Name><ParentId>headerentryentity</ParentId><FieldName>fheadername</FieldName></TextField>
<TextField><Id>headervalue</Id><Key>headervalue</Key><Name><zh_CN>headervalue</zh_CN></Name><ParentId>headerentryentity</ParentId><FieldName>fheadervalue</FieldName></TextField>
<TextField><Id>headerdes</Id><Key>headerdes</Key><Name><zh_CN>headerdes</zh_CN></Name><ParentId>headerentryentity</ParentId><FieldName>fheaderdes</FieldName></TextField>
<TextField><Id>urlparamname</Id><Key>urlparamname</Key><Name><zh_CN>urlparamname</zh_CN></Name><ParentId>urlparamentryentity</ParentId><FieldName>furlparamname</FieldName></TextField>
<TextField><Id>urlparamtype</Id><Key>urlparamtype</Key><Name><zh_CN>urlparamtype</zh_CN></Name><ParentId>urlparamentryentity</ParentId><FieldName>furlparamtype</FieldName></TextField>
<CheckBoxField><Id>urlparammust</Id><Key>urlparammust</Key><Name><zh_CN>urlparammust</zh_CN></Name><ParentId>urlparamentryentity</ParentId><FieldName>furlparammust</FieldName></CheckBoxField>
<TextField><Id>urlparamdes</Id><Key>urlparamdes</Key><Name><zh_CN>urlparamdes</zh_CN></Name><ParentId>urlparamentryentity</ParentId><FieldName>furlparamdes</FieldName></TextField>
<TextField><Id>urlparamexample</Id><Key>urlparamexample</Key><Name><zh_CN>urlparamexample</zh_CN></Name><ParentId>urlparamentryentity</ParentId><FieldName>furlparamexample</FieldName></TextField>
<TextField><Id>paramname</Id><Key>paramname</Key><Name><zh_CN>paramname</zh_CN></Name><ParentId>bodyentryentity</ParentId><FieldName>fparamname</FieldName></TextField>
<TextField><Id>paramtype</Id><Key>paramtype</Key><Name><zh_CN>paramtype</zh_CN></Name><ParentId>bodyentryentity</ParentId><FieldName>fparamtype</FieldName></TextField>
<CheckBoxField><Id>must</Id><Key>must</Key><Name><zh_CN>must</zh_CN></Name><ParentId>bodyentryentity</ParentId><FieldName>fmust</FieldName></CheckBoxField>
<TextField><Id>bodyparamdes</Id><Key>bodyparamdes</Key><Name><zh_CN>bodyparamdes</zh_CN></Name><ParentId>bodyentryentity</ParentId><FieldName>fbodyparamdes</FieldName></TextField>
<TextField><Id>example</Id><Key>example</Key><Name><zh_CN>example</zh_CN></Name><ParentId>bodyentryentity</ParentId><FieldName>fexample</FieldName></TextField>
<TextField><Id>respparamname</Id><Key>respparamname</Key><Name><zh_CN>respparamname</zh_CN></Name><ParentId>respentryentity</ParentId><FieldName>frespparamname</FieldName></TextField>
<TextField><Id>respparamtype</Id><Key>respparamtype</Key><Name><zh_CN>respparamtype</zh_CN></Name><ParentId>respentryentity</ParentId><FieldName>frespparamtype</FieldName></TextField>
<CheckBoxField><Id>respparammust</Id><Key>respparammust</Key><Name><zh_CN>respparammust</zh_CN></Name><ParentId>respentryentity</ParentId><FieldName>frespparammust</FieldName></CheckBoxField>
<TextField><Id>respdes</Id><Key>respdes</Key><Name><zh_CN>respdes</zh_CN></Name><ParentId>respentryentity</ParentId><FieldName>frespdes</FieldName></TextField>
<TextField><Id>respexample</Id><Key>respexample</Key><Name><zh_CN>respexample</zh_CN></Name><ParentId>respentryentity</ParentId><FieldName>frespexample</FieldName></TextField>
<TextField><Id>filter_left_bracket</Id><Key>filter_left_bracket</Key><Name><zh_CN>filter_left_bracket</zh_CN></Name><ParentId>filter_entity</ParentId><FieldName>ffilter_left_bracket</FieldName></TextField>
<TextField><Id>filter_column</Id><Key>filter_column</Key><Name><zh_CN>filter_column</zh_CN></Name><ParentId>filter_entity</ParentId><FieldName>ffilter_column</FieldName></TextField>
<TextField><Id>filter_compare</Id><Key>filter_compare</Key><Name><zh_CN>filter_compare</zh_CN></Name><ParentId>filter_entity</ParentId><FieldName>ffilter_compare</FieldName></TextField>
<ComboField><Id>filter_value</Id><Key>filter_value</Key><Name><zh_CN>filter_value</zh_CN></Name><ParentId>filter_entity</ParentId><FieldName>ffilter_value</FieldName><Items></Items></ComboField>
<TextField><Id>filter_right_bracket</Id><Key>filter_right_bracket</Key><Name><zh_CN>filter_right_bracket</zh_CN></Name><ParentId>filter_entity</ParentId><FieldName>ffilter_right_bracket</FieldName></TextField>
<TextField><Id>filter_link</Id><Key>filter_link</Key><Name><zh_CN>filter_link</zh_CN></Name><ParentId>filter_entity</ParentId><FieldName>ffilter_link</FieldName></TextField>
<TextField><Id>filter_label</Id><Key>filter_label</Key><Name><zh_CN>filter_label</zh_CN></Name><ParentId>filter_entity</ParentId><FieldName>ffilter_label</FieldName></TextField>
<TextField><Id>ainumber</Id><Key>ainumber</Key><Name><zh_CN>ainumber</zh_CN></Name><ParentId>aicommand</ParentId><FieldName>fainumber</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apiservice_new', 'open_apiservice_new', 'BaseFormModel', '', 'open_apiservice_new',
'<FormMetadata><Id>open_apiservice_new</Id><EntityId>open_apiservice_new</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>open_apiservice_new</Id><Key>open_apiservice_new</Key><Name><zh_CN>API服务</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIServicePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListMeta><FormMetadata><Id>open_apiservice_new_list</Id><ModelType>BaseFormModel</ModelType><Items>
<ListFormAp><Id>open_apiservice_new_list</Id><Key>open_apiservice_new_list</Key><Name><zh_CN>API服务</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIServiceListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListFormId>bos_treelist</ListFormId></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>operation</Id><Key>operation</Key><ParentId>gridview</ParentId><ListFieldId>operation</ListFieldId><Name><zh_CN>操作</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>enable</Id><Key>enable</Key><ParentId>gridview</ParentId><ListFieldId>enable</ListFieldId><Name><zh_CN>启用</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>status</Id><Key>status</Key><ParentId>gridview</ParentId><ListFieldId>status</ListFieldId><Name><zh_CN>状态</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>tblnew</Id><Key>tblnew</Key><ParentId>_toolbar_</ParentId><OperationKey>new</OperationKey><Name><zh_CN>新增</zh_CN></Name></BarItemAp>
<BarItemAp><Id>baritemap_authorize</Id><Key>baritemap_authorize</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>授权</zh_CN></Name></BarItemAp>
<BarItemAp><Id>exportpdf</Id><Key>exportpdf</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>引出PDF</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_userauthorize</Id><Key>bar_userauthorize</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>用户授权</zh_CN></Name></BarItemAp>
<BarItemAp><Id>tbl_createjson</Id><Key>tbl_createjson</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>生成JSON</zh_CN></Name></BarItemAp>
<BarItemAp><Id>tbl_register</Id><Key>tbl_register</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>注册</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_enable</Id><Key>fast_enable</Key><ParentId>fastsearchgridview</ParentId><FieldName>enable</FieldName><Name><zh_CN>启用</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_status</Id><Key>fast_status</Key><ParentId>fastsearchgridview</ParentId><FieldName>status</FieldName><Name><zh_CN>状态</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_operation</Id><Key>common_operation</Key><ParentId>filtergridview</ParentId><FieldName>operation</FieldName><Name><zh_CN>操作</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_operation</Id><Key>scheme_operation</Key><ParentId>schemefilterview</ParentId><FieldName>operation</FieldName><Name><zh_CN>操作</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_enable</Id><Key>scheme_enable</Key><ParentId>schemefilterview</ParentId><FieldName>enable</FieldName><Name><zh_CN>启用</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_status</Id><Key>scheme_status</Key><ParentId>schemefilterview</ParentId><FieldName>status</FieldName><Name><zh_CN>状态</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<EntryAp><Id>headerentryentity</Id><Key>headerentryentity</Key><Name><zh_CN>headerentryentity</zh_CN></Name><EntryId>headerentryentity</EntryId></EntryAp>
<EntryAp><Id>urlparamentryentity</Id><Key>urlparamentryentity</Key><Name><zh_CN>urlparamentryentity</zh_CN></Name><EntryId>urlparamentryentity</EntryId><ParentId>queryparam</ParentId></EntryAp>
<TreeEntryAp><Id>bodyentryentity</Id><Key>bodyentryentity</Key><Name><zh_CN>bodyentryentity</zh_CN></Name><EntryId>bodyentryentity</EntryId><ParentId>bodytab</ParentId></TreeEntryAp>
<TreeEntryAp><Id>respentryentity</Id><Key>respentryentity</Key><Name><zh_CN>respentryentity</zh_CN></Name><EntryId>respentryentity</EntryId></TreeEntryAp>
<EntryAp><Id>filter_entity</Id><Key>filter_entity</Key><Name><zh_CN>filter_entity</zh_CN></Name><EntryId>filter_entity</EntryId><ParentId>queryfiltertab</ParentId></EntryAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>discription</Id><Key>discription</Key><Name><zh_CN>discription</zh_CN></Name><FieldId>discription</FieldId></FieldAp>
<FieldAp><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldId>creator</FieldId></FieldAp>
<FieldAp><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><FieldId>appid</FieldId></FieldAp>
<FieldAp><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldId>bizobject</FieldId></FieldAp>
<FieldAp><Id>operation</Id><Key>operation</Key><Name><zh_CN>operation</zh_CN></Name><FieldId>operation</FieldId></FieldAp>
<FieldAp><Id>apiservicetype</Id><Key>apiservicetype</Key><Name><zh_CN>apiservicetype</zh_CN></Name><FieldId>apiservicetype</FieldId></FieldAp>
<FieldAp><Id>httpmethod</Id><Key>httpmethod</Key><Name><zh_CN>httpmethod</zh_CN></Name><FieldId>httpmethod</FieldId></FieldAp>
<FieldAp><Id>contenttype</Id><Key>contenttype</Key><Name><zh_CN>contenttype</zh_CN></Name><FieldId>contenttype</FieldId></FieldAp>
<FieldAp><Id>urlformat</Id><Key>urlformat</Key><Name><zh_CN>urlformat</zh_CN></Name><FieldId>urlformat</FieldId></FieldAp>
<FieldAp><Id>allowguest</Id><Key>allowguest</Key><Name><zh_CN>allowguest</zh_CN></Name><FieldId>allowguest</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<FieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId></FieldAp>
<FieldAp><Id>plugin</Id><Key>plugin</Key><Name><zh_CN>plugin</zh_CN></Name><FieldId>plugin</FieldId></FieldAp>
<FieldAp><Id>custommethod</Id><Key>custommethod</Key><Name><zh_CN>custommethod</zh_CN></Name><FieldId>custommethod</FieldId></FieldAp>
<FieldAp><Id>isksql</Id><Key>isksql</Key><Name><zh_CN>isksql</zh_CN></Name><FieldId>isksql</FieldId></FieldAp>
<CodeEditAp><Id>ksqlfilter</Id><Key>ksqlfilter</Key></CodeEditAp>
<FieldAp><Id>filterparam</Id><Key>filterparam</Key><Name><zh_CN>filterparam</zh_CN></Name><FieldId>filterparam</FieldId></FieldAp>
<FieldAp><Id>mustparam</Id><Key>mustparam</Key><Name><zh_CN>mustparam</zh_CN></Name><FieldId>mustparam</FieldId></FieldAp>
<FieldAp><Id>selectparam</Id><Key>selectparam</Key><Name><zh_CN>selectparam</zh_CN></Name><FieldId>selectparam</FieldId></FieldAp>
<FieldAp><Id>api_users</Id><Key>api_users</Key><Name><zh_CN>api_users</zh_CN></Name><FieldId>api_users</FieldId></FieldAp>
<EntryFieldAp><Id>headername</Id><Key>headername</Key><Name><zh_CN>headername</zh_CN></Name><FieldId>headername</FieldId><ParentId>headerentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>headervalue</Id><Key>headervalue</Key><Name><zh_CN>headervalue</zh_CN></Name><FieldId>headervalue</FieldId><ParentId>headerentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>headerdes</Id><Key>headerdes</Key><Name><zh_CN>headerdes</zh_CN></Name><FieldId>headerdes</FieldId><ParentId>headerentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamname</Id><Key>urlparamname</Key><Name><zh_CN>urlparamname</zh_CN></Name><FieldId>urlparamname</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamtype</Id><Key>urlparamtype</Key><Name><zh_CN>urlparamtype</zh_CN></Name><FieldId>urlparamtype</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparammust</Id><Key>urlparammust</Key><Name><zh_CN>urlparammust</zh_CN></Name><FieldId>urlparammust</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamdes</Id><Key>urlparamdes</Key><Name><zh_CN>urlparamdes</zh_CN></Name><FieldId>urlparamdes</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamexample</Id><Key>urlparamexample</Key><Name><zh_CN>urlparamexample</zh_CN></Name><FieldId>urlparamexample</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>paramname</Id><Key>paramname</Key><Name><zh_CN>paramname</zh_CN></Name><FieldId>paramname</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>paramtype</Id><Key>paramtype</Key><Name><zh_CN>paramtype</zh_CN></Name><FieldId>paramtype</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>must</Id><Key>must</Key><Name><zh_CN>must</zh_CN></Name><FieldId>must</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bodyparamdes</Id><Key>bodyparamdes</Key><Name><zh_CN>bodyparamdes</zh_CN></Name><FieldId>bodyparamdes</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>example</Id><Key>example</Key><Name><zh_CN>example</zh_CN></Name><FieldId>example</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respparamname</Id><Key>respparamname</Key><Name><zh_CN>respparamname</zh_CN></Name><FieldId>respparamname</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respparamtype</Id><Key>respparamtype</Key><Name><zh_CN>respparamtype</zh_CN></Name><FieldId>respparamtype</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respparammust</Id><Key>respparammust</Key><Name><zh_CN>respparammust</zh_CN></Name><FieldId>respparammust</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respdes</Id><Key>respdes</Key><Name><zh_CN>respdes</zh_CN></Name><FieldId>respdes</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respexample</Id><Key>respexample</Key><Name><zh_CN>respexample</zh_CN></Name><FieldId>respexample</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filter_left_bracket</Id><Key>filter_left_bracket</Key><Name><zh_CN>filter_left_bracket</zh_CN></Name><FieldId>filter_left_bracket</FieldId><ParentId>filter_entity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filter_column</Id><Key>filter_column</Key><Name><zh_CN>filter_column</zh_CN></Name><FieldId>filter_column</FieldId><ParentId>filter_entity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filter_compare</Id><Key>filter_compare</Key><Name><zh_CN>filter_compare</zh_CN></Name><FieldId>filter_compare</FieldId><ParentId>filter_entity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filter_value</Id><Key>filter_value</Key><Name><zh_CN>filter_value</zh_CN></Name><FieldId>filter_value</FieldId><ParentId>filter_entity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filter_right_bracket</Id><Key>filter_right_bracket</Key><Name><zh_CN>filter_right_bracket</zh_CN></Name><FieldId>filter_right_bracket</FieldId><ParentId>filter_entity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filter_link</Id><Key>filter_link</Key><Name><zh_CN>filter_link</zh_CN></Name><FieldId>filter_link</FieldId><ParentId>filter_entity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filter_label</Id><Key>filter_label</Key><Name><zh_CN>filter_label</zh_CN></Name><FieldId>filter_label</FieldId><ParentId>filter_entity</ParentId></EntryFieldAp>
<TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>queryparam</Id><Key>queryparam</Key><ParentId>tabap</ParentId></TabPageAp>
<BarItemAp><Id>addqueryfromobj</Id><Key>addqueryfromobj</Key><ParentId>queryparam</ParentId><OperationKey>addqueryfromobj</OperationKey><Name><zh_CN>从业务对象添加</zh_CN></Name></BarItemAp>
<ToolbarAp><Id>tbqueryparam</Id><Key>tbqueryparam</Key><ParentId>queryparam</ParentId></ToolbarAp>
<BarItemAp><Id>addqueryparam</Id><Key>addqueryparam</Key><ParentId>tbqueryparam</ParentId><OperationKey>addqueryparam</OperationKey><Name><zh_CN>增行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>insertqueryparam</Id><Key>insertqueryparam</Key><ParentId>tbqueryparam</ParentId><OperationKey>insertqueryparam</OperationKey><Name><zh_CN>插行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>deletequeryparam</Id><Key>deletequeryparam</Key><ParentId>tbqueryparam</ParentId><OperationKey>deletequeryparam</OperationKey><Name><zh_CN>删行</zh_CN></Name></BarItemAp>
<TabPageAp><Id>bodytab</Id><Key>bodytab</Key><ParentId>tabap</ParentId></TabPageAp>
<BarItemAp><Id>api_addformobj</Id><Key>api_addformobj</Key><ParentId>bodytab</ParentId><OperationKey>api_addformobj</OperationKey><Name><zh_CN>从业务对象添加</zh_CN></Name></BarItemAp>
<TabPageAp><Id>queryfiltertab</Id><Key>queryfiltertab</Key><ParentId>tabap</ParentId></TabPageAp>
<ToolbarAp><Id>tbqueryfilter</Id><Key>tbqueryfilter</Key><ParentId>queryfiltertab</ParentId></ToolbarAp>
<BarItemAp><Id>addqueryfilter</Id><Key>addqueryfilter</Key><ParentId>tbqueryfilter</ParentId><OperationKey>addqueryfilter</OperationKey><Name><zh_CN>增行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>insertqueryfilter</Id><Key>insertqueryfilter</Key><ParentId>tbqueryfilter</ParentId><OperationKey>insertqueryfilter</OperationKey><Name><zh_CN>插行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>deletequeryfilter</Id><Key>deletequeryfilter</Key><ParentId>tbqueryfilter</ParentId><OperationKey>deletequeryfilter</OperationKey><Name><zh_CN>删行</zh_CN></Name></BarItemAp>
<TabPageAp><Id>resptab</Id><Key>resptab</Key><ParentId>tabap</ParentId></TabPageAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>bar_apiauthorize</Id><Key>bar_apiauthorize</Key><ParentId>tbmain</ParentId></BarItemAp>
<ButtonAp><Id>addrespfromobj</Id><Key>addrespfromobj</Key><OperationKey>addrespfromobj</OperationKey><Name><zh_CN>从业务对象添加</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnbodypreview</Id><Key>btnbodypreview</Key><OperationKey>bodypreview</OperationKey><Name><zh_CN>预览</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btnresppreview</Id><Key>btnresppreview</Key><OperationKey>resppreview</OperationKey><Name><zh_CN>预览</zh_CN></Name></ButtonAp>
<CodeEditAp><Id>resppreview</Id><Key>resppreview</Key></CodeEditAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_apiservice_new_zh_CN', 'open_apiservice_new', 'zh_CN', 'API服务');

-- The API services of the chosen business objects made at once, one for each standard operation.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_aiservice_generate', 'open_aiservice_generate', 'DynamicFormModel',
'<EntityMetadata><Id>open_aiservice_generate</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_aiservice_generate</Id><Key>open_aiservice_generate</Key><Name><zh_CN>生成API服务</zh_CN></Name></MainEntity>
<MulBasedataField><Id>bizobjs</Id><Key>bizobjs</Key><Name><zh_CN>bizobjs</zh_CN></Name><BaseEntityId>bos_entityobject</BaseEntityId></MulBasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_aiservice_generate', 'open_aiservice_generate', 'DynamicFormModel', '', 'open_aiservice_generate',
'<FormMetadata><Id>open_aiservice_generate</Id><EntityId>open_aiservice_generate</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_aiservice_generate</Id><Key>open_aiservice_generate</Key><Name><zh_CN>生成API服务</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.AutoGenerateAIServicePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>bizobjs</Id><Key>bizobjs</Key><Name><zh_CN>bizobjs</zh_CN></Name><FieldId>bizobjs</FieldId></FieldAp>
<ButtonAp><Id>generate</Id><Key>generate</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_aiservice_generate_zh_CN', 'open_aiservice_generate', 'zh_CN', '生成API服务');

-- The authorisations that the API services' list opens: an app's (its record found by the app) and the chosen services' at once;
-- and a service's users (its record found by the service's number), which its page opens and saves.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_appauthorize_list', 'open_appauthorize_list', 'BaseFormModel',
'<EntityMetadata><Id>open_appauthorize_list</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>open_appauthorize_list</Id><Key>open_appauthorize_list</Key><Name><zh_CN>应用授权</zh_CN></Name><TableName>T_OPEN_APPAUTHORIZE</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations></BaseEntity>
<BasedataField><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldName>fbizapp</FieldName><BaseEntityId>bos_devportal_bizapp</BaseEntityId></BasedataField>
</Items></EntityMetadata>'), ('open_apiauthorize_batch', 'open_apiauthorize_batch', 'DynamicFormModel',
'<EntityMetadata><Id>open_apiauthorize_batch</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_apiauthorize_batch</Id><Key>open_apiauthorize_batch</Key><Name><zh_CN>批量授权</zh_CN></Name></MainEntity>
</Items></EntityMetadata>'), ('open_apiauthorize', 'open_apiauthorize', 'BaseFormModel',
'<EntityMetadata><Id>open_apiauthorize</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>open_apiauthorize</Id><Key>open_apiauthorize</Key><Name><zh_CN>API授权</zh_CN></Name><TableName>T_OPEN_APIAUTHORIZE</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations></BaseEntity>
<TextField><Id>api_number</Id><Key>api_number</Key><Name><zh_CN>API编码</zh_CN></Name><FieldName>fapinumber</FieldName></TextField>
<MulBasedataField><Id>api_users</Id><Key>api_users</Key><Name><zh_CN>授权用户</zh_CN></Name><TableName>T_OPEN_APIAUTHORIZE_USERS</TableName><BaseEntityId>bos_user</BaseEntityId></MulBasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_appauthorize_list', 'open_appauthorize_list', 'BaseFormModel', '', 'open_appauthorize_list',
'<FormMetadata><Id>open_appauthorize_list</Id><EntityId>open_appauthorize_list</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>open_appauthorize_list</Id><Key>open_appauthorize_list</Key><Name><zh_CN>应用授权</zh_CN></Name></BillFormAp>
<FieldAp><Id>bizapp</Id><Key>bizapp</Key><Name><zh_CN>应用</zh_CN></Name><FieldId>bizapp</FieldId></FieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
</Items></FormMetadata>'), ('open_apiauthorize_batch', 'open_apiauthorize_batch', 'DynamicFormModel', '', 'open_apiauthorize_batch',
'<FormMetadata><Id>open_apiauthorize_batch</Id><EntityId>open_apiauthorize_batch</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_apiauthorize_batch</Id><Key>open_apiauthorize_batch</Key><Name><zh_CN>批量授权</zh_CN></Name></FormAp>
</Items></FormMetadata>'), ('open_apiauthorize', 'open_apiauthorize', 'BaseFormModel', '', 'open_apiauthorize',
'<FormMetadata><Id>open_apiauthorize</Id><EntityId>open_apiauthorize</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>open_apiauthorize</Id><Key>open_apiauthorize</Key><Name><zh_CN>API授权</zh_CN></Name></BillFormAp>
<FieldAp><Id>api_number</Id><Key>api_number</Key><Name><zh_CN>API编码</zh_CN></Name><FieldId>api_number</FieldId></FieldAp>
<FieldAp><Id>api_users</Id><Key>api_users</Key><Name><zh_CN>授权用户</zh_CN></Name><FieldId>api_users</FieldId></FieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_appauthorize_list_zh_CN', 'open_appauthorize_list', 'zh_CN', '应用授权'),
('open_apiauthorize_batch_zh_CN', 'open_apiauthorize_batch', 'zh_CN', '批量授权'), ('open_apiauthorize_zh_CN', 'open_apiauthorize', 'zh_CN', 'API授权');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_appauthorize_list_zh_CN', 'open_appauthorize_list', 'zh_CN', '应用授权'),
('open_apiauthorize_batch_zh_CN', 'open_apiauthorize_batch', 'zh_CN', '批量授权'), ('open_apiauthorize_zh_CN', 'open_apiauthorize', 'zh_CN', 'API授权');

-- A message type of the open API (a business object's or a custom one, with its properties) and its guide.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_messagetype', 'open_messagetype', 'BaseFormModel',
'<EntityMetadata><Id>open_messagetype</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>open_messagetype</Id><Key>open_messagetype</Key><Name><zh_CN>消息类型</zh_CN></Name><TableName>t_open_messagetype</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation>
<Operation><Id>newentry</Id><Key>newentry</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>cuttomtypeprop</EntryId></EntryOpParameter></Parameter></Operation>
<Operation><Id>deleteentry</Id><Key>deleteentry</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter><EntryOpParameter><EntryId>cuttomtypeprop</EntryId></EntryOpParameter></Parameter></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<EntryEntity><Id>cuttomtypeprop</Id><Key>cuttomtypeprop</Key><Name><zh_CN>cuttomtypeprop</zh_CN></Name><ParentId>open_messagetype</ParentId><TableName>t_open_messagetype_cuttomtypepr</TableName><DefaultRows>0</DefaultRows></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<ComboField><Id>messagetype</Id><Key>messagetype</Key><Name><zh_CN>messagetype</zh_CN></Name><FieldName>fmessagetype</FieldName><Items><ComboItem><Id>bizobjecttype</Id><Caption><zh_CN>bizobjecttype</zh_CN></Caption><Value>bizobjecttype</Value></ComboItem><ComboItem><Id>customtype</Id><Caption><zh_CN>customtype</zh_CN></Caption><Value>customtype</Value></ComboItem></Items></ComboField>
<BasedataField><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldName>fbizobject</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><FieldName>fappid</FieldName></TextField>
<TextField><Id>propname</Id><Key>propname</Key><Name><zh_CN>propname</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fpropname</FieldName></TextField>
<BasedataField><Id>proptype</Id><Key>proptype</Key><Name><zh_CN>proptype</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fproptype</FieldName><BaseEntityId>open_messageproptype</BaseEntityId></BasedataField>
<TextField><Id>propdescription</Id><Key>propdescription</Key><Name><zh_CN>propdescription</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fpropdescription</FieldName></TextField>
<CheckBoxField><Id>required</Id><Key>required</Key><Name><zh_CN>required</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>frequired</FieldName></CheckBoxField>
<TextField><Id>maximum</Id><Key>maximum</Key><Name><zh_CN>maximum</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fmaximum</FieldName></TextField>
<CheckBoxField><Id>exclusivemaximum</Id><Key>exclusivemaximum</Key><Name><zh_CN>exclusivemaximum</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fexclusivemaximum</FieldName></CheckBoxField>
<TextField><Id>minimum</Id><Key>minimum</Key><Name><zh_CN>minimum</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fminimum</FieldName></TextField>
<CheckBoxField><Id>exclusiveminimum</Id><Key>exclusiveminimum</Key><Name><zh_CN>exclusiveminimum</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fexclusiveminimum</FieldName></CheckBoxField>
<TextField><Id>pattern</Id><Key>pattern</Key><Name><zh_CN>pattern</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fpattern</FieldName></TextField>
<TextField><Id>numberrange</Id><Key>numberrange</Key><Name><zh_CN>numberrange</zh_CN></Name><ParentId>cuttomtypeprop</ParentId><FieldName>fnumberrange</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_messagetype', 'open_messagetype', 'BaseFormModel', '', 'open_messagetype',
'<FormMetadata><Id>open_messagetype</Id><EntityId>open_messagetype</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>open_messagetype</Id><Key>open_messagetype</Key><Name><zh_CN>消息类型</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIMessageTypePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListMeta><FormMetadata><Id>open_messagetype_list</Id><ModelType>BaseFormModel</ModelType><Items>
<ListFormAp><Id>open_messagetype_list</Id><Key>open_messagetype_list</Key><Name><zh_CN>消息类型</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIMessageTypeListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>messagetype</Id><Key>messagetype</Key><ParentId>gridview</ParentId><ListFieldId>messagetype</ListFieldId><Name><zh_CN>消息类型</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_messagetype</Id><Key>common_messagetype</Key><ParentId>filtergridview</ParentId><FieldName>messagetype</FieldName><Name><zh_CN>消息类型</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_messagetype</Id><Key>scheme_messagetype</Key><ParentId>schemefilterview</ParentId><FieldName>messagetype</FieldName><Name><zh_CN>消息类型</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key><Name><zh_CN>工具栏</zh_CN></Name></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<ToolbarAp><Id>tbentry</Id><Key>tbentry</Key><Name><zh_CN>属性工具栏</zh_CN></Name></ToolbarAp>
<BarItemAp><Id>bar_newentry</Id><Key>bar_newentry</Key><ParentId>tbentry</ParentId><OperationKey>newentry</OperationKey><Name><zh_CN>增行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_deleteentry</Id><Key>bar_deleteentry</Key><ParentId>tbentry</ParentId><OperationKey>deleteentry</OperationKey><Name><zh_CN>删行</zh_CN></Name></BarItemAp>
<EntryAp><Id>cuttomtypeprop</Id><Key>cuttomtypeprop</Key><Name><zh_CN>cuttomtypeprop</zh_CN></Name><EntryId>cuttomtypeprop</EntryId></EntryAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>messagetype</Id><Key>messagetype</Key><Name><zh_CN>messagetype</zh_CN></Name><FieldId>messagetype</FieldId></FieldAp>
<FieldAp><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldId>bizobject</FieldId></FieldAp>
<FieldAp><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><FieldId>appid</FieldId></FieldAp>
<EntryFieldAp><Id>propname</Id><Key>propname</Key><Name><zh_CN>propname</zh_CN></Name><FieldId>propname</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>proptype</Id><Key>proptype</Key><Name><zh_CN>proptype</zh_CN></Name><FieldId>proptype</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>propdescription</Id><Key>propdescription</Key><Name><zh_CN>propdescription</zh_CN></Name><FieldId>propdescription</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>required</Id><Key>required</Key><Name><zh_CN>required</zh_CN></Name><FieldId>required</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>maximum</Id><Key>maximum</Key><Name><zh_CN>maximum</zh_CN></Name><FieldId>maximum</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>exclusivemaximum</Id><Key>exclusivemaximum</Key><Name><zh_CN>exclusivemaximum</zh_CN></Name><FieldId>exclusivemaximum</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>minimum</Id><Key>minimum</Key><Name><zh_CN>minimum</zh_CN></Name><FieldId>minimum</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>exclusiveminimum</Id><Key>exclusiveminimum</Key><Name><zh_CN>exclusiveminimum</zh_CN></Name><FieldId>exclusiveminimum</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>pattern</Id><Key>pattern</Key><Name><zh_CN>pattern</zh_CN></Name><FieldId>pattern</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
<EntryFieldAp><Id>numberrange</Id><Key>numberrange</Key><Name><zh_CN>numberrange</zh_CN></Name><FieldId>numberrange</FieldId><ParentId>cuttomtypeprop</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_messagetype_zh_CN', 'open_messagetype', 'zh_CN', '消息类型');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_messagetype_guide', 'open_messagetype_guide', 'DynamicFormModel',
'<EntityMetadata><Id>open_messagetype_guide</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_messagetype_guide</Id><Key>open_messagetype_guide</Key><Name><zh_CN>新增消息类型</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_messagetype_guide', 'open_messagetype_guide', 'DynamicFormModel', '', 'open_messagetype_guide',
'<FormMetadata><Id>open_messagetype_guide</Id><EntityId>open_messagetype_guide</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_messagetype_guide</Id><Key>open_messagetype_guide</Key><Name><zh_CN>新增消息类型</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIMessageTypeGuidePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ImageAp><Id>bizobjecttype</Id><Key>bizobjecttype</Key></ImageAp>
<ImageAp><Id>customtype</Id><Key>customtype</Key></ImageAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_messagetype_guide_zh_CN', 'open_messagetype_guide', 'zh_CN', '新增消息类型');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_message_customprop', 'open_message_customprop', 'DynamicFormModel',
'<EntityMetadata><Id>open_message_customprop</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_message_customprop</Id><Key>open_message_customprop</Key><Name><zh_CN>自定义属性</zh_CN></Name></MainEntity>
<TextField><Id>propname</Id><Key>propname</Key><Name><zh_CN>propname</zh_CN></Name></TextField>
<BasedataField><Id>proptype</Id><Key>proptype</Key><Name><zh_CN>proptype</zh_CN></Name><BaseEntityId>open_messageproptype</BaseEntityId></BasedataField>
<TextField><Id>propdescription</Id><Key>propdescription</Key><Name><zh_CN>propdescription</zh_CN></Name></TextField>
<CheckBoxField><Id>required</Id><Key>required</Key><Name><zh_CN>required</zh_CN></Name></CheckBoxField>
<TextField><Id>maximum</Id><Key>maximum</Key><Name><zh_CN>maximum</zh_CN></Name></TextField>
<CheckBoxField><Id>exclusivemaximum</Id><Key>exclusivemaximum</Key><Name><zh_CN>exclusivemaximum</zh_CN></Name></CheckBoxField>
<TextField><Id>minimum</Id><Key>minimum</Key><Name><zh_CN>minimum</zh_CN></Name></TextField>
<CheckBoxField><Id>exclusiveminimum</Id><Key>exclusiveminimum</Key><Name><zh_CN>exclusiveminimum</zh_CN></Name></CheckBoxField>
<TextField><Id>pattern</Id><Key>pattern</Key><Name><zh_CN>pattern</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_message_customprop', 'open_message_customprop', 'DynamicFormModel', '', 'open_message_customprop',
'<FormMetadata><Id>open_message_customprop</Id><EntityId>open_message_customprop</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_message_customprop</Id><Key>open_message_customprop</Key><Name><zh_CN>自定义属性</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIMessageTypeCustomPropPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>propname</Id><Key>propname</Key><Name><zh_CN>propname</zh_CN></Name><FieldId>propname</FieldId></FieldAp>
<FieldAp><Id>proptype</Id><Key>proptype</Key><Name><zh_CN>proptype</zh_CN></Name><FieldId>proptype</FieldId></FieldAp>
<FieldAp><Id>propdescription</Id><Key>propdescription</Key><Name><zh_CN>propdescription</zh_CN></Name><FieldId>propdescription</FieldId></FieldAp>
<FieldAp><Id>required</Id><Key>required</Key><Name><zh_CN>required</zh_CN></Name><FieldId>required</FieldId></FieldAp>
<FieldAp><Id>maximum</Id><Key>maximum</Key><Name><zh_CN>maximum</zh_CN></Name><FieldId>maximum</FieldId></FieldAp>
<FieldAp><Id>exclusivemaximum</Id><Key>exclusivemaximum</Key><Name><zh_CN>exclusivemaximum</zh_CN></Name><FieldId>exclusivemaximum</FieldId></FieldAp>
<FieldAp><Id>minimum</Id><Key>minimum</Key><Name><zh_CN>minimum</zh_CN></Name><FieldId>minimum</FieldId></FieldAp>
<FieldAp><Id>exclusiveminimum</Id><Key>exclusiveminimum</Key><Name><zh_CN>exclusiveminimum</zh_CN></Name><FieldId>exclusiveminimum</FieldId></FieldAp>
<FieldAp><Id>pattern</Id><Key>pattern</Key><Name><zh_CN>pattern</zh_CN></Name><FieldId>pattern</FieldId></FieldAp>
<ButtonAp><Id>btnconfirm</Id><Key>btnconfirm</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_message_customprop_zh_CN', 'open_message_customprop', 'zh_CN', '自定义属性');

-- The types a custom property of a message may take.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_messageproptype', 'open_messageproptype', 'BaseFormModel',
'<EntityMetadata><Id>open_messageproptype</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>open_messageproptype</Id><Key>open_messageproptype</Key><Name><zh_CN>属性类型</zh_CN></Name><TableName>t_open_messageproptype</TableName><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_messageproptype', 'open_messageproptype', 'BaseFormModel', '', 'open_messageproptype',
'<FormMetadata><Id>open_messageproptype</Id><EntityId>open_messageproptype</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>open_messageproptype</Id><Key>open_messageproptype</Key><Name><zh_CN>属性类型</zh_CN></Name>
<ListMeta><FormMetadata><Id>open_messageproptype_list</Id><Items><ListFormAp><Id>open_messageproptype_list</Id><Key>open_messageproptype_list</Key><Name><zh_CN>属性类型</zh_CN></Name></ListFormAp>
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
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_messageproptype_zh_CN', 'open_messageproptype', 'zh_CN', '属性类型');
INSERT INTO t_open_messageproptype (fid, fnumber, fname) VALUES (1, 'string', '字符串'), (2, 'number', '数值'),
	(3, 'integer', '整数'), (4, 'boolean', '布尔');

-- The cards of the API home page: calls by service and the trend of calls.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_apicountcard', 'open_apicountcard', 'DynamicFormModel',
'<EntityMetadata><Id>open_apicountcard</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_apicountcard</Id><Key>open_apicountcard</Key><Name><zh_CN>API调用次数</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apicountcard', 'open_apicountcard', 'DynamicFormModel', '', 'open_apicountcard',
'<FormMetadata><Id>open_apicountcard</Id><EntityId>open_apicountcard</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_apicountcard</Id><Key>open_apicountcard</Key><Name><zh_CN>API调用次数</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APICountHistogramCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<HistogramChartAp><Id>histogramchartap</Id><Key>histogramchartap</Key></HistogramChartAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_apicountcard_zh_CN', 'open_apicountcard', 'zh_CN', 'API调用次数');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_apitrendcard', 'open_apitrendcard', 'DynamicFormModel',
'<EntityMetadata><Id>open_apitrendcard</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_apitrendcard</Id><Key>open_apitrendcard</Key><Name><zh_CN>API调用趋势</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apitrendcard', 'open_apitrendcard', 'DynamicFormModel', '', 'open_apitrendcard',
'<FormMetadata><Id>open_apitrendcard</Id><EntityId>open_apitrendcard</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_apitrendcard</Id><Key>open_apitrendcard</Key><Name><zh_CN>API调用趋势</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIInvokeTrendCardPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<PointLineChartAp><Id>pointlinechartap</Id><Key>pointlinechartap</Key></PointLineChartAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_apitrendcard_zh_CN', 'open_apitrendcard', 'zh_CN', 'API调用趋势');

-- The apps of third parties that call the open API, with their keys and system password.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_3rdapps', 'open_3rdapps', 'BaseFormModel',
'<EntityMetadata><Id>open_3rdapps</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>open_3rdapps</Id><Key>open_3rdapps</Key><Name><zh_CN>第三方应用</zh_CN></Name><TableName>t_open_3rdapps</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>syspwd</Id><Key>syspwd</Key><Name><zh_CN>syspwd</zh_CN></Name><FieldName>fsyspwd</FieldName></TextField>
<TextField><Id>publickey</Id><Key>publickey</Key><Name><zh_CN>publickey</zh_CN></Name><FieldName>fpublickey</FieldName></TextField>
<TextField><Id>securitypublickey</Id><Key>securitypublickey</Key><Name><zh_CN>securitypublickey</zh_CN></Name><FieldName>fsecuritypublickey</FieldName></TextField>
<TextField><Id>securityprivatekey</Id><Key>securityprivatekey</Key><Name><zh_CN>securityprivatekey</zh_CN></Name><FieldName>fsecurityprivatekey</FieldName></TextField>
<CheckBoxField><Id>jwtasymmetic</Id><Key>jwtasymmetic</Key><Name><zh_CN>jwtasymmetic</zh_CN></Name><FieldName>fjwtasymmetic</FieldName></CheckBoxField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_3rdapps', 'open_3rdapps', 'BaseFormModel', '', 'open_3rdapps',
'<FormMetadata><Id>open_3rdapps</Id><EntityId>open_3rdapps</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>open_3rdapps</Id><Key>open_3rdapps</Key><Name><zh_CN>第三方应用</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.Open3rdappsPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<FieldAp><Id>syspwd</Id><Key>syspwd</Key><Name><zh_CN>syspwd</zh_CN></Name><FieldId>syspwd</FieldId></FieldAp>
<FieldAp><Id>publickey</Id><Key>publickey</Key><Name><zh_CN>publickey</zh_CN></Name><FieldId>publickey</FieldId></FieldAp>
<FieldAp><Id>securitypublickey</Id><Key>securitypublickey</Key><Name><zh_CN>securitypublickey</zh_CN></Name><FieldId>securitypublickey</FieldId></FieldAp>
<FieldAp><Id>securityprivatekey</Id><Key>securityprivatekey</Key><Name><zh_CN>securityprivatekey</zh_CN></Name><FieldId>securityprivatekey</FieldId></FieldAp>
<FieldAp><Id>jwtasymmetic</Id><Key>jwtasymmetic</Key><Name><zh_CN>jwtasymmetic</zh_CN></Name><FieldId>jwtasymmetic</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_3rdapps_zh_CN', 'open_3rdapps', 'zh_CN', '第三方应用');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_3rdapps_new', 'open_3rdapps_new', 'BaseFormModel',
'<EntityMetadata><Id>open_3rdapps_new</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>open_3rdapps_new</Id><Key>open_3rdapps_new</Key><Name><zh_CN>第三方应用</zh_CN></Name><TableName>t_open_3rdapps</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>syspwd</Id><Key>syspwd</Key><Name><zh_CN>syspwd</zh_CN></Name><FieldName>fsyspwd</FieldName></TextField>
<TextField><Id>publickey</Id><Key>publickey</Key><Name><zh_CN>publickey</zh_CN></Name><FieldName>fpublickey</FieldName></TextField>
<TextField><Id>securitypublickey</Id><Key>securitypublickey</Key><Name><zh_CN>securitypublickey</zh_CN></Name><FieldName>fsecuritypublickey</FieldName></TextField>
<TextField><Id>securityprivatekey</Id><Key>securityprivatekey</Key><Name><zh_CN>securityprivatekey</zh_CN></Name><FieldName>fsecurityprivatekey</FieldName></TextField>
<CheckBoxField><Id>jwtasymmetic</Id><Key>jwtasymmetic</Key><Name><zh_CN>jwtasymmetic</zh_CN></Name><FieldName>fjwtasymmetic</FieldName></CheckBoxField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<CheckBoxField><Id>allowallapi</Id><Key>allowallapi</Key><Name><zh_CN>allowallapi</zh_CN></Name><FieldName>fallowallapi</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_3rdapps_new', 'open_3rdapps_new', 'BaseFormModel', '', 'open_3rdapps_new',
'<FormMetadata><Id>open_3rdapps_new</Id><EntityId>open_3rdapps_new</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>open_3rdapps_new</Id><Key>open_3rdapps_new</Key><Name><zh_CN>第三方应用</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.Open3rdappsAPIPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<FieldAp><Id>syspwd</Id><Key>syspwd</Key><Name><zh_CN>syspwd</zh_CN></Name><FieldId>syspwd</FieldId></FieldAp>
<FieldAp><Id>publickey</Id><Key>publickey</Key><Name><zh_CN>publickey</zh_CN></Name><FieldId>publickey</FieldId></FieldAp>
<FieldAp><Id>securitypublickey</Id><Key>securitypublickey</Key><Name><zh_CN>securitypublickey</zh_CN></Name><FieldId>securitypublickey</FieldId></FieldAp>
<FieldAp><Id>securityprivatekey</Id><Key>securityprivatekey</Key><Name><zh_CN>securityprivatekey</zh_CN></Name><FieldId>securityprivatekey</FieldId></FieldAp>
<FieldAp><Id>jwtasymmetic</Id><Key>jwtasymmetic</Key><Name><zh_CN>jwtasymmetic</zh_CN></Name><FieldId>jwtasymmetic</FieldId></FieldAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>allowallapi</Id><Key>allowallapi</Key><Name><zh_CN>allowallapi</zh_CN></Name><FieldId>allowallapi</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_3rdapps_new_zh_CN', 'open_3rdapps_new', 'zh_CN', '第三方应用');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_3rdapps_pwdedit', 'open_3rdapps_pwdedit', 'DynamicFormModel',
'<EntityMetadata><Id>open_3rdapps_pwdedit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_3rdapps_pwdedit</Id><Key>open_3rdapps_pwdedit</Key><Name><zh_CN>修改系统密码</zh_CN></Name></MainEntity>
<TextField><Id>textfield</Id><Key>textfield</Key><Name><zh_CN>textfield</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_3rdapps_pwdedit', 'open_3rdapps_pwdedit', 'DynamicFormModel', '', 'open_3rdapps_pwdedit',
'<FormMetadata><Id>open_3rdapps_pwdedit</Id><EntityId>open_3rdapps_pwdedit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_3rdapps_pwdedit</Id><Key>open_3rdapps_pwdedit</Key><Name><zh_CN>修改系统密码</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.Open3rdappsPwdEditPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>textfield</Id><Key>textfield</Key><Name><zh_CN>textfield</zh_CN></Name><FieldId>textfield</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_3rdapps_pwdedit_zh_CN', 'open_3rdapps_pwdedit', 'zh_CN', '修改系统密码');

-- The developer id of this installation: entered, or read from a file, and kept in T_BAS_ISV.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_isvregister', 'bos_isvregister', 'DynamicFormModel',
'<EntityMetadata><Id>bos_isvregister</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_isvregister</Id><Key>bos_isvregister</Key><Name><zh_CN>开发商标识</zh_CN></Name></MainEntity>
<ComboField><Id>radiogroupfield</Id><Key>radiogroupfield</Key><Name><zh_CN>radiogroupfield</zh_CN></Name><Items><ComboItem><Id>1</Id><Caption><zh_CN>1</zh_CN></Caption><Value>1</Value></ComboItem><ComboItem><Id>2</Id><Caption><zh_CN>2</zh_CN></Caption><Value>2</Value></ComboItem></Items></ComboField>
<TextField><Id>textfieldisv1</Id><Key>textfieldisv1</Key><Name><zh_CN>textfieldisv1</zh_CN></Name></TextField>
<TextField><Id>textfieldisv2</Id><Key>textfieldisv2</Key><Name><zh_CN>textfieldisv2</zh_CN></Name></TextField>
<LargeTextField><Id>textareafield</Id><Key>textareafield</Key><Name><zh_CN>textareafield</zh_CN></Name></LargeTextField>
<LargeTextField><Id>textareafield1</Id><Key>textareafield1</Key><Name><zh_CN>textareafield1</zh_CN></Name></LargeTextField>
<LargeTextField><Id>textareafield2</Id><Key>textareafield2</Key><Name><zh_CN>textareafield2</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_isvregister', 'bos_isvregister', 'DynamicFormModel', '', 'bos_isvregister',
'<FormMetadata><Id>bos_isvregister</Id><EntityId>bos_isvregister</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_isvregister</Id><Key>bos_isvregister</Key><Name><zh_CN>开发商标识</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.isvconfig.plugin.IsvRegisterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>radiogroupfield</Id><Key>radiogroupfield</Key><Name><zh_CN>radiogroupfield</zh_CN></Name><FieldId>radiogroupfield</FieldId></FieldAp>
<FieldAp><Id>textfieldisv1</Id><Key>textfieldisv1</Key><Name><zh_CN>textfieldisv1</zh_CN></Name><FieldId>textfieldisv1</FieldId></FieldAp>
<FieldAp><Id>textfieldisv2</Id><Key>textfieldisv2</Key><Name><zh_CN>textfieldisv2</zh_CN></Name><FieldId>textfieldisv2</FieldId></FieldAp>
<FieldAp><Id>textareafield</Id><Key>textareafield</Key><Name><zh_CN>textareafield</zh_CN></Name><FieldId>textareafield</FieldId></FieldAp>
<FieldAp><Id>textareafield1</Id><Key>textareafield1</Key><Name><zh_CN>textareafield1</zh_CN></Name><FieldId>textareafield1</FieldId></FieldAp>
<FieldAp><Id>textareafield2</Id><Key>textareafield2</Key><Name><zh_CN>textareafield2</zh_CN></Name><FieldId>textareafield2</FieldId></FieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>buttonreg</Id><Key>buttonreg</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_isvregister_zh_CN', 'bos_isvregister', 'zh_CN', '开发商标识');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_isvimport', 'bos_isvimport', 'DynamicFormModel',
'<EntityMetadata><Id>bos_isvimport</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_isvimport</Id><Key>bos_isvimport</Key><Name><zh_CN>导入开发商标识</zh_CN></Name></MainEntity>
<ComboField><Id>radiogroupfield</Id><Key>radiogroupfield</Key><Name><zh_CN>radiogroupfield</zh_CN></Name><Items><ComboItem><Id>0</Id><Caption><zh_CN>0</zh_CN></Caption><Value>0</Value></ComboItem><ComboItem><Id>1</Id><Caption><zh_CN>1</zh_CN></Caption><Value>1</Value></ComboItem></Items></ComboField>
<LargeTextField><Id>textareafield</Id><Key>textareafield</Key><Name><zh_CN>textareafield</zh_CN></Name></LargeTextField>
<TextField><Id>textfieldisv1</Id><Key>textfieldisv1</Key><Name><zh_CN>textfieldisv1</zh_CN></Name></TextField>
<TextField><Id>textfield</Id><Key>textfield</Key><Name><zh_CN>textfield</zh_CN></Name></TextField>
<TextField><Id>textfield1</Id><Key>textfield1</Key><Name><zh_CN>textfield1</zh_CN></Name></TextField>
<TextField><Id>textfield2</Id><Key>textfield2</Key><Name><zh_CN>textfield2</zh_CN></Name></TextField>
<TextField><Id>textfield3</Id><Key>textfield3</Key><Name><zh_CN>textfield3</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_isvimport', 'bos_isvimport', 'DynamicFormModel', '', 'bos_isvimport',
'<FormMetadata><Id>bos_isvimport</Id><EntityId>bos_isvimport</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_isvimport</Id><Key>bos_isvimport</Key><Name><zh_CN>导入开发商标识</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.isvconfig.plugin.IsvImportPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>radiogroupfield</Id><Key>radiogroupfield</Key><Name><zh_CN>radiogroupfield</zh_CN></Name><FieldId>radiogroupfield</FieldId></FieldAp>
<FieldAp><Id>textareafield</Id><Key>textareafield</Key><Name><zh_CN>textareafield</zh_CN></Name><FieldId>textareafield</FieldId></FieldAp>
<FieldAp><Id>textfieldisv1</Id><Key>textfieldisv1</Key><Name><zh_CN>textfieldisv1</zh_CN></Name><FieldId>textfieldisv1</FieldId></FieldAp>
<FieldAp><Id>textfield</Id><Key>textfield</Key><Name><zh_CN>textfield</zh_CN></Name><FieldId>textfield</FieldId></FieldAp>
<FieldAp><Id>textfield1</Id><Key>textfield1</Key><Name><zh_CN>textfield1</zh_CN></Name><FieldId>textfield1</FieldId></FieldAp>
<FieldAp><Id>textfield2</Id><Key>textfield2</Key><Name><zh_CN>textfield2</zh_CN></Name><FieldId>textfield2</FieldId></FieldAp>
<FieldAp><Id>textfield3</Id><Key>textfield3</Key><Name><zh_CN>textfield3</zh_CN></Name><FieldId>textfield3</FieldId></FieldAp>
<AttachmentPanelAp><Id>attachmentpanelap</Id><Key>attachmentpanelap</Key></AttachmentPanelAp>
<LabelAp><Id>labelap1</Id><Key>labelap1</Key></LabelAp>
<LabelAp><Id>labelap2</Id><Key>labelap2</Key></LabelAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_isvimport_zh_CN', 'bos_isvimport', 'zh_CN', '导入开发商标识');

-- The layout schemes of bills, their assignment to organisations, and the dialog that assigns one.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_newpageconfig', 'bos_newpageconfig', 'BaseFormModel',
'<EntityMetadata><Id>bos_newpageconfig</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_newpageconfig</Id><Key>bos_newpageconfig</Key><Name><zh_CN>界面方案</zh_CN></Name><TableName>T_CTS_LAYOUTSCHEME</TableName><Operations><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation><Operation><Id>refresh</Id><Key>refresh</Key><OperationType>refresh</OperationType><Name><zh_CN>刷新</zh_CN></Name></Operation><Operation><Id>enable</Id><Key>enable</Key><OperationType>enable</OperationType><Name><zh_CN>启用</zh_CN></Name><Parameter><StatusConvertParameter><StatusFieldId>enable</StatusFieldId><Value>1</Value></StatusConvertParameter></Parameter></Operation><Operation><Id>disable</Id><Key>disable</Key><OperationType>disable</OperationType><Name><zh_CN>禁用</zh_CN></Name><Parameter><StatusConvertParameter><StatusFieldId>enable</StatusFieldId><Value>0</Value></StatusConvertParameter></Parameter></Operation><Operation><Id>allocation</Id><Key>allocation</Key><OperationType>donothing</OperationType><Name><zh_CN>分配</zh_CN></Name></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<EntryEntity><Id>fieldcontrolentry</Id><Key>fieldcontrolentry</Key><Name><zh_CN>fieldcontrolentry</zh_CN></Name><ParentId>bos_newpageconfig</ParentId><TableName>T_CTS_LAYOUTSCHEMEFIELD</TableName></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<BasedataField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldName>fformnumber</FieldName><BaseEntityId>bos_formmeta</BaseEntityId></BasedataField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<BillStatusField><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldName>fenable</FieldName><Items><ComboItem><Id>1</Id><Value>1</Value><Caption><zh_CN>可用</zh_CN></Caption></ComboItem><ComboItem><Id>0</Id><Value>0</Value><Caption><zh_CN>禁用</zh_CN></Caption></ComboItem></Items></BillStatusField>
<BigIntField><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldName>fmasterid</FieldName></BigIntField>
<TextField><Id>layoutnumber</Id><Key>layoutnumber</Key><Name><zh_CN>layoutnumber</zh_CN></Name><FieldName>flayoutnumber</FieldName></TextField>
<DateTimeField><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldName>fmodifydate</FieldName></DateTimeField>
<BigIntField><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldName>fcreatorid</FieldName></BigIntField>
<DateTimeField><Id>createdate</Id><Key>createdate</Key><Name><zh_CN>createdate</zh_CN></Name><FieldName>fcreatedate</FieldName></DateTimeField>
<BigIntField><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><FieldName>fmodifierid</FieldName></BigIntField>
<TextField><Id>layoutnumber_d</Id><Key>layoutnumber_d</Key><Name><zh_CN>layoutnumber_d</zh_CN></Name><FieldName>flayoutnumber_d</FieldName></TextField>
<CheckBoxField><Id>mustinput</Id><Key>mustinput</Key><Name><zh_CN>mustinput</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fmustinput</FieldName></CheckBoxField>
<CheckBoxField><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>editenabled</Id><Key>editenabled</Key><Name><zh_CN>editenabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>feditenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>submitenabled</Id><Key>submitenabled</Key><Name><zh_CN>submitenabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fsubmitenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>auditenabled</Id><Key>auditenabled</Key><Name><zh_CN>auditenabled</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fauditenabled</FieldName></CheckBoxField>
<CheckBoxField><Id>vinit</Id><Key>vinit</Key><Name><zh_CN>vinit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvinit</FieldName></CheckBoxField>
<CheckBoxField><Id>vnew</Id><Key>vnew</Key><Name><zh_CN>vnew</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvnew</FieldName></CheckBoxField>
<CheckBoxField><Id>vedit</Id><Key>vedit</Key><Name><zh_CN>vedit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvedit</FieldName></CheckBoxField>
<CheckBoxField><Id>vview</Id><Key>vview</Key><Name><zh_CN>vview</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvview</FieldName></CheckBoxField>
<CheckBoxField><Id>vsubmit</Id><Key>vsubmit</Key><Name><zh_CN>vsubmit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvsubmit</FieldName></CheckBoxField>
<CheckBoxField><Id>vaudit</Id><Key>vaudit</Key><Name><zh_CN>vaudit</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fvaudit</FieldName></CheckBoxField>
<TextField><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>ffieldkey</FieldName></TextField>
<TextField><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>defaultvalue</zh_CN></Name><ParentId>fieldcontrolentry</ParentId><FieldName>fdefaultvalue</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_newpageconfig', 'bos_newpageconfig', 'BaseFormModel', '', 'bos_newpageconfig',
'<FormMetadata><Id>bos_newpageconfig</Id><EntityId>bos_newpageconfig</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_newpageconfig</Id><Key>bos_newpageconfig</Key><Name><zh_CN>界面方案</zh_CN></Name><ListMeta><FormMetadata><Id>bos_newpageconfig_list</Id><ModelType>BaseFormModel</ModelType><Items>
<ListFormAp><Id>bos_newpageconfig_list</Id><Key>bos_newpageconfig_list</Key><Name><zh_CN>界面方案</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.layoutscheme.OrgConfigTreePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListFormId>bos_treelist</ListFormId></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>enable</Id><Key>enable</Key><ParentId>gridview</ParentId><ListFieldId>enable</ListFieldId><Name><zh_CN>使用状态</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>allocation</Id><Key>allocation</Key><ParentId>_toolbar_</ParentId><OperationKey>allocation</OperationKey><Name><zh_CN>分配</zh_CN></Name></BarItemAp>
<BarItemAp><Id>allotquery</Id><Key>allotquery</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>分配查询</zh_CN></Name></BarItemAp>
<BarItemAp><Id>tblenable</Id><Key>tblenable</Key><ParentId>_toolbar_</ParentId><OperationKey>enable</OperationKey><Name><zh_CN>启用</zh_CN></Name></BarItemAp>
<BarItemAp><Id>tbldisable</Id><Key>tbldisable</Key><ParentId>_toolbar_</ParentId><OperationKey>disable</OperationKey><Name><zh_CN>禁用</zh_CN></Name></BarItemAp>
<BarItemAp><Id>tblrefresh</Id><Key>tblrefresh</Key><ParentId>_toolbar_</ParentId><OperationKey>refresh</OperationKey><Name><zh_CN>刷新</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_enable</Id><Key>common_enable</Key><ParentId>filtergridview</ParentId><FieldName>enable</FieldName><Name><zh_CN>使用状态</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_enable</Id><Key>scheme_enable</Key><ParentId>schemefilterview</ParentId><FieldName>enable</FieldName><Name><zh_CN>使用状态</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<EntryAp><Id>fieldcontrolentry</Id><Key>fieldcontrolentry</Key><Name><zh_CN>fieldcontrolentry</zh_CN></Name><EntryId>fieldcontrolentry</EntryId></EntryAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldId>formnumber</FieldId></FieldAp>
<FieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<FieldAp><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldId>masterid</FieldId></FieldAp>
<FieldAp><Id>layoutnumber</Id><Key>layoutnumber</Key><Name><zh_CN>layoutnumber</zh_CN></Name><FieldId>layoutnumber</FieldId></FieldAp>
<FieldAp><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldId>modifytime</FieldId></FieldAp>
<FieldAp><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldId>creator</FieldId></FieldAp>
<FieldAp><Id>createdate</Id><Key>createdate</Key><Name><zh_CN>createdate</zh_CN></Name><FieldId>createdate</FieldId></FieldAp>
<FieldAp><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><FieldId>modifier</FieldId></FieldAp>
<FieldAp><Id>layoutnumber_d</Id><Key>layoutnumber_d</Key><Name><zh_CN>layoutnumber_d</zh_CN></Name><FieldId>layoutnumber_d</FieldId></FieldAp>
<EntryFieldAp><Id>mustinput</Id><Key>mustinput</Key><Name><zh_CN>mustinput</zh_CN></Name><FieldId>mustinput</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled</Id><Key>enabled</Key><Name><zh_CN>enabled</zh_CN></Name><FieldId>enabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>editenabled</Id><Key>editenabled</Key><Name><zh_CN>editenabled</zh_CN></Name><FieldId>editenabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>submitenabled</Id><Key>submitenabled</Key><Name><zh_CN>submitenabled</zh_CN></Name><FieldId>submitenabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>auditenabled</Id><Key>auditenabled</Key><Name><zh_CN>auditenabled</zh_CN></Name><FieldId>auditenabled</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vinit</Id><Key>vinit</Key><Name><zh_CN>vinit</zh_CN></Name><FieldId>vinit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vnew</Id><Key>vnew</Key><Name><zh_CN>vnew</zh_CN></Name><FieldId>vnew</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vedit</Id><Key>vedit</Key><Name><zh_CN>vedit</zh_CN></Name><FieldId>vedit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vview</Id><Key>vview</Key><Name><zh_CN>vview</zh_CN></Name><FieldId>vview</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vsubmit</Id><Key>vsubmit</Key><Name><zh_CN>vsubmit</zh_CN></Name><FieldId>vsubmit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vaudit</Id><Key>vaudit</Key><Name><zh_CN>vaudit</zh_CN></Name><FieldId>vaudit</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><FieldId>fieldkey</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
<EntryFieldAp><Id>defaultvalue</Id><Key>defaultvalue</Key><Name><zh_CN>defaultvalue</zh_CN></Name><FieldId>defaultvalue</FieldId><ParentId>fieldcontrolentry</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_newpageconfig_zh_CN', 'bos_newpageconfig', 'zh_CN', '界面方案');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_assignscheme', 'bos_assignscheme', 'BaseFormModel',
'<EntityMetadata><Id>bos_assignscheme</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_assignscheme</Id><Key>bos_assignscheme</Key><Name><zh_CN>界面方案分配</zh_CN></Name><TableName>t_cts_layoutschemeassign</TableName></BaseEntity>
<BasedataField><Id>layoutschemeid</Id><Key>layoutschemeid</Key><Name><zh_CN>layoutschemeid</zh_CN></Name><FieldName>flayoutschemeid</FieldName><BaseEntityId>bos_newpageconfig</BaseEntityId></BasedataField>
<BigIntField><Id>billtypeid</Id><Key>billtypeid</Key><Name><zh_CN>billtypeid</zh_CN></Name><FieldName>fbilltypeid</FieldName></BigIntField>
<TextField><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldName>ftype</FieldName></TextField>
<BasedataField><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<TextField><Id>cloudid</Id><Key>cloudid</Key><Name><zh_CN>cloudid</zh_CN></Name><FieldName>fcloudid</FieldName></TextField>
<TextField><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><FieldName>fappid</FieldName></TextField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<TextField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></TextField>
<BigIntField><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldName>fcreatorid</FieldName></BigIntField>
<DateTimeField><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldName>fcreatedate</FieldName></DateTimeField>
<BigIntField><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><FieldName>fmodifierid</FieldName></BigIntField>
<DateTimeField><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldName>fmodifydate</FieldName></DateTimeField>
<BigIntField><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldName>fmasterid</FieldName></BigIntField>
<TextField><Id>includesuborg</Id><Key>includesuborg</Key><Name><zh_CN>includesuborg</zh_CN></Name><FieldName>fincludesuborg</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_assignscheme', 'bos_assignscheme', 'BaseFormModel', '', 'bos_assignscheme',
'<FormMetadata><Id>bos_assignscheme</Id><EntityId>bos_assignscheme</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_assignscheme</Id><Key>bos_assignscheme</Key><Name><zh_CN>界面方案分配</zh_CN></Name><ListMeta><FormMetadata><Id>bos_assignscheme_list</Id><Items>
<ListFormAp><Id>bos_assignscheme_list</Id><Key>bos_assignscheme_list</Key><Name><zh_CN>界面方案分配</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.layoutscheme.AssignSchemeListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp><ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>layoutschemeid</Id><Key>layoutschemeid</Key><ParentId>gridview</ParentId><ListFieldId>layoutschemeid.number</ListFieldId><Name><zh_CN>界面方案</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>orgid</Id><Key>orgid</Key><ParentId>gridview</ParentId><ListFieldId>orgid.name</ListFieldId><Name><zh_CN>组织</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>includesuborg</Id><Key>includesuborg</Key><ParentId>gridview</ParentId><ListFieldId>includesuborg</ListFieldId><Name><zh_CN>包含下级</zh_CN></Name></ListColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>layoutschemeid</Id><Key>layoutschemeid</Key><Name><zh_CN>layoutschemeid</zh_CN></Name><FieldId>layoutschemeid</FieldId></FieldAp>
<FieldAp><Id>billtypeid</Id><Key>billtypeid</Key><Name><zh_CN>billtypeid</zh_CN></Name><FieldId>billtypeid</FieldId></FieldAp>
<FieldAp><Id>type</Id><Key>type</Key><Name><zh_CN>type</zh_CN></Name><FieldId>type</FieldId></FieldAp>
<FieldAp><Id>orgid</Id><Key>orgid</Key><Name><zh_CN>orgid</zh_CN></Name><FieldId>orgid</FieldId></FieldAp>
<FieldAp><Id>cloudid</Id><Key>cloudid</Key><Name><zh_CN>cloudid</zh_CN></Name><FieldId>cloudid</FieldId></FieldAp>
<FieldAp><Id>appid</Id><Key>appid</Key><Name><zh_CN>appid</zh_CN></Name><FieldId>appid</FieldId></FieldAp>
<FieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<FieldAp><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldId>creator</FieldId></FieldAp>
<FieldAp><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldId>createtime</FieldId></FieldAp>
<FieldAp><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><FieldId>modifier</FieldId></FieldAp>
<FieldAp><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldId>modifytime</FieldId></FieldAp>
<FieldAp><Id>masterid</Id><Key>masterid</Key><Name><zh_CN>masterid</zh_CN></Name><FieldId>masterid</FieldId></FieldAp>
<FieldAp><Id>includesuborg</Id><Key>includesuborg</Key><Name><zh_CN>includesuborg</zh_CN></Name><FieldId>includesuborg</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_assignscheme_zh_CN', 'bos_assignscheme', 'zh_CN', '界面方案分配');
-- The table of the layout schemes and the assignments' reference to them, as the deploy of their designs records them:
-- a scheme still assigned is not deleted.
INSERT INTO T_META_MAINENTITYINFO (FID, FTABLENAME, FPKFIELDNAME) VALUES ('bos_newpageconfig', 't_cts_layoutscheme', 'fid');
INSERT INTO T_META_OBJECTTYPEREF (FID, FOBJECTTYPEID, FTABLENAME, FFIELDNAME, FREFOBJECTTYPEID) VALUES
(2001, 'bos_assignscheme', 't_cts_layoutschemeassign', 'flayoutschemeid', 'bos_newpageconfig');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_selallocationty', 'bos_selallocationty', 'DynamicFormModel',
'<EntityMetadata><Id>bos_selallocationty</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_selallocationty</Id><Key>bos_selallocationty</Key><Name><zh_CN>分配组织</zh_CN></Name></MainEntity>
<EntryEntity><Id>orgentryentity</Id><Key>orgentryentity</Key><Name><zh_CN>orgentryentity</zh_CN></Name><ParentId>bos_selallocationty</ParentId></EntryEntity>
<BasedataField><Id>orgnamefield</Id><Key>orgnamefield</Key><Name><zh_CN>orgnamefield</zh_CN></Name><ParentId>orgentryentity</ParentId><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<CheckBoxField><Id>includesuborg</Id><Key>includesuborg</Key><Name><zh_CN>includesuborg</zh_CN></Name><ParentId>orgentryentity</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_selallocationty', 'bos_selallocationty', 'DynamicFormModel', '', 'bos_selallocationty',
'<FormMetadata><Id>bos_selallocationty</Id><EntityId>bos_selallocationty</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_selallocationty</Id><Key>bos_selallocationty</Key><Name><zh_CN>分配组织</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.layoutscheme.SelectAllotOrgPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>orgentryentity</Id><Key>orgentryentity</Key><Name><zh_CN>orgentryentity</zh_CN></Name><EntryId>orgentryentity</EntryId></EntryAp>
<EntryFieldAp><Id>orgnamefield</Id><Key>orgnamefield</Key><Name><zh_CN>orgnamefield</zh_CN></Name><FieldId>orgnamefield</FieldId><ParentId>orgentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>includesuborg</Id><Key>includesuborg</Key><Name><zh_CN>includesuborg</zh_CN></Name><FieldId>includesuborg</FieldId><ParentId>orgentryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_selallocationty_zh_CN', 'bos_selallocationty', 'zh_CN', '分配组织');

-- The progress of a list export, and the log of exports (ExportLogHelper) that the export details list.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_exportdataprogress', 'bos_exportdataprogress', 'DynamicFormModel',
'<EntityMetadata><Id>bos_exportdataprogress</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_exportdataprogress</Id><Key>bos_exportdataprogress</Key><Name><zh_CN>引出数据</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_exportdataprogress', 'bos_exportdataprogress', 'DynamicFormModel', '', 'bos_exportdataprogress',
'<FormMetadata><Id>bos_exportdataprogress</Id><EntityId>bos_exportdataprogress</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_exportdataprogress</Id><Key>bos_exportdataprogress</Key><Name><zh_CN>引出数据</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.expt.ExportDataProgressFormPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ProgressBarAp><Id>progressbarap</Id><Key>progressbarap</Key></ProgressBarAp>
<LabelAp><Id>listname</Id><Key>listname</Key></LabelAp>
<LabelAp><Id>total</Id><Key>total</Key></LabelAp>
<LabelAp><Id>complete</Id><Key>complete</Key></LabelAp>
<LabelAp><Id>inittips</Id><Key>inittips</Key></LabelAp>
<FlexPanelAp><Id>progressdatas</Id><Key>progressdatas</Key></FlexPanelAp>
<FlexPanelAp><Id>exportpanel</Id><Key>exportpanel</Key></FlexPanelAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_exportdataprogress_zh_CN', 'bos_exportdataprogress', 'zh_CN', '引出数据');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_exportlog', 'bos_exportlog', 'BillFormModel',
'<EntityMetadata><Id>bos_exportlog</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_exportlog</Id><Key>bos_exportlog</Key><Name><zh_CN>引出日志</zh_CN></Name><TableName>t_bas_exportlog</TableName><Operations><Operation><Id>download</Id><Key>download</Key><OperationType>exportlistdownload</OperationType><Name><zh_CN>下载</zh_CN></Name></Operation></Operations><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<TextField><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldName>fbizobject</FieldName></TextField>
<TextField><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>billstatus</zh_CN></Name><FieldName>fbillstatus</FieldName></TextField>
<ComboField><Id>exportstatus</Id><Key>exportstatus</Key><Name><zh_CN>exportstatus</zh_CN></Name><FieldName>fexportstatus</FieldName><Items><ComboItem><Id>0</Id><Caption><zh_CN>引出中</zh_CN></Caption><Value>0</Value></ComboItem><ComboItem><Id>1</Id><Caption><zh_CN>已完成</zh_CN></Caption><Value>1</Value></ComboItem></Items></ComboField>
<TextField><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldName>fcreator</FieldName></TextField>
<TextField><Id>expttype</Id><Key>expttype</Key><Name><zh_CN>expttype</zh_CN></Name><FieldName>fexpttype</FieldName></TextField>
<TextField><Id>downloadurl</Id><Key>downloadurl</Key><Name><zh_CN>downloadurl</zh_CN></Name><FieldName>fdownloadurl</FieldName></TextField>
<LargeTextField><Id>logs</Id><Key>logs</Key><Name><zh_CN>logs</zh_CN></Name><FieldName>flogs</FieldName></LargeTextField>
<IntegerField><Id>total</Id><Key>total</Key><Name><zh_CN>total</zh_CN></Name><FieldName>ftotal</FieldName></IntegerField>
<IntegerField><Id>complete</Id><Key>complete</Key><Name><zh_CN>complete</zh_CN></Name><FieldName>fcomplete</FieldName></IntegerField>
<DateTimeField><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldName>fcreatetime</FieldName></DateTimeField>
<DateTimeField><Id>finishtime</Id><Key>finishtime</Key><Name><zh_CN>finishtime</zh_CN></Name><FieldName>ffinishtime</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_exportlog', 'bos_exportlog', 'BillFormModel', '', 'bos_exportlog',
'<FormMetadata><Id>bos_exportlog</Id><EntityId>bos_exportlog</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_exportlog</Id><Key>bos_exportlog</Key><Name><zh_CN>引出日志</zh_CN></Name><ListMeta><FormMetadata><Id>bos_exportlog_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_exportlog_list</Id><Key>bos_exportlog_list</Key><Name><zh_CN>引出日志</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key><Name><zh_CN>引出日志</zh_CN></Name></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId><Name><zh_CN>表格</zh_CN></Name></ListGridViewAp>
<ListColumnAp><Id>bizobject_col</Id><Key>bizobject</Key><Name><zh_CN>业务对象</zh_CN></Name><ListFieldId>bizobject</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>exportstatus_col</Id><Key>exportstatus</Key><Name><zh_CN>状态</zh_CN></Name><ListFieldId>exportstatus</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>total_col</Id><Key>total</Key><Name><zh_CN>总数</zh_CN></Name><ListFieldId>total</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>complete_col</Id><Key>complete</Key><Name><zh_CN>完成数</zh_CN></Name><ListFieldId>complete</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>createtime_col</Id><Key>createtime</Key><Name><zh_CN>引出时间</zh_CN></Name><ListFieldId>createtime</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>downloadurl_col</Id><Key>downloadurl</Key><Name><zh_CN>下载</zh_CN></Name><ListFieldId>downloadurl</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key><Name><zh_CN>工具栏</zh_CN></Name></ToolbarAp>
<BarItemAp><Id>bar_download</Id><Key>bar_download</Key><ParentId>_toolbar_</ParentId><OperationKey>download</OperationKey><Name><zh_CN>下载</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_bizobject</Id><Key>fast_bizobject</Key><ParentId>fastsearchgridview</ParentId><FieldName>bizobject</FieldName><Name><zh_CN>业务对象</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_downloadurl</Id><Key>fast_downloadurl</Key><ParentId>fastsearchgridview</ParentId><FieldName>downloadurl</FieldName><Name><zh_CN>下载</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_exportstatus</Id><Key>common_exportstatus</Key><ParentId>filtergridview</ParentId><FieldName>exportstatus</FieldName><Name><zh_CN>状态</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_createtime</Id><Key>common_createtime</Key><ParentId>filtergridview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>引出时间</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_bizobject</Id><Key>scheme_bizobject</Key><ParentId>schemefilterview</ParentId><FieldName>bizobject</FieldName><Name><zh_CN>业务对象</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_exportstatus</Id><Key>scheme_exportstatus</Key><ParentId>schemefilterview</ParentId><FieldName>exportstatus</FieldName><Name><zh_CN>状态</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_total</Id><Key>scheme_total</Key><ParentId>schemefilterview</ParentId><FieldName>total</FieldName><Name><zh_CN>总数</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_complete</Id><Key>scheme_complete</Key><ParentId>schemefilterview</ParentId><FieldName>complete</FieldName><Name><zh_CN>完成数</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_createtime</Id><Key>scheme_createtime</Key><ParentId>schemefilterview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>引出时间</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_downloadurl</Id><Key>scheme_downloadurl</Key><ParentId>schemefilterview</ParentId><FieldName>downloadurl</FieldName><Name><zh_CN>下载</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldId>bizobject</FieldId></FieldAp>
<FieldAp><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>billstatus</zh_CN></Name><FieldId>billstatus</FieldId></FieldAp>
<FieldAp><Id>exportstatus</Id><Key>exportstatus</Key><Name><zh_CN>exportstatus</zh_CN></Name><FieldId>exportstatus</FieldId></FieldAp>
<FieldAp><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldId>creator</FieldId></FieldAp>
<FieldAp><Id>expttype</Id><Key>expttype</Key><Name><zh_CN>expttype</zh_CN></Name><FieldId>expttype</FieldId></FieldAp>
<FieldAp><Id>downloadurl</Id><Key>downloadurl</Key><Name><zh_CN>downloadurl</zh_CN></Name><FieldId>downloadurl</FieldId></FieldAp>
<FieldAp><Id>logs</Id><Key>logs</Key><Name><zh_CN>logs</zh_CN></Name><FieldId>logs</FieldId></FieldAp>
<FieldAp><Id>total</Id><Key>total</Key><Name><zh_CN>total</zh_CN></Name><FieldId>total</FieldId></FieldAp>
<FieldAp><Id>complete</Id><Key>complete</Key><Name><zh_CN>complete</zh_CN></Name><FieldId>complete</FieldId></FieldAp>
<FieldAp><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldId>createtime</FieldId></FieldAp>
<FieldAp><Id>finishtime</Id><Key>finishtime</Key><Name><zh_CN>finishtime</zh_CN></Name><FieldId>finishtime</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_exportlog_zh_CN', 'bos_exportlog', 'zh_CN', '引出日志');

-- The progress of a report export; the task of the export job names its click handler (JobFormInfo), kept here with the form.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_reportexportprogress', 'bos_reportexportprogress', 'DynamicFormModel',
'<EntityMetadata><Id>bos_reportexportprogress</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_reportexportprogress</Id><Key>bos_reportexportprogress</Key><Name><zh_CN>引出报表</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_reportexportprogress', 'bos_reportexportprogress', 'DynamicFormModel', '', 'bos_reportexportprogress',
'<FormMetadata><Id>bos_reportexportprogress</Id><EntityId>bos_reportexportprogress</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_reportexportprogress</Id><Key>bos_reportexportprogress</Key><Name><zh_CN>引出报表</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.report.ReportExportProgressFormPlugin</ClassName><Enabled>true</Enabled></Plugin><Plugin><ClassName>kd.bos.form.plugin.report.ReportExportTaskClick</ClassName><Enabled>false</Enabled></Plugin></Plugins></FormAp>
<ProgressBarAp><Id>progressbarap</Id><Key>progressbarap</Key></ProgressBarAp>
<LabelAp><Id>listname</Id><Key>listname</Key></LabelAp>
<LabelAp><Id>total</Id><Key>total</Key></LabelAp>
<LabelAp><Id>complete</Id><Key>complete</Key></LabelAp>
<LabelAp><Id>inittips</Id><Key>inittips</Key></LabelAp>
<FlexPanelAp><Id>progressdatas</Id><Key>progressdatas</Key></FlexPanelAp>
<FlexPanelAp><Id>exportpanel</Id><Key>exportpanel</Key></FlexPanelAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key></ButtonAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_reportexportprogress_zh_CN', 'bos_reportexportprogress', 'zh_CN', '引出报表');

-- The import of data: the log of each import (ImportLogHelper), the deprecated upload dialog and its task.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_importlog', 'bos_importlog', 'BillFormModel',
'<EntityMetadata><Id>bos_importlog</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_importlog</Id><Key>bos_importlog</Key><Name><zh_CN>引入日志</zh_CN></Name><TableName>t_bas_importlog</TableName><BillNo>billno</BillNo></BillEntity>
<EntryEntity><Id>importurls</Id><Key>importurls</Key><Name><zh_CN>importurls</zh_CN></Name><ParentId>bos_importlog</ParentId><TableName>t_bas_importlog_importurls</TableName></EntryEntity>
<EntryEntity><Id>importlogs</Id><Key>importlogs</Key><Name><zh_CN>importlogs</zh_CN></Name><ParentId>bos_importlog</ParentId><TableName>t_bas_importlog_importlogs</TableName></EntryEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>billstatus</zh_CN></Name><FieldName>fbillstatus</FieldName></TextField>
<TextField><Id>importstatus</Id><Key>importstatus</Key><Name><zh_CN>importstatus</zh_CN></Name><FieldName>fimportstatus</FieldName></TextField>
<DateTimeField><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldName>fcreatetime</FieldName></DateTimeField>
<IntegerField><Id>total</Id><Key>total</Key><Name><zh_CN>total</zh_CN></Name><FieldName>ftotal</FieldName></IntegerField>
<IntegerField><Id>failed</Id><Key>failed</Key><Name><zh_CN>failed</zh_CN></Name><FieldName>ffailed</FieldName></IntegerField>
<DateTimeField><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldName>fmodifytime</FieldName></DateTimeField>
<BasedataField><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldName>fcreator</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<TextField><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><FieldName>fmodifier</FieldName></TextField>
<LargeTextField><Id>data</Id><Key>data</Key><Name><zh_CN>data</zh_CN></Name><FieldName>fdata</FieldName></LargeTextField>
<TextField><Id>usetime</Id><Key>usetime</Key><Name><zh_CN>usetime</zh_CN></Name><FieldName>fusetime</FieldName></TextField>
<TextField><Id>srcfile</Id><Key>srcfile</Key><Name><zh_CN>srcfile</zh_CN></Name><ParentId>importurls</ParentId><FieldName>fsrcfile</FieldName></TextField>
<TextField><Id>filename</Id><Key>filename</Key><Name><zh_CN>filename</zh_CN></Name><ParentId>importurls</ParentId><FieldName>ffilename</FieldName></TextField>
<IntegerField><Id>succeedcount</Id><Key>succeedcount</Key><Name><zh_CN>succeedcount</zh_CN></Name><ParentId>importurls</ParentId><FieldName>fsucceedcount</FieldName></IntegerField>
<IntegerField><Id>failedcount</Id><Key>failedcount</Key><Name><zh_CN>failedcount</zh_CN></Name><ParentId>importurls</ParentId><FieldName>ffailedcount</FieldName></IntegerField>
<TextField><Id>logtitle</Id><Key>logtitle</Key><Name><zh_CN>logtitle</zh_CN></Name><ParentId>importlogs</ParentId><FieldName>flogtitle</FieldName></TextField>
<LargeTextField><Id>log</Id><Key>log</Key><Name><zh_CN>log</zh_CN></Name><ParentId>importlogs</ParentId><FieldName>flog</FieldName></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_importlog', 'bos_importlog', 'BillFormModel', '', 'bos_importlog',
'<FormMetadata><Id>bos_importlog</Id><EntityId>bos_importlog</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_importlog</Id><Key>bos_importlog</Key><Name><zh_CN>引入日志</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ImportLogPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListMeta><FormMetadata><Id>bos_importlog_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_importlog_list</Id><Key>bos_importlog_list</Key><Name><zh_CN>引入日志</zh_CN></Name></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>total</Id><Key>total</Key><ParentId>gridview</ParentId><ListFieldId>total</ListFieldId><Name><zh_CN>总数</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>failed</Id><Key>failed</Key><ParentId>gridview</ParentId><ListFieldId>failed</ListFieldId><Name><zh_CN>失败数</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>createtime</Id><Key>createtime</Key><ParentId>gridview</ParentId><ListFieldId>createtime</ListFieldId><Name><zh_CN>创建时间</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_createtime</Id><Key>common_createtime</Key><ParentId>filtergridview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>创建时间</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_total</Id><Key>scheme_total</Key><ParentId>schemefilterview</ParentId><FieldName>total</FieldName><Name><zh_CN>总数</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_failed</Id><Key>scheme_failed</Key><ParentId>schemefilterview</ParentId><FieldName>failed</FieldName><Name><zh_CN>失败数</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_createtime</Id><Key>scheme_createtime</Key><ParentId>schemefilterview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>创建时间</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<EntryAp><Id>importurls</Id><Key>importurls</Key><Name><zh_CN>importurls</zh_CN></Name><EntryId>importurls</EntryId></EntryAp>
<EntryAp><Id>importlogs</Id><Key>importlogs</Key><Name><zh_CN>importlogs</zh_CN></Name><EntryId>importlogs</EntryId></EntryAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>billstatus</zh_CN></Name><FieldId>billstatus</FieldId></FieldAp>
<FieldAp><Id>importstatus</Id><Key>importstatus</Key><Name><zh_CN>importstatus</zh_CN></Name><FieldId>importstatus</FieldId></FieldAp>
<FieldAp><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldId>createtime</FieldId></FieldAp>
<FieldAp><Id>total</Id><Key>total</Key><Name><zh_CN>total</zh_CN></Name><FieldId>total</FieldId></FieldAp>
<FieldAp><Id>failed</Id><Key>failed</Key><Name><zh_CN>failed</zh_CN></Name><FieldId>failed</FieldId></FieldAp>
<FieldAp><Id>modifytime</Id><Key>modifytime</Key><Name><zh_CN>modifytime</zh_CN></Name><FieldId>modifytime</FieldId></FieldAp>
<FieldAp><Id>creator</Id><Key>creator</Key><Name><zh_CN>creator</zh_CN></Name><FieldId>creator</FieldId></FieldAp>
<FieldAp><Id>modifier</Id><Key>modifier</Key><Name><zh_CN>modifier</zh_CN></Name><FieldId>modifier</FieldId></FieldAp>
<FieldAp><Id>data</Id><Key>data</Key><Name><zh_CN>data</zh_CN></Name><FieldId>data</FieldId></FieldAp>
<FieldAp><Id>usetime</Id><Key>usetime</Key><Name><zh_CN>usetime</zh_CN></Name><FieldId>usetime</FieldId></FieldAp>
<EntryFieldAp><Id>srcfile</Id><Key>srcfile</Key><Name><zh_CN>srcfile</zh_CN></Name><FieldId>srcfile</FieldId><ParentId>importurls</ParentId></EntryFieldAp>
<EntryFieldAp><Id>filename</Id><Key>filename</Key><Name><zh_CN>filename</zh_CN></Name><FieldId>filename</FieldId><ParentId>importurls</ParentId></EntryFieldAp>
<EntryFieldAp><Id>succeedcount</Id><Key>succeedcount</Key><Name><zh_CN>succeedcount</zh_CN></Name><FieldId>succeedcount</FieldId><ParentId>importurls</ParentId></EntryFieldAp>
<EntryFieldAp><Id>failedcount</Id><Key>failedcount</Key><Name><zh_CN>failedcount</zh_CN></Name><FieldId>failedcount</FieldId><ParentId>importurls</ParentId></EntryFieldAp>
<EntryFieldAp><Id>logtitle</Id><Key>logtitle</Key><Name><zh_CN>logtitle</zh_CN></Name><FieldId>logtitle</FieldId><ParentId>importlogs</ParentId></EntryFieldAp>
<EntryFieldAp><Id>log</Id><Key>log</Key><Name><zh_CN>log</zh_CN></Name><FieldId>log</FieldId><ParentId>importlogs</ParentId></EntryFieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>btnsuspend</Id><Key>btnsuspend</Key><ParentId>tbmain</ParentId></BarItemAp>
<ButtonAp><Id>btnexporterror</Id><Key>btnexporterror</Key></ButtonAp>
<FlexPanelAp><Id>logsflex</Id><Key>logsflex</Key></FlexPanelAp>
<FlexPanelAp><Id>pagepanel</Id><Key>pagepanel</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_importlog_zh_CN', 'bos_importlog', 'zh_CN', '引入日志');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_importtask', 'bos_importtask', 'BillFormModel',
'<EntityMetadata><Id>bos_importtask</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_importtask</Id><Key>bos_importtask</Key><Name><zh_CN>引入任务</zh_CN></Name><TableName>t_bas_importtask</TableName></BillEntity>
<EntryEntity><Id>importurls</Id><Key>importurls</Key><Name><zh_CN>importurls</zh_CN></Name><ParentId>bos_importtask</ParentId><TableName>t_bas_importtask_importurls</TableName></EntryEntity>
<EntryEntity><Id>importlogs</Id><Key>importlogs</Key><Name><zh_CN>importlogs</zh_CN></Name><ParentId>bos_importtask</ParentId><TableName>t_bas_importtask_importlogs</TableName></EntryEntity>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldName>fstatus</FieldName></TextField>
<DateTimeField><Id>endtime</Id><Key>endtime</Key><Name><zh_CN>endtime</zh_CN></Name><FieldName>fendtime</FieldName></DateTimeField>
<LargeTextField><Id>data</Id><Key>data</Key><Name><zh_CN>data</zh_CN></Name><FieldName>fdata</FieldName></LargeTextField>
<IntegerField><Id>progress</Id><Key>progress</Key><Name><zh_CN>progress</zh_CN></Name><FieldName>fprogress</FieldName></IntegerField>
<IntegerField><Id>total</Id><Key>total</Key><Name><zh_CN>total</zh_CN></Name><FieldName>ftotal</FieldName></IntegerField>
<IntegerField><Id>failed</Id><Key>failed</Key><Name><zh_CN>failed</zh_CN></Name><FieldName>ffailed</FieldName></IntegerField>
<TextField><Id>filename</Id><Key>filename</Key><Name><zh_CN>filename</zh_CN></Name><ParentId>importurls</ParentId><FieldName>ffilename</FieldName></TextField>
<IntegerField><Id>succeedcount</Id><Key>succeedcount</Key><Name><zh_CN>succeedcount</zh_CN></Name><ParentId>importurls</ParentId><FieldName>fsucceedcount</FieldName></IntegerField>
<IntegerField><Id>failedcount</Id><Key>failedcount</Key><Name><zh_CN>failedcount</zh_CN></Name><ParentId>importurls</ParentId><FieldName>ffailedcount</FieldName></IntegerField>
<TextField><Id>logtitle</Id><Key>logtitle</Key><Name><zh_CN>logtitle</zh_CN></Name><ParentId>importlogs</ParentId><FieldName>flogtitle</FieldName></TextField>
<LargeTextField><Id>log</Id><Key>log</Key><Name><zh_CN>log</zh_CN></Name><ParentId>importlogs</ParentId><FieldName>flog</FieldName></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_importtask', 'bos_importtask', 'BillFormModel', '', 'bos_importtask',
'<FormMetadata><Id>bos_importtask</Id><EntityId>bos_importtask</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_importtask</Id><Key>bos_importtask</Key><Name><zh_CN>引入任务</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ImportTaskPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<EntryAp><Id>importurls</Id><Key>importurls</Key><Name><zh_CN>importurls</zh_CN></Name><EntryId>importurls</EntryId></EntryAp>
<EntryAp><Id>importlogs</Id><Key>importlogs</Key><Name><zh_CN>importlogs</zh_CN></Name><EntryId>importlogs</EntryId></EntryAp>
<FieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId></FieldAp>
<FieldAp><Id>endtime</Id><Key>endtime</Key><Name><zh_CN>endtime</zh_CN></Name><FieldId>endtime</FieldId></FieldAp>
<FieldAp><Id>data</Id><Key>data</Key><Name><zh_CN>data</zh_CN></Name><FieldId>data</FieldId></FieldAp>
<FieldAp><Id>progress</Id><Key>progress</Key><Name><zh_CN>progress</zh_CN></Name><FieldId>progress</FieldId></FieldAp>
<FieldAp><Id>total</Id><Key>total</Key><Name><zh_CN>total</zh_CN></Name><FieldId>total</FieldId></FieldAp>
<FieldAp><Id>failed</Id><Key>failed</Key><Name><zh_CN>failed</zh_CN></Name><FieldId>failed</FieldId></FieldAp>
<EntryFieldAp><Id>filename</Id><Key>filename</Key><Name><zh_CN>filename</zh_CN></Name><FieldId>filename</FieldId><ParentId>importurls</ParentId></EntryFieldAp>
<EntryFieldAp><Id>succeedcount</Id><Key>succeedcount</Key><Name><zh_CN>succeedcount</zh_CN></Name><FieldId>succeedcount</FieldId><ParentId>importurls</ParentId></EntryFieldAp>
<EntryFieldAp><Id>failedcount</Id><Key>failedcount</Key><Name><zh_CN>failedcount</zh_CN></Name><FieldId>failedcount</FieldId><ParentId>importurls</ParentId></EntryFieldAp>
<EntryFieldAp><Id>logtitle</Id><Key>logtitle</Key><Name><zh_CN>logtitle</zh_CN></Name><FieldId>logtitle</FieldId><ParentId>importlogs</ParentId></EntryFieldAp>
<EntryFieldAp><Id>log</Id><Key>log</Key><Name><zh_CN>log</zh_CN></Name><FieldId>log</FieldId><ParentId>importlogs</ParentId></EntryFieldAp>
<ProgressBarAp><Id>progressbarap</Id><Key>progressbarap</Key></ProgressBarAp>
<ButtonAp><Id>btnexporterror</Id><Key>btnexporterror</Key></ButtonAp>
<FlexPanelAp><Id>logsflex</Id><Key>logsflex</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_importtask_zh_CN', 'bos_importtask', 'zh_CN', '引入任务');

-- A report whose list the report screens (its columns and sort dialogs, its export and progress) run on.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_samplereport', 'bos_samplereport', 'ReportFormModel',
'<EntityMetadata><Id>bos_samplereport</Id><ModelType>ReportFormModel</ModelType><Items>
<MainEntity><Id>bos_samplereport</Id><Key>bos_samplereport</Key><Name><zh_CN>报表</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_samplereport', 'bos_samplereport', 'ReportFormModel', '', 'bos_samplereport',
'<FormMetadata><Id>bos_samplereport</Id><EntityId>bos_samplereport</EntityId><ModelType>ReportFormModel</ModelType><Items>
<ReportFormAp><Id>bos_samplereport</Id><Key>bos_samplereport</Key><Name><zh_CN>报表</zh_CN></Name></ReportFormAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<ReportListAp><Id>reportlistap</Id><Key>reportlistap</Key></ReportListAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_samplereport_zh_CN', 'bos_samplereport', 'zh_CN', '报表');

-- The audit log of bills: the logs listed by cloud and app, one log's changes, two logs compared, and the rules of the fields to watch.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_aduit_log_view', 'bos_aduit_log_view', 'BillFormModel',
'<EntityMetadata><Id>bos_aduit_log_view</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_aduit_log_view</Id><Key>bos_aduit_log_view</Key><Name><zh_CN>审计日志</zh_CN></Name><TableName>t_bas_aduitlog</TableName><Operations><Operation><Id>viewdetails</Id><Key>viewdetails</Key><OperationType>donothing</OperationType><Name><zh_CN>查看详情</zh_CN></Name></Operation><Operation><Id>viewhistorylog</Id><Key>viewhistorylog</Key><OperationType>donothing</OperationType><Name><zh_CN>历史日志</zh_CN></Name></Operation></Operations><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<BasedataField><Id>bizobj</Id><Key>bizobj</Key><Name><zh_CN>bizobj</zh_CN></Name><FieldName>fbizobj</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>modifybillid</Id><Key>modifybillid</Key><Name><zh_CN>modifybillid</zh_CN></Name><FieldName>fmodifybillid</FieldName></TextField>
<LargeTextField><Id>modifyfields</Id><Key>modifyfields</Key><Name><zh_CN>modifyfields</zh_CN></Name><FieldName>fmodifyfields</FieldName></LargeTextField>
<LargeTextField><Id>modifycontent_tag</Id><Key>modifycontent_tag</Key><Name><zh_CN>modifycontent_tag</zh_CN></Name><FieldName>fmodifycontent_tag</FieldName></LargeTextField>
<DateTimeField><Id>optime</Id><Key>optime</Key><Name><zh_CN>optime</zh_CN></Name><FieldName>foptime</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_aduit_log_view', 'bos_aduit_log_view', 'BillFormModel', '', 'bos_aduit_log_view',
'<FormMetadata><Id>bos_aduit_log_view</Id><EntityId>bos_aduit_log_view</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_aduit_log_view</Id><Key>bos_aduit_log_view</Key><Name><zh_CN>审计日志</zh_CN></Name><ListMeta><FormMetadata><Id>bos_aduit_log_view_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_aduit_log_view_list</Id><Key>bos_aduit_log_view_list</Key><Name><zh_CN>审计日志</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.aduitlog.AduitLogListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListFormId>bos_treelist</ListFormId></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>billno</Id><Key>billno</Key><ParentId>gridview</ParentId><ListFieldId>billno</ListFieldId><Name><zh_CN>单据编号</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>modifybillid</Id><Key>modifybillid</Key><ParentId>gridview</ParentId><ListFieldId>modifybillid</ListFieldId><Name><zh_CN>操作</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>optime</Id><Key>optime</Key><ParentId>gridview</ParentId><ListFieldId>optime</ListFieldId><Name><zh_CN>时间</zh_CN></Name></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp><BarItemAp><Id>tblviewdetails</Id><Key>tblviewdetails</Key><ParentId>_toolbar_</ParentId><OperationKey>viewdetails</OperationKey><Name><zh_CN>查看详情</zh_CN></Name></BarItemAp><BarItemAp><Id>tblviewhistorylog</Id><Key>tblviewhistorylog</Key><ParentId>_toolbar_</ParentId><OperationKey>viewhistorylog</OperationKey><Name><zh_CN>历史日志</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_billno</Id><Key>fast_billno</Key><ParentId>fastsearchgridview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_modifybillid</Id><Key>fast_modifybillid</Key><ParentId>fastsearchgridview</ParentId><FieldName>modifybillid</FieldName><Name><zh_CN>操作</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_optime</Id><Key>common_optime</Key><ParentId>filtergridview</ParentId><FieldName>optime</FieldName><Name><zh_CN>时间</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_billno</Id><Key>scheme_billno</Key><ParentId>schemefilterview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_modifybillid</Id><Key>scheme_modifybillid</Key><ParentId>schemefilterview</ParentId><FieldName>modifybillid</FieldName><Name><zh_CN>操作</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_optime</Id><Key>scheme_optime</Key><ParentId>schemefilterview</ParentId><FieldName>optime</FieldName><Name><zh_CN>时间</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>bizobj</Id><Key>bizobj</Key><Name><zh_CN>bizobj</zh_CN></Name><FieldId>bizobj</FieldId></FieldAp>
<FieldAp><Id>modifybillid</Id><Key>modifybillid</Key><Name><zh_CN>modifybillid</zh_CN></Name><FieldId>modifybillid</FieldId></FieldAp>
<FieldAp><Id>modifyfields</Id><Key>modifyfields</Key><Name><zh_CN>modifyfields</zh_CN></Name><FieldId>modifyfields</FieldId></FieldAp>
<FieldAp><Id>modifycontent_tag</Id><Key>modifycontent_tag</Key><Name><zh_CN>modifycontent_tag</zh_CN></Name><FieldId>modifycontent_tag</FieldId></FieldAp>
<FieldAp><Id>optime</Id><Key>optime</Key><Name><zh_CN>optime</zh_CN></Name><FieldId>optime</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_aduit_log_view_zh_CN', 'bos_aduit_log_view', 'zh_CN', '审计日志');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_aduit_log_detail', 'bos_aduit_log_detail', 'DynamicFormModel',
'<EntityMetadata><Id>bos_aduit_log_detail</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_aduit_log_detail</Id><Key>bos_aduit_log_detail</Key><Name><zh_CN>审计日志详情</zh_CN></Name></MainEntity>
<TreeEntryEntity><Id>treeentryentity</Id><Key>treeentryentity</Key><Name><zh_CN>treeentryentity</zh_CN></Name><ParentId>bos_aduit_log_detail</ParentId></TreeEntryEntity>
<CheckBoxField><Id>issame</Id><Key>issame</Key><Name><zh_CN>issame</zh_CN></Name></CheckBoxField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>key</Id><Key>key</Key><Name><zh_CN>key</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>before</Id><Key>before</Key><Name><zh_CN>before</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>after</Id><Key>after</Key><Name><zh_CN>after</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>bv</Id><Key>bv</Key><Name><zh_CN>bv</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>av</Id><Key>av</Key><Name><zh_CN>av</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>next</Id><Key>next</Key><Name><zh_CN>next</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_aduit_log_detail', 'bos_aduit_log_detail', 'DynamicFormModel', '', 'bos_aduit_log_detail',
'<FormMetadata><Id>bos_aduit_log_detail</Id><EntityId>bos_aduit_log_detail</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_aduit_log_detail</Id><Key>bos_aduit_log_detail</Key><Name><zh_CN>审计日志详情</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.aduitlog.AduitLogDetailPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeEntryAp><Id>treeentryentity</Id><Key>treeentryentity</Key><Name><zh_CN>treeentryentity</zh_CN></Name><EntryId>treeentryentity</EntryId></TreeEntryAp>
<FieldAp><Id>issame</Id><Key>issame</Key><Name><zh_CN>issame</zh_CN></Name><FieldId>issame</FieldId></FieldAp>
<EntryFieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>key</Id><Key>key</Key><Name><zh_CN>key</zh_CN></Name><FieldId>key</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>before</Id><Key>before</Key><Name><zh_CN>before</zh_CN></Name><FieldId>before</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>after</Id><Key>after</Key><Name><zh_CN>after</zh_CN></Name><FieldId>after</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bv</Id><Key>bv</Key><Name><zh_CN>bv</zh_CN></Name><FieldId>bv</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>av</Id><Key>av</Key><Name><zh_CN>av</zh_CN></Name><FieldId>av</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>next</Id><Key>next</Key><Name><zh_CN>next</zh_CN></Name><FieldId>next</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<LabelAp><Id>bill</Id><Key>bill</Key></LabelAp>
<LabelAp><Id>entryentity</Id><Key>entryentity</Key></LabelAp>
<LabelAp><Id>entryentityline</Id><Key>entryentityline</Key></LabelAp>
<LabelAp><Id>subentryentity</Id><Key>subentryentity</Key></LabelAp>
<LabelAp><Id>subentryentityline</Id><Key>subentryentityline</Key></LabelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_aduit_log_detail_zh_CN', 'bos_aduit_log_detail', 'zh_CN', '审计日志详情');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_aduit_log_compare', 'bos_aduit_log_compare', 'DynamicFormModel',
'<EntityMetadata><Id>bos_aduit_log_compare</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_aduit_log_compare</Id><Key>bos_aduit_log_compare</Key><Name><zh_CN>审计日志对比</zh_CN></Name></MainEntity>
<TreeEntryEntity><Id>treeentryentity</Id><Key>treeentryentity</Key><Name><zh_CN>treeentryentity</zh_CN></Name><ParentId>bos_aduit_log_compare</ParentId></TreeEntryEntity>
<CheckBoxField><Id>issame</Id><Key>issame</Key><Name><zh_CN>issame</zh_CN></Name></CheckBoxField>
<TextField><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>key</Id><Key>key</Key><Name><zh_CN>key</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>before</Id><Key>before</Key><Name><zh_CN>before</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>after</Id><Key>after</Key><Name><zh_CN>after</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>bv</Id><Key>bv</Key><Name><zh_CN>bv</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>av</Id><Key>av</Key><Name><zh_CN>av</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
<TextField><Id>next</Id><Key>next</Key><Name><zh_CN>next</zh_CN></Name><ParentId>treeentryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_aduit_log_compare', 'bos_aduit_log_compare', 'DynamicFormModel', '', 'bos_aduit_log_compare',
'<FormMetadata><Id>bos_aduit_log_compare</Id><EntityId>bos_aduit_log_compare</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_aduit_log_compare</Id><Key>bos_aduit_log_compare</Key><Name><zh_CN>审计日志对比</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.aduitlog.AduitLogDataCompasisonPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TreeEntryAp><Id>treeentryentity</Id><Key>treeentryentity</Key><Name><zh_CN>treeentryentity</zh_CN></Name><EntryId>treeentryentity</EntryId></TreeEntryAp>
<FieldAp><Id>issame</Id><Key>issame</Key><Name><zh_CN>issame</zh_CN></Name><FieldId>issame</FieldId></FieldAp>
<EntryFieldAp><Id>status</Id><Key>status</Key><Name><zh_CN>status</zh_CN></Name><FieldId>status</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>key</Id><Key>key</Key><Name><zh_CN>key</zh_CN></Name><FieldId>key</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>before</Id><Key>before</Key><Name><zh_CN>before</zh_CN></Name><FieldId>before</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>after</Id><Key>after</Key><Name><zh_CN>after</zh_CN></Name><FieldId>after</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bv</Id><Key>bv</Key><Name><zh_CN>bv</zh_CN></Name><FieldId>bv</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>av</Id><Key>av</Key><Name><zh_CN>av</zh_CN></Name><FieldId>av</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>next</Id><Key>next</Key><Name><zh_CN>next</zh_CN></Name><FieldId>next</FieldId><ParentId>treeentryentity</ParentId></EntryFieldAp>
<LabelAp><Id>bill</Id><Key>bill</Key></LabelAp>
<LabelAp><Id>entryentity</Id><Key>entryentity</Key></LabelAp>
<LabelAp><Id>entryentityline</Id><Key>entryentityline</Key></LabelAp>
<LabelAp><Id>subentryentity</Id><Key>subentryentity</Key></LabelAp>
<LabelAp><Id>subentryentityline</Id><Key>subentryentityline</Key></LabelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_aduit_log_compare_zh_CN', 'bos_aduit_log_compare', 'zh_CN', '审计日志对比');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('al_rule_setting', 'al_rule_setting', 'BaseFormModel',
'<EntityMetadata><Id>al_rule_setting</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>al_rule_setting</Id><Key>al_rule_setting</Key><Name><zh_CN>审计规则</zh_CN></Name><TableName>t_bas_aduitrule</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<BasedataField><Id>bizobj</Id><Key>bizobj</Key><Name><zh_CN>bizobj</zh_CN></Name><FieldName>fbizobj</FieldName><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<MulComboField><Id>modifyfields</Id><Key>modifyfields</Key><Name><zh_CN>modifyfields</zh_CN></Name><FieldName>fmodifyfields</FieldName><DefValue></DefValue><Items></Items></MulComboField>
<CheckBoxField><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldName>fenable</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('al_rule_setting', 'al_rule_setting', 'BaseFormModel', '', 'al_rule_setting',
'<FormMetadata><Id>al_rule_setting</Id><EntityId>al_rule_setting</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>al_rule_setting</Id><Key>al_rule_setting</Key><Name><zh_CN>审计规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.aduitlog.AduitRulesSettingEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListMeta><FormMetadata><Id>al_rule_setting_list</Id><ModelType>BaseFormModel</ModelType><Items>
<ListFormAp><Id>al_rule_setting_list</Id><Key>al_rule_setting_list</Key><Name><zh_CN>审计规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.aduitlog.AduitRulesTreeListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins><ListFormId>bos_treelist</ListFormId></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>编码</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>enable</Id><Key>enable</Key><ParentId>gridview</ParentId><ListFieldId>enable</ListFieldId><Name><zh_CN>启用</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_number</Id><Key>fast_number</Key><ParentId>fastsearchgridview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_name</Id><Key>fast_name</Key><ParentId>fastsearchgridview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_number</Id><Key>scheme_number</Key><ParentId>schemefilterview</ParentId><FieldName>number</FieldName><Name><zh_CN>编码</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_name</Id><Key>scheme_name</Key><ParentId>schemefilterview</ParentId><FieldName>name</FieldName><Name><zh_CN>名称</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_enable</Id><Key>scheme_enable</Key><ParentId>schemefilterview</ParentId><FieldName>enable</FieldName><Name><zh_CN>启用</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>bizobj</Id><Key>bizobj</Key><Name><zh_CN>bizobj</zh_CN></Name><FieldId>bizobj</FieldId></FieldAp>
<FieldAp><Id>modifyfields</Id><Key>modifyfields</Key><Name><zh_CN>modifyfields</zh_CN></Name><FieldId>modifyfields</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>enable</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('al_rule_setting_zh_CN', 'al_rule_setting', 'zh_CN', '审计规则');

-- The data locks (DataMutex): all of them, and the user's own.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_objecttype', 'bos_objecttype', 'BaseFormModel',
'<EntityMetadata><Id>bos_objecttype</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_objecttype</Id><Key>bos_objecttype</Key><Name><zh_CN>对象类型</zh_CN></Name><TableName>T_META_ENTITYDESIGN</TableName><PkType>0</PkType><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<MuliLangTextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></MuliLangTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_objecttype', 'bos_objecttype', 'BaseFormModel', '', 'bos_objecttype',
'<FormMetadata><Id>bos_objecttype</Id><EntityId>bos_objecttype</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_objecttype</Id><Key>bos_objecttype</Key><Name><zh_CN>对象类型</zh_CN></Name>
<ListMeta><FormMetadata><Id>bos_objecttype_list</Id><Items><ListFormAp><Id>bos_objecttype_list</Id><Key>bos_objecttype_list</Key><Name><zh_CN>对象类型</zh_CN></Name></ListFormAp>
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
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_objecttype_zh_CN', 'bos_objecttype', 'zh_CN', '对象类型');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_datalock', 'bos_datalock', 'BillFormModel',
'<EntityMetadata><Id>bos_datalock</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_datalock</Id><Key>bos_datalock</Key><Name><zh_CN>数据锁</zh_CN></Name><TableName>t_mutex_datalock</TableName></BillEntity>
<BasedataField><Id>entitykey</Id><Key>entitykey</Key><Name><zh_CN>entitykey</zh_CN></Name><FieldName>fentitykey</FieldName><BaseEntityId>bos_objecttype</BaseEntityId></BasedataField>
<TextField><Id>objectid</Id><Key>objectid</Key><Name><zh_CN>objectid</zh_CN></Name><FieldName>fobjectid</FieldName></TextField>
<TextField><Id>operationkey</Id><Key>operationkey</Key><Name><zh_CN>operationkey</zh_CN></Name><FieldName>foperationkey</FieldName></TextField>
<TextField><Id>groupid</Id><Key>groupid</Key><Name><zh_CN>groupid</zh_CN></Name><FieldName>fgroupid</FieldName></TextField>
<BasedataField><Id>user</Id><Key>user</Key><Name><zh_CN>user</zh_CN></Name><FieldName>fuserid</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<DateTimeField><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldName>fcreatetime</FieldName></DateTimeField>
<TextField><Id>client</Id><Key>client</Key><Name><zh_CN>client</zh_CN></Name><FieldName>fclient</FieldName></TextField>
<TextField><Id>operationname</Id><Key>operationname</Key><Name><zh_CN>业务操作</zh_CN></Name></TextField>
<TextField><Id>entityname</Id><Key>entityname</Key><Name><zh_CN>对象类型</zh_CN></Name></TextField>
<TextField><Id>objectname</Id><Key>objectname</Key><Name><zh_CN>单据对象</zh_CN></Name></TextField>
<TextField><Id>username</Id><Key>username</Key><Name><zh_CN>执行人</zh_CN></Name></TextField>
<TextField><Id>createtimedisplay</Id><Key>createtimedisplay</Key><Name><zh_CN>创建时间</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_datalock', 'bos_datalock', 'BillFormModel', '', 'bos_datalock',
'<FormMetadata><Id>bos_datalock</Id><EntityId>bos_datalock</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_datalock</Id><Key>bos_datalock</Key><Name><zh_CN>数据锁</zh_CN></Name><ListMeta><FormMetadata><Id>bos_datalock_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_datalock_list</Id><Key>bos_datalock_list</Key><Name><zh_CN>数据锁</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.mutex.formplugin.DatalockListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>btn_delete</Id><Key>btn_delete</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>删除</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btn_reflesh</Id><Key>btn_reflesh</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>刷新</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btn_loadredisdata</Id><Key>btn_loadredisdata</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>加载缓存数据</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btn_deleteredisdata</Id><Key>btn_deleteredisdata</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>删除缓存数据</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_objectid</Id><Key>fast_objectid</Key><ParentId>fastsearchgridview</ParentId><FieldName>objectid</FieldName><Name><zh_CN>objectid</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_operationkey</Id><Key>fast_operationkey</Key><ParentId>fastsearchgridview</ParentId><FieldName>operationkey</FieldName><Name><zh_CN>operationkey</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_groupid</Id><Key>fast_groupid</Key><ParentId>fastsearchgridview</ParentId><FieldName>groupid</FieldName><Name><zh_CN>groupid</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_client</Id><Key>fast_client</Key><ParentId>fastsearchgridview</ParentId><FieldName>client</FieldName><Name><zh_CN>client</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_entitykey</Id><Key>common_entitykey</Key><ParentId>filtergridview</ParentId><FieldName>entitykey</FieldName><Name><zh_CN>entitykey</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_user</Id><Key>common_user</Key><ParentId>filtergridview</ParentId><FieldName>user</FieldName><Name><zh_CN>user</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_createtime</Id><Key>common_createtime</Key><ParentId>filtergridview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>createtime</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_entitykey</Id><Key>scheme_entitykey</Key><ParentId>schemefilterview</ParentId><FieldName>entitykey</FieldName><Name><zh_CN>entitykey</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_objectid</Id><Key>scheme_objectid</Key><ParentId>schemefilterview</ParentId><FieldName>objectid</FieldName><Name><zh_CN>objectid</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_operationkey</Id><Key>scheme_operationkey</Key><ParentId>schemefilterview</ParentId><FieldName>operationkey</FieldName><Name><zh_CN>operationkey</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_groupid</Id><Key>scheme_groupid</Key><ParentId>schemefilterview</ParentId><FieldName>groupid</FieldName><Name><zh_CN>groupid</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_user</Id><Key>scheme_user</Key><ParentId>schemefilterview</ParentId><FieldName>user</FieldName><Name><zh_CN>user</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_createtime</Id><Key>scheme_createtime</Key><ParentId>schemefilterview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>createtime</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_client</Id><Key>scheme_client</Key><ParentId>schemefilterview</ParentId><FieldName>client</FieldName><Name><zh_CN>client</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>entitykey</Id><Key>entitykey</Key><Name><zh_CN>entitykey</zh_CN></Name><FieldId>entitykey</FieldId></FieldAp>
<FieldAp><Id>objectid</Id><Key>objectid</Key><Name><zh_CN>objectid</zh_CN></Name><FieldId>objectid</FieldId></FieldAp>
<FieldAp><Id>operationkey</Id><Key>operationkey</Key><Name><zh_CN>operationkey</zh_CN></Name><FieldId>operationkey</FieldId></FieldAp>
<FieldAp><Id>groupid</Id><Key>groupid</Key><Name><zh_CN>groupid</zh_CN></Name><FieldId>groupid</FieldId></FieldAp>
<FieldAp><Id>user</Id><Key>user</Key><Name><zh_CN>user</zh_CN></Name><FieldId>user</FieldId></FieldAp>
<FieldAp><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldId>createtime</FieldId></FieldAp>
<FieldAp><Id>client</Id><Key>client</Key><Name><zh_CN>client</zh_CN></Name><FieldId>client</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_datalock_zh_CN', 'bos_datalock', 'zh_CN', '数据锁');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_mydatalock', 'bos_mydatalock', 'BillFormModel', '', 'bos_datalock',
'<FormMetadata><Id>bos_mydatalock</Id><EntityId>bos_datalock</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_mydatalock</Id><Key>bos_mydatalock</Key><Name><zh_CN>我的数据锁</zh_CN></Name><ListMeta><FormMetadata><Id>bos_mydatalock_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_mydatalock_list</Id><Key>bos_mydatalock_list</Key><Name><zh_CN>我的数据锁</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.mutex.formplugin.DatalockListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>btn_delete</Id><Key>btn_delete</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>删除</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btn_reflesh</Id><Key>btn_reflesh</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>刷新</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_objectid</Id><Key>fast_objectid</Key><ParentId>fastsearchgridview</ParentId><FieldName>objectid</FieldName><Name><zh_CN>objectid</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_operationkey</Id><Key>fast_operationkey</Key><ParentId>fastsearchgridview</ParentId><FieldName>operationkey</FieldName><Name><zh_CN>operationkey</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_groupid</Id><Key>fast_groupid</Key><ParentId>fastsearchgridview</ParentId><FieldName>groupid</FieldName><Name><zh_CN>groupid</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_client</Id><Key>fast_client</Key><ParentId>fastsearchgridview</ParentId><FieldName>client</FieldName><Name><zh_CN>client</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_entitykey</Id><Key>common_entitykey</Key><ParentId>filtergridview</ParentId><FieldName>entitykey</FieldName><Name><zh_CN>entitykey</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_user</Id><Key>common_user</Key><ParentId>filtergridview</ParentId><FieldName>user</FieldName><Name><zh_CN>user</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_createtime</Id><Key>common_createtime</Key><ParentId>filtergridview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>createtime</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_entitykey</Id><Key>scheme_entitykey</Key><ParentId>schemefilterview</ParentId><FieldName>entitykey</FieldName><Name><zh_CN>entitykey</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_objectid</Id><Key>scheme_objectid</Key><ParentId>schemefilterview</ParentId><FieldName>objectid</FieldName><Name><zh_CN>objectid</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_operationkey</Id><Key>scheme_operationkey</Key><ParentId>schemefilterview</ParentId><FieldName>operationkey</FieldName><Name><zh_CN>operationkey</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_groupid</Id><Key>scheme_groupid</Key><ParentId>schemefilterview</ParentId><FieldName>groupid</FieldName><Name><zh_CN>groupid</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_user</Id><Key>scheme_user</Key><ParentId>schemefilterview</ParentId><FieldName>user</FieldName><Name><zh_CN>user</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_createtime</Id><Key>scheme_createtime</Key><ParentId>schemefilterview</ParentId><FieldName>createtime</FieldName><Name><zh_CN>createtime</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_client</Id><Key>scheme_client</Key><ParentId>schemefilterview</ParentId><FieldName>client</FieldName><Name><zh_CN>client</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>entitykey</Id><Key>entitykey</Key><Name><zh_CN>entitykey</zh_CN></Name><FieldId>entitykey</FieldId></FieldAp>
<FieldAp><Id>objectid</Id><Key>objectid</Key><Name><zh_CN>objectid</zh_CN></Name><FieldId>objectid</FieldId></FieldAp>
<FieldAp><Id>operationkey</Id><Key>operationkey</Key><Name><zh_CN>operationkey</zh_CN></Name><FieldId>operationkey</FieldId></FieldAp>
<FieldAp><Id>groupid</Id><Key>groupid</Key><Name><zh_CN>groupid</zh_CN></Name><FieldId>groupid</FieldId></FieldAp>
<FieldAp><Id>user</Id><Key>user</Key><Name><zh_CN>user</zh_CN></Name><FieldId>user</FieldId></FieldAp>
<FieldAp><Id>createtime</Id><Key>createtime</Key><Name><zh_CN>createtime</zh_CN></Name><FieldId>createtime</FieldId></FieldAp>
<FieldAp><Id>client</Id><Key>client</Key><Name><zh_CN>client</zh_CN></Name><FieldId>client</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mydatalock_zh_CN', 'bos_mydatalock', 'zh_CN', '我的数据锁');

-- A tree of base data whose nodes are deleted and disabled with their children (the template tree base data).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_templatetreebasedata', 'bos_templatetreebasedata', 'BaseFormModel',
'<EntityMetadata><Id>bos_templatetreebasedata</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_templatetreebasedata</Id><Key>bos_templatetreebasedata</Key><Name><zh_CN>树形基础资料</zh_CN></Name><TableName>t_bas_templatetree</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation><Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation><Operation><Id>disable</Id><Key>disable</Key><OperationType>disable</OperationType><Name><zh_CN>禁用</zh_CN></Name><Parameter><StatusConvertParameter><StatusFieldId>enable</StatusFieldId><Value>0</Value></StatusConvertParameter></Parameter></Operation></Operations><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<TextField><Id>longnumber</Id><Key>longnumber</Key><Name><zh_CN>longnumber</zh_CN></Name><FieldName>flongnumber</FieldName></TextField>
<TextField><Id>fullname</Id><Key>fullname</Key><Name><zh_CN>fullname</zh_CN></Name><FieldName>ffullname</FieldName></TextField>
<BillStatusField><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldName>fenable</FieldName><DefValue>1</DefValue><Items><ComboItem><Id>1</Id><Value>1</Value><Caption><zh_CN>可用</zh_CN></Caption></ComboItem><ComboItem><Id>0</Id><Value>0</Value><Caption><zh_CN>禁用</zh_CN></Caption></ComboItem></Items></BillStatusField>
<ParentBasedataField><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldName>fparentid</FieldName><BaseEntityId>bos_templatetreebasedata</BaseEntityId></ParentBasedataField>
<IntegerField><Id>level</Id><Key>level</Key><Name><zh_CN>level</zh_CN></Name><FieldName>flevel</FieldName></IntegerField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_templatetreebasedata', 'bos_templatetreebasedata', 'BaseFormModel', '', 'bos_templatetreebasedata',
'<FormMetadata><Id>bos_templatetreebasedata</Id><EntityId>bos_templatetreebasedata</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_templatetreebasedata</Id><Key>bos_templatetreebasedata</Key><Name><zh_CN>树形基础资料</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.TemplateTreeBaseDataPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins>
<ListMeta><FormMetadata><Id>bos_templatetreebasedata_list</Id><Items><ListFormAp><Id>bos_templatetreebasedata_list</Id><Key>bos_templatetreebasedata_list</Key><Name><zh_CN>树形基础资料</zh_CN></Name></ListFormAp>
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
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>longnumber</Id><Key>longnumber</Key><Name><zh_CN>longnumber</zh_CN></Name><FieldId>longnumber</FieldId></FieldAp>
<FieldAp><Id>fullname</Id><Key>fullname</Key><Name><zh_CN>fullname</zh_CN></Name><FieldId>fullname</FieldId></FieldAp>
<FieldAp><Id>enable</Id><Key>enable</Key><Name><zh_CN>使用状态</zh_CN></Name><FieldId>enable</FieldId></FieldAp>
<FieldAp><Id>parent</Id><Key>parent</Key><Name><zh_CN>parent</zh_CN></Name><FieldId>parent</FieldId></FieldAp>
<FieldAp><Id>level</Id><Key>level</Key><Name><zh_CN>level</zh_CN></Name><FieldId>level</FieldId></FieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey></BarItemAp>
<BarItemAp><Id>bar_delete</Id><Key>bar_delete</Key><ParentId>tbmain</ParentId><OperationKey>delete</OperationKey></BarItemAp>
<BarItemAp><Id>bar_disable</Id><Key>bar_disable</Key><ParentId>tbmain</ParentId><OperationKey>disable</OperationKey></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_templatetreebasedata_zh_CN', 'bos_templatetreebasedata', 'zh_CN', '树形基础资料');

-- Subscriptions to public accounts: the accounts, a user's choice kept as a card, the guide and the card.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_subscribeentity1', 'bd_subscribeentity1', 'BillFormModel',
'<EntityMetadata><Id>bd_subscribeentity1</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_subscribeentity1</Id><Key>bd_subscribeentity1</Key><Name><zh_CN>订阅号</zh_CN></Name><TableName>t_msg_sub</TableName></BillEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bd_subscribeentity1</ParentId><TableName>t_msg_subentry</TableName></EntryEntity>
<TextField><Id>fpubid</Id><Key>fpubid</Key><Name><zh_CN>fpubid</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fpubid</FieldName></TextField>
<TextField><Id>fpubname</Id><Key>fpubname</Key><Name><zh_CN>fpubname</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fpubname</FieldName></TextField>
<TextField><Id>fphotourl</Id><Key>fphotourl</Key><Name><zh_CN>fphotourl</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fphotourl</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_subscribeentity1', 'bd_subscribeentity1', 'BillFormModel', '', 'bd_subscribeentity1',
'<FormMetadata><Id>bd_subscribeentity1</Id><EntityId>bd_subscribeentity1</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bd_subscribeentity1</Id><Key>bd_subscribeentity1</Key><Name><zh_CN>订阅号</zh_CN></Name></BillFormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>fpubid</Id><Key>fpubid</Key><Name><zh_CN>fpubid</zh_CN></Name><FieldId>fpubid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fpubname</Id><Key>fpubname</Key><Name><zh_CN>fpubname</zh_CN></Name><FieldId>fpubname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fphotourl</Id><Key>fphotourl</Key><Name><zh_CN>fphotourl</zh_CN></Name><FieldId>fphotourl</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_subscribeentity1_zh_CN', 'bd_subscribeentity1', 'zh_CN', '订阅号');

-- The one record of accounts (the guide reads the accounts of record 1).
INSERT INTO t_msg_sub (fid) VALUES (1);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_subscribeguidentity', 'bd_subscribeguidentity', 'BillFormModel',
'<EntityMetadata><Id>bd_subscribeguidentity</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bd_subscribeguidentity</Id><Key>bd_subscribeguidentity</Key><Name><zh_CN>订阅卡片</zh_CN></Name><TableName>t_msg_guid</TableName></BillEntity>
<TextField><Id>fuserid</Id><Key>fuserid</Key><Name><zh_CN>fuserid</zh_CN></Name><FieldName>fuserid</FieldName></TextField>
<TextField><Id>fsubnumid</Id><Key>fsubnumid</Key><Name><zh_CN>fsubnumid</zh_CN></Name><FieldName>fsubnumid</FieldName></TextField>
<TextField><Id>fmsgqty</Id><Key>fmsgqty</Key><Name><zh_CN>fmsgqty</zh_CN></Name><FieldName>fmsgqty</FieldName></TextField>
<TextField><Id>fgroupid</Id><Key>fgroupid</Key><Name><zh_CN>fgroupid</zh_CN></Name><FieldName>fgroupid</FieldName></TextField>
<TextField><Id>fisrolling</Id><Key>fisrolling</Key><Name><zh_CN>fisrolling</zh_CN></Name><FieldName>fisrolling</FieldName></TextField>
<TextField><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><FieldName>fname</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_subscribeguidentity', 'bd_subscribeguidentity', 'BillFormModel', '', 'bd_subscribeguidentity',
'<FormMetadata><Id>bd_subscribeguidentity</Id><EntityId>bd_subscribeguidentity</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bd_subscribeguidentity</Id><Key>bd_subscribeguidentity</Key><Name><zh_CN>订阅卡片</zh_CN></Name></BillFormAp>
<FieldAp><Id>fuserid</Id><Key>fuserid</Key><Name><zh_CN>fuserid</zh_CN></Name><FieldId>fuserid</FieldId></FieldAp>
<FieldAp><Id>fsubnumid</Id><Key>fsubnumid</Key><Name><zh_CN>fsubnumid</zh_CN></Name><FieldId>fsubnumid</FieldId></FieldAp>
<FieldAp><Id>fmsgqty</Id><Key>fmsgqty</Key><Name><zh_CN>fmsgqty</zh_CN></Name><FieldId>fmsgqty</FieldId></FieldAp>
<FieldAp><Id>fgroupid</Id><Key>fgroupid</Key><Name><zh_CN>fgroupid</zh_CN></Name><FieldId>fgroupid</FieldId></FieldAp>
<FieldAp><Id>fisrolling</Id><Key>fisrolling</Key><Name><zh_CN>fisrolling</zh_CN></Name><FieldId>fisrolling</FieldId></FieldAp>
<FieldAp><Id>fname</Id><Key>fname</Key><Name><zh_CN>fname</zh_CN></Name><FieldId>fname</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_subscribeguidentity_zh_CN', 'bd_subscribeguidentity', 'zh_CN', '订阅卡片');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_subscribeguide', 'bd_subscribeguide', 'DynamicFormModel',
'<EntityMetadata><Id>bd_subscribeguide</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_subscribeguide</Id><Key>bd_subscribeguide</Key><Name><zh_CN>订阅向导</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bd_subscribeguide</ParentId></EntryEntity>
<TextField><Id>fpubid</Id><Key>fpubid</Key><Name><zh_CN>fpubid</zh_CN></Name></TextField>
<TextField><Id>fcarname</Id><Key>fcarname</Key><Name><zh_CN>fcarname</zh_CN></Name></TextField>
<ComboField><Id>cmbmsgcount</Id><Key>cmbmsgcount</Key><Name><zh_CN>cmbmsgcount</zh_CN></Name><DefValue>3</DefValue><Items><ComboItem><Id>3</Id><Caption><zh_CN>3</zh_CN></Caption><Value>3</Value></ComboItem><ComboItem><Id>6</Id><Caption><zh_CN>6</zh_CN></Caption><Value>6</Value></ComboItem><ComboItem><Id>9</Id><Caption><zh_CN>9</zh_CN></Caption><Value>9</Value></ComboItem></Items></ComboField>
<ComboField><Id>cmbmsggroup</Id><Key>cmbmsggroup</Key><Name><zh_CN>cmbmsggroup</zh_CN></Name><Items></Items></ComboField>
<CheckBoxField><Id>chkenable</Id><Key>chkenable</Key><Name><zh_CN>chkenable</zh_CN></Name></CheckBoxField>
<CheckBoxField><Id>chkmsg</Id><Key>chkmsg</Key><Name><zh_CN>chkmsg</zh_CN></Name></CheckBoxField>
<TextField><Id>fphotourl</Id><Key>fphotourl</Key><Name><zh_CN>fphotourl</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fpubname</Id><Key>fpubname</Key><Name><zh_CN>fpubname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_subscribeguide', 'bd_subscribeguide', 'DynamicFormModel', '', 'bd_subscribeguide',
'<FormMetadata><Id>bd_subscribeguide</Id><EntityId>bd_subscribeguide</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_subscribeguide</Id><Key>bd_subscribeguide</Key><Name><zh_CN>订阅向导</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.MsgSubscribeGuidPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<FieldAp><Id>fpubid</Id><Key>fpubid</Key><Name><zh_CN>fpubid</zh_CN></Name><FieldId>fpubid</FieldId></FieldAp>
<FieldAp><Id>fcarname</Id><Key>fcarname</Key><Name><zh_CN>fcarname</zh_CN></Name><FieldId>fcarname</FieldId></FieldAp>
<FieldAp><Id>cmbmsgcount</Id><Key>cmbmsgcount</Key><Name><zh_CN>cmbmsgcount</zh_CN></Name><FieldId>cmbmsgcount</FieldId></FieldAp>
<FieldAp><Id>cmbmsggroup</Id><Key>cmbmsggroup</Key><Name><zh_CN>cmbmsggroup</zh_CN></Name><FieldId>cmbmsggroup</FieldId></FieldAp>
<FieldAp><Id>chkenable</Id><Key>chkenable</Key><Name><zh_CN>chkenable</zh_CN></Name><FieldId>chkenable</FieldId></FieldAp>
<FieldAp><Id>chkmsg</Id><Key>chkmsg</Key><Name><zh_CN>chkmsg</zh_CN></Name><FieldId>chkmsg</FieldId></FieldAp>
<EntryFieldAp><Id>fphotourl</Id><Key>fphotourl</Key><Name><zh_CN>fphotourl</zh_CN></Name><FieldId>fphotourl</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fpubname</Id><Key>fpubname</Key><Name><zh_CN>fpubname</zh_CN></Name><FieldId>fpubname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnnext1</Id><Key>btnnext1</Key></ButtonAp>
<ButtonAp><Id>btnsel</Id><Key>btnsel</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_subscribeguide_zh_CN', 'bd_subscribeguide', 'zh_CN', '订阅向导');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_subscribeselcard', 'bd_subscribeselcard', 'DynamicFormModel',
'<EntityMetadata><Id>bd_subscribeselcard</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_subscribeselcard</Id><Key>bd_subscribeselcard</Key><Name><zh_CN>选择订阅号</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bd_subscribeselcard</ParentId></EntryEntity>
<TextField><Id>fpubid</Id><Key>fpubid</Key><Name><zh_CN>fpubid</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fpubname</Id><Key>fpubname</Key><Name><zh_CN>fpubname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>fphotourl</Id><Key>fphotourl</Key><Name><zh_CN>fphotourl</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_subscribeselcard', 'bd_subscribeselcard', 'DynamicFormModel', '', 'bd_subscribeselcard',
'<FormMetadata><Id>bd_subscribeselcard</Id><EntityId>bd_subscribeselcard</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_subscribeselcard</Id><Key>bd_subscribeselcard</Key><Name><zh_CN>选择订阅号</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.MsgSubscribeSelPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>fpubid</Id><Key>fpubid</Key><Name><zh_CN>fpubid</zh_CN></Name><FieldId>fpubid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fpubname</Id><Key>fpubname</Key><Name><zh_CN>fpubname</zh_CN></Name><FieldId>fpubname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fphotourl</Id><Key>fphotourl</Key><Name><zh_CN>fphotourl</zh_CN></Name><FieldId>fphotourl</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key></ButtonAp>
<ButtonAp><Id>btnback1</Id><Key>btnback1</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_subscribeselcard_zh_CN', 'bd_subscribeselcard', 'zh_CN', '选择订阅号');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_subscribecard', 'bd_subscribecard', 'DynamicFormModel',
'<EntityMetadata><Id>bd_subscribecard</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_subscribecard</Id><Key>bd_subscribecard</Key><Name><zh_CN>订阅消息</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_subscribecard', 'bd_subscribecard', 'DynamicFormModel', '', 'bd_subscribecard',
'<FormMetadata><Id>bd_subscribecard</Id><EntityId>bd_subscribecard</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_subscribecard</Id><Key>bd_subscribecard</Key><Name><zh_CN>订阅消息</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.MsgSubscribePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<LabelAp><Id>lbltitle</Id><Key>lbltitle</Key></LabelAp>
<FlexPanelAp><Id>flex1</Id><Key>flex1</Key></FlexPanelAp>
<LabelAp><Id>lbldetail1</Id><Key>lbldetail1</Key></LabelAp>
<ImageAp><Id>img1</Id><Key>img1</Key></ImageAp>
<ButtonAp><Id>btndetail1</Id><Key>btndetail1</Key></ButtonAp>
<FlexPanelAp><Id>flex2</Id><Key>flex2</Key></FlexPanelAp>
<LabelAp><Id>lbldetail2</Id><Key>lbldetail2</Key></LabelAp>
<ImageAp><Id>img2</Id><Key>img2</Key></ImageAp>
<ButtonAp><Id>btndetail2</Id><Key>btndetail2</Key></ButtonAp>
<FlexPanelAp><Id>flex3</Id><Key>flex3</Key></FlexPanelAp>
<LabelAp><Id>lbldetail3</Id><Key>lbldetail3</Key></LabelAp>
<ImageAp><Id>img3</Id><Key>img3</Key></ImageAp>
<ButtonAp><Id>btndetail3</Id><Key>btndetail3</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_subscribecard_zh_CN', 'bd_subscribecard', 'zh_CN', '订阅消息');

-- The repair of the language tables of multi-language fields: the objects scanned for missing columns, added on a click.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_gldatarepair', 'bos_gldatarepair', 'DynamicFormModel',
'<EntityMetadata><Id>bos_gldatarepair</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_gldatarepair</Id><Key>bos_gldatarepair</Key><Name><zh_CN>多语言数据修复</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_gldatarepair</ParentId></EntryEntity>
<TextField><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<LargeTextField><Id>detailmsg</Id><Key>detailmsg</Key><Name><zh_CN>detailmsg</zh_CN></Name><ParentId>entryentity</ParentId></LargeTextField>
<CheckBoxField><Id>needrepaire</Id><Key>needrepaire</Key><Name><zh_CN>needrepaire</zh_CN></Name><ParentId>entryentity</ParentId></CheckBoxField>
<LargeTextField><Id>lackfields</Id><Key>lackfields</Key><Name><zh_CN>lackfields</zh_CN></Name><ParentId>entryentity</ParentId></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_gldatarepair', 'bos_gldatarepair', 'DynamicFormModel', '', 'bos_gldatarepair',
'<FormMetadata><Id>bos_gldatarepair</Id><EntityId>bos_gldatarepair</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_gldatarepair</Id><Key>bos_gldatarepair</Key><Name><zh_CN>多语言数据修复</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.mulilang.GLDataRepairListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>formname</Id><Key>formname</Key><Name><zh_CN>formname</zh_CN></Name><FieldId>formname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>formnumber</Id><Key>formnumber</Key><Name><zh_CN>formnumber</zh_CN></Name><FieldId>formnumber</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>detailmsg</Id><Key>detailmsg</Key><Name><zh_CN>detailmsg</zh_CN></Name><FieldId>detailmsg</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>needrepaire</Id><Key>needrepaire</Key><Name><zh_CN>needrepaire</zh_CN></Name><FieldId>needrepaire</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>lackfields</Id><Key>lackfields</Key><Name><zh_CN>lackfields</zh_CN></Name><FieldId>lackfields</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<TreeViewAp><Id>treeview</Id><Key>treeview</Key></TreeViewAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>scan</Id><Key>scan</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>addfield</Id><Key>addfield</Key><ParentId>toolbarap</ParentId></BarItemAp>
<ButtonAp><Id>validate</Id><Key>validate</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_gldatarepair_zh_CN', 'bos_gldatarepair', 'zh_CN', '多语言数据修复');

-- The SQL analyzer: its windows, each with its statement, history and results, as a grid, a text or code.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_ksql_query', 'bd_ksql_query', 'DynamicFormModel',
'<EntityMetadata><Id>bd_ksql_query</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_ksql_query</Id><Key>bd_ksql_query</Key><Name><zh_CN>SQL分析器</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_ksql_query', 'bd_ksql_query', 'DynamicFormModel', '', 'bd_ksql_query',
'<FormMetadata><Id>bd_ksql_query</Id><EntityId>bd_ksql_query</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_ksql_query</Id><Key>bd_ksql_query</Key><Name><zh_CN>SQL分析器</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.tools.SQLQueryAnalyzerTopPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TabAp><Id>sqlwindowtabap</Id><Key>sqlwindowtabap</Key></TabAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>button_execute_ksql</Id><Key>button_execute_ksql</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_execute_ksql_new</Id><Key>button_execute_ksql_new</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_format_sql</Id><Key>button_format_sql</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_explain_sql</Id><Key>button_explain_sql</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_dialect_sql</Id><Key>button_dialect_sql</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_dialect_sql_new</Id><Key>button_dialect_sql_new</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_translate_sql</Id><Key>button_translate_sql</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_table_definition</Id><Key>button_table_definition</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_table_index</Id><Key>button_table_index</Key><ParentId>toolbarap</ParentId></BarItemAp>
<BarItemAp><Id>button_isannotated</Id><Key>button_isannotated</Key><ParentId>toolbarap</ParentId></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_ksql_query_zh_CN', 'bd_ksql_query', 'zh_CN', 'SQL分析器');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_ksql_query_view', 'bd_ksql_query_view', 'DynamicFormModel',
'<EntityMetadata><Id>bd_ksql_query_view</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_ksql_query_view</Id><Key>bd_ksql_query_view</Key><Name><zh_CN>SQL查询</zh_CN></Name><Operations>
<Operation><Id>button_ksql_code_child</Id><Key>button_ksql_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>执行</zh_CN></Name></Operation>
<Operation><Id>button_ksql_new_code_child</Id><Key>button_ksql_new_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>新页签执行</zh_CN></Name></Operation>
<Operation><Id>button_dialect_sql_code_child</Id><Key>button_dialect_sql_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>执行原生SQL</zh_CN></Name></Operation>
<Operation><Id>button_dialect_sql_new_code_child</Id><Key>button_dialect_sql_new_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>新页签执行原生SQL</zh_CN></Name></Operation>
<Operation><Id>button_explain_sql_code_child</Id><Key>button_explain_sql_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>执行计划</zh_CN></Name></Operation>
<Operation><Id>button_table_index_code_child</Id><Key>button_table_index_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>表索引</zh_CN></Name></Operation>
<Operation><Id>button_translate_sql_code_child</Id><Key>button_translate_sql_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>翻译KSQL</zh_CN></Name></Operation>
<Operation><Id>button_table_definition_code_child</Id><Key>button_table_definition_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>表定义</zh_CN></Name></Operation>
<Operation><Id>button_isannotated_code_child</Id><Key>button_isannotated_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>注释</zh_CN></Name></Operation>
<Operation><Id>button_format_sql_code_child</Id><Key>button_format_sql_code_child</Key><OperationType>donothing</OperationType><Name><zh_CN>格式化</zh_CN></Name></Operation>
</Operations></MainEntity>
<EntryEntity><Id>entryentity_his</Id><Key>entryentity_his</Key><Name><zh_CN>entryentity_his</zh_CN></Name><ParentId>bd_ksql_query_view</ParentId></EntryEntity>
<ComboField><Id>dbroute</Id><Key>dbroute</Key><Name><zh_CN>dbroute</zh_CN></Name><Items><ComboItem><Id>sys</Id><Caption><zh_CN>sys</zh_CN></Caption><Value>sys</Value></ComboItem><ComboItem><Id>sys.meta</Id><Caption><zh_CN>sys.meta</zh_CN></Caption><Value>sys.meta</Value></ComboItem><ComboItem><Id>log</Id><Caption><zh_CN>log</zh_CN></Caption><Value>log</Value></ComboItem></Items></ComboField>
<LargeTextField><Id>infomationtextarea</Id><Key>infomationtextarea</Key><Name><zh_CN>infomationtextarea</zh_CN></Name></LargeTextField>
<TextField><Id>executetype</Id><Key>executetype</Key><Name><zh_CN>executetype</zh_CN></Name><ParentId>entryentity_his</ParentId></TextField>
<LargeTextField><Id>executeresult</Id><Key>executeresult</Key><Name><zh_CN>executeresult</zh_CN></Name><ParentId>entryentity_his</ParentId></LargeTextField>
<TextField><Id>remark</Id><Key>remark</Key><Name><zh_CN>remark</zh_CN></Name><ParentId>entryentity_his</ParentId></TextField>
<LargeTextField><Id>sql_entry</Id><Key>sql_entry</Key><Name><zh_CN>sql_entry</zh_CN></Name><ParentId>entryentity_his</ParentId></LargeTextField>
<CheckBoxField><Id>dialectenable_entry</Id><Key>dialectenable_entry</Key><Name><zh_CN>dialectenable_entry</zh_CN></Name><ParentId>entryentity_his</ParentId></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_ksql_query_view', 'bd_ksql_query_view', 'DynamicFormModel', '', 'bd_ksql_query_view',
'<FormMetadata><Id>bd_ksql_query_view</Id><EntityId>bd_ksql_query_view</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_ksql_query_view</Id><Key>bd_ksql_query_view</Key><Name><zh_CN>SQL查询</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.tools.SQLQueryAnalyzerPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity_his</Id><Key>entryentity_his</Key><Name><zh_CN>entryentity_his</zh_CN></Name><EntryId>entryentity_his</EntryId></EntryAp>
<FieldAp><Id>dbroute</Id><Key>dbroute</Key><Name><zh_CN>dbroute</zh_CN></Name><FieldId>dbroute</FieldId></FieldAp>
<FieldAp><Id>infomationtextarea</Id><Key>infomationtextarea</Key><Name><zh_CN>infomationtextarea</zh_CN></Name><FieldId>infomationtextarea</FieldId></FieldAp>
<EntryFieldAp><Id>executetype</Id><Key>executetype</Key><Name><zh_CN>executetype</zh_CN></Name><FieldId>executetype</FieldId><ParentId>entryentity_his</ParentId></EntryFieldAp>
<EntryFieldAp><Id>executeresult</Id><Key>executeresult</Key><Name><zh_CN>executeresult</zh_CN></Name><FieldId>executeresult</FieldId><ParentId>entryentity_his</ParentId></EntryFieldAp>
<EntryFieldAp><Id>remark</Id><Key>remark</Key><Name><zh_CN>remark</zh_CN></Name><FieldId>remark</FieldId><ParentId>entryentity_his</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sql_entry</Id><Key>sql_entry</Key><Name><zh_CN>sql_entry</zh_CN></Name><FieldId>sql_entry</FieldId><ParentId>entryentity_his</ParentId></EntryFieldAp>
<EntryFieldAp><Id>dialectenable_entry</Id><Key>dialectenable_entry</Key><Name><zh_CN>dialectenable_entry</zh_CN></Name><FieldId>dialectenable_entry</FieldId><ParentId>entryentity_his</ParentId></EntryFieldAp>
<CodeEditAp><Id>sqlarea</Id><Key>sqlarea</Key></CodeEditAp>
<TabAp><Id>resulttab</Id><Key>resulttab</Key></TabAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>button_execute_ksql</Id><Key>button_execute_ksql</Key><ParentId>toolbarap</ParentId><OperationKey>button_ksql_code_child</OperationKey><Name><zh_CN>执行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_execute_ksql_new</Id><Key>button_execute_ksql_new</Key><ParentId>toolbarap</ParentId><OperationKey>button_ksql_new_code_child</OperationKey><Name><zh_CN>新页签执行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_dialect_sql</Id><Key>button_dialect_sql</Key><ParentId>toolbarap</ParentId><OperationKey>button_dialect_sql_code_child</OperationKey><Name><zh_CN>执行原生SQL</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_dialect_sql_new</Id><Key>button_dialect_sql_new</Key><ParentId>toolbarap</ParentId><OperationKey>button_dialect_sql_new_code_child</OperationKey><Name><zh_CN>新页签执行原生SQL</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_explain_sql</Id><Key>button_explain_sql</Key><ParentId>toolbarap</ParentId><OperationKey>button_explain_sql_code_child</OperationKey><Name><zh_CN>执行计划</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_table_index</Id><Key>button_table_index</Key><ParentId>toolbarap</ParentId><OperationKey>button_table_index_code_child</OperationKey><Name><zh_CN>表索引</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_translate_sql</Id><Key>button_translate_sql</Key><ParentId>toolbarap</ParentId><OperationKey>button_translate_sql_code_child</OperationKey><Name><zh_CN>翻译KSQL</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_table_definition</Id><Key>button_table_definition</Key><ParentId>toolbarap</ParentId><OperationKey>button_table_definition_code_child</OperationKey><Name><zh_CN>表定义</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_isannotated</Id><Key>button_isannotated</Key><ParentId>toolbarap</ParentId><OperationKey>button_isannotated_code_child</OperationKey><Name><zh_CN>注释</zh_CN></Name></BarItemAp>
<BarItemAp><Id>button_format_sql</Id><Key>button_format_sql</Key><ParentId>toolbarap</ParentId><OperationKey>button_format_sql_code_child</OperationKey><Name><zh_CN>格式化</zh_CN></Name></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_ksql_query_view_zh_CN', 'bd_ksql_query_view', 'zh_CN', 'SQL查询');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_ksql_result_grid', 'bd_ksql_result_grid', 'DynamicFormModel',
'<EntityMetadata><Id>bd_ksql_result_grid</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_ksql_result_grid</Id><Key>bd_ksql_result_grid</Key><Name><zh_CN>SQL结果</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bd_ksql_result_grid</ParentId></EntryEntity>
<IntegerField><Id>fseq</Id><Key>fseq</Key><Name><zh_CN>fseq</zh_CN></Name><ParentId>entryentity</ParentId></IntegerField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_ksql_result_grid', 'bd_ksql_result_grid', 'DynamicFormModel', '', 'bd_ksql_result_grid',
'<FormMetadata><Id>bd_ksql_result_grid</Id><EntityId>bd_ksql_result_grid</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_ksql_result_grid</Id><Key>bd_ksql_result_grid</Key><Name><zh_CN>SQL结果</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.tools.SQLResultGrid</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>fseq</Id><Key>fseq</Key><Name><zh_CN>fseq</zh_CN></Name><FieldId>fseq</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_ksql_result_grid_zh_CN', 'bd_ksql_result_grid', 'zh_CN', 'SQL结果');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_ksql_result_area', 'bd_ksql_result_area', 'DynamicFormModel',
'<EntityMetadata><Id>bd_ksql_result_area</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_ksql_result_area</Id><Key>bd_ksql_result_area</Key><Name><zh_CN>SQL信息</zh_CN></Name></MainEntity>
<LargeTextField><Id>displaytextarea</Id><Key>displaytextarea</Key><Name><zh_CN>displaytextarea</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_ksql_result_area', 'bd_ksql_result_area', 'DynamicFormModel', '', 'bd_ksql_result_area',
'<FormMetadata><Id>bd_ksql_result_area</Id><EntityId>bd_ksql_result_area</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_ksql_result_area</Id><Key>bd_ksql_result_area</Key><Name><zh_CN>SQL信息</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.tools.SQLResultArea</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>displaytextarea</Id><Key>displaytextarea</Key><Name><zh_CN>displaytextarea</zh_CN></Name><FieldId>displaytextarea</FieldId></FieldAp>
<CodeEditAp><Id>ksql_result_codeeditap</Id><Key>ksql_result_codeeditap</Key></CodeEditAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_ksql_result_area_zh_CN', 'bd_ksql_result_area', 'zh_CN', 'SQL信息');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bd_ksql_result_code_edit', 'bd_ksql_result_code_edit', 'DynamicFormModel',
'<EntityMetadata><Id>bd_ksql_result_code_edit</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bd_ksql_result_code_edit</Id><Key>bd_ksql_result_code_edit</Key><Name><zh_CN>SQL代码</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bd_ksql_result_code_edit', 'bd_ksql_result_code_edit', 'DynamicFormModel', '', 'bd_ksql_result_code_edit',
'<FormMetadata><Id>bd_ksql_result_code_edit</Id><EntityId>bd_ksql_result_code_edit</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bd_ksql_result_code_edit</Id><Key>bd_ksql_result_code_edit</Key><Name><zh_CN>SQL代码</zh_CN></Name></FormAp>
<CodeEditAp><Id>ksql_result_codeeditap</Id><Key>ksql_result_codeeditap</Key></CodeEditAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bd_ksql_result_code_edit_zh_CN', 'bd_ksql_result_code_edit', 'zh_CN', 'SQL代码');

-- The bill type editor laid out anew (BillTypeEdit_new): the fields shown apart from those stored.
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_billtypeedit_new', 'bos_billtypeedit_new', 'BaseFormModel', '', 'bos_billtype',
'<FormMetadata><Id>bos_billtypeedit_new</Id><EntityId>bos_billtype</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_billtypeedit_new</Id><Key>bos_billtypeedit_new</Key><Name><zh_CN>单据类型</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.billtype.BillTypeEdit_new</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<EntryAp><Id>fieldcontrolentry_d</Id><Key>fieldcontrolentry_d</Key><Name><zh_CN>fieldcontrolentry_d</zh_CN></Name><EntryId>fieldcontrolentry_d</EntryId></EntryAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>billformid</Id><Key>billformid</Key><Name><zh_CN>billformid</zh_CN></Name><FieldId>billformid</FieldId></FieldAp>
<FieldAp><Id>layoutsolution</Id><Key>layoutsolution</Key><Name><zh_CN>layoutsolution</zh_CN></Name><FieldId>layoutsolution</FieldId></FieldAp>
<FieldAp><Id>defprinttemplate</Id><Key>defprinttemplate</Key><Name><zh_CN>defprinttemplate</zh_CN></Name><FieldId>defprinttemplate</FieldId></FieldAp>
<EntryFieldAp><Id>mustinput_d</Id><Key>mustinput_d</Key><Name><zh_CN>mustinput_d</zh_CN></Name><FieldId>mustinput_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>enabled_d</Id><Key>enabled_d</Key><Name><zh_CN>enabled_d</zh_CN></Name><FieldId>enabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>editenabled_d</Id><Key>editenabled_d</Key><Name><zh_CN>editenabled_d</zh_CN></Name><FieldId>editenabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>submitenabled_d</Id><Key>submitenabled_d</Key><Name><zh_CN>submitenabled_d</zh_CN></Name><FieldId>submitenabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>auditenabled_d</Id><Key>auditenabled_d</Key><Name><zh_CN>auditenabled_d</zh_CN></Name><FieldId>auditenabled_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vinit_d</Id><Key>vinit_d</Key><Name><zh_CN>vinit_d</zh_CN></Name><FieldId>vinit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vnew_d</Id><Key>vnew_d</Key><Name><zh_CN>vnew_d</zh_CN></Name><FieldId>vnew_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vedit_d</Id><Key>vedit_d</Key><Name><zh_CN>vedit_d</zh_CN></Name><FieldId>vedit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vview_d</Id><Key>vview_d</Key><Name><zh_CN>vview_d</zh_CN></Name><FieldId>vview_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vsubmit_d</Id><Key>vsubmit_d</Key><Name><zh_CN>vsubmit_d</zh_CN></Name><FieldId>vsubmit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vaudit_d</Id><Key>vaudit_d</Key><Name><zh_CN>vaudit_d</zh_CN></Name><FieldId>vaudit_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>sysmustinput_d</Id><Key>sysmustinput_d</Key><Name><zh_CN>sysmustinput_d</zh_CN></Name><FieldId>sysmustinput_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isdeleted_d</Id><Key>isdeleted_d</Key><Name><zh_CN>isdeleted_d</zh_CN></Name><FieldId>isdeleted_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldkey_d</Id><Key>fieldkey_d</Key><Name><zh_CN>fieldkey_d</zh_CN></Name><FieldId>fieldkey_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldname_d</Id><Key>fieldname_d</Key><Name><zh_CN>fieldname_d</zh_CN></Name><FieldId>fieldname_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>defaultfuncparam_d</Id><Key>defaultfuncparam_d</Key><Name><zh_CN>defaultfuncparam_d</zh_CN></Name><FieldId>defaultfuncparam_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<EntryFieldAp><Id>defaultvalue_d</Id><Key>defaultvalue_d</Key><Name><zh_CN>defaultvalue_d</zh_CN></Name><FieldId>defaultvalue_d</FieldId><ParentId>fieldcontrolentry_d</ParentId></EntryFieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_new</Id><Key>bar_new</Key><ParentId>tbmain</ParentId></BarItemAp>
<BarItemAp><Id>bar_submit</Id><Key>bar_submit</Key><ParentId>tbmain</ParentId></BarItemAp>
<ButtonAp><Id>defaultvalue_d</Id><Key>defaultvalue_d</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_billtypeedit_new_zh_CN', 'bos_billtypeedit_new', 'zh_CN', '单据类型');

-- A bill shown on a mobile page, field by field as the mobile settings of its bill say.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_mobileform', 'bos_mobileform', 'MobileFormModel',
'<EntityMetadata><Id>bos_mobileform</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>bos_mobileform</Id><Key>bos_mobileform</Key><Name><zh_CN>移动表单</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_mobileform', 'bos_mobileform', 'MobileFormModel', '', 'bos_mobileform',
'<FormMetadata><Id>bos_mobileform</Id><EntityId>bos_mobileform</EntityId><ModelType>MobileFormModel</ModelType><Items>
<MobileFormAp><Id>bos_mobileform</Id><Key>bos_mobileform</Key><Name><zh_CN>移动表单</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.MobileFormPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></MobileFormAp>
<FlexPanelAp><Id>mobilecontainer</Id><Key>mobilecontainer</Key></FlexPanelAp>
<FlexPanelAp><Id>mobileentity</Id><Key>mobileentity</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mobileform_zh_CN', 'bos_mobileform', 'zh_CN', '移动表单');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_mobileformconfig', 'bos_mobileformconfig', 'BaseFormModel',
'<EntityMetadata><Id>bos_mobileformconfig</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>bos_mobileformconfig</Id><Key>bos_mobileformconfig</Key><Name><zh_CN>移动表单配置</zh_CN></Name><TableName>t_bas_mobileformconfig</TableName><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>bos_mobileformconfig</ParentId><TableName>t_bas_mobileformconfig_e</TableName></EntryEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldName>fnumber</FieldName></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldName>fname</FieldName></TextField>
<BasedataField><Id>billtype</Id><Key>billtype</Key><Name><zh_CN>billtype</zh_CN></Name><FieldName>fbilltype</FieldName><BaseEntityId>bos_formmeta</BaseEntityId></BasedataField>
<TextField><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>ffieldkey</FieldName></TextField>
<TextField><Id>fontcolor</Id><Key>fontcolor</Key><Name><zh_CN>fontcolor</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>ffontcolor</FieldName></TextField>
<IntegerField><Id>fontsize</Id><Key>fontsize</Key><Name><zh_CN>fontsize</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>ffontsize</FieldName></IntegerField>
<TextField><Id>fieldpercent</Id><Key>fieldpercent</Key><Name><zh_CN>fieldpercent</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>ffieldpercent</FieldName></TextField>
<CheckBoxField><Id>isvisible</Id><Key>isvisible</Key><Name><zh_CN>isvisible</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fisvisible</FieldName></CheckBoxField>
<TextField><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>ffieldname</FieldName></TextField>
<TextField><Id>fieldtype</Id><Key>fieldtype</Key><Name><zh_CN>fieldtype</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>ffieldtype</FieldName></TextField>
<TextField><Id>entrylocation</Id><Key>entrylocation</Key><Name><zh_CN>entrylocation</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fentrylocation</FieldName></TextField>
<CheckBoxField><Id>isheadfield</Id><Key>isheadfield</Key><Name><zh_CN>isheadfield</zh_CN></Name><ParentId>entryentity</ParentId><FieldName>fisheadfield</FieldName></CheckBoxField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_mobileformconfig', 'bos_mobileformconfig', 'BaseFormModel', '', 'bos_mobileformconfig',
'<FormMetadata><Id>bos_mobileformconfig</Id><EntityId>bos_mobileformconfig</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>bos_mobileformconfig</Id><Key>bos_mobileformconfig</Key><Name><zh_CN>移动表单配置</zh_CN></Name></BillFormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>number</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>billtype</Id><Key>billtype</Key><Name><zh_CN>billtype</zh_CN></Name><FieldId>billtype</FieldId></FieldAp>
<EntryFieldAp><Id>fieldkey</Id><Key>fieldkey</Key><Name><zh_CN>fieldkey</zh_CN></Name><FieldId>fieldkey</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fontcolor</Id><Key>fontcolor</Key><Name><zh_CN>fontcolor</zh_CN></Name><FieldId>fontcolor</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fontsize</Id><Key>fontsize</Key><Name><zh_CN>fontsize</zh_CN></Name><FieldId>fontsize</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldpercent</Id><Key>fieldpercent</Key><Name><zh_CN>fieldpercent</zh_CN></Name><FieldId>fieldpercent</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isvisible</Id><Key>isvisible</Key><Name><zh_CN>isvisible</zh_CN></Name><FieldId>isvisible</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldname</Id><Key>fieldname</Key><Name><zh_CN>fieldname</zh_CN></Name><FieldId>fieldname</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>fieldtype</Id><Key>fieldtype</Key><Name><zh_CN>fieldtype</zh_CN></Name><FieldId>fieldtype</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>entrylocation</Id><Key>entrylocation</Key><Name><zh_CN>entrylocation</zh_CN></Name><FieldId>entrylocation</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>isheadfield</Id><Key>isheadfield</Key><Name><zh_CN>isheadfield</zh_CN></Name><FieldId>isheadfield</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_mobileformconfig_zh_CN', 'bos_mobileformconfig', 'zh_CN', '移动表单配置');
-- One mobile configuration, of 006's control sample bill: its number in the head, the names of its entry rows in a card entry.
INSERT INTO t_bas_mobileformconfig (fid, fnumber, fname, fbilltype) VALUES (1701, 'controlsample_mob', '控件示例（移动）', 'bos_controlsample');
INSERT INTO t_bas_mobileformconfig_e (fentryid, fid, fseq, ffieldkey, ffieldname, ffieldtype, fentrylocation, fisheadfield) VALUES
(17011, 1701, 1, 'billno', '单据编号', 'TextField', '', '1'),
(17012, 1701, 2, 'name', '名称', 'TextField', 'entryentity', '0');

-- The mobile push and draw wizard: the bill to convert from or to, then its rule.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('botp_convertop_mob', 'botp_convertop_mob', 'MobileFormModel',
'<EntityMetadata><Id>botp_convertop_mob</Id><ModelType>MobileFormModel</ModelType><Items>
<MainEntity><Id>botp_convertop_mob</Id><Key>botp_convertop_mob</Key><Name><zh_CN>选择转换规则</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><ParentId>botp_convertop_mob</ParentId></EntryEntity>
<EntryEntity><Id>entryentity1</Id><Key>entryentity1</Key><Name><zh_CN>entryentity1</zh_CN></Name><ParentId>botp_convertop_mob</ParentId></EntryEntity>
<ComboField><Id>radiogroupfield</Id><Key>radiogroupfield</Key><Name><zh_CN>radiogroupfield</zh_CN></Name><Items></Items></ComboField>
<ComboField><Id>radiogroupfield1</Id><Key>radiogroupfield1</Key><Name><zh_CN>radiogroupfield1</zh_CN></Name><Items></Items></ComboField>
<TextField><Id>sourcebill</Id><Key>sourcebill</Key><Name><zh_CN>sourcebill</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
<TextField><Id>rule</Id><Key>rule</Key><Name><zh_CN>rule</zh_CN></Name><ParentId>entryentity1</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('botp_convertop_mob', 'botp_convertop_mob', 'MobileFormModel', '', 'botp_convertop_mob',
'<FormMetadata><Id>botp_convertop_mob</Id><EntityId>botp_convertop_mob</EntityId><ModelType>MobileFormModel</ModelType><Items>
<MobileFormAp><Id>botp_convertop_mob</Id><Key>botp_convertop_mob</Key><Name><zh_CN>选择转换规则</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.botp.ConvertOpMobFormEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></MobileFormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>entryentity</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryAp><Id>entryentity1</Id><Key>entryentity1</Key><Name><zh_CN>entryentity1</zh_CN></Name><EntryId>entryentity1</EntryId></EntryAp>
<FieldAp><Id>radiogroupfield</Id><Key>radiogroupfield</Key><Name><zh_CN>radiogroupfield</zh_CN></Name><FieldId>radiogroupfield</FieldId></FieldAp>
<FieldAp><Id>radiogroupfield1</Id><Key>radiogroupfield1</Key><Name><zh_CN>radiogroupfield1</zh_CN></Name><FieldId>radiogroupfield1</FieldId></FieldAp>
<EntryFieldAp><Id>sourcebill</Id><Key>sourcebill</Key><Name><zh_CN>sourcebill</zh_CN></Name><FieldId>sourcebill</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>rule</Id><Key>rule</Key><Name><zh_CN>rule</zh_CN></Name><FieldId>rule</FieldId><ParentId>entryentity1</ParentId></EntryFieldAp>
<MobListAp><Id>mobilelistap</Id><Key>mobilelistap</Key></MobListAp>
<StepsAp><Id>stepsap</Id><Key>stepsap</Key></StepsAp>
<FlexPanelAp><Id>cardentryrowap</Id><Key>cardentryrowap</Key></FlexPanelAp>
<FlexPanelAp><Id>cardentryrowap1</Id><Key>cardentryrowap1</Key></FlexPanelAp>
<FlexPanelAp><Id>flexpanelap</Id><Key>flexpanelap</Key></FlexPanelAp>
<FlexPanelAp><Id>panelradio1</Id><Key>panelradio1</Key></FlexPanelAp>
<ButtonAp><Id>cancel</Id><Key>cancel</Key></ButtonAp>
<ButtonAp><Id>upstep1</Id><Key>upstep1</Key></ButtonAp>
<ButtonAp><Id>nextstep1</Id><Key>nextstep1</Key></ButtonAp>
<ButtonAp><Id>create</Id><Key>create</Key></ButtonAp>
<ButtonAp><Id>upstep2</Id><Key>upstep2</Key></ButtonAp>
<ButtonAp><Id>nextstep2</Id><Key>nextstep2</Key></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_convertop_mob_zh_CN', 'botp_convertop_mob', 'zh_CN', '选择转换规则');

-- A bill for trying the binding of files to attachments (AttachmentTestPlugin), in the part's app: its attachment field and panel.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_attachmenttest', 'bos_attachmenttest', 'BillFormModel', 'botp',
'<EntityMetadata><Id>bos_attachmenttest</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_attachmenttest</Id><Key>bos_attachmenttest</Key><Name><zh_CN>附件测试</zh_CN></Name><TableName>t_bas_attachmenttest</TableName><Operations><Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<AttachmentField><Id>attachmentfield</Id><Key>attachmentfield</Key><Name><zh_CN>attachmentfield</zh_CN></Name><FieldName>fattachmentfield</FieldName><TableName>t_bas_attachmenttest_attachmentfield</TableName></AttachmentField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_attachmenttest', 'bos_attachmenttest', 'BillFormModel', '', 'bos_attachmenttest', 'botp',
'<FormMetadata><Id>bos_attachmenttest</Id><EntityId>bos_attachmenttest</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_attachmenttest</Id><Key>bos_attachmenttest</Key><Name><zh_CN>附件测试</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.AttachmentTestPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>billno</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>attachmentfield</Id><Key>attachmentfield</Key><Name><zh_CN>attachmentfield</zh_CN></Name><FieldId>attachmentfield</FieldId></FieldAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey></BarItemAp>
<BarItemAp><Id>bindingatt</Id><Key>bindingatt</Key><ParentId>tbmain</ParentId></BarItemAp>
<AttachmentPanelAp><Id>attachmentpanel</Id><Key>attachmentpanel</Key></AttachmentPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_attachmenttest_zh_CN', 'bos_attachmenttest', 'zh_CN', '附件测试');

-- The documents of the open API: a service's page with its parameters, and the help of the services of an object.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_apiprdpage', 'open_apiprdpage', 'DynamicFormModel',
'<EntityMetadata><Id>open_apiprdpage</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_apiprdpage</Id><Key>open_apiprdpage</Key><Name><zh_CN>API文档</zh_CN></Name></MainEntity>
<EntryEntity><Id>headerentryentity</Id><Key>headerentryentity</Key><Name><zh_CN>headerentryentity</zh_CN></Name><ParentId>open_apiprdpage</ParentId></EntryEntity>
<EntryEntity><Id>urlparamentryentity</Id><Key>urlparamentryentity</Key><Name><zh_CN>urlparamentryentity</zh_CN></Name><ParentId>open_apiprdpage</ParentId></EntryEntity>
<TreeEntryEntity><Id>bodyentryentity</Id><Key>bodyentryentity</Key><Name><zh_CN>bodyentryentity</zh_CN></Name><ParentId>open_apiprdpage</ParentId></TreeEntryEntity>
<TreeEntryEntity><Id>respentryentity</Id><Key>respentryentity</Key><Name><zh_CN>respentryentity</zh_CN></Name><ParentId>open_apiprdpage</ParentId></TreeEntryEntity>
<BasedataField><Id>cloudcombo</Id><Key>cloudcombo</Key><Name><zh_CN>cloudcombo</zh_CN></Name><BaseEntityId>bos_devportal_bizcloud</BaseEntityId></BasedataField>
<TextField><Id>headername</Id><Key>headername</Key><Name><zh_CN>headername</zh_CN></Name><ParentId>headerentryentity</ParentId></TextField>
<TextField><Id>headervalue</Id><Key>headervalue</Key><Name><zh_CN>headervalue</zh_CN></Name><ParentId>headerentryentity</ParentId></TextField>
<TextField><Id>headerdes</Id><Key>headerdes</Key><Name><zh_CN>headerdes</zh_CN></Name><ParentId>headerentryentity</ParentId></TextField>
<TextField><Id>urlparamname</Id><Key>urlparamname</Key><Name><zh_CN>urlparamname</zh_CN></Name><ParentId>urlparamentryentity</ParentId></TextField>
<TextField><Id>urlparamtype</Id><Key>urlparamtype</Key><Name><zh_CN>urlparamtype</zh_CN></Name><ParentId>urlparamentryentity</ParentId></TextField>
<CheckBoxField><Id>urlparammust</Id><Key>urlparammust</Key><Name><zh_CN>urlparammust</zh_CN></Name><ParentId>urlparamentryentity</ParentId></CheckBoxField>
<TextField><Id>urlparamdes</Id><Key>urlparamdes</Key><Name><zh_CN>urlparamdes</zh_CN></Name><ParentId>urlparamentryentity</ParentId></TextField>
<TextField><Id>urlparamexample</Id><Key>urlparamexample</Key><Name><zh_CN>urlparamexample</zh_CN></Name><ParentId>urlparamentryentity</ParentId></TextField>
<TextField><Id>paramname</Id><Key>paramname</Key><Name><zh_CN>paramname</zh_CN></Name><ParentId>bodyentryentity</ParentId></TextField>
<TextField><Id>paramtype</Id><Key>paramtype</Key><Name><zh_CN>paramtype</zh_CN></Name><ParentId>bodyentryentity</ParentId></TextField>
<CheckBoxField><Id>must</Id><Key>must</Key><Name><zh_CN>must</zh_CN></Name><ParentId>bodyentryentity</ParentId></CheckBoxField>
<TextField><Id>bodyparamdes</Id><Key>bodyparamdes</Key><Name><zh_CN>bodyparamdes</zh_CN></Name><ParentId>bodyentryentity</ParentId></TextField>
<TextField><Id>example</Id><Key>example</Key><Name><zh_CN>example</zh_CN></Name><ParentId>bodyentryentity</ParentId></TextField>
<TextField><Id>respparamname</Id><Key>respparamname</Key><Name><zh_CN>respparamname</zh_CN></Name><ParentId>respentryentity</ParentId></TextField>
<TextField><Id>respparamtype</Id><Key>respparamtype</Key><Name><zh_CN>respparamtype</zh_CN></Name><ParentId>respentryentity</ParentId></TextField>
<CheckBoxField><Id>respparammust</Id><Key>respparammust</Key><Name><zh_CN>respparammust</zh_CN></Name><ParentId>respentryentity</ParentId></CheckBoxField>
<TextField><Id>respdes</Id><Key>respdes</Key><Name><zh_CN>respdes</zh_CN></Name><ParentId>respentryentity</ParentId></TextField>
<TextField><Id>respexample</Id><Key>respexample</Key><Name><zh_CN>respexample</zh_CN></Name><ParentId>respentryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apiprdpage', 'open_apiprdpage', 'DynamicFormModel', '', 'open_apiprdpage',
'<FormMetadata><Id>open_apiprdpage</Id><EntityId>open_apiprdpage</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_apiprdpage</Id><Key>open_apiprdpage</Key><Name><zh_CN>API文档</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIPRDPagePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>headerentryentity</Id><Key>headerentryentity</Key><Name><zh_CN>headerentryentity</zh_CN></Name><EntryId>headerentryentity</EntryId></EntryAp>
<EntryAp><Id>urlparamentryentity</Id><Key>urlparamentryentity</Key><Name><zh_CN>urlparamentryentity</zh_CN></Name><EntryId>urlparamentryentity</EntryId></EntryAp>
<TreeEntryAp><Id>bodyentryentity</Id><Key>bodyentryentity</Key><Name><zh_CN>bodyentryentity</zh_CN></Name><EntryId>bodyentryentity</EntryId></TreeEntryAp>
<TreeEntryAp><Id>respentryentity</Id><Key>respentryentity</Key><Name><zh_CN>respentryentity</zh_CN></Name><EntryId>respentryentity</EntryId></TreeEntryAp>
<FieldAp><Id>cloudcombo</Id><Key>cloudcombo</Key><Name><zh_CN>cloudcombo</zh_CN></Name><FieldId>cloudcombo</FieldId></FieldAp>
<EntryFieldAp><Id>headername</Id><Key>headername</Key><Name><zh_CN>headername</zh_CN></Name><FieldId>headername</FieldId><ParentId>headerentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>headervalue</Id><Key>headervalue</Key><Name><zh_CN>headervalue</zh_CN></Name><FieldId>headervalue</FieldId><ParentId>headerentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>headerdes</Id><Key>headerdes</Key><Name><zh_CN>headerdes</zh_CN></Name><FieldId>headerdes</FieldId><ParentId>headerentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamname</Id><Key>urlparamname</Key><Name><zh_CN>urlparamname</zh_CN></Name><FieldId>urlparamname</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamtype</Id><Key>urlparamtype</Key><Name><zh_CN>urlparamtype</zh_CN></Name><FieldId>urlparamtype</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparammust</Id><Key>urlparammust</Key><Name><zh_CN>urlparammust</zh_CN></Name><FieldId>urlparammust</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamdes</Id><Key>urlparamdes</Key><Name><zh_CN>urlparamdes</zh_CN></Name><FieldId>urlparamdes</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>urlparamexample</Id><Key>urlparamexample</Key><Name><zh_CN>urlparamexample</zh_CN></Name><FieldId>urlparamexample</FieldId><ParentId>urlparamentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>paramname</Id><Key>paramname</Key><Name><zh_CN>paramname</zh_CN></Name><FieldId>paramname</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>paramtype</Id><Key>paramtype</Key><Name><zh_CN>paramtype</zh_CN></Name><FieldId>paramtype</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>must</Id><Key>must</Key><Name><zh_CN>must</zh_CN></Name><FieldId>must</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>bodyparamdes</Id><Key>bodyparamdes</Key><Name><zh_CN>bodyparamdes</zh_CN></Name><FieldId>bodyparamdes</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>example</Id><Key>example</Key><Name><zh_CN>example</zh_CN></Name><FieldId>example</FieldId><ParentId>bodyentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respparamname</Id><Key>respparamname</Key><Name><zh_CN>respparamname</zh_CN></Name><FieldId>respparamname</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respparamtype</Id><Key>respparamtype</Key><Name><zh_CN>respparamtype</zh_CN></Name><FieldId>respparamtype</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respparammust</Id><Key>respparammust</Key><Name><zh_CN>respparammust</zh_CN></Name><FieldId>respparammust</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respdes</Id><Key>respdes</Key><Name><zh_CN>respdes</zh_CN></Name><FieldId>respdes</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>respexample</Id><Key>respexample</Key><Name><zh_CN>respexample</zh_CN></Name><FieldId>respexample</FieldId><ParentId>respentryentity</ParentId></EntryFieldAp>
<TreeViewAp><Id>treeview</Id><Key>treeview</Key></TreeViewAp>
<AnchorControlAp><Id>anchorcontrolap</Id><Key>anchorcontrolap</Key></AnchorControlAp>
<LabelAp><Id>apiname</Id><Key>apiname</Key></LabelAp>
<LabelAp><Id>apides</Id><Key>apides</Key></LabelAp>
<LabelAp><Id>reqtype</Id><Key>reqtype</Key></LabelAp>
<LabelAp><Id>requrl</Id><Key>requrl</Key></LabelAp>
<LabelAp><Id>creator</Id><Key>creator</Key></LabelAp>
<CodeEditAp><Id>requestedit</Id><Key>requestedit</Key></CodeEditAp>
<CodeEditAp><Id>responseedit</Id><Key>responseedit</Key></CodeEditAp>
<TabAp><Id>tabap</Id><Key>tabap</Key></TabAp>
<TabPageAp><Id>headertab</Id><Key>headertab</Key><ParentId>tabap</ParentId></TabPageAp>
<TabPageAp><Id>bodytab</Id><Key>bodytab</Key><ParentId>tabap</ParentId></TabPageAp>
<FlexPanelAp><Id>reqbodypanel</Id><Key>reqbodypanel</Key></FlexPanelAp>
<FlexPanelAp><Id>restablepanel</Id><Key>restablepanel</Key></FlexPanelAp>
<FlexPanelAp><Id>resbodypanel</Id><Key>resbodypanel</Key></FlexPanelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_apiprdpage_zh_CN', 'open_apiprdpage', 'zh_CN', 'API文档');
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('open_apihelperdoc', 'open_apihelperdoc', 'DynamicFormModel',
'<EntityMetadata><Id>open_apihelperdoc</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>open_apihelperdoc</Id><Key>open_apihelperdoc</Key><Name><zh_CN>API帮助</zh_CN></Name></MainEntity>
<BasedataField><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><BaseEntityId>bos_entityobject</BaseEntityId></BasedataField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name></TextField>
<ComboField><Id>apiservicetype</Id><Key>apiservicetype</Key><Name><zh_CN>apiservicetype</zh_CN></Name><Items></Items></ComboField>
<ComboField><Id>operation</Id><Key>operation</Key><Name><zh_CN>operation</zh_CN></Name><Items></Items></ComboField>
<LargeTextField><Id>helptext</Id><Key>helptext</Key><Name><zh_CN>helptext</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('open_apihelperdoc', 'open_apihelperdoc', 'DynamicFormModel', '', 'open_apihelperdoc',
'<FormMetadata><Id>open_apihelperdoc</Id><EntityId>open_apihelperdoc</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>open_apihelperdoc</Id><Key>open_apihelperdoc</Key><Name><zh_CN>API帮助</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIServiceHelperDocPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>bizobject</Id><Key>bizobject</Key><Name><zh_CN>bizobject</zh_CN></Name><FieldId>bizobject</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>name</zh_CN></Name><FieldId>name</FieldId></FieldAp>
<FieldAp><Id>apiservicetype</Id><Key>apiservicetype</Key><Name><zh_CN>apiservicetype</zh_CN></Name><FieldId>apiservicetype</FieldId></FieldAp>
<FieldAp><Id>operation</Id><Key>operation</Key><Name><zh_CN>operation</zh_CN></Name><FieldId>operation</FieldId></FieldAp>
<FieldAp><Id>helptext</Id><Key>helptext</Key><Name><zh_CN>helptext</zh_CN></Name><FieldId>helptext</FieldId></FieldAp>
<TreeViewAp><Id>treedata</Id><Key>treedata</Key></TreeViewAp>
<FloatMenuAp><Id>floatmenuap</Id><Key>floatmenuap</Key></FloatMenuAp>
<BarItemAp><Id>currentbiz</Id><Key>currentbiz</Key><ParentId>floatmenuap</ParentId><Name><zh_CN>当前业务对象</zh_CN></Name></BarItemAp>
<BarItemAp><Id>currentapp</Id><Key>currentapp</Key><ParentId>floatmenuap</ParentId><Name><zh_CN>当前应用</zh_CN></Name></BarItemAp>
<BarItemAp><Id>currentcloud</Id><Key>currentcloud</Key><ParentId>floatmenuap</ParentId><Name><zh_CN>当前云</zh_CN></Name></BarItemAp>
<BarItemAp><Id>all</Id><Key>all</Key><ParentId>floatmenuap</ParentId><Name><zh_CN>全部</zh_CN></Name></BarItemAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('open_apihelperdoc_zh_CN', 'open_apihelperdoc', 'zh_CN', 'API帮助');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_multitext_zh_CN', 'bos_multitext', 'zh_CN', '多行文本'),
('bos_popcomboedit_zh_CN', 'bos_popcomboedit', 'zh_CN', '下拉选择'),
('bos_operationresult_zh_CN', 'bos_operationresult', 'zh_CN', '操作结果'),
('bos_reportconfig_zh_CN', 'bos_reportconfig', 'zh_CN', '报表列设置'),
('bos_reportmultifieldsort_zh_CN', 'bos_reportmultifieldsort', 'zh_CN', '报表多字段排序'),
('bos_listfieldscontrol_zh_CN', 'bos_listfieldscontrol', 'zh_CN', '列表字段设置'),
('bos_debug_manage_zh_CN', 'bos_debug_manage', 'zh_CN', '缓存调试'),
('botp_srcbill_zh_CN', 'botp_srcbill', 'zh_CN', '源单'),
('botp_tgtbill_zh_CN', 'botp_tgtbill', 'zh_CN', '目标单'),
('botp_convertop_zh_CN', 'botp_convertop', 'zh_CN', '选择转换规则'),
('botp_convertresult_zh_CN', 'botp_convertresult', 'zh_CN', '下推结果'),
('botp_convertreport_zh_CN', 'botp_convertreport', 'zh_CN', '下推报告'),
('botp_lookuptracker_zh_CN', 'botp_lookuptracker', 'zh_CN', '联查'),
('open_apiserivce_guide_new_zh_CN', 'open_apiserivce_guide_new', 'zh_CN', '新增API服务'),
('open_apiservice_new_zh_CN', 'open_apiservice_new', 'zh_CN', 'API服务'),
('open_aiservice_generate_zh_CN', 'open_aiservice_generate', 'zh_CN', '生成API服务'),
('open_messagetype_zh_CN', 'open_messagetype', 'zh_CN', '消息类型'),
('open_messagetype_guide_zh_CN', 'open_messagetype_guide', 'zh_CN', '新增消息类型'),
('open_message_customprop_zh_CN', 'open_message_customprop', 'zh_CN', '自定义属性'),
('open_messageproptype_zh_CN', 'open_messageproptype', 'zh_CN', '属性类型'),
('open_apicountcard_zh_CN', 'open_apicountcard', 'zh_CN', 'API调用次数'),
('open_apitrendcard_zh_CN', 'open_apitrendcard', 'zh_CN', 'API调用趋势'),
('open_3rdapps_zh_CN', 'open_3rdapps', 'zh_CN', '第三方应用'),
('open_3rdapps_new_zh_CN', 'open_3rdapps_new', 'zh_CN', '第三方应用'),
('open_3rdapps_pwdedit_zh_CN', 'open_3rdapps_pwdedit', 'zh_CN', '修改系统密码'),
('bos_isvregister_zh_CN', 'bos_isvregister', 'zh_CN', '开发商标识'),
('bos_isvimport_zh_CN', 'bos_isvimport', 'zh_CN', '导入开发商标识'),
('bos_newpageconfig_zh_CN', 'bos_newpageconfig', 'zh_CN', '界面方案'),
('bos_assignscheme_zh_CN', 'bos_assignscheme', 'zh_CN', '界面方案分配'),
('bos_selallocationty_zh_CN', 'bos_selallocationty', 'zh_CN', '分配组织'),
('bos_exportdataprogress_zh_CN', 'bos_exportdataprogress', 'zh_CN', '引出数据'),
('bos_exportlog_zh_CN', 'bos_exportlog', 'zh_CN', '引出日志'),
('bos_reportexportprogress_zh_CN', 'bos_reportexportprogress', 'zh_CN', '引出报表'),
('bos_importlog_zh_CN', 'bos_importlog', 'zh_CN', '引入日志'),
('bos_importtask_zh_CN', 'bos_importtask', 'zh_CN', '引入任务'),
('bos_samplereport_zh_CN', 'bos_samplereport', 'zh_CN', '报表'),
('bos_aduit_log_view_zh_CN', 'bos_aduit_log_view', 'zh_CN', '审计日志'),
('bos_aduit_log_detail_zh_CN', 'bos_aduit_log_detail', 'zh_CN', '审计日志详情'),
('bos_aduit_log_compare_zh_CN', 'bos_aduit_log_compare', 'zh_CN', '审计日志对比'),
('al_rule_setting_zh_CN', 'al_rule_setting', 'zh_CN', '审计规则'),
('bos_objecttype_zh_CN', 'bos_objecttype', 'zh_CN', '对象类型'),
('bos_datalock_zh_CN', 'bos_datalock', 'zh_CN', '数据锁'),
('bos_mydatalock_zh_CN', 'bos_mydatalock', 'zh_CN', '我的数据锁'),
('bos_templatetreebasedata_zh_CN', 'bos_templatetreebasedata', 'zh_CN', '树形基础资料'),
('bd_subscribeentity1_zh_CN', 'bd_subscribeentity1', 'zh_CN', '订阅号'),
('bd_subscribeguidentity_zh_CN', 'bd_subscribeguidentity', 'zh_CN', '订阅卡片'),
('bd_subscribeguide_zh_CN', 'bd_subscribeguide', 'zh_CN', '订阅向导'),
('bd_subscribeselcard_zh_CN', 'bd_subscribeselcard', 'zh_CN', '选择订阅号'),
('bd_subscribecard_zh_CN', 'bd_subscribecard', 'zh_CN', '订阅消息'),
('bos_gldatarepair_zh_CN', 'bos_gldatarepair', 'zh_CN', '多语言数据修复'),
('bd_ksql_query_zh_CN', 'bd_ksql_query', 'zh_CN', 'SQL分析器'),
('bd_ksql_query_view_zh_CN', 'bd_ksql_query_view', 'zh_CN', 'SQL查询'),
('bd_ksql_result_grid_zh_CN', 'bd_ksql_result_grid', 'zh_CN', 'SQL结果'),
('bd_ksql_result_area_zh_CN', 'bd_ksql_result_area', 'zh_CN', 'SQL信息'),
('bd_ksql_result_code_edit_zh_CN', 'bd_ksql_result_code_edit', 'zh_CN', 'SQL代码'),
('bos_mobileform_zh_CN', 'bos_mobileform', 'zh_CN', '移动表单'),
('bos_mobileformconfig_zh_CN', 'bos_mobileformconfig', 'zh_CN', '移动表单配置'),
('botp_convertop_mob_zh_CN', 'botp_convertop_mob', 'zh_CN', '选择转换规则'),
('bos_attachmenttest_zh_CN', 'bos_attachmenttest', 'zh_CN', '附件测试'),
('open_apiprdpage_zh_CN', 'open_apiprdpage', 'zh_CN', 'API文档'),
('open_apihelperdoc_zh_CN', 'open_apihelperdoc', 'zh_CN', 'API帮助');

-- runtime dialogs of 002
-- The progress of a push that saves its target bills (the push dialog's 下推并保存): the task's progress, then its result.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('botp_convertprogress', 'botp_convertprogress', 'DynamicFormModel',
'<EntityMetadata><Id>botp_convertprogress</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>botp_convertprogress</Id><Key>botp_convertprogress</Key><Name><zh_CN>下推并保存</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('botp_convertprogress', 'botp_convertprogress', 'DynamicFormModel', '', 'botp_convertprogress',
'<FormMetadata><Id>botp_convertprogress</Id><EntityId>botp_convertprogress</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>botp_convertprogress</Id><Key>botp_convertprogress</Key><Name><zh_CN>下推并保存</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.botp.ConvertProgressEdit</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<ProgressBarAp><Id>progressbarap</Id><Key>progressbarap</Key><Name><zh_CN>进度条</zh_CN></Name></ProgressBarAp>
<LabelAp><Id>tip</Id><Key>tip</Key><Name><zh_CN>提示</zh_CN></Name></LabelAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('botp_convertprogress_zh_CN', 'botp_convertprogress', 'zh_CN', '下推并保存');
-- The preview of an API service's request body or response (APIServicePlugin): the JSON it is given.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('api_param_priview', 'api_param_priview', 'DynamicFormModel',
'<EntityMetadata><Id>api_param_priview</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>api_param_priview</Id><Key>api_param_priview</Key><Name><zh_CN>预览</zh_CN></Name></MainEntity>
<LargeTextField><Id>previewdata</Id><Key>previewdata</Key><Name><zh_CN>预览</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('api_param_priview', 'api_param_priview', 'DynamicFormModel', '', 'api_param_priview',
'<FormMetadata><Id>api_param_priview</Id><EntityId>api_param_priview</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>api_param_priview</Id><Key>api_param_priview</Key><Name><zh_CN>预览</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIParamPreviewPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>previewdata</Id><Key>previewdata</Key><Name><zh_CN>预览</zh_CN></Name><FieldId>previewdata</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('api_param_priview_zh_CN', 'api_param_priview', 'zh_CN', '预览');
-- The fields an API service's parameters are picked from, each keyed by its business object, field and type; listed
-- in the F7 list, or in the tree list of an app's business objects, bos_treelistf7.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('api_choosefieldpage', 'api_choosefieldpage', 'BaseFormModel',
'<EntityMetadata><Id>api_choosefieldpage</Id><ModelType>BaseFormModel</ModelType><Items>
<BaseEntity><Id>api_choosefieldpage</Id><Key>api_choosefieldpage</Key><Name><zh_CN>选择字段</zh_CN></Name><PkType>0</PkType><NumberFieldId>number</NumberFieldId><NameFieldId>name</NameFieldId></BaseEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>标识</zh_CN></Name></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('api_choosefieldpage', 'api_choosefieldpage', 'BaseFormModel', '', 'api_choosefieldpage',
'<FormMetadata><Id>api_choosefieldpage</Id><EntityId>api_choosefieldpage</EntityId><ModelType>BaseFormModel</ModelType><Items>
<BillFormAp><Id>api_choosefieldpage</Id><Key>api_choosefieldpage</Key><Name><zh_CN>选择字段</zh_CN></Name><ListMeta><FormMetadata><Id>api_choosefieldpage_list</Id><ModelType>BaseFormModel</ModelType><Items>
<ListFormAp><Id>api_choosefieldpage_list</Id><Key>api_choosefieldpage_list</Key><Name><zh_CN>选择字段</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.open.APIChooseFieldListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>number</Id><Key>number</Key><ParentId>gridview</ParentId><ListFieldId>number</ListFieldId><Name><zh_CN>标识</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>name</Id><Key>name</Key><ParentId>gridview</ParentId><ListFieldId>name</ListFieldId><Name><zh_CN>名称</zh_CN></Name></ListColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>标识</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('api_choosefieldpage_zh_CN', 'api_choosefieldpage', 'zh_CN', '选择字段');
-- The F7 tree list: the tree its list's plug-ins build beside the rows a click on a node lists, to pick rows.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_treelistf7', 'bos_treelistf7', 'DynamicFormModel',
'<EntityMetadata><Id>bos_treelistf7</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_treelistf7</Id><Key>bos_treelistf7</Key><Name><zh_CN>树形列表选择</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_treelistf7', 'bos_treelistf7', 'DynamicFormModel', '', 'bos_treelistf7',
'<FormMetadata><Id>bos_treelistf7</Id><EntityId>bos_treelistf7</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_treelistf7</Id><Key>bos_treelistf7</Key><Name><zh_CN>树形列表选择</zh_CN></Name></FormAp>
<TreeViewAp><Id>treeview</Id><Key>treeview</Key></TreeViewAp>
<ToolbarAp><Id>toolbarap</Id><Key>toolbarap</Key></ToolbarAp>
<BillListAp><Id>billlistap</Id><Key>billlistap</Key></BillListAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_treelistf7_zh_CN', 'bos_treelistf7', 'zh_CN', '树形列表选择');
-- The kind of an import template (IMPT, or EXPT for an export template), whom it serves (0 all, 1 the users it names,
-- else its creator alone) and its creator, which the list export's template pick filters on, and what the workbook
-- written by the template holds (ExportWriterBuilder): its description, its flags, and its field tree, a row of each
-- entity (no parent) with the rows of its fields under it, those ticked isimport being the columns: an extension of
-- the template entity of data.sql.
ALTER TABLE T_BAS_IMPORTTEMPLATE ADD COLUMN IF NOT EXISTS FTEMPLATETYPE VARCHAR(20);
ALTER TABLE T_BAS_IMPORTTEMPLATE ADD COLUMN IF NOT EXISTS FAPPLYSCOPE VARCHAR(20);
ALTER TABLE T_BAS_IMPORTTEMPLATE ADD COLUMN IF NOT EXISTS FCREATORID BIGINT;
ALTER TABLE T_BAS_IMPORTTEMPLATE ADD COLUMN IF NOT EXISTS FCOMMENT VARCHAR(255);
ALTER TABLE T_BAS_IMPORTTEMPLATE ADD COLUMN IF NOT EXISTS FENABLESETNULL CHAR(1) DEFAULT '0';
ALTER TABLE T_BAS_IMPORTTEMPLATE ADD COLUMN IF NOT EXISTS FHIDEFIELDROW CHAR(1) DEFAULT '0';
ALTER TABLE T_BAS_IMPORTTEMPLATE ADD COLUMN IF NOT EXISTS FEXCHANGENAMEANDMARK CHAR(1) DEFAULT '0';
CREATE TABLE IF NOT EXISTS T_BAS_IMPORTTEMPLATE_USERS (FPKID BIGINT PRIMARY KEY, FID BIGINT, FBASEDATAID BIGINT);
CREATE TABLE IF NOT EXISTS T_BAS_IMPORTTEMPLATEENTRY (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT DEFAULT 0, FPID BIGINT DEFAULT 0,
FENTITYNUMBER VARCHAR(255), FISIMPORT CHAR(1) DEFAULT '0', FISMUSTINPUT CHAR(1) DEFAULT '0', FIMPORTPROP VARCHAR(255),
FEXPORTPROP VARCHAR(255), FENTITYDESCRIPTION VARCHAR(255), FCOLWIDTH INT DEFAULT 0);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FMASTERID, FPARENTID, FINHERITPATH, FTYPE, FDATA) VALUES ('bos_importtemplate_ext', 'bos_importtemplate_ext', 'BillFormModel', 'bos_importtemplate', 'bos_importtemplate', 'bos_importtemplate', '2',
'<EntityMetadata><Id>bos_importtemplate_ext</Id><ModelType>BillFormModel</ModelType><Items>
<ComboField><Id>templatetype</Id><Key>templatetype</Key><Name><zh_CN>模板类型</zh_CN></Name><FieldName>ftemplatetype</FieldName><Items><ComboItem><Id>IMPT</Id><Caption><zh_CN>引入模板</zh_CN></Caption><Value>IMPT</Value></ComboItem><ComboItem><Id>EXPT</Id><Caption><zh_CN>引出模板</zh_CN></Caption><Value>EXPT</Value></ComboItem></Items></ComboField>
<ComboField><Id>applyscope</Id><Key>applyscope</Key><Name><zh_CN>适用范围</zh_CN></Name><FieldName>fapplyscope</FieldName><Items><ComboItem><Id>0</Id><Caption><zh_CN>所有人</zh_CN></Caption><Value>0</Value></ComboItem><ComboItem><Id>1</Id><Caption><zh_CN>指定用户</zh_CN></Caption><Value>1</Value></ComboItem><ComboItem><Id>2</Id><Caption><zh_CN>创建人</zh_CN></Caption><Value>2</Value></ComboItem></Items></ComboField>
<BasedataField><Id>creator</Id><Key>creator</Key><Name><zh_CN>创建人</zh_CN></Name><FieldName>fcreatorid</FieldName><BaseEntityId>bos_user</BaseEntityId></BasedataField>
<MulBasedataField><Id>users</Id><Key>users</Key><Name><zh_CN>适用用户</zh_CN></Name><TableName>T_BAS_IMPORTTEMPLATE_USERS</TableName><BaseEntityId>bos_user</BaseEntityId></MulBasedataField>
<TextField><Id>comment</Id><Key>comment</Key><Name><zh_CN>说明</zh_CN></Name><FieldName>fcomment</FieldName></TextField>
<CheckBoxField><Id>enablesetnull</Id><Key>enablesetnull</Key><Name><zh_CN>允许引入空值</zh_CN></Name><FieldName>fenablesetnull</FieldName></CheckBoxField>
<CheckBoxField><Id>hidefieldrow</Id><Key>hidefieldrow</Key><Name><zh_CN>隐藏字段标识行</zh_CN></Name><FieldName>fhidefieldrow</FieldName></CheckBoxField>
<CheckBoxField><Id>exchangenameandmark</Id><Key>exchangenameandmark</Key><Name><zh_CN>交换名称与标识</zh_CN></Name><FieldName>fexchangenameandmark</FieldName></CheckBoxField>
<TreeEntryEntity><Id>treeentryentity</Id><Key>treeentryentity</Key><Name><zh_CN>字段</zh_CN></Name><ParentId>bos_importtemplate</ParentId><TableName>T_BAS_IMPORTTEMPLATEENTRY</TableName></TreeEntryEntity>
<TextField><Id>entitynumber</Id><Key>entitynumber</Key><Name><zh_CN>标识</zh_CN></Name><ParentId>treeentryentity</ParentId><FieldName>fentitynumber</FieldName></TextField>
<CheckBoxField><Id>isimport</Id><Key>isimport</Key><Name><zh_CN>引出</zh_CN></Name><ParentId>treeentryentity</ParentId><FieldName>fisimport</FieldName></CheckBoxField>
<CheckBoxField><Id>ismustinput</Id><Key>ismustinput</Key><Name><zh_CN>必录</zh_CN></Name><ParentId>treeentryentity</ParentId><FieldName>fismustinput</FieldName></CheckBoxField>
<TextField><Id>importprop</Id><Key>importprop</Key><Name><zh_CN>引入属性</zh_CN></Name><ParentId>treeentryentity</ParentId><FieldName>fimportprop</FieldName></TextField>
<TextField><Id>exportprop</Id><Key>exportprop</Key><Name><zh_CN>引出属性</zh_CN></Name><ParentId>treeentryentity</ParentId><FieldName>fexportprop</FieldName></TextField>
<TextField><Id>entitydescription</Id><Key>entitydescription</Key><Name><zh_CN>描述</zh_CN></Name><ParentId>treeentryentity</ParentId><FieldName>fentitydescription</FieldName></TextField>
<IntegerField><Id>colwidth</Id><Key>colwidth</Key><Name><zh_CN>列宽</zh_CN></Name><ParentId>treeentryentity</ParentId><FieldName>fcolwidth</FieldName></IntegerField>
</Items></EntityMetadata>');
-- The pick of the template a list export writes by, among those that fit (ExportList).
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_selectexporttemplate', 'bos_selectexporttemplate', 'DynamicFormModel',
'<EntityMetadata><Id>bos_selectexporttemplate</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_selectexporttemplate</Id><Key>bos_selectexporttemplate</Key><Name><zh_CN>选择引出模板</zh_CN></Name></MainEntity>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>模板</zh_CN></Name><ParentId>bos_selectexporttemplate</ParentId><DefaultRows>0</DefaultRows></EntryEntity>
<BigIntField><Id>templateid</Id><Key>templateid</Key><Name><zh_CN>模板</zh_CN></Name><ParentId>entryentity</ParentId></BigIntField>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><ParentId>entryentity</ParentId></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_selectexporttemplate', 'bos_selectexporttemplate', 'DynamicFormModel', '', 'bos_selectexporttemplate',
'<FormMetadata><Id>bos_selectexporttemplate</Id><EntityId>bos_selectexporttemplate</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_selectexporttemplate</Id><Key>bos_selectexporttemplate</Key><Name><zh_CN>选择引出模板</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.expt.SelectExportTemplatePlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>模板</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>templateid</Id><Key>templateid</Key><Name><zh_CN>模板</zh_CN></Name><FieldId>templateid</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>编码</zh_CN></Name><FieldId>number</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btncancel</Id><Key>btncancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_selectexporttemplate_zh_CN', 'bos_selectexporttemplate', 'zh_CN', '选择引出模板');
-- The history of a bill in the audit log: its logs, which the audit log's list opens filtered by the bill, each
-- log's operation shown as the audit log's list shows it.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_history_log_view', 'bos_history_log_view', 'BillFormModel',
'<EntityMetadata><Id>bos_history_log_view</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_history_log_view</Id><Key>bos_history_log_view</Key><Name><zh_CN>历史日志</zh_CN></Name><TableName>t_bas_aduitlog</TableName><BillNo>billno</BillNo></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<TextField><Id>modifybillid</Id><Key>modifybillid</Key><Name><zh_CN>操作</zh_CN></Name><FieldName>fmodifybillid</FieldName></TextField>
<DateTimeField><Id>optime</Id><Key>optime</Key><Name><zh_CN>时间</zh_CN></Name><FieldName>foptime</FieldName></DateTimeField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_history_log_view', 'bos_history_log_view', 'BillFormModel', '', 'bos_history_log_view',
'<FormMetadata><Id>bos_history_log_view</Id><EntityId>bos_history_log_view</EntityId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>bos_history_log_view</Id><Key>bos_history_log_view</Key><Name><zh_CN>历史日志</zh_CN></Name><ListMeta><FormMetadata><Id>bos_history_log_view_list</Id><ModelType>BillFormModel</ModelType><Items>
<ListFormAp><Id>bos_history_log_view_list</Id><Key>bos_history_log_view_list</Key><Name><zh_CN>历史日志</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.aduitlog.HistoryLogListPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>billno</Id><Key>billno</Key><ParentId>gridview</ParentId><ListFieldId>billno</ListFieldId><Name><zh_CN>单据编号</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>modifybillid</Id><Key>modifybillid</Key><ParentId>gridview</ParentId><ListFieldId>modifybillid</ListFieldId><Name><zh_CN>操作</zh_CN></Name></ListColumnAp>
<ListColumnAp><Id>optime</Id><Key>optime</Key><ParentId>gridview</ParentId><ListFieldId>optime</ListFieldId><Name><zh_CN>时间</zh_CN></Name></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_billno</Id><Key>fast_billno</Key><ParentId>fastsearchgridview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></FilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>modifybillid</Id><Key>modifybillid</Key><Name><zh_CN>操作</zh_CN></Name><FieldId>modifybillid</FieldId></FieldAp>
<FieldAp><Id>optime</Id><Key>optime</Key><Name><zh_CN>时间</zh_CN></Name><FieldId>optime</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_history_log_view_zh_CN', 'bos_history_log_view', 'zh_CN', '历史日志');
-- The more of an operation's result (OperationResultPlugin): the bills it ran on and its name.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('ide_showoperationresult', 'ide_showoperationresult', 'DynamicFormModel',
'<EntityMetadata><Id>ide_showoperationresult</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>ide_showoperationresult</Id><Key>ide_showoperationresult</Key><Name><zh_CN>操作结果</zh_CN></Name></MainEntity>
<TextField><Id>operatename</Id><Key>operatename</Key><Name><zh_CN>操作</zh_CN></Name></TextField>
<LargeTextField><Id>pknumbers</Id><Key>pknumbers</Key><Name><zh_CN>单据</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('ide_showoperationresult', 'ide_showoperationresult', 'DynamicFormModel', '', 'ide_showoperationresult',
'<FormMetadata><Id>ide_showoperationresult</Id><EntityId>ide_showoperationresult</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>ide_showoperationresult</Id><Key>ide_showoperationresult</Key><Name><zh_CN>操作结果</zh_CN></Name><Plugins><Plugin><ClassName>kd.bos.form.plugin.ShowOperationResultPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>operatename</Id><Key>operatename</Key><Name><zh_CN>操作</zh_CN></Name><FieldId>operatename</FieldId></FieldAp>
<FieldAp><Id>pknumbers</Id><Key>pknumbers</Key><Name><zh_CN>单据</zh_CN></Name><FieldId>pknumbers</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ide_showoperationresult_zh_CN', 'ide_showoperationresult', 'zh_CN', '操作结果');
-- The names of the entities of this block.
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('botp_convertprogress_zh_CN', 'botp_convertprogress', 'zh_CN', '下推并保存'),
('api_param_priview_zh_CN', 'api_param_priview', 'zh_CN', '预览'),
('api_choosefieldpage_zh_CN', 'api_choosefieldpage', 'zh_CN', '选择字段'),
('bos_treelistf7_zh_CN', 'bos_treelistf7', 'zh_CN', '树形列表选择'),
('bos_selectexporttemplate_zh_CN', 'bos_selectexporttemplate', 'zh_CN', '选择引出模板'),
('bos_history_log_view_zh_CN', 'bos_history_log_view', 'zh_CN', '历史日志'),
('ide_showoperationresult_zh_CN', 'ide_showoperationresult', 'zh_CN', '操作结果');
