/*
 * Single callback reporting a popup's data, process id, argument, status and button.
 */
package com.drariza.connection;

public interface PopupCallback {
	
	public void popUpCallback(Object jsonMsg, int processId,Object arg,int status, int button);

}
