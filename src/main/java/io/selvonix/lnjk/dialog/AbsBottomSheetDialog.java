/*
 * Base for bottom-sheet dialogs that report one string choice through OnSelectListener. onStart
 * finds the sheet's BottomSheetBehavior after layout and attaches a callback that sets the state
 * back to collapsed whenever a drag starts. Subclasses only build their views and call
 * mOnSelectListener.
 */
package io.selvonix.lnjk.dialog;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

public abstract class AbsBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Package-visible so subclasses can call it directly; it may be null, so callers check it
     * before use.
     */
    OnSelectListener mOnSelectListener;


    public interface OnSelectListener {
        void onSelected(String result);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    private BottomSheetBehavior<View> mBottomSheetBehavior;
    /**
     * Whenever the user starts dragging, the state is set back to collapsed, so a drag does not
     * leave the sheet in another state.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        final View view = getView();
        // Posted so the fragment view is already inside the sheet container, whose
        // CoordinatorLayout params carry the behavior. The container background is cleared so the
        // layout's own background shows.
        view.post(() -> {
            View parent = (View) view.getParent();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            mBottomSheetBehavior = (BottomSheetBehavior<View>) params.getBehavior();
            mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            parent.setBackgroundColor(Color.TRANSPARENT);
        });
    }
}
