/*
 * Collects the string keys of the conversion-rule form's toolbars, buttons, entry grids and
 * fields, grouped by form area, so the helpers and the form plugin refer to each control by one
 * name. As interface fields they are implicitly public, static and final. The values must match
 * the keys that the form's model and view look up.
 */
package kd.bos.designer.botp;

interface RuleFormConst {

    // 工具栏
    String BarMain = "tbar_main";

    String BarTreeView = "tbar_treeview";

    String BarBillTypeMap = "tbar_billtypemap";

    String BarFieldMap = "tbar_fieldmap";

    String Bar_BizRule = "tbar_bizrule";

    String BarPlugIn = "tbar_plugin";

    /**
     * Some values differ from their constant names, such as btnNew being btnnewrule and btnCopy
     * being tbncopy, so use the constant rather than retyping the string.
     */
    String btnSave = "btnsave";

    String btnWriteBack = "btnwriteback";

    String btnNew = "btnnewrule";

    String btnExt = "btnext";

    String btnXML = "btnxml";

    String btnCopy = "tbncopy";

    String btnInherit = "btninherit";

    String btnDel = "btndelete";

    String tvRules = "tv_rules";

    // entity
    String Entity_BillTypeMap = "billtypemappolicy";
    /**
     * Entry grid keys, one per policy area. PlugPolicyHelper creates rows in Entity_Plugin, reads
     * its row count and current row, and fetches it as an AbstractGrid for the focus row.
     */
    String Entity_FieldMap = "fieldmappolicy";
    String Entity_BizRule = "bizrulepolicy";
    String Entity_Plugin = "pluginpolicy";

    // header fields
    String FSourceBill = "fsourcebill";
    String FTargetBill = "ftargetbill";
    String FId = "fid";
    String FName = "fname";
    String FRunCondition = "fruncondition";
    String FRunConditionDesc = "frunconditiondesc";
    String FEnabled = "fenabled";
    String FDefault = "fdefault";
    String FVisibled = "fvisibled";
    String LableIsv="lblisv";
    String FAutoSave = "fautosave";

    // 1.BillTypeMap fields
    String Tab_BillType = "tabpage_billtype";
    String BTN_BT_AddEntry = "bar_billtype_newentry";
    String BTN_BT_DelEntry = "bar_billtype_delentry";
    String BTN_BT_UpEntry = "bar_billtype_upentry";
    String BTN_BT_DownEntry = "bar_billtype_downentry";
    String BTN_BT_Test = "bar_billtype_test";

    // 1.1.grid 基本信息
    String F_BT_BillTypeMapItemId= "billtypemapitemid";
    String F_BT_SourceBillType = "sourcebilltype";
    String F_BT_PushType = "pushtype";
    String F_BT_TargetBillType = "targetbilltype";
    String F_BT_BillTypeMapDesc = "billtypemapitemdesc";

    // 1.2.grid 链接信息
    String F_LK_TargetEntryKey = "ftargetentrykey";
    String F_LK_TargetSubEntryKey = "ftargetsubentrykey";
    String F_LK_SourceEntryKey = "fsourceentrykey";
    String F_LK_SourceSubEntryKey = "fsourcesubentrykey";
    String F_LK_SourceLayout = "fsourcelayout";
    String F_LK_LinkRecord = "flinkrecord";

    String btn_FM_AutoMatchField = "btnautomatchfield";

    // 2.field fields
    String F_FM_TargetField = "ftargetfield";
    String F_FM_TargetFieldName = "ftargetfieldname";
    String F_FM_ConvertType = "fconverttype";
    String F_FM_SumType = "fsumtype";
    String F_FM_SourceField = "fsourcefield";
    String F_FM_SourceFieldName = "fsourcefieldname";
    String F_FM_FieldFormula = "ffieldformula";
    String F_FM_FieldFormulaDesc = "ffieldformuladesc";
    String F_FM_ClearSourceField = "fclearsourcefield";
    String F_FM_DrawFilter = "fdrawfilter";
    String F_FM_DrawAgainFilter = "fdrawagainfilter";

    // 2.1.g_billcombo
    String GBillCombo = "g_billcombo";
    String GBillEntry = "g_billentry";
    String GBillAdd = "g_billadd";
    String GBillDel = "g_billdel";
    String GBillName = "g_billentryname";
    String GBillKey = "g_billentrykey";

    // 2.2.g_entrycombo
    String GEntryCombo = "g_entrycombo";
    String GEntry = "g_entry";
    String GEntryAdd = "g_entryadd";
    String GEntryDel = "g_entrydel";
    String GEntryName = "g_entryname";
    String GEntryKey = "g_entrykey";

    // 2.3.g_subentrycombo
    String GSubEntryCombo = "g_subentrycombo";
    String GSubEntry = "g_subentry";
    String GSubEntryAdd = "g_subentryadd";
    String GSubEntryDel = "g_subentrydel";
    String GSubEntryName = "g_subentryname";
    String GSubEntryKey = "g_subentrykey";

    // 3.filter
    String FilterGrid = "filtergrid";
    String F_FT_FilterDesc = "filterdesc";

    // 4.biz rule
    String btn_BR_AddAction = "btnaddaction";
    String btn_BR_ModifyAction = "btnmodifyaction";
    String btn_BR_DelAction = "btndelaction";
    String btn_BR_UpAction = "btnupaction";
    String btn_BR_DownAction = "btndownaction";

    String F_BR_Enabled = "br_enabled";
    String F_BR_BizRuleItem = "br_bizruleitem";
    String F_BR_BizRuleDesc = "br_bizruledesc";

    // 5.plug in
    String btn_PL_AddPlug = "btnaddplug";
    String btn_PL_AddJSPlug = "btnaddjsplug";
    String btn_PL_ModifyPlug = "btnmodifyplug";
    String btn_PL_DelPlug = "btndelplug";
    String btn_PL_UpPlug = "btnupplug";
    String btn_PL_DownPlug = "btndownplug";

    /**
     * Cells of each plugin row: enabled flag, class name, type (0 for class plugins, 1 for script
     * plugins) and the full CRPlugin JSON. Editing reads the JSON and the enabled cell, not the
     * class name or type cells.
     */
    String F_PL_Enabled = "f_pl_enabled";
    String F_PL_ClassName = "f_pl_classname";
    String F_PL_Type = "f_pl_type";
    String F_PL_Plugin = "f_pl_plugin";
    
    // 6.帮助
    String FHelp_Base = "fhelp_base";
    String FHelp_LinkEntity = "fhelp_link";
    String FHelp_BillTypeMap = "fhelp_billtypemap";
    String FHelp_FieldMap = "fhelp_fieldmap";
    String FHelp_GroupBy = "fhelp_groupby";
    String FHelp_Filter = "fhelp_filter";
    String FHelp_BizRule = "fhelp_bizrule";
    String FHelp_Plug = "fhelp_plug";
}
