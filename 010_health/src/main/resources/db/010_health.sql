-- Part 010_health: the forms that the health check's findings name.
-- The name repair, the form of a name finding (NameValidator's show form): the number of the form found and the
-- name to give it. The page that opens it from a finding, and the repair class that the finding names and that applies
-- the name (kd.bos.health.repair.NameRepair), are the platform's health service, not in the project.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) VALUES ('bos_namerepair', 'bos_namerepair',
'DynamicFormModel', 'health', '<EntityMetadata><Id>bos_namerepair</Id><BizappId>health</BizappId><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_namerepair</Id><Key>bos_namerepair</Key><Name><zh_CN>名称修复</zh_CN></Name></MainEntity>
<TextField><Id>number</Id><Key>number</Key><Name><zh_CN>表单编码</zh_CN></Name></TextField>
<TextField><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><MustInput>true</MustInput></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FBIZAPPID, FDATA) VALUES ('bos_namerepair',
'bos_namerepair', 'DynamicFormModel', '', 'bos_namerepair', 'health', '<FormMetadata><Id>bos_namerepair</Id><EntityId>bos_namerepair</EntityId>
<BizappId>health</BizappId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_namerepair</Id><Key>bos_namerepair</Key><Name><zh_CN>名称修复</zh_CN></Name></FormAp>
<FieldAp><Id>number</Id><Key>number</Key><Name><zh_CN>表单编码</zh_CN></Name><FieldId>number</FieldId></FieldAp>
<FieldAp><Id>name</Id><Key>name</Key><Name><zh_CN>名称</zh_CN></Name><FieldId>name</FieldId></FieldAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_namerepair_zh_CN', 'bos_namerepair', 'zh_CN', '名称修复');
-- The names of the entities above, a row a language (a list or tree of business objects reads them).
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_namerepair_zh_CN', 'bos_namerepair', 'zh_CN', '名称修复');
