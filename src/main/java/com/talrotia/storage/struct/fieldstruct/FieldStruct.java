package com.talrotia.storage.struct.fieldstruct;

/**
 * Marks the structs a field value is formatted into.
 */
public interface FieldStruct {

}
