// Stands in for android-spinnerwheel's OnWheelChangedListener: told of every change of a wheel's current item.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
