-- Part 009_platform: the formula designer dialog (FormulaPlatDesignPlugin), in design XML as in db/data.sql: the formula
-- as alias text and as script, the trees of entity properties and functions to insert from, the operator buttons, the
-- variables with their toolbar; OK returns the script to the page that opened it.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_formulaplatdesign', 'bos_formulaplatdesign',
'DynamicFormModel', '<EntityMetadata><Id>bos_formulaplatdesign</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_formulaplatdesign</Id><Key>bos_formulaplatdesign</Key><Name><zh_CN>公式设计器</zh_CN></Name></MainEntity>
<LargeTextField><Id>aliastext</Id><Key>aliastext</Key><Name><zh_CN>公式</zh_CN></Name></LargeTextField>
<LargeTextField><Id>scripttext</Id><Key>scripttext</Key><Name><zh_CN>脚本</zh_CN></Name></LargeTextField>
<TextField><Id>elementdesc</Id><Key>elementdesc</Key><Name><zh_CN>说明</zh_CN></Name></TextField>
<EntryEntity><Id>varentity</Id><Key>varentity</Key><ParentId>bos_formulaplatdesign</ParentId><DefaultRows>0</DefaultRows><Name><zh_CN>变量</zh_CN></Name></EntryEntity>
<TextField><Id>varname</Id><Key>varname</Key><ParentId>varentity</ParentId><Name><zh_CN>变量名</zh_CN></Name></TextField>
<TextField><Id>varalias</Id><Key>varalias</Key><ParentId>varentity</ParentId><Name><zh_CN>别名</zh_CN></Name></TextField>
<TextField><Id>vartype</Id><Key>vartype</Key><ParentId>varentity</ParentId><Name><zh_CN>类型</zh_CN></Name></TextField>
<TextField><Id>varinitvalue</Id><Key>varinitvalue</Key><ParentId>varentity</ParentId><Name><zh_CN>初始值</zh_CN></Name></TextField>
<TextField><Id>varscope</Id><Key>varscope</Key><ParentId>varentity</ParentId><Name><zh_CN>作用域</zh_CN></Name></TextField>
<TextField><Id>vardesc</Id><Key>vardesc</Key><ParentId>varentity</ParentId><Name><zh_CN>说明</zh_CN></Name></TextField>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_formulaplatdesign_zh_CN', 'bos_formulaplatdesign', 'zh_CN', '公式设计器');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_formulaplatdesign',
'bos_formulaplatdesign', 'DynamicFormModel', '', 'bos_formulaplatdesign', '<FormMetadata><Id>bos_formulaplatdesign</Id>
<EntityId>bos_formulaplatdesign</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_formulaplatdesign</Id><Key>bos_formulaplatdesign</Key><Name><zh_CN>公式设计器</zh_CN></Name>
<Plugins><Plugin><ClassName>kd.bos.formula.platform.builder.FormulaPlatDesignPlugin</ClassName><Enabled>true</Enabled></Plugin></Plugins></FormAp>
<TabAp><Id>tabscript</Id><Key>tabscript</Key></TabAp>
<TabPageAp><Id>tabpage_alias</Id><Key>tabpage_alias</Key><ParentId>tabscript</ParentId><Name><zh_CN>公式</zh_CN></Name></TabPageAp>
<FieldAp><Id>aliastext</Id><Key>aliastext</Key><Name><zh_CN>公式</zh_CN></Name><FieldId>aliastext</FieldId><ParentId>tabpage_alias</ParentId></FieldAp>
<TabPageAp><Id>tabpage_script</Id><Key>tabpage_script</Key><ParentId>tabscript</ParentId><Name><zh_CN>脚本</zh_CN></Name></TabPageAp>
<FieldAp><Id>scripttext</Id><Key>scripttext</Key><Name><zh_CN>脚本</zh_CN></Name><FieldId>scripttext</FieldId><ParentId>tabpage_script</ParentId></FieldAp>
<TabAp><Id>tabtree</Id><Key>tabtree</Key></TabAp>
<TabPageAp><Id>tabpage_entity</Id><Key>tabpage_entity</Key><ParentId>tabtree</ParentId><Name><zh_CN>实体</zh_CN></Name></TabPageAp>
<TreeViewAp><Id>entitytree</Id><Key>entitytree</Key><ParentId>tabpage_entity</ParentId></TreeViewAp>
<TabPageAp><Id>tabpage_func</Id><Key>tabpage_func</Key><ParentId>tabtree</ParentId><Name><zh_CN>函数</zh_CN></Name></TabPageAp>
<TreeViewAp><Id>functree</Id><Key>functree</Key><ParentId>tabpage_func</ParentId></TreeViewAp>
<FieldAp><Id>elementdesc</Id><Key>elementdesc</Key><Name><zh_CN>说明</zh_CN></Name><FieldId>elementdesc</FieldId></FieldAp>
<ToolbarAp><Id>varentrytoolbar</Id><Key>varentrytoolbar</Key></ToolbarAp>
<BarItemAp><Id>bar_addvar</Id><Key>bar_addvar</Key><ParentId>varentrytoolbar</ParentId><Name><zh_CN>新增变量</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_delvar</Id><Key>bar_delvar</Key><ParentId>varentrytoolbar</ParentId><Name><zh_CN>删除变量</zh_CN></Name></BarItemAp>
<BarItemAp><Id>bar_insertvar</Id><Key>bar_insertvar</Key><ParentId>varentrytoolbar</ParentId><Name><zh_CN>插入变量</zh_CN></Name></BarItemAp>
<EntryAp><Id>varentity</Id><Key>varentity</Key><Name><zh_CN>变量</zh_CN></Name><EntryId>varentity</EntryId></EntryAp>
<EntryFieldAp><Id>varname</Id><Key>varname</Key><Name><zh_CN>变量名</zh_CN></Name><FieldId>varname</FieldId><ParentId>varentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>varalias</Id><Key>varalias</Key><Name><zh_CN>别名</zh_CN></Name><FieldId>varalias</FieldId><ParentId>varentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vartype</Id><Key>vartype</Key><Name><zh_CN>类型</zh_CN></Name><FieldId>vartype</FieldId><ParentId>varentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>varinitvalue</Id><Key>varinitvalue</Key><Name><zh_CN>初始值</zh_CN></Name><FieldId>varinitvalue</FieldId><ParentId>varentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>varscope</Id><Key>varscope</Key><Name><zh_CN>作用域</zh_CN></Name><FieldId>varscope</FieldId><ParentId>varentity</ParentId></EntryFieldAp>
<EntryFieldAp><Id>vardesc</Id><Key>vardesc</Key><Name><zh_CN>说明</zh_CN></Name><FieldId>vardesc</FieldId><ParentId>varentity</ParentId></EntryFieldAp>
<ButtonAp><Id>btn_if</Id><Key>btn_if</Key><Name><zh_CN>如果</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_ifelse</Id><Key>btn_ifelse</Key><Name><zh_CN>如果否则</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_ifelseif</Id><Key>btn_ifelseif</Key><Name><zh_CN>如果否则如果</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_dayu</Id><Key>btn_dayu</Key><Name><zh_CN>&gt;</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_dengyu</Id><Key>btn_dengyu</Key><Name><zh_CN>==</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_shuangshuxian</Id><Key>btn_shuangshuxian</Key><Name><zh_CN>||</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_xiaoyu</Id><Key>btn_xiaoyu</Key><Name><zh_CN>&lt;</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_budengyu</Id><Key>btn_budengyu</Key><Name><zh_CN>!=</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_dayudengyu</Id><Key>btn_dayudengyu</Key><Name><zh_CN>&gt;=</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_xiaoyudengyu</Id><Key>btn_xiaoyudengyu</Key><Name><zh_CN>&lt;=</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_and</Id><Key>btn_and</Key><Name><zh_CN>且</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_or</Id><Key>btn_or</Key><Name><zh_CN>或</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_is</Id><Key>btn_is</Key><Name><zh_CN>是</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_not</Id><Key>btn_not</Key><Name><zh_CN>非</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_jia</Id><Key>btn_jia</Key><Name><zh_CN>+</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_jian</Id><Key>btn_jian</Key><Name><zh_CN>-</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_cheng</Id><Key>btn_cheng</Key><Name><zh_CN>*</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_chu</Id><Key>btn_chu</Key><Name><zh_CN>/</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_fuzhi</Id><Key>btn_fuzhi</Key><Name><zh_CN>=</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_xiaokuohao</Id><Key>btn_xiaokuohao</Key><Name><zh_CN>( )</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_zhongkuohao</Id><Key>btn_zhongkuohao</Key><Name><zh_CN>[ ]</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_dakuohao</Id><Key>btn_dakuohao</Key><Name><zh_CN>{ }</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_fx</Id><Key>btn_fx</Key><Name><zh_CN>fx</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_find</Id><Key>btn_find</Key><Name><zh_CN>查找</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_trans</Id><Key>btn_trans</Key><Name><zh_CN>转换</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_ok</Id><Key>btn_ok</Key><Name><zh_CN>确定</zh_CN></Name></ButtonAp>
<ButtonAp><Id>btn_cancel</Id><Key>btn_cancel</Key><Name><zh_CN>取消</zh_CN></Name></ButtonAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_formulaplatdesign_zh_CN', 'bos_formulaplatdesign', 'zh_CN', '公式设计器');

