/*
 * Runs one no-argument method, found by reflection, on a given target object in a thread of its
 * own, then refreshes the status bar through a shared helper unless the method is one of two
 * excluded ones.
 */
package cat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class APIThread implements Runnable {
	
	private Object parent;
	private Method mthd;
	private Thread threaddy;
	static ToolsThread tools_thread=new ToolsThread();
	static Tools tools = new Tools();
	
	APIThread(Object parent, Method mthd){
		this.parent = parent;
		this.mthd = mthd;
	}
	
	
	public synchronized void start(){
		// The null check means repeated start calls launch at most one thread for each instance.
		if(threaddy == null){
			threaddy = new Thread(this);
			threaddy.start();
		}
	}
	
	@Override
	public void run() {
		try {
			mthd.invoke(parent);
			// The check matches on the method's full signature text, so the audit log fetch and
			// user deletion skip the status bar refresh.
			if ((mthd.toString().indexOf("CSGetAuditLog") == -1) &&
				   (mthd.toString().indexOf("CSDelUser") == -1)) {
					tools_thread.setStatusBar();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
