/*
 * Describes a value type by its name, a validity check for candidate values, and a tag from a
 * fixed set of kinds.
 */
package com.weldatec.reflex.ras.api.product.cdi.base;

public interface Type {
    public String getTypeName();
    public boolean isValid(Object val);
    public TypeTag getTag();

    public static enum TypeTag {BOOLEAN_T, DATE_T, ENUM_T, FLOAT_T, INTEGER_T, LIST_T, STRING_T, STRUCT_T, TYPE_T, VOID_T, MAP_T}




}
