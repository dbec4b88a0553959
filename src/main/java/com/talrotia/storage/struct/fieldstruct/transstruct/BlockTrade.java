package com.talrotia.storage.struct.fieldstruct.transstruct;

/**
 * Block-trade data of a TransQueue.
 */
public class BlockTrade {

}
