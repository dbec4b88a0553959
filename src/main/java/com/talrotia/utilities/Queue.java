/*
 * A FIFO of objects held in a Vector, with every method synchronized on the queue so that enqueue
 * can wake consumers blocked in dequeue through notifyAll. destroy clears the running flag,
 * empties and drops the list, and wakes all waiters; after that, the dequeue calls return null.
 */
package com.talrotia.utilities;

import java.util.List;
import java.util.Vector;

public class Queue implements Cloneable {
	List m_list;
    boolean isRunning;

    public Queue() {
        m_list = new Vector();
        isRunning = true;
    }
    
    /**
     * Object.clone is shallow, so the copy shares the same list.
     */
    public synchronized Object clone() {
    	Object o;
    	try {
    		o = super.clone();
    	} catch(CloneNotSupportedException e) {
    		throw new InternalError();
    	}
    	return o;
    }

    public synchronized Object dequeue()throws InterruptedException{
    	//wait进入锁池，执行notify()会直接跳到该指令，除非是 IllegalMonitorStateException异常
        Object o = null;
        int size = m_list != null ? m_list.size() : 0;
        if (isRunning) {
		// Waits only once. If the wakeup came from destroy, or another consumer already took the
		// item, the method returns null, so callers must handle null.
		if(size == 0) wait();
            if (m_list != null && m_list.size() > 0) {
                o = m_list.remove(0);
            }
        }
        return o;
    }

    public synchronized Object dequeue(long lWaitIntervals) throws InterruptedException{

        Object o = null;
        int size = m_list != null ? m_list.size() : 0;
        if (isRunning) {
			if(size == 0){
System.out.println("{sys} WAit QFG_SD+V2E+W^RTVS#ARY@#DHAHG$6HHJ@##4DDSFSD$%^$HSh"+lWaitIntervals);
				wait(lWaitIntervals);
			}
			if (m_list != null && m_list.size() > 0) {
				o = m_list.remove(0);
			}
		}

        return o;
    }

    public synchronized void destroy(){
        isRunning = false;
		m_list.clear();
		m_list = null;
        notifyAll();
    }

    public synchronized void enqueue(Object item){
        if (isRunning)
			m_list.add(item);
		else if (m_list != null)
			m_list.add(null);
		notifyAll();
    }
    
    public synchronized int size(){
    	int size = 0;
    	if(m_list.size()!=0){
    		size = m_list.size();
    	}
    	return size;
    }
}//end Queue
