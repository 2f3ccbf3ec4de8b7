/*
 * Runs a four-step phone number change inside one container: verify the old phone, enter the new
 * phone, enter a code, then show the result. Each fragment reports back through callback(name,
 * args) using its own tag name, and callback swaps the container to the next step. The fragments
 * are created once per activity instance and reused, so going back to the first step shows the
 * same instance again. The public fields hold values shared across steps; newPhone is passed to
 * the result step.
 */
package io.selvonix.lnjk.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selredor.activity.BaseActivity;
import com.selredor.application.BaseApplication;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.fragment.AddPhoneFragment;
import io.selvonix.lnjk.fragment.FragmentCallback;
import io.selvonix.lnjk.fragment.InputCodeFragment;
import io.selvonix.lnjk.fragment.ModifyResultFragment;
import io.selvonix.lnjk.fragment.VerifyPhoneFragment;

import java.util.UUID;

public class ModifyPhoneActivity extends BaseActivity implements FragmentCallback {
    /**
     * Field initialisers create all four steps up front, and transactions swap these same
     * instances.
     */
    private VerifyPhoneFragment mVerifyPhoneFragment = new VerifyPhoneFragment();
    private AddPhoneFragment mAddPhoneFragment = new AddPhoneFragment();
    private InputCodeFragment mInputCodeFragment = new InputCodeFragment();
    private ModifyResultFragment mResultFragment = new ModifyResultFragment();
    private String mUuid;
    private int mState;

    public String uuid, smsCode, oldPhone, newPhone, countryCode, imageCode;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mState = 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_phone;
    }

    @Override
    protected void findviews() {
        mVerifyPhoneFragment.setCallback(this);
        mAddPhoneFragment.setCallback(this);
        mInputCodeFragment.setCallback(this);
        mResultFragment.setCallback(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The flow always starts on the verify step, tagged "old" to match the name that
        // callback() checks.
        transaction.add(R.id.content, mVerifyPhoneFragment, "old");
        transaction.commit();
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        // A per-screen identifier made of the application UUID followed by a random UUID.
        mUuid = BaseApplication.UUID + UUID.randomUUID().toString();
    }

    @Override
    public void switchFragment(String name) {

    }

    @Override
    public void callback(String name, String... args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Step order is old to new to code to result. The "new" step passes the phone in args[0],
        // and the "code" and "result" steps pass "1" for success in args[0].
        if ("old".contentEquals(name)) {
            transaction.replace(R.id.content, mAddPhoneFragment, "new");
        } else if ("new".contentEquals(name)) {
            mInputCodeFragment.setPhone(args[0]);
            transaction.replace(R.id.content, mInputCodeFragment, "code");
        } else if ("code".contentEquals(name)) {
            // These branches need at least one argument; an empty args array throws
            // ArrayIndexOutOfBoundsException.
            boolean success = args[0].equals("1");
            mResultFragment.setResult(success, newPhone);
            transaction.replace(R.id.content, mResultFragment, "result");
        } else if ("result".contentEquals(name)) {
            // A successful result closes the screen, and any other value restarts at the verify
            // step.
            if (args[0].equals("1")) {
                finish();
            } else {
                transaction.replace(R.id.content, mVerifyPhoneFragment, "old");
            }
        }
        // Committed even when the name matches no branch; in that case the transaction is empty.
        transaction.commit();

    }
}
