/*
 * Builds a two-column province and city picker whose chosen location is reported as a string
 * through OnItemSelectListener. The constructor only inflates the layout, so initView must run
 * before any list is filled or the inflated view is attached. initView sizes the panes from the
 * screen dimensions and loads the province names and each province's cities from FilterDataSource.
 * It then wires the two FilterTextAdapter instances. A province click refills the shared
 * childrenItem list that backs the city adapter, and a city click combines the current province
 * and city names and passes them to the listener.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.FilterTextAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;

import java.util.ArrayList;
import java.util.LinkedList;

public class ImproveInfoSixthLayout extends LinearLayout {

    private Context context;

    /**
     * Inflated without a parent, so its layout params from the XML are not applied until initView
     * adds it to this layout.
     */
    private View view;
    /**
     * 外观
     */
    private LinearLayout improve_info_location_layout;
    /**
     * ListView 省
     */
    private ListView provinceListView;
    /**
     * ListView 市
     */
    private ListView cityListView;

    /**
     * Both adapters are created in initView and share the click colour and selector; the city
     * adapter reads childrenItem directly, so changing that list and notifying redraws the city
     * column.
     */
    private FilterTextAdapter provinceListViewAdapter;
    private FilterTextAdapter cityListViewAdapter;
    /**
     * 省集合
     */
    private ArrayList<String> province = new ArrayList<String>();
    /**
     * 市集合
     */
    private LinkedList<String> childrenItem = new LinkedList<String>();
    /**
     * 市随着省的Data发生改变而改变
     */
    private SparseArray<LinkedList<String>> city = new SparseArray<LinkedList<String>>();

    /**
     * 当前省份ListView 默认选择
     */
    private int tEaraPosition = 0;
    /**
     * 当前市ListView 默认选择
     */
    private int tBlockPosition = 0;

    /**
     * Stays empty until a province is clicked; the city click handler treats empty as the first
     * province.
     */
    private String mCurrentProvinceName = "";
    /**
     * Holds the first city of the default province after initView, with "不限" stripped, then the
     * last clicked city.
     */
    private String mCurrentCityName = "";

    public ImproveInfoSixthLayout(Context context) {
        super(context);
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.improve_info_location, null);
    }

    public void initView() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(VERTICAL);

        // The picker takes 80.5% of screen width and half its height, and each list takes 40% of
        // the width.
        LayoutParams province_main_layout_params = new LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.805f),
                (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.50f));
        province_main_layout_params.gravity = Gravity.CENTER;
        LayoutParams listview_layout_params = new LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.4f),
                (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.495f));

        improve_info_location_layout = (LinearLayout) view.findViewById(R.id.improve_info_location_layout);
        improve_info_location_layout.setLayoutParams(province_main_layout_params);
        provinceListView = (ListView) view.findViewById(R.id.lv_Province);
        provinceListView.setLayoutParams(listview_layout_params);
        cityListView = (ListView) view.findViewById(R.id.lv_city);
        cityListView.setLayoutParams(listview_layout_params);

        // The province index i is also the key in city, so cities must come in the same order as
        // provinces; for example, the cities at index 2 belong to the third province.
        for (int i = 0; i < FilterDataSource.createProvinceItemsWithLimit().length; i++) {
            province.add(FilterDataSource.createProvinceItemsWithLimit()[i]);
            LinkedList<String> cityItem = new LinkedList<String>();
            for (int j = 0; j < FilterDataSource.createCityItemsWithLimit()[i].length; j++) {
                cityItem.add(FilterDataSource.createCityItemsWithLimit()[i][j]);
            }
            city.put(i, cityItem);
        }

        // 设置item点击事件
        provinceListViewAdapter = new FilterTextAdapter(context, province, R.color.choose_eara_item_press_color,
                R.drawable.choose_area_item_selector);
        provinceListViewAdapter.setTextSize(context.getResources().getDimension(R.dimen.tv_size_2) / 2);
        provinceListView.setAdapter(provinceListViewAdapter);
        provinceListViewAdapter.setOnItemClickListener(new FilterTextAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // Ignores positions that have no city list, so the later city.get never returns
                // null.
                if (position < city.size()) {
                    mCurrentProvinceName = province.get(position);
                    // "同城" has no city step: the province name alone is sent and the city column
                    // is left unchanged.
                    if (mCurrentProvinceName.equals("同城")) {
                        // 点击了同城，直接回调
                        if (mOnSelectListener != null) {
                            mOnSelectListener.getValue(mCurrentProvinceName);
                        }
                    } else {
                        // Clears and refills the same list instead of replacing it, because the
                        // city adapter keeps a reference to childrenItem.
                        childrenItem.clear();
                        childrenItem.addAll(city.get(position));
                        cityListViewAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        // Preloads the cities of the default province so the city column is not empty before any
        // province click.
        if (tEaraPosition < city.size()) {
            childrenItem.addAll(city.get(tEaraPosition));
        }

        // 设置item点击事件
        cityListViewAdapter = new FilterTextAdapter(context, childrenItem, R.color.choose_eara_item_press_color,
                R.drawable.choose_area_item_selector);
        cityListViewAdapter.setTextSize(context.getResources().getDimension(R.dimen.tv_size_2) / 2);
        cityListView.setAdapter(cityListViewAdapter);

        cityListViewAdapter.setOnItemClickListener(new FilterTextAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                mCurrentCityName = childrenItem.get(position);
                // Allows a city to be chosen before any province click, because the preloaded
                // cities belong to the first province.
                if (mCurrentProvinceName.equals("")) {
                    mCurrentProvinceName = province.get(0);
                }

                if (mOnSelectListener != null) {
                    // "不限" reports only the province; any other city is joined with one space, so
                    // province "A" and city "B" give "A B".
                    if (mCurrentCityName.equals("不限")) {
                        mOnSelectListener.getValue(mCurrentProvinceName);
                    } else {
                        mOnSelectListener.getValue(mCurrentProvinceName + " " + mCurrentCityName);
                    }
                }

            }
        });

        if (tBlockPosition < childrenItem.size()) {
            mCurrentCityName = childrenItem.get(tBlockPosition);
        }
        // Any "不限" is cut out of the display text, so an initial city of "不限" leaves getShowText
        // returning "".
        if (mCurrentCityName.contains("不限")) {
            mCurrentCityName = mCurrentCityName.replace("不限", "");
        }
        provinceListViewAdapter.setTextColor(context.getResources().getColor(R.color.gray));
        cityListViewAdapter.setTextColor(context.getResources().getColor(R.color.gray));

        // Added last, after every child has its params, adapter and listener.
        this.addView(view);

    }

    /**
     * 当前选择的城市名，用于文本显示
     */
    public String getShowText() {
        return mCurrentCityName;
    }

    public interface OnItemSelectListener {
        void getValue(String location);
    }

    private OnItemSelectListener mOnSelectListener;

    public void setOnSelectListener(OnItemSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

}
