/*
 * After OnRun runs outside the lock, Run sets the executed flag and wakes every thread waiting on
 * this object's monitor.
 */
package xclient.common.android;

public class XSyncEvent extends XEvent {
    
	private boolean m_bExecuted = false;

    public XSyncEvent() {}
	
    public boolean IsExcuted() { return m_bExecuted; }

	public boolean Run() {

        OnRun();

        synchronized (this) {
        	m_bExecuted = true;
        	notifyAll();
        	return true;
        }
        
	}

}
