/*
 * Run invokes the empty, overridable OnRun hook and always reports true.
 */
package xclient.common.android;

public class XEvent {
    
    public void OnRun() {}
    
	public boolean Run() {

        OnRun();

	    return true;
	}

}
