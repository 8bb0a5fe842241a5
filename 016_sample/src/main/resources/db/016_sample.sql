-- Part 016_sample: the forms, lists and rules that its sample plug-ins are registered on. Two plain sample bills, a
-- source (demo_bill1) and a target (demo_bill2) that records the source row of each entry row, with the conversion and
-- write-back rules between them. The source's audit asks for a permission item; its save checks the number (required,
-- letters or digits, a dash and digits) and the amount (not below 0, and asks to confirm one over 100000); its submit
-- pushes and saves a target bill by the rule without links; its page keeps attached files, and it holds the status of
-- its asynchronous business rules. The target's submit and audit are withdrawn by its unsubmit and unaudit.
CREATE TABLE IF NOT EXISTS T_DEMO_BILL1 (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR, FBILLSTATUS VARCHAR(1) DEFAULT 'A', FDATE DATE,
	FAMOUNT DECIMAL(23,10), FCURRENCYID BIGINT, FASYNCSTATUS VARCHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS T_DEMO_BILL1_E (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FQTY DECIMAL(23,10),
	FJOINQTY DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS T_DEMO_BILL2 (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR, FBILLSTATUS VARCHAR(1) DEFAULT 'A', FORGID BIGINT DEFAULT 0,
	FCONTENT VARCHAR, FSRCBILLTYPE VARCHAR, FSRCBILLNO VARCHAR, FSRCENTRYKEY VARCHAR);
CREATE TABLE IF NOT EXISTS T_DEMO_BILL2_E (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FQTY DECIMAL(23,10), FSRCROWSEQ INT);
CREATE TABLE IF NOT EXISTS T_DEMO_BILL2_LK (FLINKID BIGINT PRIMARY KEY, FENTRYID BIGINT, FSTABLEID BIGINT, FSBILLID BIGINT,
	FSID BIGINT);
CREATE TABLE IF NOT EXISTS T_DEMO_BILL2_TC (FID BIGINT PRIMARY KEY, FTBILLID BIGINT, FTTABLEID BIGINT, FTID BIGINT,
	FSBILLID BIGINT, FSTABLEID BIGINT, FSID BIGINT);
CREATE TABLE IF NOT EXISTS T_DEMO_BILL2_WB (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FSEQ INT, FRULEVERID BIGINT,
	FRULEITEMID BIGINT, FSBILLID BIGINT, FSTABLEID BIGINT, FSID BIGINT, FVALUE DECIMAL(23,10));

-- The sample app, in a cloud of its own, under which the trees of clouds and apps show it, at version 1.0, deployed at
-- its first iteration (1.0.0).
INSERT INTO T_META_BIZCLOUD (FID, FNUMBER, FSEQ, FVISIBLE) VALUES ('samplecloud', 'samplecloud', 2, '1');
INSERT INTO T_META_BIZCLOUD_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('samplecloud_zh_CN', 'samplecloud', 'zh_CN', '示例云');
INSERT INTO T_META_BIZAPP (FID, FNUMBER, FTYPE, FBIZCLOUDID, FDEPLOYSTATUS, FAPPVERSION, FMODELTYPE, FINHERITPATH, FDATA) VALUES ('demo', 'demo', '0', 'samplecloud', '2', '1.0', 'AppModel', '',
'<AppMetadata><Id>demo</Id><Number>demo</Number><ModelType>AppModel</ModelType><AppElement><AppElement><Name><zh_CN>开发示例</zh_CN></Name><Version>1.0</Version></AppElement></AppElement></AppMetadata>');
INSERT INTO T_BAS_APPVERSION (FID, FAPPID, FITERATION, FUPGRADETIME, FDBVERSION) VALUES (1, 'demo', '0', CURRENT_TIMESTAMP, '1.0.0');
INSERT INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_zh_CN', 'demo', 'zh_CN', '开发示例');
-- The app's function group of its two bills, its parameter page and its print template, where the portal lists the
-- app's pages and makes new ones.
INSERT INTO T_META_BIZUNITRELFORM (FID, FBIZAPPID, FBIZUNITID, FFORMID) VALUES ('demo_bill1_unit', 'demo', 'demo_unit', 'demo_bill1'),
('demo_bill2_unit', 'demo', 'demo_unit', 'demo_bill2'), ('demo_appparam_unit', 'demo', 'demo_unit', 'demo_appparam'),
('demo_bill1_print_unit', 'demo', 'demo_unit', 'demo_bill1_print');

INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('demo_bill1', 'demo_bill1', 'BillFormModel',
'demo', '<EntityMetadata>
<Id>demo_bill1</Id><BizappId>demo</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>demo_bill1</Id><Key>demo_bill1</Key><Name><zh_CN>示例源单</zh_CN></Name><TableName>t_demo_bill1</TableName>
<BillNo>billno</BillNo><BillStatus>billstatus</BillStatus><BillParameter>bos_billparametertpl</BillParameter><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name><Validations>[{"enabled":true,"class":"kd.bos.service.operation.validate.MustInputValidator","levelId":"2","Description":"必录"},
{"enabled":true,"class":"kd.bos.service.operation.validate.ConditionValidator","levelId":"2","Description":"金额不能小于0","express":"amount &gt;= 0","message":{"zh_CN":"金额不能小于0"}},
{"enabled":true,"class":"kd.bos.service.operation.validate.RegexValidator","levelId":"2","Description":"单据编号格式","validateType":"custom","regex":"^[A-Za-z0-9]+-[0-9]+$","ignoreBlank":true,"fields":[{"id":"billno"}],"message":{"zh_CN":"应为字母或数字、短横线和序号，如D-1"}},
{"enabled":true,"class":"kd.bos.service.operation.validate.ConditionValidator","levelId":"1","Description":"大额","express":"amount &lt;= 100000","message":{"zh_CN":"金额超过100000"}}]</Validations>
</Operation>
<Operation><Id>submit</Id><Key>submit</Key><OperationType>submit</OperationType><Name><zh_CN>提交</zh_CN></Name><OpBizRules>[{"Key":"demo_autopush","Name":"提交后下推示例目标单","RuleType":"AutoPushOpAction","Parameter":{"targetBill":"demo_bill2","ruleId":"demo_convert_nolink","afterOperation":""}}]</OpBizRules><Parameter>
<StatusConvertParameter><StatusFieldId>billstatus</StatusFieldId><Value>B</Value></StatusConvertParameter></Parameter></Operation>
<Operation><Id>audit</Id><Key>audit</Key><OperationType>audit</OperationType><Name><zh_CN>审核</zh_CN></Name>
<PermissionItemId>demo_audit</PermissionItemId><Parameter>
<AuditParameter><StatusFieldId>billstatus</StatusFieldId><Value>C</Value></AuditParameter></Parameter></Operation>
<Operation><Id>delete</Id><Key>delete</Key><OperationType>delete</OperationType><Name><zh_CN>删除</zh_CN></Name></Operation>
<Operation><Id>push</Id><Key>push</Key><OperationType>push</OperationType><Name><zh_CN>下推</zh_CN></Name><Parameter>
<PushParameter><Hidepushform>true</Hidepushform><Targetbill>demo_bill2</Targetbill><Ruleid>demo_convert</Ruleid></PushParameter></Parameter></Operation>
<Operation><Id>trackdown</Id><Key>trackdown</Key><OperationType>trackdown</OperationType><Name><zh_CN>下查</zh_CN></Name></Operation>
<Operation><Id>newentry</Id><Key>newentry</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter>
<EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation>
<Operation><Id>deleteentry</Id><Key>deleteentry</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter>
<EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation>
<Operation><Id>exportlist</Id><Key>exportlist</Key><OperationType>exportlist</OperationType><Name><zh_CN>引出数据</zh_CN></Name><Parameter>
<ExportParameter><ByList>true</ByList></ExportParameter></Parameter></Operation>
</Operations><PermissionControl><PermissionControl><ControlFunction>true</ControlFunction></PermissionControl></PermissionControl>
<PermissionItems><PermissionItem><ItemId>47150e89000000ac</ItemId></PermissionItem><PermissionItem><ItemId>demo_audit</ItemId></PermissionItem></PermissionItems>
</BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName><MustInput>true</MustInput></TextField>
<BillStatusField><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldName>fbillstatus</FieldName><DefValue>A</DefValue>
<Items><ComboItem><Id>A</Id><Value>A</Value><Caption><zh_CN>暂存</zh_CN></Caption></ComboItem>
<ComboItem><Id>B</Id><Value>B</Value><Caption><zh_CN>已提交</zh_CN></Caption></ComboItem>
<ComboItem><Id>C</Id><Value>C</Value><Caption><zh_CN>已审核</zh_CN></Caption></ComboItem></Items></BillStatusField>
<DateField><Id>date</Id><Key>date</Key><Name><zh_CN>日期</zh_CN></Name><FieldName>fdate</FieldName><MinDate>dateAdd(now(), -30)</MinDate></DateField>
<DecimalField><Id>amount</Id><Key>amount</Key><Name><zh_CN>金额</zh_CN></Name><FieldName>famount</FieldName><Scale>2</Scale></DecimalField>
<BasedataField><Id>currency</Id><Key>currency</Key><Name><zh_CN>币别</zh_CN></Name><FieldName>fcurrencyid</FieldName>
<BaseEntityId>bd_currency</BaseEntityId></BasedataField>
<ComboField><Id>asyncstatus</Id><Key>asyncstatus</Key><Name><zh_CN>异步状态</zh_CN></Name><FieldName>fasyncstatus</FieldName><DefValue>0</DefValue>
<Items><ComboItem><Id>0</Id><Value>0</Value><Caption><zh_CN>未完成</zh_CN></Caption></ComboItem>
<ComboItem><Id>1</Id><Value>1</Value><Caption><zh_CN>已完成</zh_CN></Caption></ComboItem></Items></ComboField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>分录</zh_CN></Name><ParentId>demo_bill1</ParentId><TableName>t_demo_bill1_e</TableName></EntryEntity>
<DecimalField><Id>qty</Id><Key>qty</Key><ParentId>entryentity</ParentId><Name><zh_CN>数量</zh_CN></Name><FieldName>fqty</FieldName></DecimalField>
<DecimalField><Id>joinqty</Id><Key>joinqty</Key><ParentId>entryentity</ParentId><Name><zh_CN>关联数量</zh_CN></Name>
<FieldName>fjoinqty</FieldName></DecimalField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('demo_bill1', 'demo_bill1',
'BillFormModel', '', 'demo_bill1', 'demo', '<FormMetadata><Id>demo_bill1</Id><EntityId>demo_bill1</EntityId><BizappId>demo</BizappId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>demo_bill1</Id><Key>demo_bill1</Key><Name><zh_CN>示例源单</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.plugin.sample.bill.pcform.bizcase.BillModelSample</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.pcform.template.AfterLoadData</ClassName><Enabled>true</Enabled></Plugin></Plugins>
<ListMeta><FormMetadata><Id>demo_bill1_list</Id><Items><ListFormAp><Id>demo_bill1_list</Id><Key>demo_bill1_list</Key><Name><zh_CN>示例源单</zh_CN></Name><Plugins>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.BeforeCreateListColumns</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.BeforeCreateListDataProvider</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.BeforeItemClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.BeforeShowBill</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.BillClosedCallBack</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.BillListHyperLinkClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.FilterContainerInit</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.FilterContainerSearchClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.ItemClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.ListRowClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.ListRowDoubleClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.SetFilter</ClassName><Enabled>true</Enabled></Plugin>
</Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>billno_col</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><ListFieldId>billno</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>billstatus_col</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><ListFieldId>billstatus</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>currency_col</Id><Key>currency</Key><Name><zh_CN>币别</zh_CN></Name><ListFieldId>currency.name</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>date_col</Id><Key>date</Key><Name><zh_CN>日期</zh_CN></Name><ListFieldId>date</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>amount_col</Id><Key>amount</Key><Name><zh_CN>金额</zh_CN></Name><ListFieldId>amount</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ToolbarAp><Id>_toolbar_</Id><Key>toolbarap</Key></ToolbarAp>
<BarItemAp><Id>baritemap1</Id><Key>baritemap1</Key><ParentId>_toolbar_</ParentId><Name><zh_CN>按钮</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_exportlist</Id><Key>bar_exportlist</Key><ParentId>_toolbar_</ParentId><OperationKey>exportlist</OperationKey><Name><zh_CN>引出数据</zh_CN></Name></BarItemAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_billno</Id><Key>fast_billno</Key><ParentId>fastsearchgridview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_billstatus</Id><Key>common_billstatus</Key><ParentId>filtergridview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_currency</Id><Key>common_currency</Key><ParentId>filtergridview</ParentId><FieldName>currency</FieldName><Name><zh_CN>币别</zh_CN></Name></CommonFilterColumnAp>
<CommonFilterColumnAp><Id>common_date</Id><Key>common_date</Key><ParentId>filtergridview</ParentId><FieldName>date</FieldName><Name><zh_CN>日期</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_billno</Id><Key>scheme_billno</Key><ParentId>schemefilterview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_billstatus</Id><Key>scheme_billstatus</Key><ParentId>schemefilterview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_currency</Id><Key>scheme_currency</Key><ParentId>schemefilterview</ParentId><FieldName>currency</FieldName><Name><zh_CN>币别</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_date</Id><Key>scheme_date</Key><ParentId>schemefilterview</ParentId><FieldName>date</FieldName><Name><zh_CN>日期</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_amount</Id><Key>scheme_amount</Key><ParentId>schemefilterview</ParentId><FieldName>amount</FieldName><Name><zh_CN>金额</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_submit</Id><Key>bar_submit</Key><ParentId>tbmain</ParentId><OperationKey>submit</OperationKey><Name><zh_CN>提交</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_audit</Id><Key>bar_audit</Key><ParentId>tbmain</ParentId><OperationKey>audit</OperationKey><Name><zh_CN>审核</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_push</Id><Key>bar_push</Key><ParentId>tbmain</ParentId><OperationKey>push</OperationKey><Name><zh_CN>下推</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_trackdown</Id><Key>bar_trackdown</Key><ParentId>tbmain</ParentId><OperationKey>trackdown</OperationKey><Name><zh_CN>下查</zh_CN></Name></BarItemAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldId>billstatus</FieldId></FieldAp>
<FieldAp><Id>date</Id><Key>date</Key><Name><zh_CN>日期</zh_CN></Name><FieldId>date</FieldId></FieldAp>
<FieldAp><Id>amount</Id><Key>amount</Key><Name><zh_CN>金额</zh_CN></Name><FieldId>amount</FieldId></FieldAp>
<FieldAp><Id>currency</Id><Key>currency</Key><Name><zh_CN>币别</zh_CN></Name><FieldId>currency</FieldId></FieldAp>
<FieldAp><Id>asyncstatus</Id><Key>asyncstatus</Key><Name><zh_CN>异步状态</zh_CN></Name><FieldId>asyncstatus</FieldId></FieldAp>
<AttachmentPanelAp><Id>attachmentpanel</Id><Key>attachmentpanel</Key><Name><zh_CN>附件</zh_CN></Name></AttachmentPanelAp>
<ToolbarAp><Id>tbentry</Id><Key>tbentry</Key></ToolbarAp>
<BarItemAp><Id>bar_newentry</Id><Key>bar_newentry</Key><ParentId>tbentry</ParentId><OperationKey>newentry</OperationKey><Name><zh_CN>增行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_deleteentry</Id><Key>bar_deleteentry</Key><ParentId>tbentry</ParentId><OperationKey>deleteentry</OperationKey><Name><zh_CN>删行</zh_CN></Name></BarItemAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>分录</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><FieldId>qty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>joinqty</Id><Key>joinqty</Key><Name><zh_CN>关联数量</zh_CN></Name><FieldId>joinqty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_bill1_zh_CN', 'demo_bill1', 'zh_CN', '示例源单');

INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('demo_bill2', 'demo_bill2', 'BillFormModel',
'demo', '<EntityMetadata>
<Id>demo_bill2</Id><BizappId>demo</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>demo_bill2</Id><Key>demo_bill2</Key><Name><zh_CN>示例目标单</zh_CN></Name><TableName>t_demo_bill2</TableName>
<BillNo>billno</BillNo><BillStatus>billstatus</BillStatus><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation>
<Operation><Id>submit</Id><Key>submit</Key><OperationType>submit</OperationType><Name><zh_CN>提交</zh_CN></Name><Parameter>
<StatusConvertParameter><StatusFieldId>billstatus</StatusFieldId><Value>B</Value></StatusConvertParameter></Parameter></Operation>
<Operation><Id>audit</Id><Key>audit</Key><OperationType>audit</OperationType><Name><zh_CN>审核</zh_CN></Name><Parameter>
<AuditParameter><StatusFieldId>billstatus</StatusFieldId><Value>C</Value></AuditParameter></Parameter></Operation>
<Operation><Id>unsubmit</Id><Key>unsubmit</Key><OperationType>unsubmit</OperationType><Name><zh_CN>撤销</zh_CN></Name><Parameter>
<StatusConvertParameter><StatusFieldId>billstatus</StatusFieldId><Value>A</Value></StatusConvertParameter></Parameter></Operation>
<Operation><Id>unaudit</Id><Key>unaudit</Key><OperationType>unaudit</OperationType><Name><zh_CN>反审核</zh_CN></Name><Parameter>
<UnAuditParameter><StatusFieldId>billstatus</StatusFieldId><Value>A</Value></UnAuditParameter></Parameter></Operation>
<Operation><Id>draw</Id><Key>draw</Key><OperationType>draw</OperationType><Name><zh_CN>选单</zh_CN></Name><Parameter>
<DrawParameter><Hidedrawform>true</Hidedrawform><Sourcebill>demo_bill1</Sourcebill><Ruleid>demo_convert</Ruleid></DrawParameter></Parameter></Operation>
<Operation><Id>trackup</Id><Key>trackup</Key><OperationType>trackup</OperationType><Name><zh_CN>上查</zh_CN></Name></Operation>
<Operation><Id>refresh</Id><Key>refresh</Key><OperationType>refresh</OperationType><Name><zh_CN>刷新</zh_CN></Name></Operation>
<Operation><Id>importdata</Id><Key>importdata</Key><OperationType>importdata</OperationType><Name><zh_CN>引入</zh_CN></Name></Operation>
<Operation><Id>newentry</Id><Key>newentry</Key><OperationType>newentry</OperationType><Name><zh_CN>增行</zh_CN></Name><Parameter>
<EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation>
<Operation><Id>deleteentry</Id><Key>deleteentry</Key><OperationType>deleteentry</OperationType><Name><zh_CN>删行</zh_CN></Name><Parameter>
<EntryOpParameter><EntryId>entryentity</EntryId></EntryOpParameter></Parameter></Operation>
</Operations>
<LinkSet><LinkSet><TrackerTable>t_demo_bill2_tc</TrackerTable><WbSnapTable>t_demo_bill2_wb</WbSnapTable><Items>
<LinkSetItem><Id>entryentity_lk</Id><ParentEntityId>entryentity</ParentEntityId><LinkEntityKey>entryentity_lk</LinkEntityKey>
<TableName>t_demo_bill2_lk</TableName></LinkSetItem></Items><WriteBackPlugIns><CRPlugin>
<ClassName>kd.bos.plugin.sample.bill.writeback.bizcase.WriteBackAllEventSample</ClassName><Enabled>true</Enabled></CRPlugin>
</WriteBackPlugIns></LinkSet></LinkSet></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<BillStatusField><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldName>fbillstatus</FieldName><DefValue>A</DefValue>
<Items><ComboItem><Id>A</Id><Value>A</Value><Caption><zh_CN>暂存</zh_CN></Caption></ComboItem>
<ComboItem><Id>B</Id><Value>B</Value><Caption><zh_CN>已提交</zh_CN></Caption></ComboItem>
<ComboItem><Id>C</Id><Value>C</Value><Caption><zh_CN>已审核</zh_CN></Caption></ComboItem></Items></BillStatusField>
<TextField><Id>content</Id><Key>content</Key><Name><zh_CN>摘要</zh_CN></Name><FieldName>fcontent</FieldName></TextField>
<BasedataField><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId></BasedataField>
<TextField><Id>srcbilltype</Id><Key>srcbilltype</Key><Name><zh_CN>源单类型</zh_CN></Name><FieldName>fsrcbilltype</FieldName></TextField>
<TextField><Id>srcbillno</Id><Key>srcbillno</Key><Name><zh_CN>源单编号</zh_CN></Name><FieldName>fsrcbillno</FieldName></TextField>
<TextField><Id>srcentrykey</Id><Key>srcentrykey</Key><Name><zh_CN>源单分录</zh_CN></Name><FieldName>fsrcentrykey</FieldName></TextField>
<EntryEntity><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>分录</zh_CN></Name><ParentId>demo_bill2</ParentId><TableName>t_demo_bill2_e</TableName></EntryEntity>
<DecimalField><Id>qty</Id><Key>qty</Key><ParentId>entryentity</ParentId><Name><zh_CN>数量</zh_CN></Name><FieldName>fqty</FieldName></DecimalField>
<IntegerField><Id>srcrowseq</Id><Key>srcrowseq</Key><ParentId>entryentity</ParentId><Name><zh_CN>源单行号</zh_CN></Name>
<FieldName>fsrcrowseq</FieldName></IntegerField>
<LinkEntryEntity><Id>entryentity_lk</Id><Key>entryentity_lk</Key><Name><zh_CN>关联关系</zh_CN></Name><ParentId>entryentity</ParentId><TableName>t_demo_bill2_lk</TableName>
<EntryPkFieldName>FLinkId</EntryPkFieldName><FkFieldName>FEntryId</FkFieldName></LinkEntryEntity>
<BigIntField><Id>entryentity_lk_stableid</Id><Key>entryentity_lk_stableid</Key><Name><zh_CN>源单表</zh_CN></Name><ParentId>entryentity_lk</ParentId>
<FieldName>fstableid</FieldName></BigIntField>
<BigIntField><Id>entryentity_lk_sbillid</Id><Key>entryentity_lk_sbillid</Key><Name><zh_CN>源单内码</zh_CN></Name><ParentId>entryentity_lk</ParentId>
<FieldName>fsbillid</FieldName></BigIntField>
<BigIntField><Id>entryentity_lk_sid</Id><Key>entryentity_lk_sid</Key><Name><zh_CN>源单分录内码</zh_CN></Name><ParentId>entryentity_lk</ParentId>
<FieldName>fsid</FieldName></BigIntField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('demo_bill2', 'demo_bill2',
'BillFormModel', '', 'demo_bill2', 'demo', '<FormMetadata><Id>demo_bill2</Id><EntityId>demo_bill2</EntityId><BizappId>demo</BizappId>
<ModelType>BillFormModel</ModelType><Items><BillFormAp><Id>demo_bill2</Id><Key>demo_bill2</Key><Name><zh_CN>示例目标单</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.AutoLinkSample</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.AutoFixLinkFormPlugin</ClassName><Enabled>true</Enabled></Plugin>
</Plugins>
<ListMeta><FormMetadata><Id>demo_bill2_list</Id><Items><ListFormAp><Id>demo_bill2_list</Id><Key>demo_bill2_list</Key><Name><zh_CN>示例目标单</zh_CN></Name>
<ListFormId>bos_treelist</ListFormId><Plugins>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.bizcase.TreeListEventSample</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.bizcase.TreeListViewSample</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.BuildTreeListFilter</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.CreateTreeListView</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.ExpendTreeNode</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.InitTreeToolbar</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.InitializeTree</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.RefreshNode</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.SetTreeListView</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.TreeNodeClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.bill.list.template.TreeToolbarClick</ClassName><Enabled>true</Enabled></Plugin>
</Plugins></ListFormAp>
<BillListAp><Id>_BillList_</Id><Key>billlistap</Key></BillListAp>
<ListGridViewAp><Id>gridview</Id><Key>gridview</Key><ParentId>_BillList_</ParentId></ListGridViewAp>
<ListColumnAp><Id>billno_col</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><ListFieldId>billno</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>billstatus_col</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><ListFieldId>billstatus</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>content_col</Id><Key>content</Key><Name><zh_CN>摘要</zh_CN></Name><ListFieldId>content</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<ListColumnAp><Id>srcbillno_col</Id><Key>srcbillno</Key><Name><zh_CN>源单编号</zh_CN></Name><ListFieldId>srcbillno</ListFieldId><ParentId>gridview</ParentId></ListColumnAp>
<FilterContainerAp><Id>_FilterContainer_</Id><Key>filtercontainerap</Key><Name><zh_CN>过滤面板</zh_CN></Name></FilterContainerAp>
<FastSearchGridViewAp><Id>fastsearchgridview</Id><Key>fastsearchgridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>快速搜索</zh_CN></Name></FastSearchGridViewAp>
<FilterColumnAp><Id>fast_billno</Id><Key>fast_billno</Key><ParentId>fastsearchgridview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_content</Id><Key>fast_content</Key><ParentId>fastsearchgridview</ParentId><FieldName>content</FieldName><Name><zh_CN>摘要</zh_CN></Name></FilterColumnAp>
<FilterColumnAp><Id>fast_srcbillno</Id><Key>fast_srcbillno</Key><ParentId>fastsearchgridview</ParentId><FieldName>srcbillno</FieldName><Name><zh_CN>源单编号</zh_CN></Name></FilterColumnAp>
<FilterGridViewAp><Id>filtergridview</Id><Key>filtergridview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>常用过滤</zh_CN></Name></FilterGridViewAp>
<CommonFilterColumnAp><Id>common_billstatus</Id><Key>common_billstatus</Key><ParentId>filtergridview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></CommonFilterColumnAp>
<SchemeFilterViewAp><Id>schemefilterview</Id><Key>schemefilterview</Key><ParentId>_FilterContainer_</ParentId><Name><zh_CN>方案过滤</zh_CN></Name></SchemeFilterViewAp>
<SchemeFilterColumnAp><Id>scheme_billno</Id><Key>scheme_billno</Key><ParentId>schemefilterview</ParentId><FieldName>billno</FieldName><Name><zh_CN>单据编号</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_billstatus</Id><Key>scheme_billstatus</Key><ParentId>schemefilterview</ParentId><FieldName>billstatus</FieldName><Name><zh_CN>单据状态</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_content</Id><Key>scheme_content</Key><ParentId>schemefilterview</ParentId><FieldName>content</FieldName><Name><zh_CN>摘要</zh_CN></Name></SchemeFilterColumnAp>
<SchemeFilterColumnAp><Id>scheme_srcbillno</Id><Key>scheme_srcbillno</Key><ParentId>schemefilterview</ParentId><FieldName>srcbillno</FieldName><Name><zh_CN>源单编号</zh_CN></Name></SchemeFilterColumnAp>
</Items></FormMetadata></ListMeta></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_submit</Id><Key>bar_submit</Key><ParentId>tbmain</ParentId><OperationKey>submit</OperationKey><Name><zh_CN>提交</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_audit</Id><Key>bar_audit</Key><ParentId>tbmain</ParentId><OperationKey>audit</OperationKey><Name><zh_CN>审核</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_unsubmit</Id><Key>bar_unsubmit</Key><ParentId>tbmain</ParentId><OperationKey>unsubmit</OperationKey><Name><zh_CN>撤销</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_unaudit</Id><Key>bar_unaudit</Key><ParentId>tbmain</ParentId><OperationKey>unaudit</OperationKey><Name><zh_CN>反审核</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_draw</Id><Key>bar_draw</Key><ParentId>tbmain</ParentId><OperationKey>draw</OperationKey><Name><zh_CN>选单</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_trackup</Id><Key>bar_trackup</Key><ParentId>tbmain</ParentId><OperationKey>trackup</OperationKey><Name><zh_CN>上查</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_importdata</Id><Key>bar_importdata</Key><ParentId>tbmain</ParentId><OperationKey>importdata</OperationKey><Name><zh_CN>引入</zh_CN></Name></BarItemAp>
<BarItemAp><Id>btnfixlink</Id><Key>btnfixlink</Key><ParentId>tbmain</ParentId><OperationKey>refresh</OperationKey><Name><zh_CN>修复关联</zh_CN></Name></BarItemAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>billstatus</Id><Key>billstatus</Key><Name><zh_CN>单据状态</zh_CN></Name><FieldId>billstatus</FieldId></FieldAp>
<FieldAp><Id>content</Id><Key>content</Key><Name><zh_CN>摘要</zh_CN></Name><FieldId>content</FieldId></FieldAp>
<FieldAp><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldId>org</FieldId></FieldAp>
<FieldAp><Id>srcbilltype</Id><Key>srcbilltype</Key><Name><zh_CN>源单类型</zh_CN></Name><FieldId>srcbilltype</FieldId></FieldAp>
<FieldAp><Id>srcbillno</Id><Key>srcbillno</Key><Name><zh_CN>源单编号</zh_CN></Name><FieldId>srcbillno</FieldId></FieldAp>
<FieldAp><Id>srcentrykey</Id><Key>srcentrykey</Key><Name><zh_CN>源单分录</zh_CN></Name><FieldId>srcentrykey</FieldId></FieldAp>
<ToolbarAp><Id>tbentry</Id><Key>tbentry</Key></ToolbarAp>
<BarItemAp><Id>bar_newentry</Id><Key>bar_newentry</Key><ParentId>tbentry</ParentId><OperationKey>newentry</OperationKey><Name><zh_CN>增行</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_deleteentry</Id><Key>bar_deleteentry</Key><ParentId>tbentry</ParentId><OperationKey>deleteentry</OperationKey><Name><zh_CN>删行</zh_CN></Name></BarItemAp>
<EntryAp><Id>entryentity</Id><Key>entryentity</Key><Name><zh_CN>分录</zh_CN></Name><EntryId>entryentity</EntryId></EntryAp>
<EntryFieldAp><Id>qty</Id><Key>qty</Key><Name><zh_CN>数量</zh_CN></Name><FieldId>qty</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>srcrowseq</Id><Key>srcrowseq</Key><Name><zh_CN>源单行号</zh_CN></Name><FieldId>srcrowseq</FieldId><ParentId>entryentity</ParentId></EntryFieldAp>
<EntryAp><Id>entryentity_lk</Id><Key>entryentity_lk</Key><Name><zh_CN>关联关系</zh_CN></Name><EntryId>entryentity_lk</EntryId></EntryAp>
<EntryFieldAp><Id>entryentity_lk_stableid</Id><Key>entryentity_lk_stableid</Key><Name><zh_CN>源单表</zh_CN></Name><FieldId>entryentity_lk_stableid</FieldId><ParentId>entryentity_lk</ParentId></EntryFieldAp>
<EntryFieldAp><Id>entryentity_lk_sbillid</Id><Key>entryentity_lk_sbillid</Key><Name><zh_CN>源单内码</zh_CN></Name><FieldId>entryentity_lk_sbillid</FieldId><ParentId>entryentity_lk</ParentId></EntryFieldAp>
<EntryFieldAp><Id>entryentity_lk_sid</Id><Key>entryentity_lk_sid</Key><Name><zh_CN>源单分录内码</zh_CN></Name><FieldId>entryentity_lk_sid</FieldId><ParentId>entryentity_lk</ParentId></EntryFieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_bill2_zh_CN', 'demo_bill2', 'zh_CN', '示例目标单');

-- The conversion rules from the source to the target sample bill: the one that the source's toolbar push and a push
-- without a rule take, whose plug-ins filter the source rows (saved bills) and fill the target's summary; and one
-- pushed by its id only (the source's submit), whose plug-in makes no links, and whose business rule numbers the
-- target after its source by a formula. Both give the target its org by the formula GetRelationOrg.
INSERT INTO T_BOTP_CONVERTRULE (FID, FNUMBER, FMODELTYPE, FTYPE, FISTEMPLATE, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER, FBIZAPPID,
FDATA) VALUES
('demo_convert', 'demo_convert', 'ConvertRuleModel', '0', '0', 'demo_bill1', 'demo_bill2', 'demo', '<ConvertRuleMetadata><Id>demo_convert</Id>
<RuleElement><ConvertRuleElement><Id>demo_convert</Id><Name><zh_CN>示例源单下推示例目标单</zh_CN></Name>
<SourceEntityNumber>demo_bill1</SourceEntityNumber><TargetEntityNumber>demo_bill2</TargetEntityNumber><Enabled>true</Enabled><Visibled>true</Visibled>
<LinkEntityPolicy><LinkEntityPolicy><LinkType>Link</LinkType><SourceEntryKey>entryentity</SourceEntryKey>
<TargetEntryKey>entryentity</TargetEntryKey></LinkEntityPolicy></LinkEntityPolicy>
<FieldMapPolicy><FieldMapPolicy><FieldMaps><FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>qty</SourceFieldKey>
<SumType>First</SumType><TargetFieldKey>qty</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>CONSTANT</ConvertType><Constant><CRFormula><Expression>demo_bill1</Expression><ExprTran>demo_bill1</ExprTran></CRFormula></Constant>
<TargetFieldKey>srcbilltype</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>billno</SourceFieldKey><TargetFieldKey>srcbillno</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>CONSTANT</ConvertType><Constant><CRFormula><Expression>entryentity</Expression><ExprTran>entryentity</ExprTran></CRFormula></Constant>
<TargetFieldKey>srcentrykey</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>entryentity.seq</SourceFieldKey><TargetFieldKey>srcrowseq</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>Formula</ConvertType><Formula><CRFormula><Expression>GetRelationOrg(100000, ''1'', '''', ''01'')</Expression><ExprDesc>GetRelationOrg(100000, ''1'', '''', ''01'')</ExprDesc></CRFormula></Formula><TargetFieldKey>org</TargetFieldKey></FieldMapItem></FieldMaps></FieldMapPolicy></FieldMapPolicy>
<PlugInPolicy><PlugInPolicy><Plugins>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.BillConvertEventSample</ClassName><Enabled>true</Enabled></CRPlugin>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.BeforeBuildRowConditionSample</ClassName><Enabled>true</Enabled></CRPlugin>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.AfterBuildDrawFilterSample</ClassName><Enabled>true</Enabled></CRPlugin>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.AfterBuildQueryParemeterSample</ClassName><Enabled>true</Enabled></CRPlugin>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.BeforeBuildGroupMode</ClassName><Enabled>true</Enabled></CRPlugin>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.AfterCreateTargetSample</ClassName><Enabled>true</Enabled></CRPlugin>
</Plugins></PlugInPolicy></PlugInPolicy></ConvertRuleElement></RuleElement></ConvertRuleMetadata>'),
('demo_convert_nolink', 'demo_convert_nolink', 'ConvertRuleModel', '0', '0', 'demo_bill1', 'demo_bill2', 'demo', '<ConvertRuleMetadata>
<Id>demo_convert_nolink</Id><RuleElement><ConvertRuleElement><Id>demo_convert_nolink</Id><Name><zh_CN>示例源单下推示例目标单（不关联）</zh_CN></Name>
<SourceEntityNumber>demo_bill1</SourceEntityNumber><TargetEntityNumber>demo_bill2</TargetEntityNumber><Enabled>true</Enabled><Visibled>false</Visibled>
<LinkEntityPolicy><LinkEntityPolicy><LinkType>Link</LinkType><SourceEntryKey>entryentity</SourceEntryKey>
<TargetEntryKey>entryentity</TargetEntryKey></LinkEntityPolicy></LinkEntityPolicy>
<FieldMapPolicy><FieldMapPolicy><FieldMaps><FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>qty</SourceFieldKey>
<SumType>First</SumType><TargetFieldKey>qty</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>CONSTANT</ConvertType><Constant><CRFormula><Expression>demo_bill1</Expression><ExprTran>demo_bill1</ExprTran></CRFormula></Constant>
<TargetFieldKey>srcbilltype</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>billno</SourceFieldKey><TargetFieldKey>srcbillno</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>CONSTANT</ConvertType><Constant><CRFormula><Expression>entryentity</Expression><ExprTran>entryentity</ExprTran></CRFormula></Constant>
<TargetFieldKey>srcentrykey</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>SourceField</ConvertType><SourceFieldKey>entryentity.seq</SourceFieldKey><TargetFieldKey>srcrowseq</TargetFieldKey></FieldMapItem>
<FieldMapItem><ConvertType>Formula</ConvertType><Formula><CRFormula><Expression>GetRelationOrg(100000, ''1'', '''', ''01'')</Expression><ExprDesc>GetRelationOrg(100000, ''1'', '''', ''01'')</ExprDesc></CRFormula></Formula><TargetFieldKey>org</TargetFieldKey></FieldMapItem></FieldMaps></FieldMapPolicy></FieldMapPolicy>
<BizRulePolicy><BizRulePolicy><Actions><CRBizRuleElement><Enabled>true</Enabled><Description><zh_CN>单据编号</zh_CN></Description>
<Parameters>{"ruleType":"FormulaAction","Expression":"billno = srcbillno + ''-T''"}</Parameters></CRBizRuleElement></Actions></BizRulePolicy></BizRulePolicy>
<PlugInPolicy><PlugInPolicy><Plugins>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.BeforeCreateLinkSample</ClassName><Enabled>true</Enabled></CRPlugin>
<CRPlugin><ClassName>kd.bos.plugin.sample.bill.billconvert.bizcase.AfterConvertSample</ClassName><Enabled>true</Enabled></CRPlugin>
</Plugins></PlugInPolicy></PlugInPolicy></ConvertRuleElement></RuleElement></ConvertRuleMetadata>');
INSERT INTO T_BOTP_CONVERTRULE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_convert_zh_CN', 'demo_convert', 'zh_CN', '示例源单下推示例目标单'),
('demo_convert_nolink_zh_CN', 'demo_convert_nolink', 'zh_CN', '示例源单下推示例目标单（不关联）');
INSERT INTO T_BOTP_CONVERTRULE_S (FID, FENABLED, FISDEFAULT) VALUES ('demo_convert', '1', '1'), ('demo_convert_nolink', '1', '0');

-- The write-back rule: auditing a target bill adds the quantity of each of its rows to the linked source row's
-- joined quantity. The write-back service reads the current version of each rule (T_BOTP_WRITEBACKRULEVER); the
-- bills' write-back plug-in is named by the target bill's link set.
INSERT INTO T_BOTP_WRITEBACKRULE (FID, FNUMBER, FMODELTYPE, FTYPE, FISTEMPLATE, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER, FSYSSTATUS,
FBIZAPPID, FDATA) VALUES ('demo_writeback', 'demo_writeback', 'WriteBackRuleModel', '0', '0', 'demo_bill1', 'demo_bill2', '0', 'demo',
'<WriteBackRuleMetadata>
<Id>demo_writeback</Id><Name><zh_CN>示例目标单反写示例源单</zh_CN></Name><RuleElement><WriteBackRuleElement><Id>demo_writeback</Id>
<Name><zh_CN>示例目标单反写示例源单</zh_CN></Name><SourceEntityNumber>demo_bill1</SourceEntityNumber><TargetEntityNumber>demo_bill2</TargetEntityNumber>
<Op>Audit</Op><Formulas><WriteBackFormula><Id>1</Id><Formula><CRFormula><Expression>qty</Expression></CRFormula></Formula>
<SourceCommitFieldKey>joinqty</SourceCommitFieldKey><WriteType>Add</WriteType></WriteBackFormula></Formulas>
</WriteBackRuleElement></RuleElement></WriteBackRuleMetadata>');
INSERT INTO T_BOTP_WRITEBACKRULE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_writeback_zh_CN', 'demo_writeback', 'zh_CN',
	'示例目标单反写示例源单');
INSERT INTO T_BOTP_WRITEBACKRULE_S (FID, FCUSTSTATUS) VALUES ('demo_writeback', '1');
INSERT INTO T_BOTP_WRITEBACKRULEVER (FVERSIONID, FID, FTARGETENTITY, FDATA) VALUES (1601, 'demo_writeback', 'demo_bill2',
'{"id":"demo_writeback","sourceEntityNumber":"demo_bill1","targetEntityNumber":"demo_bill2","opType":"Audit","formulas":[{"id":1,
"formula":{"expression":"qty"},"sourceCommitFieldKey":"joinqty","writeBackType":"Add"}]}');

-- The control samples: one dynamic form with each control that they listen to.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('demo_controls', 'demo_controls', 'DynamicFormModel',
'demo', '<EntityMetadata><Id>demo_controls</Id><BizappId>demo</BizappId><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>demo_controls</Id><Key>demo_controls</Key><Name><zh_CN>控件示例</zh_CN></Name></MainEntity></Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('demo_controls',
'demo_controls', 'DynamicFormModel', '', 'demo_controls', 'demo', '<FormMetadata><Id>demo_controls</Id><EntityId>demo_controls</EntityId>
<BizappId>demo</BizappId><ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>demo_controls</Id><Key>demo_controls</Key>
<Name><zh_CN>控件示例</zh_CN></Name><Plugins>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.AttachmentPanelUpload</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.ButtonItemClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.ButtonUpload</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.IconUpload</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.ImageListUpload</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.ImageUpload</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.LabelUpload</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.ProgressBarOnProgress</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.SearchEvent</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.SearchGetSearchList</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.TreeViewQueryTreeNodeChildren</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.TreeViewTreeNodeClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.TreeViewTreeNodeDoubleClick</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.TreeViewTreeNodeDragged</ClassName><Enabled>true</Enabled></Plugin>
<Plugin><ClassName>kd.bos.plugin.sample.dynamicform.pcform.control.template.VectorUpload</ClassName><Enabled>true</Enabled></Plugin>
</Plugins></FormAp>
<AttachmentPanelAp><Id>attachmentpanelap1</Id><Key>attachmentpanelap1</Key><Name><zh_CN>附件面板</zh_CN></Name></AttachmentPanelAp>
<ButtonAp><Id>buttonap1</Id><Key>buttonap1</Key><Name><zh_CN>按钮</zh_CN></Name></ButtonAp>
<IconAp><Id>iconap1</Id><Key>iconap1</Key><Name><zh_CN>图标</zh_CN></Name></IconAp>
<ImageAp><Id>imageap1</Id><Key>imageap1</Key><Name><zh_CN>图片</zh_CN></Name></ImageAp>
<ImageListAp><Id>imagelistap1</Id><Key>imagelistap1</Key><Name><zh_CN>多图</zh_CN></Name></ImageListAp>
<LabelAp><Id>labelap1</Id><Key>labelap1</Key><Name><zh_CN>标签</zh_CN></Name></LabelAp>
<ProgressBarAp><Id>progressbarap</Id><Key>progressbarap</Key><Name><zh_CN>进度条</zh_CN></Name></ProgressBarAp>
<SearchAp><Id>searchap</Id><Key>searchap</Key><Name><zh_CN>搜索</zh_CN></Name></SearchAp>
<TreeViewAp><Id>treeviewap1</Id><Key>treeviewap1</Key><Name><zh_CN>树</zh_CN></Name></TreeViewAp>
<VectorAp><Id>vectorap1</Id><Key>vectorap1</Key><Name><zh_CN>矢量图标</zh_CN></Name></VectorAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_controls_zh_CN', 'demo_controls', 'zh_CN', '控件示例');

-- A bill whose button opens a new bill of its own form, and whose base data fields have their lookup lists shown full
-- screen.
CREATE TABLE IF NOT EXISTS T_DEMO_SHOWPARA (FID BIGINT PRIMARY KEY, FORGID BIGINT, FITEMCLASSTYPE VARCHAR, FITEMCLASSID BIGINT,
	FCURRENCYID BIGINT, FMATERIELID BIGINT);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('demo_showpara', 'demo_showpara', 'BillFormModel',
'demo', '<EntityMetadata><Id>demo_showpara</Id><BizappId>demo</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>demo_showpara</Id><Key>demo_showpara</Key><Name><zh_CN>表单参数示例</zh_CN></Name><TableName>t_demo_showpara</TableName>
</BillEntity>
<BasedataField><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldName>forgid</FieldName><BaseEntityId>bos_org</BaseEntityId>
</BasedataField>
<ItemClassTypeField><Id>itemclasstype</Id><Key>itemclasstype</Key><Name><zh_CN>资料类型</zh_CN></Name><FieldName>fitemclasstype</FieldName>
</ItemClassTypeField>
<ItemClassField><Id>itemclassfield</Id><Key>itemclassfield</Key><Name><zh_CN>资料</zh_CN></Name><FieldName>fitemclassid</FieldName>
<TypeFieldId>itemclasstype</TypeFieldId></ItemClassField>
<BasedataField><Id>currencyfield</Id><Key>currencyfield</Key><Name><zh_CN>币别</zh_CN></Name><FieldName>fcurrencyid</FieldName>
<BaseEntityId>bd_currency</BaseEntityId></BasedataField>
<BasedataField><Id>materielfield</Id><Key>materielfield</Key><Name><zh_CN>物料</zh_CN></Name><FieldName>fmaterielid</FieldName>
<BaseEntityId>bd_material</BaseEntityId></BasedataField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('demo_showpara',
'demo_showpara', 'BillFormModel', '', 'demo_showpara', 'demo', '<FormMetadata><Id>demo_showpara</Id><EntityId>demo_showpara</EntityId>
<BizappId>demo</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>demo_showpara</Id><Key>demo_showpara</Key><Name><zh_CN>表单参数示例</zh_CN></Name><Plugins><Plugin>
<ClassName>kd.bos.plugin.sample.bizcase.FormShowParaSample</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<ButtonAp><Id>buttonap1</Id><Key>buttonap1</Key><Name><zh_CN>新增</zh_CN></Name></ButtonAp>
<FieldAp><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldId>org</FieldId></FieldAp>
<FieldAp><Id>itemclassfield</Id><Key>itemclassfield</Key><Name><zh_CN>资料</zh_CN></Name><FieldId>itemclassfield</FieldId></FieldAp>
<FieldAp><Id>currencyfield</Id><Key>currencyfield</Key><Name><zh_CN>币别</zh_CN></Name><FieldId>currencyfield</FieldId></FieldAp>
<FieldAp><Id>materielfield</Id><Key>materielfield</Key><Name><zh_CN>物料</zh_CN></Name><FieldId>materielfield</FieldId></FieldAp>
<FieldAp><Id>itemclasstype</Id><Key>itemclasstype</Key><Name><zh_CN>资料类型</zh_CN></Name><FieldId>itemclasstype</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_showpara_zh_CN', 'demo_showpara', 'zh_CN', '表单参数示例');

-- A bill to try printing on: its toolbar saves it, and its select item opens the print template picker for the bill.
CREATE TABLE IF NOT EXISTS T_YCG_TESTPRINTBILL (FID BIGINT PRIMARY KEY, FBILLNO VARCHAR);
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('ycg_testprintbill', 'ycg_testprintbill',
'BillFormModel', 'demo', '<EntityMetadata><Id>ycg_testprintbill</Id><BizappId>demo</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>ycg_testprintbill</Id><Key>ycg_testprintbill</Key><Name><zh_CN>打印测试单</zh_CN></Name><TableName>t_ycg_testprintbill</TableName>
<BillNo>billno</BillNo><Operations>
<Operation><Id>save</Id><Key>save</Key><OperationType>save</OperationType><Name><zh_CN>保存</zh_CN></Name></Operation></Operations></BillEntity>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('ycg_testprintbill',
'ycg_testprintbill', 'BillFormModel', '', 'ycg_testprintbill', 'demo', '<FormMetadata><Id>ycg_testprintbill</Id>
<EntityId>ycg_testprintbill</EntityId><BizappId>demo</BizappId><ModelType>BillFormModel</ModelType><Items>
<BillFormAp><Id>ycg_testprintbill</Id><Key>ycg_testprintbill</Key><Name><zh_CN>打印测试单</zh_CN></Name><Plugins><Plugin>
<ClassName>kd.bos.plugin.sample.bill.pcform.bizcase.YuChenggangTestPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></BillFormAp>
<ToolbarAp><Id>tbmain</Id><Key>tbmain</Key></ToolbarAp>
<BarItemAp><Id>bar_save</Id><Key>bar_save</Key><ParentId>tbmain</ParentId><OperationKey>save</OperationKey><Name><zh_CN>保存</zh_CN></Name></BarItemAp>
<BarItemAp><Id>barselect</Id><Key>barselect</Key><ParentId>tbmain</ParentId><Name><zh_CN>选择模板</zh_CN></Name></BarItemAp>
<ButtonAp><Id>btnok</Id><Key>btnok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ycg_testprintbill_zh_CN', 'ycg_testprintbill', 'zh_CN',
	'打印测试单');
-- Its print template (the picker lists it, the print helpers print the bill through it), with the bill number as a text,
-- and its registration for the bill.
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FENTITYID, FBIZAPPID, FDATA) VALUES ('ycg_testprintbill_print',
'ycg_testprintbill_print', 'PrintModel', 'ycg_testprintbill', 'demo', '<PrintMetadata><Id>ycg_testprintbill_print</Id>
<Key>ycg_testprintbill_print</Key><EntityId>ycg_testprintbill</EntityId><BizappId>demo</BizappId><ModelType>PrintModel</ModelType><Items>
<PrintFormAp><Id>ycg_testprintbill_print</Id><Key>ycg_testprintbill_print</Key><Name><zh_CN>打印测试单打印</zh_CN></Name></PrintFormAp>
<Text><Id>billnotext</Id><Key>billnotext</Key><ParentId>ycg_testprintbill_print</ParentId><DataSource>ycg_testprintbill</DataSource>
<BindType>field</BindType><BindField>billno</BindField></Text>
</Items><Name><zh_CN>打印测试单打印</zh_CN></Name></PrintMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('ycg_testprintbill_print_zh_CN', 'ycg_testprintbill_print', 'zh_CN',
	'打印测试单打印');
INSERT INTO T_BAS_PRINTTPLINFO (FID, FPRINTTPLID, FBILLFORMID, FENABLE) VALUES (2, 'ycg_testprintbill_print', 'ycg_testprintbill', '1');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('demo_bill1_zh_CN', 'demo_bill1', 'zh_CN', '示例源单'),
('demo_bill2_zh_CN', 'demo_bill2', 'zh_CN', '示例目标单'),
('demo_controls_zh_CN', 'demo_controls', 'zh_CN', '控件示例'),
('demo_showpara_zh_CN', 'demo_showpara', 'zh_CN', '表单参数示例'),
('ycg_testprintbill_zh_CN', 'ycg_testprintbill', 'zh_CN', '打印测试单');

-- The print preview, which shows the PDF at the address it is opened with (src), as the print test bill's plug-in
-- builds its parameter.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_printpreview', 'bos_printpreview', 'DynamicFormModel',
'<EntityMetadata><Id>bos_printpreview</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_printpreview</Id><Key>bos_printpreview</Key><Name><zh_CN>打印预览</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_printpreview', 'bos_printpreview',
'DynamicFormModel', '', 'bos_printpreview', '<FormMetadata><Id>bos_printpreview</Id><EntityId>bos_printpreview</EntityId>
<ModelType>DynamicFormModel</ModelType><Items><FormAp><Id>bos_printpreview</Id><Key>bos_printpreview</Key><Name><zh_CN>打印预览</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.plugin.sample.bill.pcform.bizcase.PrintPreviewPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins>
</FormAp></Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_printpreview_zh_CN', 'bos_printpreview', 'zh_CN', '打印预览');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_printpreview_zh_CN', 'bos_printpreview', 'zh_CN', '打印预览');
