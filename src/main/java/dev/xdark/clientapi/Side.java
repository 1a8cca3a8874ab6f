package dev.xdark.clientapi;

/**
 * Side a class runs on.
 * 
 */
public enum Side {
	/**
	 * CLIENT is the only side the shown test and example use.
	 */
	CLIENT, SERVER
}
