package com.elvilix.meister.ui;

import com.elvilix.core.ui.OMAbstractUIPlugin;
import com.elvilix.machineconfig.ui.MachineConfigStartup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle and triggers the
 * machine-specific configuration UI through
 * {@link MachineConfigStartup#runStartupUI()}.
 */
public class Activator extends OMAbstractUIPlugin  {
    /*
     * The ID of this plug-in.
     */
    public static final String PLUGIN_ID = "com.elvilix.meister.ui";

    // The shared instance.
    private static Activator plugin;

    /**
     * The constructor.
     */
    public Activator() {
        // The shared instance is set before runStartupUI() runs, so anything reached from the
        // startup dialogs that calls getInstance() or log() already finds a non-null instance.
        plugin = this;
        // Show the machine config dialogs based on the startup check.
        MachineConfigStartup.runStartupUI();
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        
        IPreferenceStore prefStore = getPreferenceStore();
    	if (prefStore == null)
    	{
    		System.out.println("Preference store is null");
    		return;
    	}
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        // The instance is cleared before the base stop. From here on getInstance() returns null,
        // and every log() overload throws NullPointerException.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static Activator getInstance() {
        return plugin;
    }

    /**
     * Convenience method which logs a message to this plugins log.
     * @param msg  Message to log
     */
    public static void log(String msg) {
        log(msg, IStatus.INFO);
    }

    /**
     * Convenience method which logs a message to this plugins log.
     * @param msg   Message to log
     * @param code  State of message to log
     * @see     Status
     */
    public static void log(String msg, int code) {
        log(msg, code, null);
    }

    /**
     * Convenience method which logs a message to this plugins log.
     * @param msg   Message to log
     * @param code  State of message to log
     * @param e     Exception to associate with log
     * @see     Status
     */
    public static void log(String msg, int code, Exception e) {
        // The same value is passed as both severity and status code, so code must be an IStatus
        // severity such as IStatus.INFO. The exception may be null. This requires a live instance:
        // it fails before construction and after stop().
        getInstance().getLog().log(new Status(code, 
            getInstance().getBundle().getSymbolicName(), code, msg, e));
    }
}
