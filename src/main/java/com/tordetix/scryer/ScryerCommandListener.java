/*
 * A handler of the commands that ScryerJNI.handleCommand receives; it gets the commands that
 * start with its prefix.
 */
package com.tordetix.scryer;

public interface ScryerCommandListener {
	String getCommandPrefix();
	String handleCommand(String command, String args);
}
