/*
 * Shows the weight options from FilterDataSource in a grid and handles a tap on one of them. The
 * constructor copies the options, and initView inflates the shared improve_info_common layout and
 * binds the grid to an ImproveInfoThirdAdapter. On a tap the layout marks the cell as selected,
 * calls the shared ActivityLayoutCallBack, and asks the application to move the pager to item 3.
 * It then stores the weight on the application with a "kg" unit.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.ImproveInfoThirdAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;
import com.selronex.jianai.util.ActivityLayoutCallBack;

import java.util.ArrayList;
import java.util.List;

public class ImproveInfoThirdLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * 布局视图
     */
    private LinearLayout improve_info_third_view;

    private GridView weight_view;
    /**
     * Adapter
     */
    private ImproveInfoThirdAdapter improve_info_weight_adapter;

    private List<String> weight_list = new ArrayList<String>();

    private ActivityLayoutCallBack mBridge;

    public ImproveInfoThirdLayout(Context context) {
        super(context);
        this.context = context;
        // Taken once at construction and reused for every grid click.
        mBridge = ActivityLayoutCallBack.getInstance();
        for (String str : FilterDataSource.createWeightItems()) {
            weight_list.add(str);
        }
    }

    public void initView() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(VERTICAL);

        improve_info_third_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.improve_info_common, null);
        this.addView(improve_info_third_view);

        // Found through this layout rather than the inflated view, which only works because the
        // inflated view was added on the line above.
        weight_view = (GridView) findViewById(R.id.improve_info_layout);
        weight_view.setSelector(context.getResources().getDrawable(R.drawable.tv_common_transparent_selector));
        weight_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped cell and redraws the grid before the rest of the handler runs.
                improve_info_weight_adapter.setSelection(position, false);
                improve_info_weight_adapter.notifyDataSetChanged();
                mBridge.invokeMethod();
                SimpleLoveApplication.getAppInstance().setNextPagerItem(3);
                // "75以上" gets the unit placed before the suffix, giving "75kg以上"; other values get
                // "kg" appended, so "60" becomes "60kg".
                if (improve_info_weight_adapter.getWeights().get(position).equals("75以上")) {
                    SimpleLoveApplication.getAppInstance().setWeight("75kg以上");
                } else {
                    SimpleLoveApplication.getAppInstance().setWeight(improve_info_weight_adapter.getWeights().get(position) + "kg");
                }
            }
        });
        // Created after the listener is set, but a click cannot arrive until the adapter is
        // attached below, so the listener never sees a null adapter.
        improve_info_weight_adapter = new ImproveInfoThirdAdapter(context);
        improve_info_weight_adapter.setWeights(weight_list);
        weight_view.setAdapter(improve_info_weight_adapter);
    }

    @Override
    public void onClick(View view) {

    }

}
