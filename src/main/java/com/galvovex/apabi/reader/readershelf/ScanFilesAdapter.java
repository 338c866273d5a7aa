/*
 * Binds a list of scanned file nodes to list rows and lets the user tick files. Each row shows the
 * node's name, path and icon, plus a tip when the node already exists. A checkbox appears only for
 * nodes that are files, do not already exist, and are drawn while checkbox mode is on. Ticks are
 * kept as row positions in selectedItems and copied into each node's checked flag. After each
 * click the adapter works out whether every selectable row is ticked and reports it through the
 * StateUpdater, which must be set before the first click. setFiles must be called before rows are
 * drawn.
 */
package com.galvovex.apabi.reader.readershelf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描结果列表的适配器，列表数据与扫描结果绑定，不做即时缓存
 * 
 */
public class ScanFilesAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	private List<ScanFileNode> files = null; // 数据源
	/**
	 * Holds list positions, not nodes, so it stays valid only while the list given to setFiles
	 * keeps its order.
	 */
	private List<Integer> selectedItems = new ArrayList<Integer>(); // ListVie中选中的Item项
	private boolean showCheckBox = false;
	private StateUpdater updater = null;

	public ScanFilesAdapter(LayoutInflater inflater) {
		layoutInflater = inflater;
	}

	@Override
	public int getCount() {
		// Zero rows are reported until setFiles supplies a list.
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused, so a recycled view still carries the last row's checkbox state; every
		// branch below resets visibility and the checked state.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.apabi_scan_book_listitem, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.apabi_item_title);
		TextView path = (TextView) convertView.findViewById(R.id.apabi_item_path);
		ImageView icon = (ImageView) convertView.findViewById(R.id.apabi_item_icon);
		TextView existTip = (TextView) convertView.findViewById(R.id.apabi_item_exist_tip);
		final CheckBox checBox = (CheckBox) convertView.findViewById(R.id.apabi_item_checkbox);

		final ScanFileNode node = files.get(position);
		title.setText(node.getFileName());
		path.setText(node.getFullPath());
		icon.setImageResource(node.getIconResId());

		if (node.getIsExist()) {
			existTip.setVisibility(View.VISIBLE);
		} else {
			existTip.setVisibility(View.GONE);
		}

		// The same test, being a file and not existing, decides what notifySelectAll selects and
		// what isSelectedAll counts.
		if (node.getIsFile() && !node.getIsExist() && showCheckBox) {
			checBox.setVisibility(View.VISIBLE);
			// The tick is restored from selectedItems rather than from the node, so a recycled row
			// shows this position's state.
			checBox.setChecked(selectedItems.contains(position));
			checBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					node.setChecked(checBox.isChecked());
					if (checBox.isChecked()) {
						selectedItems.add(position);
					} else {
						// The cast to Integer makes List.remove drop the value position instead of
						// the element at index position.
						selectedItems.remove((Integer) position);
					}
					updater.updateSelectAllState(isSelectedAll());
				}
			});
		} else {
			checBox.setVisibility(View.GONE);
		}
		return convertView;
	}
	

	public List<ScanFileNode> getFiles() {
		return files;
	}

	public void setFiles(List<ScanFileNode> files) {
		this.files = files;
	}

	public List<Integer> getSelectedItems() {
		return selectedItems;
	}

	public void clearSelectedItem() {
		selectedItems.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * 是否全选
	 * @param isSelectedAll true为全选，否则仅刷新列表
	 */
	public void notifySelectAll(boolean isSelectedAll) {
		if (isSelectedAll) {
			selectedItems.clear();
			// Select-all replaces the selection with every selectable index; passing false leaves
			// the selection as it is and only redraws.
			for (int i = 0; i < this.files.size(); i++) {
				if (this.files.get(i).getIsFile() && !this.files.get(i).getIsExist()) {
					selectedItems.add(i);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 判断列表项是否全选
	 */
	private boolean isSelectedAll() {
		// Counts rows that cannot be ticked and compares the selection with the rest: 10 nodes
		// with 3 such rows count as all selected once 7 positions are ticked.
		int existNum = 0;
		for (ScanFileNode f : files) {
			if (!f.getIsFile() || f.getIsExist()) {
				existNum++;
			}
		}
		return selectedItems.size() == files.size() - existNum;
	}

	/**
	 * 是否显示Item的checkbox
	 *
	 */
	public void showCheckBox(boolean showCheckBox) {
		// Only stores the flag; rows change once the list is redrawn, for example through
		// notifySelectAll(false).
		this.showCheckBox = showCheckBox;
	}

	/**
	 * 更新视图控件状态
	 *
	 */
	public static interface StateUpdater {
		/**
		 * 更新视图控件状态
		 *
		 * @param isSelectedAll true为全选，否则为全部取消
		 */
		public void updateSelectAllState(boolean isSelectedAll);
	}

	public void setUpdater(StateUpdater updater) {
		this.updater = updater;
	}
}
