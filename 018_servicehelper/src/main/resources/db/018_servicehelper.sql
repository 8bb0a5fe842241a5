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
