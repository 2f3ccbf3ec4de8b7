/*
 * Builds a row of equally weighted radio buttons, one per title, and manages their checked state
 * itself. initialzeData keeps the title list and inflates a button for each entry, indexed by
 * title name. A click, or a call to select, unchecks every button, checks the matching one and
 * reports the title to the registered listener.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ruffian.library.widget.RRadioButton;
import com.selredor.tools.L;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.InviteDetailTitleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuGroupView extends LinearLayout {
    /**
     * Keyed by title name, so a duplicate name keeps only the last button in the map.
     */
    private Map<String, RRadioButton> buttons = new HashMap<>();
    private Context mContext;
    private List<InviteDetailTitleBean.DataBean> data = new ArrayList<>();

    public MenuGroupView(Context context) {
        this(context, null);
    }

    public MenuGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Each call appends new buttons and keeps the ones already added.
     */
    public void initialzeData(List<InviteDetailTitleBean.DataBean> data) {
        this.data = data;
        for (InviteDetailTitleBean.DataBean dataBean : data) {
            addMenu(dataBean);
        }
    }

    private void addMenu(InviteDetailTitleBean.DataBean dataBean) {
        final View root = inflate(mContext, R.layout.item_invitationfooter_radio, null);
        RRadioButton radioButton = root.findViewById(R.id.tv_invitation_radio1);
        radioButton.setText(dataBean.getTitleName());
        buttons.put(dataBean.getTitleName(), radioButton);
        // Zero width with weight 1 gives each button an equal share of the row width when the
        // layout is horizontal.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        addView(root, lp);
        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e("==================1");
                select(dataBean);
            }
        });
    }

    public void select(InviteDetailTitleBean.DataBean dataBean) {
        resetChecked();
        // The title must already have a button, because the map lookup result is used directly.
        buttons.get(dataBean.getTitleName()).setChecked(true);
        // The listener fires once for each entry in data whose name matches, so a title missing
        // from the list checks its button but reports nothing.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getTitleName().equals(dataBean.getTitleName())) {
                if (menuListener != null) {
                    menuListener.menuClieckListener(dataBean);
                }
            }
        }
    }


    private void resetChecked() {
        for (RRadioButton rRadioButton : buttons.values()) {
            rRadioButton.setChecked(false);
        }
    }

    private OnMenuClieckListener menuListener;

    public interface OnMenuClieckListener {
        void menuClieckListener(InviteDetailTitleBean.DataBean dataBean);
    }

    public void setOnMenuClieckListener(OnMenuClieckListener listener) {
        this.menuListener = listener;
    }

    public void notifyDataChanged() {

    }
}
