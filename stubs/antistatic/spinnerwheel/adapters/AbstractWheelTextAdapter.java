// Stands in for android-spinnerwheel's AbstractWheelTextAdapter: the items of a wheel as text.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class AbstractWheelTextAdapter {
	protected final Context context;
	private final DataSetObservable observers = new DataSetObservable();
	private int textSize = 20;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	/** The text of item index, or null outside 0..getItemsCount()-1. */
	public abstract CharSequence getItemText(int index);

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		notifyDataChangedEvent();
	}

	public int getTextSize() {
		return textSize;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}

	protected void notifyDataChangedEvent() {
		observers.notifyChanged();
	}
}
