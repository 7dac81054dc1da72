// Stand-in for the host server's script failure exception.
package com.adventnet.me.opmanager.server.script;

public class ScriptExecutionException extends Exception {

	public ScriptExecutionException(String message) {
		super(message);
	}
}