-- The parameter panel of a function (a function of the tree with a parameter form): the designer hands it the function
-- (custom parameter funcinfo); its plug-in is not in the project.
INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FDATA) VALUES ('bos_formulaplatfuncparam', 'bos_formulaplatfuncparam',
'DynamicFormModel', '<EntityMetadata><Id>bos_formulaplatfuncparam</Id><ModelType>DynamicFormModel</ModelType><Items>
<MainEntity><Id>bos_formulaplatfuncparam</Id><Key>bos_formulaplatfuncparam</Key><Name><zh_CN>函数参数</zh_CN></Name></MainEntity>
</Items></EntityMetadata>');
INSERT INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_formulaplatfuncparam_zh_CN', 'bos_formulaplatfuncparam', 'zh_CN', '函数参数');
INSERT INTO T_META_FORMDESIGN (FID, FNUMBER, FMODELTYPE, FINHERITPATH, FENTITYID, FDATA) VALUES ('bos_formulaplatfuncparam',
'bos_formulaplatfuncparam', 'DynamicFormModel', '', 'bos_formulaplatfuncparam', '<FormMetadata><Id>bos_formulaplatfuncparam</Id>
<EntityId>bos_formulaplatfuncparam</EntityId><ModelType>DynamicFormModel</ModelType><Items>
<FormAp><Id>bos_formulaplatfuncparam</Id><Key>bos_formulaplatfuncparam</Key><Name><zh_CN>函数参数</zh_CN></Name></FormAp>
</Items></FormMetadata>');
INSERT INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('bos_formulaplatfuncparam_zh_CN', 'bos_formulaplatfuncparam', 'zh_CN', '函数参数');
