/*
 * Sets up the withdrawal screen, which switches between a bank-card fragment and an Alipay
 * fragment under a radio-group title bar. The incoming extras are split so that each fragment gets
 * only its own fields as arguments, and FragmentTabAdapter ties the two to the container and the
 * radio group.
 */
package com.BravoZa.tuimao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.FragmentTabAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.fragment.AlipayFragment;
import com.BravoZa.tuimao.fragment.BankCardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请提现
 */
public class EditApplyActivity extends BaseActivity {


    RadioGroup title_group;
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_editapply);
        title_group = (RadioGroup) findViewById(R.id.title_group);
        // Each value is read by key, and a key missing from the extras gives null, which is passed
        // on unchanged into the fragment arguments.
        Bundle data = getIntent().getExtras();
        String phone = data.getString("phone");
        String bankname = data.getString("bankname");
        String banknum = data.getString("banknum");
        String kainame = data.getString("kainame");
        String alipay_name = data.getString("alipay_name");
        String alipay_num = data.getString("alipay_num");
        BankCardFragment bankCardFragment = new BankCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("banknum", banknum);
        bundle.putString("bankname", bankname);
        bundle.putString("kainame", kainame);
        bankCardFragment.setArguments(bundle);
        AlipayFragment alipayFragment = new AlipayFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("phone", phone);
        bundle2.putString("alipay_name", alipay_name);
        bundle2.putString("alipay_num", alipay_num);
        alipayFragment.setArguments(bundle2);
        // This list order is what FragmentTabAdapter receives: the bank card fragment at index 0
        // and Alipay at index 1.
        fragments.add(bankCardFragment);
        fragments.add(alipayFragment);
        // The adapter is built only for what its constructor sets up; no reference to it is kept
        // here.
        new FragmentTabAdapter(this, fragments, R.id.layout, title_group);
    }


    public void myclick(View v) {
        switch (v.getId()) {
            case R.id.back_notice:
                this.finish();
                break;
            default:
                break;
        }
    }
}
