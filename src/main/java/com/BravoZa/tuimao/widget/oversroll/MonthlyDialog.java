/*
 * Single-wheel dialog that picks one entry from a list of string maps, shown through
 * IncomeSelectAdapter. init preselects the entry whose "id" equals the income passed to the
 * constructor. getData returns the "id" of whichever entry is current. The scroll listener only
 * logs the selected index.
 */
package com.BravoZa.tuimao.widget.oversroll;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.IncomeSelectAdapter;
import com.BravoZa.tuimao.widget.wheelview.OnWheelScrollListener;
import com.BravoZa.tuimao.widget.wheelview.WheelView;

import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

public class MonthlyDialog extends Dialog {

    private WheelView income;

    private Context context;

    public TextView confirm;

    List<HashMap<String, String>> list;


    View view;

    String data;

    String select_income;

    public MonthlyDialog(Context context, List<HashMap<String, String>> list, String income) {
        super(context);
        this.context = context;
        this.list = list;
        select_income = income;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(
                R.layout.wheel_income_dialog, null);
        setContentView(view);
        init();
    }

    private void init() {
        confirm = (TextView) view.findViewById(R.id.confirm);
        income = (WheelView) view.findViewById(R.id.income);
        IncomeSelectAdapter incomeWheelAdapter1 = new IncomeSelectAdapter(context, list);
        income.addScrollingListener(scrollListener);
        income.setViewAdapter(incomeWheelAdapter1);
        income.setCyclic(true);
        income.setVisibleItems(7);
        // Calls equals on each entry's "id", so every entry needs a non-null "id". The loop does
        // not stop at a match, so with duplicate ids the last one wins. No match leaves the
        // selection as the wheel had it.
        if (select_income != null && !"".equals(select_income)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").equals(select_income)) {
                    income.setCurrentItem(i);
                }
            }
        } else {
            income.setCurrentItem(0);

        }
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        public void onScrollingStarted(WheelView wheel) {

        }

        public void onScrollingFinished(WheelView wheel) {
            int i = wheel.getCurrentItem();
            KJLoger.debug("选择的Item:" + i);
        }
    };

    /**
     * Valid only after onCreate, while income is null before, and with a non-empty list.
     */
    public String getData() {
        int index = income.getCurrentItem();
        return list.get(index).get("id");
    }


}
