package fr.ac6.platform.rootfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;

/**
 * The plug-in class of fr.ac6.platform.rootfs: finds the scripts shipped with the plug-in.
 */
public class PlatformRootfsPlugin {

	/**
	 * The file scripts/<scriptName> shipped with the plug-in.
	 */
	public static File getInternalScriptFile(String scriptName) throws URISyntaxException, IOException {
		URL url = PlatformRootfsPlugin.class.getResource("/scripts/" + scriptName);
		if (url == null) throw new FileNotFoundException("scripts/" + scriptName);
		return new File(FileLocator.toFileURL(url).toURI());
	}
}
