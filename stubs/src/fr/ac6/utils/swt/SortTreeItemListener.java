// Stand-in for fr.ac6.utils.swt.SortTreeItemListener (a utility of another plug-in): sorts a tree by a
// column.
package fr.ac6.utils.swt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Clicking a column sorts the tree's top items by that column's text, each click on the same column
 * reversing the order. The items keep their texts, data, checks and children.
 */
public class SortTreeItemListener extends SelectionAdapter {
	private record Row(String[] texts, Object data, boolean checked, List<Row> children) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final TreeColumn column = (TreeColumn) e.widget;
		final Tree tree = column.getParent();
		final int index = tree.indexOf(column);
		final int direction = tree.getSortColumn() == column && tree.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
		final List<Row> rows = save(tree.getItems(), tree.getColumnCount());
		final Comparator<Row> order = Comparator.comparing(row -> row.texts()[index]);
		rows.sort(direction == SWT.UP ? order : order.reversed());
		tree.removeAll();
		for (Row row : rows) restore(new TreeItem(tree, SWT.NONE), row);
		tree.setSortColumn(column);
		tree.setSortDirection(direction);
	}

	private static List<Row> save(TreeItem[] items, int columns) {
		final List<Row> rows = new ArrayList<>();
		for (TreeItem item : items) {
			final String[] texts = new String[columns];
			for (int i = 0; i < columns; i++) texts[i] = item.getText(i);
			rows.add(new Row(texts, item.getData(), item.getChecked(), save(item.getItems(), columns)));
		}
		return rows;
	}

	private static void restore(TreeItem item, Row row) {
		item.setText(row.texts());
		item.setData(row.data());
		item.setChecked(row.checked());
		for (Row child : row.children()) restore(new TreeItem(item, SWT.NONE), child);
	}
}
