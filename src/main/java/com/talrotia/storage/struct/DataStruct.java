package com.talrotia.storage.struct;

/**
 * Marks the batches the engine hands to the screens.
 */
public interface DataStruct {

}
