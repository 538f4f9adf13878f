// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.settings;

import java.util.LinkedHashMap;
import java.util.Map;

/** The settings of a package, by id. */
public class SettingStore {
	private final Map<String, ISetting> settings = new LinkedHashMap<>();

	/** Adds a setting, unless one with this id already has a non-empty value. */
	public void addNewSetting(String id, String name, String value, String type) {
		final ISetting old = settings.get(id);
		if (old == null || old.getValue() == null || old.getValue().isEmpty()) settings.put(id, new Setting(id, name, value));
	}

	public ISetting getSetting(String id) {
		return settings.get(id);
	}

	/** The live map of the settings. */
	public Map<String, ISetting> getMapInternalSettings() {
		return settings;
	}
}
