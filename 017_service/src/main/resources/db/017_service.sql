-- Part 017_service: the log of the asynchronous operation business rules (a row a bill and rule, written before the
-- rule's service runs and updated by it).
CREATE TABLE IF NOT EXISTS T_BAS_ASYNCOPLOG (FID BIGINT PRIMARY KEY, FENTITY VARCHAR, FBILLID VARCHAR, FBILLNO VARCHAR,
	FEXETIME TIMESTAMP, FOPERATOR BIGINT DEFAULT 0, FOPERATORNAME VARCHAR, FOPRULEKEY VARCHAR, FOPRULENAME VARCHAR,
	FORG BIGINT DEFAULT 0, FSUCCESS CHAR(1) DEFAULT '0', FCONSUME CHAR(1) DEFAULT '0', FUSER VARCHAR, FPARAM VARCHAR,
	FPARAM_TAG CLOB, FLOG VARCHAR, FLOG_TAG CLOB);

INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_log_asyncop', 'bos_log_asyncop', 'BillFormModel',
'<EntityMetadata><Id>bos_log_asyncop</Id><ModelType>BillFormModel</ModelType><Items>
<BillEntity><Id>bos_log_asyncop</Id><Key>bos_log_asyncop</Key><Name><zh_CN>业务规则异步日志</zh_CN></Name><TableName>t_bas_asyncoplog</TableName>
<BillNo>billno</BillNo></BillEntity>
<TextField><Id>entity</Id><Key>entity</Key><Name><zh_CN>业务对象</zh_CN></Name><FieldName>fentity</FieldName></TextField>
<TextField><Id>billid</Id><Key>billid</Key><Name><zh_CN>单据内码</zh_CN></Name><FieldName>fbillid</FieldName></TextField>
<TextField><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldName>fbillno</FieldName></TextField>
<DateTimeField><Id>exetime</Id><Key>exetime</Key><Name><zh_CN>执行时间</zh_CN></Name><FieldName>fexetime</FieldName></DateTimeField>
<BigIntField><Id>operator</Id><Key>operator</Key><Name><zh_CN>操作人</zh_CN></Name><FieldName>foperator</FieldName></BigIntField>
<TextField><Id>operatorname</Id><Key>operatorname</Key><Name><zh_CN>操作人名称</zh_CN></Name><FieldName>foperatorname</FieldName></TextField>
<TextField><Id>oprulekey</Id><Key>oprulekey</Key><Name><zh_CN>业务规则</zh_CN></Name><FieldName>foprulekey</FieldName></TextField>
<TextField><Id>oprulename</Id><Key>oprulename</Key><Name><zh_CN>业务规则名称</zh_CN></Name><FieldName>foprulename</FieldName></TextField>
<BigIntField><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldName>forg</FieldName></BigIntField>
<CheckBoxField><Id>success</Id><Key>success</Key><Name><zh_CN>成功</zh_CN></Name><FieldName>fsuccess</FieldName></CheckBoxField>
<CheckBoxField><Id>consume</Id><Key>consume</Key><Name><zh_CN>已执行</zh_CN></Name><FieldName>fconsume</FieldName></CheckBoxField>
<TextField><Id>user</Id><Key>user</Key><Name><zh_CN>执行用户</zh_CN></Name><FieldName>fuser</FieldName></TextField>
<TextField><Id>param</Id><Key>param</Key><Name><zh_CN>参数</zh_CN></Name><FieldName>fparam</FieldName></TextField>
<LargeTextField><Id>param_tag</Id><Key>param_tag</Key><Name><zh_CN>参数</zh_CN></Name><FieldName>fparam_tag</FieldName></LargeTextField>
<TextField><Id>log</Id><Key>log</Key><Name><zh_CN>日志</zh_CN></Name><FieldName>flog</FieldName></TextField>
<LargeTextField><Id>log_tag</Id><Key>log_tag</Key><Name><zh_CN>日志</zh_CN></Name><FieldName>flog_tag</FieldName></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_log_asyncop', 'bos_log_asyncop',
'BillFormModel', '', 'bos_log_asyncop', '<FormMetadata><Id>bos_log_asyncop</Id><EntityId>bos_log_asyncop</EntityId><ModelType>BillFormModel</ModelType>
<Items><BillFormAp><Id>bos_log_asyncop</Id><Key>bos_log_asyncop</Key><Name><zh_CN>业务规则异步日志</zh_CN></Name></BillFormAp>
<FieldAp><Id>entity</Id><Key>entity</Key><Name><zh_CN>业务对象</zh_CN></Name><FieldId>entity</FieldId></FieldAp>
<FieldAp><Id>billid</Id><Key>billid</Key><Name><zh_CN>单据内码</zh_CN></Name><FieldId>billid</FieldId></FieldAp>
<FieldAp><Id>billno</Id><Key>billno</Key><Name><zh_CN>单据编号</zh_CN></Name><FieldId>billno</FieldId></FieldAp>
<FieldAp><Id>exetime</Id><Key>exetime</Key><Name><zh_CN>执行时间</zh_CN></Name><FieldId>exetime</FieldId></FieldAp>
<FieldAp><Id>operator</Id><Key>operator</Key><Name><zh_CN>操作人</zh_CN></Name><FieldId>operator</FieldId></FieldAp>
<FieldAp><Id>operatorname</Id><Key>operatorname</Key><Name><zh_CN>操作人名称</zh_CN></Name><FieldId>operatorname</FieldId></FieldAp>
<FieldAp><Id>oprulekey</Id><Key>oprulekey</Key><Name><zh_CN>业务规则</zh_CN></Name><FieldId>oprulekey</FieldId></FieldAp>
<FieldAp><Id>oprulename</Id><Key>oprulename</Key><Name><zh_CN>业务规则名称</zh_CN></Name><FieldId>oprulename</FieldId></FieldAp>
<FieldAp><Id>org</Id><Key>org</Key><Name><zh_CN>组织</zh_CN></Name><FieldId>org</FieldId></FieldAp>
<FieldAp><Id>success</Id><Key>success</Key><Name><zh_CN>成功</zh_CN></Name><FieldId>success</FieldId></FieldAp>
<FieldAp><Id>consume</Id><Key>consume</Key><Name><zh_CN>已执行</zh_CN></Name><FieldId>consume</FieldId></FieldAp>
<FieldAp><Id>user</Id><Key>user</Key><Name><zh_CN>执行用户</zh_CN></Name><FieldId>user</FieldId></FieldAp>
<FieldAp><Id>param</Id><Key>param</Key><Name><zh_CN>参数</zh_CN></Name><FieldId>param</FieldId></FieldAp>
<FieldAp><Id>param_tag</Id><Key>param_tag</Key><Name><zh_CN>参数</zh_CN></Name><FieldId>param_tag</FieldId></FieldAp>
<FieldAp><Id>log</Id><Key>log</Key><Name><zh_CN>日志</zh_CN></Name><FieldId>log</FieldId></FieldAp>
<FieldAp><Id>log_tag</Id><Key>log_tag</Key><Name><zh_CN>日志</zh_CN></Name><FieldId>log_tag</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_log_asyncop_zh_CN', 'bos_log_asyncop', 'zh_CN', '业务规则异步日志');

-- The sample app's early warning on its source bill (016's demo_bill1), read by the bill data source and its
-- message compiler, and the schedule that runs it: the bills over 10000 are told to the administrator (user 100),
-- one message a bill, through the message center.
INSERT INTO T_WARN_EARLYWARN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('demo_bigamount', 'demo_bigamount', 'EarlyWarnModel', 'demo',
'<EarlyWarnMetadata><Id>demo_bigamount</Id><ModelType>EarlyWarnModel</ModelType><BizappId>demo</BizappId><WarnElement><EarlyWarnElement>
<Number>demo_bigamount</Number><Name><zh_CN>大额示例源单</zh_CN></Name><DataSourceId>demo_bill1</DataSourceId><DataSourceType>Bill</DataSourceType>
<DataSources><EWPlugin><Enabled>true</Enabled><ClassName>kd.bos.service.earlywarn.impl.DefaultEarlyWarnBillDataSource</ClassName></EWPlugin></DataSources>
<MessageCompilers><EWPlugin><Enabled>true</Enabled><ClassName>kd.bos.service.earlywarn.impl.DefaultBillMessageCompiler</ClassName></EWPlugin>
</MessageCompilers></EarlyWarnElement></WarnElement></EarlyWarnMetadata>');
INSERT INTO T_WARN_EARLYWARN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_bigamount_zh_CN', 'demo_bigamount', 'zh_CN', '大额示例源单');
INSERT INTO T_WARN_SCHEDULE (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('demo_bigamount_ws', 'demo_bigamount_ws', 'WarnScheduleModel', 'demo',
'<WarnScheduleMetadata><Id>demo_bigamount_ws</Id><ModelType>WarnScheduleModel</ModelType><BizappId>demo</BizappId><WarnSchedule><WarnSchedule>
<Number>demo_bigamount_ws</Number><Name><zh_CN>大额示例源单提醒</zh_CN></Name><EarlyWarnId>demo_bigamount</EarlyWarnId><BizAppId>demo</BizAppId>
<Enable>true</Enable><WarnCondition><WarnCondition><FilterCondition><FilterCondition><FilterRow><SimpleFilterRow><FieldName>amount</FieldName>
<CompareType>21</CompareType><Value><FilterValue><Value>10000</Value></FilterValue></Value></SimpleFilterRow></FilterRow></FilterCondition>
</FilterCondition></WarnCondition></WarnCondition><MessageConfig><WarnMessageConfig><Title>大额示例源单</Title>
<SendTypes><WarnMessageSendType><SendType>MessageCenter</SendType></WarnMessageSendType></SendTypes>
<SingleContent>示例源单{billno}的金额{amount}超过10000。</SingleContent><ReceiverTypes><WarnMessageReceiverType><Receivers>
<WarnMessageReceiver><Id>100</Id><Name>administrator</Name><ReceiverType>User</ReceiverType></WarnMessageReceiver></Receivers>
</WarnMessageReceiverType></ReceiverTypes></WarnMessageConfig></MessageConfig></WarnSchedule></WarnSchedule></WarnScheduleMetadata>');
INSERT INTO T_WARN_SCHEDULE_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('demo_bigamount_ws_zh_CN', 'demo_bigamount_ws', 'zh_CN', '大额示例源单提醒');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES
('bos_log_asyncop_zh_CN', 'bos_log_asyncop', 'zh_CN', '业务规则异步日志');

-- The big-data executer (EntityOperateService.showBigDataProgressForm): the operation, its entity and the ids of the
-- bills it runs on, as the operation passes them, and the run of the operation on them.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_bigdataopexecuter', 'bos_bigdataopexecuter', 'DynamicFormModel',
'<EntityMetadata><Id>bos_bigdataopexecuter</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_bigdataopexecuter</Id><Key>bos_bigdataopexecuter</Key><Name><zh_CN>大数据操作执行</zh_CN></Name></MainEntity>
<TextField><Id>entitynumber</Id><Key>entitynumber</Key><Name><zh_CN>业务对象</zh_CN></Name></TextField>
<TextField><Id>opkey</Id><Key>opkey</Key><Name><zh_CN>操作</zh_CN></Name></TextField>
<LargeTextField><Id>pkids</Id><Key>pkids</Key><Name><zh_CN>数据</zh_CN></Name></LargeTextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_bigdataopexecuter',
'bos_bigdataopexecuter', 'DynamicFormModel', '', 'bos_bigdataopexecuter', '<FormMetadata><Id>bos_bigdataopexecuter</Id>
<EntityId>bos_bigdataopexecuter</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_bigdataopexecuter</Id><Key>bos_bigdataopexecuter</Key><Name><zh_CN>大数据操作执行</zh_CN></Name><Plugins><Plugin>
<ClassName>kd.bos.service.operation.BigDataOpExecuterPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<FieldAp><Id>entitynumber</Id><Key>entitynumber</Key><Name><zh_CN>业务对象</zh_CN></Name><FieldId>entitynumber</FieldId></FieldAp>
<FieldAp><Id>opkey</Id><Key>opkey</Key><Name><zh_CN>操作</zh_CN></Name><FieldId>opkey</FieldId></FieldAp>
<FieldAp><Id>pkids</Id><Key>pkids</Key><Name><zh_CN>数据</zh_CN></Name><FieldId>pkids</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_bigdataopexecuter_zh_CN', 'bos_bigdataopexecuter', 'zh_CN',
'大数据操作执行');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_bigdataopexecuter_zh_CN', 'bos_bigdataopexecuter', 'zh_CN',
'大数据操作执行');
