package com.talrotia.storage.struct.fieldstruct.transstruct;

/**
 * Top-five data of a TransQueue.
 */
public class TopFiveQueue {

}
