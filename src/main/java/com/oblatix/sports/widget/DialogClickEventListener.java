/*
 * Empty callbacks for dialog buttons and dismissal; subclasses override only those they need.
 */
package com.oblatix.sports.widget;

public class DialogClickEventListener {
    public void onPositiveClick() {
    }

    public void onNegativeClick() {
    }

    public void onNeutralClick() {
    }

    public void onDismiss() {
    }
}
