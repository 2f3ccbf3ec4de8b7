/*
 * Loads a country list from the server into an indexed list and returns the tapped country's code
 * to the caller. init shows a progress dialog and posts a request with no parameters; both success
 * and error dismiss it. Tapping a row sets RESULT_OK with the code under KEY_COUNTRY_CODE and
 * finishes; leaving without a tap gives the caller no OK result.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.CountryAdapter;
import io.selvonix.lnjk.bean.CountryBean;

import java.util.HashMap;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

public class CountryActivity extends BaseActivity {
    /**
     * Extra name the caller must read the result under, as BindPhoneActivity does.
     */
    public static final String KEY_COUNTRY_CODE = "key.country.code";
    private CountryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private IndexableLayout mIndexableLayout;

    @Override
    protected void findviews() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new CountryAdapter(this);
        mIndexableLayout = findViewById(R.id.indexBar);
        mIndexableLayout.setLayoutManager(new LinearLayoutManager(this));

        // The list rows come from mAdapter, filled by setDatas once the response arrives; until
        // then the list is empty.
        mIndexableLayout.setAdapter(mAdapter);
    }

    @Override
    protected void setclick() {
        mAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CountryBean.DataBean>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CountryBean.DataBean entity) {
                Intent intent = new Intent();
                // Only the code is returned, not the row's other fields.
                intent.putExtra(KEY_COUNTRY_CODE, entity.getCountryCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    public void init() {
        showProgress();
        StatusBarUtil.setLightMode(this);
        getData();

    }

    private void getData() {
        String url = "https://health.example/api/config/getCountryInfo";
        HashMap<String, String> map = new HashMap<>();
        NetCon.getIntance(this).post(url, map, new NetCon.Callback() {
            @Override
            public void success(String response) {
                mProgressDialog.dismiss();
                CountryBean countryBean = GsonUtil.Json2Bean(response, CountryBean.class);
                // A reply without code 1 or without data leaves the list empty with no message,
                // unlike a network error, which shows a toast.
                if (countryBean != null && countryBean.getCode() == 1 && countryBean.getData() != null) {
                    mAdapter.setDatas(countryBean.getData());
                }
            }

            @Override
            public void error(String message) {
                mProgressDialog.dismiss();
                Toast.makeText(CountryActivity.this, "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country;
    }
}
