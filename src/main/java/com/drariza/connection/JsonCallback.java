/*
 * Receives a request's parsed result or error message, tagged by process id.
 */
package com.drariza.connection;

public interface JsonCallback {

	public void jsonCallback(Object jsonMsg, int processId, int status);

	public void jsonError(String errorMessage, int processId);
}
