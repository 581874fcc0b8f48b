/* Stand-in for the kankan wheel widget's kankan.wheel.widget.OnWheelChangedListener (no served package has it). */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
