// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.core;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The one client session of the JVM. The KB server is stood in for by the KB folder (see
 * DataManager); the user running the program is signed in and is an admin.
 */
public class SessionManager {

	private static SessionManager session;
	private static final Map descriptors = new HashMap();
	private static final Map images = new HashMap();

	private final DataManager dataManager = new DataManager();
	private final OMServerInterface serverInterface = new OMServerInterface(dataManager);
	private final OMClient omClient = new OMClient(dataManager);

	private SessionManager() {
	}

	public static synchronized SessionManager getSession() {
		if (session == null)
			session = new SessionManager();
		return session;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public OMServerInterface getOMServerInterface() {
		return serverInterface;
	}

	public OMClient getOmClient() {
		return omClient;
	}

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public boolean isUserAnAdmin() {
		return true;
	}

	/**
	 * True when the KB folder exists (or can be made) and can be written.
	 */
	public boolean validateRequiredKBServerConnection() {
		File dir = KBFolder.get();
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	/**
	 * The image of the framework's icons/ folder by file name, made once; null when there is no
	 * such icon. Images live as long as the program.
	 */
	public static synchronized Image getImage(String name) {
		Image image = (Image) images.get(name);
		if (image == null || image.isDisposed()) {
			ImageDescriptor descriptor = getImageDescriptor(name);
			if (descriptor == null)
				return null;
			images.put(name, image = descriptor.createImage());
		}
		return image;
	}

	/**
	 * The descriptor of an icon in the framework's icons/ folder by file name, or null.
	 */
	public static synchronized ImageDescriptor getImageDescriptor(String name) {
		ImageDescriptor descriptor = (ImageDescriptor) descriptors.get(name);
		if (descriptor == null) {
			URL url = SessionManager.class.getResource("/icons/" + name);
			if (url == null)
				return null;
			descriptors.put(name, descriptor = ImageDescriptor.createFromURL(url));
		}
		return descriptor;
	}
}
