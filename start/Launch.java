import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox like its own main does, but lets the JVM end when the workbench closes: run
 * from the framework jar, EclipseStarter keeps the framework running after the application
 * unless osgi.noShutdown is false, and a -D option can't set it.
 * <p>
 * Usage: java -cp org.eclipse.osgi.jar Launch.java ECLIPSE-ARGUMENTS
 */
public class Launch {

	public static void main(String[] args) throws Exception {
		EclipseStarter.setInitialProperties(Map.of("osgi.noShutdown", "false"));
		EclipseStarter.main(args);
	}
}
