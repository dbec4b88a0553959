/*
 * Turns the second element of a received message into a list of codes and hands it to whichever
 * market screen is active. The codes go into that screen's static codeList, and an empty message 0
 * sent to its handler tells the screen new data is there.
 */
package com.talrotia.processor.sortprocessor;

import com.talrotia.processor.Processor;
import com.talrotia.processor.ProcessorController;
import com.nortavo.android.Market_HSICCI_SS;
import com.nortavo.android.Market_Top20Stk_SS;

import java.util.Vector;

/**
 * sort processor, use to unpack {@link Market_HSICCI_SS}.codeList and {@link Market_Top20Stk_SS}.codeList
 */
public class SortProcessor extends Processor{

	public void process(Vector<String> struct)
	{
		// A message of only one element has no code line, so nothing is read, not even the header.
		if(struct.size() == 1){
			return;
		}
		readHeader(struct);
		Vector<String> a_Codes = readLine(struct.get(1));
		
		// The codes are used only if the current activity is one of these two screens; for any
		// other activity they are parsed and dropped.
		if(ProcessorController.activity instanceof Market_Top20Stk_SS){
			System.out.println("NOW IS Market_Top20Stk_SS");
			Market_Top20Stk_SS mts = (Market_Top20Stk_SS)ProcessorController.activity;
			Market_Top20Stk_SS.codeList.add(a_Codes);
			mts.mHandler.sendEmptyMessage(0);
		}else if(ProcessorController.activity instanceof Market_HSICCI_SS){
			System.out.println("NOW IS Market_HSICCI_SS");
			Market_HSICCI_SS mhcs = (Market_HSICCI_SS)ProcessorController.activity;
			Market_HSICCI_SS.codeList.add(a_Codes);
			mhcs.mHandler.sendEmptyMessage(0);
		}
	}

}
