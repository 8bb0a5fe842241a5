/*
 * Converts a field value to the Java type a field expects, leaving it unchanged when it is null or
 * already fits that type.
 */
package kd.bos.service.botp.track.getvaluemode;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.commons.beanutils.ConvertUtils;

public interface FieldValueTypeConvert
{

  default Object convert(Object value, Class<?> fldValType)
  {
    Object newValue = value;
    if (newValue != null)
    {
      Class<?> newValueType = newValue.getClass();

      if (isTypeNotEquals(newValueType, fldValType))
      {
        // Blank input becomes null for Date and the Integer 0 for BigDecimal; for any other target
        // it is returned as is.
        if (StringUtils.isBlank(newValue))
        {
          if (fldValType.equals(Date.class))
            newValue = null;
          else if (fldValType.equals(BigDecimal.class)) {
            newValue = 0;
          }
        }
        else {
          // Delegates to Apache BeanUtils; for example, the string "12" with target Long.class
          // yields 12L.
          newValue = ConvertUtils.convert(newValue, fldValType);
        }
      }
    }
    return newValue;
  }

  static boolean isTypeNotEquals(Class<?> newValueType, Class<?> pType)
  {
    // A boxed value matches its primitive type here, since isAssignableFrom does not relate
    // wrappers and primitives.
    if ((newValueType.equals(Long.class)) && (pType.equals(Long.TYPE)))
      return false;
    if ((newValueType.equals(Integer.class)) && (pType.equals(Integer.TYPE)))
      return false;
    if ((newValueType.equals(Boolean.class)) && (pType.equals(Boolean.TYPE))) {
      return false;
    }

    return (!newValueType.equals(pType)) && (!pType.isAssignableFrom(newValueType)); }
}
