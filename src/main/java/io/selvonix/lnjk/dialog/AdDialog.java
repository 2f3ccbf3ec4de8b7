/*
 * Advertisement dialog that loads an image from a ReachButton bean. Tapping the image opens
 * IntegralDetailActivity or DiscoveryActivity, depending on the bean's jump type, and then closes
 * the dialog. setData stores the bean both in the field and in the arguments, and onCreateView
 * reads it back from the arguments. The close icon only dismisses.
 */
package io.selvonix.lnjk.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.IntegralDetailActivity;
import io.selvonix.lnjk.bean.InvitationBean;

public class AdDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Must be set through setData before the view is created; initView and onClick both read it
     * without a null check. setData keeps it in the arguments too, so a recreated dialog has it.
     */
    private InvitationBean.DataBean.ChildBean.ReachButton mBean;
    private ImageView ivAdvertise;
    private ImageView ivClose;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_advertise, container, false);
        // Reading the bean back from the arguments makes the field match what setData stored,
        // including after the fragment is recreated.
        mBean = (InvitationBean.DataBean.ChildBean.ReachButton) getArguments().getSerializable("bean");
        initView(view);
        // A transparent window background removes the default dialog frame around the image.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    private void initView(View view) {
        ivAdvertise = view.findViewById(R.id.iv_dialog_advertise);
        Glide.with(view.getContext())
                .load(mBean.getImg())
                .into(ivAdvertise);

        ivAdvertise.setOnClickListener(this);

        ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
    }

    /**
     * Call before showing the dialog, because onCreateView reads the bean from the arguments set
     * here.
     */
    public void setData(InvitationBean.DataBean.ChildBean.ReachButton bean) {
        mBean = bean;
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        setArguments(args);
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose)
            dismiss();
        else if (v == ivAdvertise) {
            // Jump type 0 opens IntegralDetailActivity with no extras. Any other value passes the
            // bean's jump URL to DiscoveryActivity, with an empty first string.
            if (mBean.getJumpType() == 0) {
                Intent intent = new Intent(v.getContext(), IntegralDetailActivity.class);
                v.getContext().startActivity(intent);
            } else
                DiscoveryActivity.start(v.getContext(), "", mBean.getJumpUrl());
            // Both branches dismiss the dialog after starting the next screen.
            dismiss();
        }

    }
}
