/*
 * Bottom-sheet date picker that reports the chosen date as a zero-padded year-month-day string
 * through the inherited OnSelectListener, then closes. Future dates cannot be chosen, because the
 * picker's maximum is set to the current time when the view is built.
 */
package io.selvonix.lnjk.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import io.selvonix.lnjk.R;

public class BottomDatePickerDialog extends AbsBottomSheetDialog {

    /**
     * The arguments bundle is empty; the dialog takes no input.
     */
    public static BottomDatePickerDialog newInstance() {
        Bundle args = new Bundle();
        BottomDatePickerDialog fragment = new BottomDatePickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private View mTvConfirm;
    private DatePicker mDatePicker;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the inflated layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_bottom_dialog_date, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTvConfirm = view.findViewById(R.id.tv_dialog_confirm);
        mDatePicker = view.findViewById(R.id.datePicker);

        // The maximum is fixed when the view is created, so a dialog left open past midnight still
        // caps at the earlier day.
        mDatePicker.setMaxDate(System.currentTimeMillis());
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based, so 1 is added; month index 2 and day 5 give
                // "-03-05". The year goes through %s without padding.
                String result = String.format("%s-%s-%s",
                        mDatePicker.getYear(),
                        String.format("%02d", mDatePicker.getMonth() + 1),
                        String.format("%02d", mDatePicker.getDayOfMonth())
                );
                // Without a listener the choice is dropped, but the dialog still closes.
                if (mOnSelectListener != null)
                    mOnSelectListener.onSelected(result);
                dismiss();
            }
        });
    }
}
