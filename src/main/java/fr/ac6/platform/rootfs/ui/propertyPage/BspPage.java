/*
 * Property page that chooses which kernel and module packages of the current platform go into a
 * rootfs, down to single sub-packages. initializeContents fills two check trees. Each tree has one
 * root per non-native, non-rootfs kernel or module package and one child per sub-package, and
 * children whose full names are in the list_packages setting start checked. Listeners keep root
 * and child checks consistent while the user edits. performOk turns checked roots into runtime
 * dependencies pinned with "equals" to the package version, and rewrites list_packages from the
 * checked children. listPagePkgName and currentSelectionList limit both changes to the entries
 * this page manages.
 */
package fr.ac6.platform.rootfs.ui.propertyPage;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.core.RootfsPlatformPackage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.utils.SplitUtils;
import fr.ac6.utils.swt.SortTreeItemListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class BspPage extends PackagePropertyPage {

	public static final String PAGE_ID = "fr.ac6.platform.rootfs.ui.propertyPage.BspPage";
	public static final String PAGE_TITLE = "BSP";
	public static final String PAGE_DESCRIPTION = "Board support package. Select the kernel and modules to install";
	
	public final static String BOOTLOADER_TREE_LABEL = "Select the bootloader to add to the filesystem:";
	public final static String KERNEL_TREE_LABEL = "Select the kernel to add to the filesystem:";
	public final static String MODULES_TREE_LABEL = "Select the modules to add to the filesystem:";
	
	public final static String TABLE_NAME_COLUMN = "Name";
	public final static String TABLE_VERSION_COLUMN = "Version";
	public final static String TABLE_REV_COLUMN = "Rev";
				
	private Button selectAllButton;
	private Button deselectAllButton;
	private Tree kernelTree;
	private Tree modulesTree;
	private ISetting listPkgsSetting;
	/**
	 * Names of every package that initializeContents gave a root row. performOk drops pinned
	 * runtime dependencies only when their name is in this set.
	 */
	private Set<String> listPagePkgName;
	/**
	 * Sub-package names that were checked at load time or at the last save. They are removed from the
	 * setting before the current checks are added, so entries this page did not show are kept.
	 */
	ArrayList<String> currentSelectionList;

	public Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		GridLayout gdl = new GridLayout();
		// Layout
		gdl.numColumns = 2;
		gdl.makeColumnsEqualWidth = true;
		gdl.marginHeight = 0;
		gdl.marginWidth = 0;
		gdl.marginRight = 5;
		composite.setLayout(gdl);
		composite.layout(true, true);

		// Kernel list
		Label label = createLabel(composite, SWT.LEFT, KERNEL_TREE_LABEL, null,  new GridData(SWT.FILL, SWT.TOP,			true, false, 2, 1));
		label.setFont(composite.getFont());
		
		// Root items hold the IPlatformPackage as data; child items hold the sub-package full name
		// as a String.
		kernelTree = new Tree(composite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		kernelTree.setHeaderVisible(true);
		kernelTree.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.widthHint = 200;
		gd.heightHint = 100;
		kernelTree.setLayoutData(gd);
		kernelTree.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				 TreeItem ti = (TreeItem) e.item;
				
				 if (ti != null) {
						if (isRoot(ti)) {
							// Selection of a kernel => select all subtrees
							for (TreeItem child : ti.getItems()) {
								child.setChecked(ti.getChecked());
							}
						} else {
							// Selection of a subtree => select/unselect the kernel if needed
							TreeItem parent = ti.getParentItem();
							// A root stays checked while at least one of its children is checked,
							// and is unchecked once none is.
							boolean parentChecked = false;
							for (TreeItem child : parent.getItems())
								parentChecked |= child.getChecked();
							parent.setChecked(parentChecked);
						}
				 }
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public boolean isRoot(TreeItem ti) {
				if(ti.getParentItem() == null)
					return true;	
				return false;
			}
		});
		
		TreeColumn tc = new TreeColumn(kernelTree, SWT.LEFT, 0);
		tc.setText(TABLE_NAME_COLUMN);
		tc.setWidth(420);
		tc.addSelectionListener(new SortTreeItemListener());

		tc = new TreeColumn(kernelTree, SWT.RIGHT, 1);
		tc.setText(TABLE_VERSION_COLUMN);
		tc.setWidth(100);
		tc.addSelectionListener(new SortTreeItemListener());

		tc = new TreeColumn(kernelTree, SWT.RIGHT, 2);
		tc.setText(TABLE_REV_COLUMN);
		tc.setWidth(40);
		tc.setResizable(false);
		tc.addSelectionListener(new SortTreeItemListener());
		
		// Modules list
		label = createLabel(composite, SWT.LEFT, MODULES_TREE_LABEL, null,  new GridData(SWT.FILL, SWT.TOP,			true, false, 2, 1));
		label.setFont(composite.getFont());
		
		modulesTree = new Tree(composite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Unlike the kernel tree, this tree does not call setHeaderVisible, so its column headers
		// stay hidden.
		modulesTree.setLinesVisible(true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.widthHint = 200;
		gd.heightHint = 200;
		modulesTree.setLayoutData(gd);
		modulesTree.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				 TreeItem ti = (TreeItem) e.item;
				
				 if (ti != null) {
						if (isRoot(ti)) {
							// Selection of a module => select all subtrees if needed
														
							if (ti.getChecked()) {
								// Cases of check
								for (TreeItem child : ti.getItems()) {
									// Checking a module root checks only the child whose name
									// equals the root's name, ignoring case. For example, root
									// "foo" with children "foo" and "foo-dev" checks only "foo",
									// and "foo-dev" keeps its state. Unchecking clears every
									// child.
									if (child.getText().equalsIgnoreCase(ti.getText())) {
										child.setChecked(ti.getChecked());
									}
								}
							} else {
								// Unchecked
								for (TreeItem child : ti.getItems()) {
									child.setChecked(ti.getChecked());
								}	
							}
							
						} else {
							// Selection of a subtree => select/unselect the module if needed
							TreeItem parent = ti.getParentItem();
							boolean parentChecked = false;
							for (TreeItem child : parent.getItems())
								parentChecked |= child.getChecked();
							parent.setChecked(parentChecked);
						}
				 }
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public boolean isRoot(TreeItem ti) {
				if(ti.getParentItem() == null)
					return true;	
				return false;
			}
		});
		
		TreeColumn tcModule = new TreeColumn(modulesTree, SWT.LEFT, 0);
		tcModule.setText(TABLE_NAME_COLUMN);
		tcModule.setWidth(420);
		tcModule.addSelectionListener(new SortTreeItemListener());

		tcModule = new TreeColumn(modulesTree, SWT.RIGHT, 1);
		tcModule.setText(TABLE_VERSION_COLUMN);
		tcModule.setWidth(100);
		tcModule.addSelectionListener(new SortTreeItemListener());

		tcModule = new TreeColumn(modulesTree, SWT.RIGHT, 2);
		tcModule.setText(TABLE_REV_COLUMN);
		tcModule.setWidth(40);
		tcModule.setResizable(false);
		tcModule.addSelectionListener(new SortTreeItemListener());
		
		// Buttons 
		selectAllButton = createButton(composite, "Select all", null, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Select all and Deselect all act only on the modules tree; the kernel tree keeps its
		// checks.
		selectAllButton.addSelectionListener(new TableCheckButtonSelectionListener(TableCheckButtonSelectionListener.CHECK_ALL)); 
		deselectAllButton = createButton(composite, "Deselect all", null, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		deselectAllButton.addSelectionListener(new TableCheckButtonSelectionListener(TableCheckButtonSelectionListener.UNCHECK_ALL)); 

		return composite;
	}

	public String getTitle() {
		return PAGE_TITLE;
	}

	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	public boolean performOk() {	
		// Save choices

		if (kernelTree != null && modulesTree != null) {
			// Child selections are gathered before the dependencies change; only children under a
			// checked root are counted.
			Set<TreeItem> kernelSelection = getSelectedSplitted(kernelTree);
			Set<TreeItem> modulesSelection = getSelectedSplitted(modulesTree);
			
			// Get the dependencies and discard dependencies with version set automatically before
			Set<IPackageDependency> dependencies = getPackage().getDependencies();
			// Runtime dependencies pinned with "equals" to a package shown on this page are
			// removed, so the checks below can rebuild them. Other runtime dependencies and all
			// non-runtime ones stay.
			Iterator<IPackageDependency> iterator = dependencies.iterator();
			while (iterator.hasNext()) {
				IPackageDependency dep = iterator.next();
				if (dep.isRuntime() && dep.getVersionComparator().equals("equals")) {
					if (listPagePkgName.contains(dep.getName())) iterator.remove();
				}
			}
			
			// Add the new dependencies
			for (TreeItem item : kernelTree.getItems()) {
				if (item.getChecked()) {
					IPlatformPackage pkg = (IPlatformPackage) item.getData();
					IPackageDependency pkgDep = new PackageDependency("runtime", pkg.getName());
					pkgDep.setVersionComparator("equals");
					pkgDep.setVersion(pkg.getVersion());
					dependencies.add(pkgDep);
				}
			}
			
			for (TreeItem item : modulesTree.getItems()) {
				if (item.getChecked()) {
					IPlatformPackage pkg = (IPlatformPackage) item.getData();
					IPackageDependency pkgDep = new PackageDependency("runtime", pkg.getName());
					pkgDep.setVersionComparator("equals");
					pkgDep.setVersion(pkg.getVersion());
					dependencies.add(pkgDep);
				}
			}	
			
			// Get back the other dependencies
			for (IPackageDependency pkgDep : getPackage().getDependencies()) {
				if (pkgDep.isRuntime() == false) {
					dependencies.add(pkgDep);
				}
			}
			
			// Modifies the running setting
			listPkgsSetting = getPackage().getSettingStore().getSetting("list_packages");
			// The stored list is the starting point, so entries this page never showed survive.
			// Removing currentSelectionList drops only what this page had checked before. Example:
			// stored [a, b, k1] with current [k1] and now checked [k2] gives [a, b, k2].
			ArrayList<String> newSelectionList = RootfsPlatformPackage.getListPackagesFromSetting(listPkgsSetting);
			newSelectionList.removeAll(currentSelectionList); // remove old items
			// Reset here so that the next save removes exactly what this save adds.
			currentSelectionList = new ArrayList<>();
			
			// Read back the kernel sub-trees
			for (TreeItem item : kernelSelection) {
				newSelectionList.add((String) item.getData());
				currentSelectionList.add((String) item.getData());
			}
			
			// Read back the modules sub-trees
			for (TreeItem item : modulesSelection) {
				newSelectionList.add((String) item.getData());
				currentSelectionList.add((String) item.getData());
			}
			
			// Write the result
			Collections.sort(newSelectionList);
			StringBuilder sb = new StringBuilder();
			for (String name : newSelectionList) {
				if (sb.length() > 0) sb.append(":");
				sb.append(name);
			}
			
			// Without a list_packages setting nothing is stored: neither the list nor the rebuilt
			// dependencies.
			if (listPkgsSetting != null) {
				// Modifies the running setting
				listPkgsSetting.setValue(sb.toString());	
				getPackage().getSettingStore().getMapInternalSettings().put("list_packages", listPkgsSetting);
				// Modifies the package
				getPackage().setDependencies(dependencies);
			}
			
		}
		
		// Always returns true; an OK press is never refused by this page.
		return true;
	}
	
	protected void performDefaults() {
		// Both trees are cleared first, otherwise initializeContents would append duplicate rows.
		// It also resets listPagePkgName and currentSelectionList.
		kernelTree.removeAll();
		modulesTree.removeAll();
		initializeContents();
	}
	
	/**
	 * Returns the checked children of checked roots, in tree order. A checked child under an
	 * unchecked root is ignored.
	 */
	private Set<TreeItem> getSelectedSplitted(Tree tree) {
		Set<TreeItem> selection = new LinkedHashSet<>();
		
		for (TreeItem parentItem : tree.getItems()) {
			// for each items by package
			if (parentItem.getChecked()) {
				for (TreeItem item : parentItem.getItems()) {
					if (item.getChecked()) {
						selection.add(item);
					}
				}
			}
		}
		return selection;
	}
	
	/** Initialize tables
	 * 
	 */
	public void initializeContents() {
		listPagePkgName = new HashSet<>();
		listPkgsSetting = getPackage().getSettingStore().getSetting("list_packages");
		ArrayList<String> listPkgId = RootfsPlatformPackage.getListPackagesFromSetting(listPkgsSetting);

		currentSelectionList = new ArrayList<>();
		
		Set<String> setPackagesId = getPlatform().getListPackages();
		for (String id : setPackagesId) {
			IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(id);
			TreeItem ti = null;
			// Packages that are missing, native or rootfs are skipped, and so are ones that are
			// neither kernel nor module. The continue also keeps those names out of
			// listPagePkgName.
			if (pkg != null && !pkg.isNative() && !PlatformManager.isRootfsPackage(pkg)) {
				if (PlatformManager.isKernelPackage(pkg)) {
					ti = new TreeItem(kernelTree, SWT.NULL);
				} else if (PlatformManager.isModulePackage(pkg)) {
					ti = new TreeItem(modulesTree, SWT.NULL);
				} else {
					continue;
				}
				ti.setText(0, pkg.getName());
				ti.setText(1, pkg.getVersion());
				ti.setText(2, pkg.getRevision());
				ti.setData(pkg);
				
				// Case of splitted package
				ISetting splitPackSetting = pkg.getSettingStore().getSetting("splitted_packages");
				// Child rows come from splitted_packages: one child per listed name, or a single
				// child named after the package when the list is null or empty. A package without
				// that setting gets a root with no children, so it adds nothing to list_packages.
				if (splitPackSetting != null) {
					String[] names = SplitUtils.getSubPackageArray(splitPackSetting);
					if (names != null && names.length > 0) {
						for (String name : names) {
							// For all splitted packages, set items
							
							TreeItem tiSplitted = new TreeItem(ti, SWT.NULL);
							String subPackFullName = pkg.getSubPackageFullName(name);
							tiSplitted.setText(0, name);
							tiSplitted.setData(subPackFullName);
							
							// A stored child check also checks its root, so a package with any
							// stored sub-package starts checked. The name is also recorded in
							// currentSelectionList so a later save can replace it.
							if (listPkgId.contains(subPackFullName)) {
								tiSplitted.setChecked(true);
								ti.setChecked(true);
								currentSelectionList.add(subPackFullName);
							}
						}
					} else {
						// Case of unique subpackage (name=packagename)
						TreeItem tiSplitted = new TreeItem(ti, SWT.NULL);
						String subPackFullName = pkg.getSubPackageFullName(pkg.getName());
						tiSplitted.setText(0, pkg.getName());
						tiSplitted.setData(subPackFullName);
						if (listPkgId.contains(subPackFullName)) {
							tiSplitted.setChecked(true);
							ti.setChecked(true);
							currentSelectionList.add(subPackFullName);
						}
					}		
				}
				
				
				// For the overwriting dependencies
				listPagePkgName.add(pkg.getName());
				
			}
		}		
	}

	/**
	 * Sets every root and child of the modules tree to one fixed state; the boolean passed to the
	 * constructor decides whether that means check or uncheck.
	 */
	private class TableCheckButtonSelectionListener implements SelectionListener {
		public static final boolean CHECK_ALL = true;
		public static final boolean UNCHECK_ALL = false;
		
		private boolean checked;

		public TableCheckButtonSelectionListener(boolean checked) {
			this.checked = checked;
		}
		
		public void widgetSelected(SelectionEvent e) {
			for (TreeItem item : modulesTree.getItems()) {
				item.setChecked(checked);
				for (TreeItem subItem : item.getItems()) {
					subItem.setChecked(checked);
				}
			}			
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

	}
}
