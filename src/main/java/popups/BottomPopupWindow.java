package popups;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup shown over a fragment's root view. Callers pass the popup's own content view to
 * showAtLocation; it is not attached to a window yet, so the popup is shown against root instead.
 */
public class BottomPopupWindow extends PopupWindow {

    private final ViewGroup root;

    public BottomPopupWindow(ViewGroup root, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.root = root;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(this.root, gravity, x, y);
    }
}
