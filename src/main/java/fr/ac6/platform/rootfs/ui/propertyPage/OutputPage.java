/*
 * Lets the user choose how the root filesystem image is built: one image in chosen formats with a
 * size, or split images, plus whether /boot goes into the image. createContents builds the
 * widgets, and initializeContents must run after it because it sets them. initializeContents reads
 * include_boot, rootfs_image_type and output_size from the package's setting store, and falls back
 * to the parsed rootfs definition when the image type or size is absent or empty. performOk writes
 * the widget state back as strings into the store's internal settings map. Each format check box
 * keeps its format name as data, and that name is what gets saved and matched on load.
 */
package fr.ac6.platform.rootfs.ui.propertyPage;

import fr.ac6.linux.rootfs.core.RootfsManager;
import fr.ac6.linux.rootfs.core.RootfsProject;
import fr.ac6.linux.rootfs.core.contents.IRootfsFormat;
import fr.ac6.linux.rootfs.parsers.RootfsDefinitionParser;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;

import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OutputPage extends PackagePropertyPage {
	
	public final static String PAGE_ID          = "fr.ac6.platform.rootfs.ui.propertyPage.OutputPage";
	public final static String PAGE_TITLE       = "Output";
	public final static String PAGE_DESCRIPTION = "Configure the rootfs output image";
	
	private Button includeBootCheckbox;
	private Button oneImageRadio;
	private Button splittedRadio;
	private Link editFstabLink;
	private Button[] formatButtons;
	private Spinner sizeSpinner;
	/**
	 * Sorted copy of the manager's output formats, taken once per page; its iteration order sets
	 * the order of formatButtons, and createImagePropArea sizes that array from it.
	 */
	private TreeSet<IRootfsFormat> formatList;
	
	/**
	 * Looked up in initializeContents and may be null when the store has no such key; performOk
	 * creates any that are still null before writing.
	 */
	private ISetting includeBootSetting;
	private ISetting imagesTypeSetting;
	private ISetting outputSizeSetting;
	
	/**
	 * Parsed project definition, or null when none parses; openFstabEditor reads it, and the link
	 * that calls it is hidden whenever it is null.
	 */
	private RootfsProject rootfs;
	
	public OutputPage() {
		formatList = new TreeSet<>(RootfsManager.getDefault().getOutputFormats());
	}

	@Override
	public Control createContents(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		
		compositeLayout.marginRight= 5;
		
		composite.setLayout(compositeLayout);	
		composite.layout(true,true);
		
		createImagePropArea(composite);
		
		return composite;
	}
	
	
	private void createImagePropArea(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
		// Four columns: the label, both radios and the fstab link fill the first row; an empty
		// label and the check box spanning three columns fill the second.
		composite.setLayout(new GridLayout(4, false));
		
		Label imageFormatLabel = new Label(composite, SWT.NONE);
		imageFormatLabel.setText("Output format:");
		
		oneImageRadio = new Button(composite, SWT.RADIO);
		oneImageRadio.setText("One image");
		// Both radios share this composite, so SWT treats them as one group: choosing one clears
		// the other and each gets an event. The format checks and size spinner are enabled only
		// while one image is chosen.
		oneImageRadio.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final boolean selection = oneImageRadio.getSelection();
				for (final Button btn : formatButtons) {
					btn.setEnabled(selection);
				}
				sizeSpinner.setEnabled(selection);
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
			
		});
		
		splittedRadio = new Button(composite, SWT.RADIO);
		splittedRadio.setText("Splitted images");
		splittedRadio.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final boolean selection = splittedRadio.getSelection();
				for (final Button btn : formatButtons) {
					btn.setEnabled(!selection);
				}
				sizeSpinner.setEnabled(!selection);
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
			
		});
		
		editFstabLink = new Link(composite, SWT.NONE);
		editFstabLink.setText("(<a>edit the fstab</a>)");
		editFstabLink.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				try {
					// A failure to open the editor is only printed; the page stays as it is.
					openFstabEditor();
				} catch (PartInitException e1) {
					e1.printStackTrace();
				}	
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
			
		});
		
		// Empty filler in the first column, so the check box lines up under the radios.
		new Label(composite, SWT.NONE).setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false, 1, 1));
		
		includeBootCheckbox = new Button(composite, SWT.CHECK);
		includeBootCheckbox.setText("Include /boot directory into image");
		includeBootCheckbox.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false, 3, 1));
		
		// The groups go into the single-column outer composite, not the four-column one, so Format
		// and Size stack under the radio area.
		Group imageFormatGrp = new Group(parent, SWT.NONE);
		imageFormatGrp.setText("Format");
		imageFormatGrp.setBackground(parent.getBackground());
		imageFormatGrp.setForeground(parent.getForeground());
		imageFormatGrp.setLayout(new GridLayout(2, true));
		imageFormatGrp.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
		
		formatButtons = new Button[formatList.size()];
		
		// i walks formatButtons in the order the set yields formats; the array was sized from the
		// same set, so every slot gets one button.
		int i = 0;
		for (final IRootfsFormat format : formatList) {
			formatButtons[i] = new Button(imageFormatGrp, SWT.CHECK);
			// Data holds the format name, which is what gets saved and matched on load; the text
			// only shows the label.
			formatButtons[i].setData(format.getName());
			formatButtons[i].setText(format.getLabel());
			i++;
		}
		
		Group imageSizeGrp = new Group(parent, SWT.NONE);
		imageSizeGrp.setText("Size");
		imageSizeGrp.setBackground(parent.getBackground());
		imageSizeGrp.setForeground(parent.getForeground());
		imageSizeGrp.setLayout(new GridLayout(2, false));
		imageSizeGrp.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
		
		sizeSpinner = new Spinner(imageSizeGrp, SWT.NONE);
		sizeSpinner.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 1, 1));
		// The minimum stays at the spinner's default of zero, the value the note below gives for
		// an autodetected size.
		sizeSpinner.setMaximum(1000000000);
		
		final Label sizeLabel = new Label(imageSizeGrp, SWT.NONE);
		sizeLabel.setText("KB");
		
		final Label sizeNoteLabel = new Label(imageSizeGrp, SWT.NONE);
		sizeNoteLabel.setText(" Note: Set size the value to 0 to autodetect image size.");
		
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}
	
	@Override
	public boolean performOk() {
		// The saved values use the same string forms that initializeContents parses back. A setting
		// missing from the store is made here, so that the choice is still saved.
		if (includeBootSetting == null) includeBootSetting = new Setting("include_boot", "include_boot", "");
		if (imagesTypeSetting == null) imagesTypeSetting = new Setting("rootfs_image_type", "rootfs_image_type", "");
		if (outputSizeSetting == null) outputSizeSetting = new Setting("output_size", "output_size", "");
		includeBootSetting.setValue( includeBootCheckbox.getSelection() ? "true" : "false" );
		imagesTypeSetting.setValue(getOutputFormats());
		// The spinner text is its number as shown, for example 2048, which initializeContents
		// turns back into an int.
		outputSizeSetting.setValue(sizeSpinner.getText());
		
		// Each setting is put into the store's internal map under the same key initializeContents
		// reads, including one just made above.
		getPackage().getSettingStore().getMapInternalSettings().put("include_boot", includeBootSetting);
		getPackage().getSettingStore().getMapInternalSettings().put("rootfs_image_type", imagesTypeSetting);
		getPackage().getSettingStore().getMapInternalSettings().put("output_size", outputSizeSetting);

		return true;
	}
	
	@Override
	protected void performDefaults() {
		// Restore Defaults reloads what the store and the parsed definition hold, dropping unsaved
		// edits on the page.
		initializeContents();
	}
	
	@Override
	public void initializeContents() {
		//get the default setting
		
		includeBootSetting = getPackage().getSettingStore().getSetting("include_boot");
		imagesTypeSetting = getPackage().getSettingStore().getSetting("rootfs_image_type");
		outputSizeSetting = getPackage().getSettingStore().getSetting("output_size");
		
		// Parsed again on each call, so Restore Defaults sees the current definition and fstab
		// file.
		rootfs = RootfsDefinitionParser.parse(getPackage().getIProject());
		if (rootfs != null) {
			// The fstab link is shown only when the definition's fstab file exists. When no
			// definition parses, the link is hidden.
			final boolean isLinkEnabled = rootfs.getFstabIFile().exists();
			editFstabLink.setVisible(isLinkEnabled);
		} else {
			editFstabLink.setVisible(false);
		}
		
		// Restore Defaults comes back here, so the radios and format checks of the last choice are
		// cleared, and the controls enabled, before the stored or defined output is shown.
		oneImageRadio.setSelection(false);
		splittedRadio.setSelection(false);
		for (final Button btn : formatButtons) {
			btn.setSelection(false);
			btn.setEnabled(true);
		}
		sizeSpinner.setEnabled(true);
		
		// With no stored value the check box keeps its current state; there is no fallback to the
		// definition here.
		if ((includeBootSetting != null)&&(!includeBootSetting.getValue().isEmpty())) {
			includeBootCheckbox.setSelection(includeBootSetting.getValue().equals("true"));
		} 
		
		if ((imagesTypeSetting != null)&&(!imagesTypeSetting.getValue().isEmpty())) {
			// A stored "splitted" disables the format and size controls; the stored output size is
			// still loaded into the spinner below.
			if (imagesTypeSetting.getValue().equals("splitted")) {
				splittedRadio.setSelection(true);
				for (final Button btn : formatButtons) {
					btn.setEnabled(false);
				}
				sizeSpinner.setEnabled(false);
			} else {
				oneImageRadio.setSelection(true);
			}
			// Every button whose data equals a stored name gets checked.
			for (final String format : getOutputFormats(imagesTypeSetting.getValue())) {
				for (final Button btn : formatButtons) {
					if (((String)btn.getData()).equals(format)) {
						btn.setSelection(true);
					}
				}
			}
		} else if (rootfs != null) {
			// Reached only when no image type is stored; with no definition either, both radios
			// stay cleared and every format unchecked.
			initOutputFormats(rootfs);
		}
		
		// A stored size wins over the definition's output_size; either is read with
		// Integer.parseInt, so a value that is not a plain int throws NumberFormatException.
		if ((outputSizeSetting != null)&&(!outputSizeSetting.getValue().isEmpty())) {
			if (!outputSizeSetting.getValue().isEmpty()) {
				sizeSpinner.setSelection(Integer.parseInt(outputSizeSetting.getValue()));
			}
		} else if ((rootfs != null) && (rootfs.getProperties().get("output_size") != null) && (!((String) rootfs.getProperties().get("output_size")).isEmpty())) {
			sizeSpinner.setSelection(Integer.parseInt((String) rootfs.getProperties().get("output_size")));
		}
	}
	
	private void initOutputFormats(final RootfsProject rootfs) {
		// getOutputFormat() must not return null. In the "splitted" case no format is checked, and
		// the format and size controls are disabled.
		if (rootfs.getOutputFormat().equals("splitted")) {
			splittedRadio.setSelection(true);
			for (final Button btn : formatButtons) {
				btn.setEnabled(false);
			}
			sizeSpinner.setEnabled(false);
			return;
		}
		oneImageRadio.setSelection(true);
		// Names from the definition are matched against button data; a name with no button checks
		// nothing.
		for (final String format : RootfsManager.getOutputFormats(rootfs)) {
			for (final Button btn : formatButtons) {
				if (((String)btn.getData()).equals(format)) {
					btn.setSelection(true);
				}
			}
		}
	}
	
	/**
	 * Builds the rootfs_image_type value: for one image, the checked format names, sorted and
	 * deduplicated by the TreeSet and joined by single spaces; "splitted" for split images; empty
	 * when no radio is chosen. Example: checks with data "b" then "a" give "a b"; one image with
	 * nothing checked also gives an empty string.
	 */
	private String getOutputFormats() {
		if (oneImageRadio.getSelection()) {
			final StringBuilder strBuilder = new StringBuilder();
			final TreeSet<String> formats = new TreeSet<>();
			
			for (final Button btn : formatButtons) {
				if (btn.getSelection()) {
					formats.add((String)btn.getData());
				}
			}
			
			// The space goes only between names, so no trailing separator can turn into an empty
			// name when the value is split on load.
			for (final Iterator<String> it = formats.iterator(); it.hasNext(); ) { 
				strBuilder.append(it.next());
				if (it.hasNext()) {
					strBuilder.append(" ");
				}
			}
			return strBuilder.toString();
		} else if (splittedRadio.getSelection()) {
			return "splitted";
		}
		return "";
	}
	
	/**
	 * Splits a stored value back into names at each single space: "a b" gives {"a", "b"}, and a
	 * value with no space, such as "splitted", comes back as a one-element array.
	 */
	private static String []getOutputFormats(final String formatsList) {
		if (!formatsList.contains(" ")) {
			return new String[] { formatsList };
		}
		return formatsList.split(" ");
	}
	/**
	 * Opens the definition's fstab file on the active workbench page with the rootfs manifest
	 * editor id; nothing opens when the file is missing, and PartInitException goes back to the
	 * link's listener.
	 */
	public void openFstabEditor() throws PartInitException {
		final IFile fstabFile = rootfs.getFstabIFile();
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (fstabFile.exists()) {
			IDE.openEditor(page,  fstabFile, "fr.ac6.linux.rootfs.ui.editors.rootfsManifestEditor");
		}
	}
}
