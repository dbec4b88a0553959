/*
 * Collects QuoteStruct entries in the order they are added, and carries a snapshot flag that
 * starts false and changes only through setSnapShot.
 */
package com.talrotia.storage.struct;

import java.util.ArrayList;
import java.util.List;

public class QuoteQueue implements DataStruct {
    private List<QuoteStruct> quoteList;
    private boolean isSnapShot;

    public QuoteQueue() {
        quoteList = new ArrayList<QuoteStruct>();
        isSnapShot = false;
    }

    public void addStruct(QuoteStruct quoteStruct) {
        quoteList.add(quoteStruct);
    }

    /**
     * Returns the live list, so anything added or removed through it is also seen by getStruct and
     * size.
     */
    public List<QuoteStruct> getQueue() {
        return quoteList;
    }

    public QuoteStruct getStruct(int i) {
        return quoteList.get(i);
    }

    public int size() {
        return quoteList.size();
    }

    public boolean isSnapShot() {
        return isSnapShot;
    }

    public void setSnapShot(boolean isSnapShot) {
        this.isSnapShot = isSnapShot;
    }
}
