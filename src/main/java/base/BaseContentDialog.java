/*
 * Places BaseDialog's window at the bottom in onStart, after super has set it up, and asks for
 * full width and no dimming through the BaseDialog2 hooks.
 */
package base;

import android.view.Gravity;

/**
 * A BaseDialog that sits full-width at the bottom of the screen without dimming what is behind,
 * so the screen it acts on (e.g. the lyrics being adjusted) stays in view.
 */
public abstract class BaseContentDialog extends BaseDialog {

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        return 0f;
    }
}
