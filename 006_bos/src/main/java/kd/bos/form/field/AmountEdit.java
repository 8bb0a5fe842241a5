package kd.bos.form.field;

/**
 * 金额控件: a decimal field whose precision follows its currency field (the control property), and
 * whose entry column may show a total.
 */
public class AmountEdit extends DecimalEdit {
}
