// Stands in for android-spinnerwheel's ArrayWheelAdapter: wheel items from an array, shown with toString().
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	/** itemResource (an item layout) is not used: the wheel draws the item text itself. */
	public ArrayWheelAdapter(Context context, T[] items, int itemResource) {
		this(context, items);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	public T getItemData(int index) {
		return items[index];
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length || items[index] == null)
			return null;
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}
}
