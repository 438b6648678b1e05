/*
 * Gives page fragments a typed view of their host: the inherited activity field is cast to the
 * chosen activity type T.
 */
package content;

import com.prisario.music.activity.base.BaseActivity;

import base.BaseFragment;

/**
 * A page shown in the content container of another fragment; T is the type of the screen that
 * hosts it.
 */
public abstract class ContentFragment<T extends BaseActivity> extends BaseFragment {

    /**
     * Because of erasure the cast is not checked here. If the host is not a T, the
     * ClassCastException appears where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    protected T getHostActivity() {
        return (T) activity;
    }
}
