/*
 * A BaseAdapter backed by a nullable ArrayList, with counts, items and ids derived from that list.
 * Subclasses supply only getView. A ListView reference can be stored alongside for their use.
 */
package base.utils.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 类似于ArrayAdapter&lt;T&gt;，持有T类型的数据列表，
 * 子类只需实现getView。
 *
 * @param <T>          泛型类型。
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
	public Context context;
	protected ArrayList<T> items;
	protected ListView listView;

	/**
	 * observer为null时忽略，不交给父类处理。
	 * @param observer
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public ListDataAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null when no list is set; a position outside the list throws from ArrayList.get.
		return items == null ? null : items.get(position);
	}

	public void setItems(ArrayList<T> items) {
		// Keeps the caller's list itself, so later edits to it show only after another
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	public ArrayList<T> getItems() {
		return this.items;
	}

	public void setItemsArray(T[] itemarray) {
		// 按数组长度预分配列表容量
		ArrayList<T> items_tmp = new ArrayList<T>(itemarray.length);
		// Copies the array in order, so the adapter does not share storage with it.
		for (T tmp : itemarray) {
			items_tmp.add(tmp);
		}
		setItems(items_tmp);
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView view) {
		listView = view;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items move.
		return (long) position;
	}

	@Override
	public abstract View getView(int position, View contentView, ViewGroup parent);

}
