/*
 * Thread that checks the popup once at start. If the popup is non-null and showing, it waits two
 * seconds and then sends message code 44 to the handler, so the handler's thread can act on the
 * popup. Otherwise it sends nothing.
 */
package com.dorlador.entry.soap;

import android.os.Handler;
import android.widget.PopupWindow;

public class HidePopWinThread extends Thread {
	private PopupWindow updatePopWindow;
	private Handler handler;
	
	public HidePopWinThread(PopupWindow updatePopwindow,Handler handler){
		super();
		this.updatePopWindow = updatePopwindow;
		this.handler = handler;
	}

	@Override
	public void run() {
		if(null != updatePopWindow && 
		       updatePopWindow.isShowing()){  
		      try {
		    	  Thread.sleep(2*1000);
		    	  // Sent even if the popup was closed during the wait, so the handler must cope
		    	  // with that.
		    	  handler.sendEmptyMessage(44);
		      } catch (InterruptedException e) {
		    	  e.printStackTrace();
		      }  
		}
		super.run();
	}
}
