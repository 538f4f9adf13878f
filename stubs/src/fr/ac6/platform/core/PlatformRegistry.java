// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core;

import fr.ac6.platform.core.buildsteps.tasks.HostTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.packages.AbstractPackageFactory;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the plug-ins register with the host, read from every plugin.xml on the class path: package
 * types (factory and default settings), tasks, property pages and setting pages; beside the host's
 * own tasks.
 */
public class PlatformRegistry {
	/** A property or setting page registered for a package type. */
	public record Page(String id, String name, String packageType, String className) {
	}

	private static PlatformRegistry instance;

	private final Map<String, String> factories = new HashMap<>();
	private final Map<String, Map<String, String>> defaultSettings = new HashMap<>();
	private final Map<String, Function<IPlatformPackage, ITask>> tasks = new HashMap<>();
	private final List<Page> propertyPages = new ArrayList<>();
	private final List<Page> settingPages = new ArrayList<>();

	private PlatformRegistry() {
		HostTask.register(tasks);
		try {
			for (URL url : Collections.list(PlatformRegistry.class.getClassLoader().getResources("plugin.xml"))) read(url);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the plug-ins' registrations", e);
		}
	}

	public static synchronized PlatformRegistry getDefault() {
		if (instance == null) instance = new PlatformRegistry();
		return instance;
	}

	private void read(URL url) throws Exception {
		final NodeList extensions;
		try (InputStream in = url.openStream()) {
			extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
		}
		for (int i = 0; i < extensions.getLength(); i++) {
			final Element extension = (Element) extensions.item(i);
			final String point = extension.getAttribute("point");
			for (Element e : children(extension)) {
				switch (point) {
				case "fr.ac6.platform.packageTypes" -> {
					factories.put(e.getAttribute("id"), e.getAttribute("factory"));
					final Map<String, String> defaults = new LinkedHashMap<>();
					for (Element setting : children(e)) defaults.put(setting.getAttribute("key"), setting.getAttribute("value"));
					defaultSettings.put(e.getAttribute("id"), defaults);
				}
				case "fr.ac6.platform.tasks" -> {
					final String className = e.getAttribute("class");
					tasks.put(e.getAttribute("id"), pkg -> newInstance(className, IPlatformPackage.class, pkg));
				}
				case "fr.ac6.platform.propertyPages", "fr.ac6.platform.settingPages" -> (point.endsWith("propertyPages") ? propertyPages : settingPages)
						.add(new Page(e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("packageType"), e.getAttribute("class")));
				default -> {
				}
				}
			}
		}
	}

	private static List<Element> children(Element parent) {
		final List<Element> elements = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element e) elements.add(e);
		return elements;
	}

	/** A new object of a registered class, made by its constructor taking these arguments. */
	@SuppressWarnings("unchecked")
	public static <T> T newInstance(String className, Class<?> parameterType, Object argument) {
		try {
			final Class<?> type = Class.forName(className);
			return (T) (parameterType == null ? type.getConstructor().newInstance() : type.getConstructor(parameterType).newInstance(argument));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make " + className, e);
		}
	}

	/** The factory of a registered package type; null for the host's own types. */
	public AbstractPackageFactory getFactory(String typeId) {
		final String className = factories.get(typeId);
		return className == null ? null : newInstance(className, null, null);
	}

	public Map<String, String> getDefaultSettings(String typeId) {
		return defaultSettings.getOrDefault(typeId, Map.of());
	}

	/** A new task of this id for the package. */
	public ITask createTask(String taskId, IPlatformPackage pkg) {
		final Function<IPlatformPackage, ITask> maker = tasks.get(taskId);
		if (maker == null) throw new IllegalArgumentException("No task registered as " + taskId);
		return maker.apply(pkg);
	}

	public List<Page> getPropertyPages(String typeId) {
		return propertyPages.stream().filter(p -> p.packageType().equals(typeId)).collect(Collectors.toList());
	}

	public List<Page> getSettingPages(String typeId) {
		return settingPages.stream().filter(p -> p.packageType().equals(typeId)).collect(Collectors.toList());
	}
}
