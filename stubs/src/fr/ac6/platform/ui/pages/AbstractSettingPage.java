// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.ui.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** A setting page, bound to the settings of a package. */
public abstract class AbstractSettingPage {
	protected Composite parentComposite;
	private IPlatformPackage pkg;

	public void setPackage(IPlatformPackage pkg) {
		this.pkg = pkg;
	}

	public void createControl(Composite parent) {
		parentComposite = new Composite(parent, SWT.NONE);
		parentComposite.setLayout(new GridLayout());
		parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createSettingArea(parentComposite);
	}

	public abstract void createSettingArea(Composite parent);

	/** Fills the page from the settings. */
	public void initialize() {
	}

	/** Whether the page edits a package's settings. */
	public boolean isPackagePage() {
		return pkg != null;
	}

	public Label createLabel(Composite parent, int style, String text, String toolTip, Object layoutData) {
		return PackagePropertyPage.createLabel(parent, style, text, toolTip, layoutData);
	}

	public Text createText(Composite parent, int style, String text, String toolTip, Object layoutData) {
		final Text field = new Text(parent, style);
		if (text != null) field.setText(text);
		field.setToolTipText(toolTip);
		field.setLayoutData(layoutData);
		return field;
	}

	public Map<String, ISetting> getMapSettings() {
		return pkg.getSettingStore().getMapInternalSettings();
	}

	/** The setting of this id; an empty one is added when there is none. */
	public ISetting getSetting(String id) {
		pkg.getSettingStore().addNewSetting(id, id, "", "internal");
		return pkg.getSettingStore().getSetting(id);
	}

	public void removeSetting(String id) {
		getMapSettings().remove(id);
	}

	public boolean performOk() {
		return true;
	}

	/** Restore Defaults. */
	public void performReset() {
	}

	public void setEnabled(boolean enabled) {
		parentComposite.setEnabled(enabled);
	}

	/** Calls performOk on each change. */
	public static class SavingModifyListener implements ModifyListener {
		private final AbstractSettingPage page;

		public SavingModifyListener(AbstractSettingPage page) {
			this.page = page;
		}

		public void modifyText(ModifyEvent e) {
			page.performOk();
		}
	}
}
