package com.talrotia.storage.struct.fieldstruct.chartstruct.tilinestruct;

/**
 * One point of a technical-indicator line.
 */
public class TiPointStruct {
	
	public TiPointStruct copy() {
		return new TiPointStruct();
	}
}
