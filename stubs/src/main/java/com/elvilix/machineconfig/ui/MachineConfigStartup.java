// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.machineconfig.ui;

/**
 * Stand-in for the start-up of the maker's machine-configuration product, which is not part of
 * this project: that product shows its configuration dialogs here. Without it there is nothing to
 * configure, so the start-up shows nothing.
 */
public class MachineConfigStartup {

	public static void runStartupUI() {
	}
}
