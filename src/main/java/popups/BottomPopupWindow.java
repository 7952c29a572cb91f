package popups;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.pelbeza.pgcloud.R;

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
        // parent is ignored. The popup is always placed against root.
        super.showAtLocation(this.root, gravity, x, y);
    }

    /**
     * Shows the content full width at the bottom of root, sliding up, with the title in its
     * popupTitle; only its popupCloseButton (or the caller) dismisses it.
     */
    public static BottomPopupWindow showAtBottom(ViewGroup root, View contentView, String title) {
        // Full width and as high as its content. Focusable, so it receives keyboard input.
        BottomPopupWindow popupWindow = new BottomPopupWindow(root, contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.SlideUpAnimation);
        // Tapping outside does not close it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        // contentView must hold popupTitle and popupCloseButton, or these lines throw.
        TextView popupTitle = contentView.findViewById(R.id.popupTitle);
        popupTitle.setText(title);
        contentView.findViewById(R.id.popupCloseButton).setOnClickListener(view -> popupWindow.dismiss());
        return popupWindow;
    }
}
