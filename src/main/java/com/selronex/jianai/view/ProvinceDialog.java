/*
 * Shows a two-column province and city picker in a dialog and reports the choice as text to an
 * OnItemSelectListener. initView fills province and a per-index city list from FilterDataSource,
 * with the full lists for dlg_type 1 and the limited ones for 2. Tapping a province copies its
 * cities into childrenItem, the list shared with the city adapter, and tapping a city reports the
 * result. getShowText returns mCurrentCityName, which is set from the first city at build time and
 * replaced by each city tap.
 */
package com.selronex.jianai.view;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.FilterTextAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;

import java.util.ArrayList;
import java.util.LinkedList;

public class ProvinceDialog {
	
	private Dialog dlg = null;
	private Context context;
	/**
	 * 1 gives blue text and 2 gray; other values keep the adapter's default.
	 */
	private int tv_color;
	private int dlg_type;
	private TextView dlg_province_title;
	private View view;
	private LinearLayout dialog_province_layout;
	private ListView provinceListView;
	private FilterTextAdapter provinceListViewAdapter;
	private ListView cityListView;
	private FilterTextAdapter cityListViewAdapter;
	private ArrayList<String> province = new ArrayList<String>();
	/**
	 * A single list backs the city adapter for the dialog's whole life; province taps refill it in
	 * place and then notify the adapter.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Keyed by province index, so city.get(i) holds the cities of province.get(i).
	 */
	private SparseArray<LinkedList<String>> city = new SparseArray<LinkedList<String>>();
	/**
	 * Starting province and city indices, both 0, used only in initView to pick the first city
	 * list and text.
	 */
	private int tEaraPosition=0;
	private int tBlockPosition=0;
	/**
	 * Empty until a province is tapped; a city tap while it is still empty falls back to the first
	 * province.
	 */
	private String mCurrentProvinceName="";
	private String mCurrentCityName="";
	private OnItemSelectListener mOnSelectListener;
	
	public ProvinceDialog(Context context,int tv_color,int dlg_type)
	{
		this.context = context;
		this.tv_color = tv_color;
		this.dlg_type = dlg_type;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_province, null);
		initView();
	}
	
	private void initView()
	{
		dlg = new Dialog(this.context, R.style.dialog_dim);
		// The picker is 80% by 55% of the screen and each list half that width, e.g. 1080 wide
		// gives 864 and 432 pixels.
		LinearLayout.LayoutParams province_main_layout_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.8f),(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.55f));
		LinearLayout.LayoutParams listview_layout_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.4f),(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.55f));
		LinearLayout.LayoutParams province_layout_title_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.8f),(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.0875f));
		province_layout_title_params.gravity = Gravity.CENTER;
		dialog_province_layout = (LinearLayout)view.findViewById(R.id.dialog_province_layout);
		dialog_province_layout.setLayoutParams(province_main_layout_params);
		provinceListView = (ListView)view.findViewById(R.id.lv_Province);
		provinceListView.setLayoutParams(listview_layout_params);
		cityListView = (ListView)view.findViewById(R.id.lv_city);
		cityListView.setLayoutParams(listview_layout_params);
		dlg_province_title = (TextView)view.findViewById(R.id.dlg_province_title);
		dlg_province_title.setLayoutParams(province_layout_title_params);
		// Index i of the province array pairs with row i of the city array; the lists stay empty
		// when dlg_type is neither 1 nor 2.
		if (1 == dlg_type)
		{
			for(int i=0;i<FilterDataSource.createProvinceItems().length;i++)
			{
				province.add(FilterDataSource.createProvinceItems()[i]);
				LinkedList<String> cityItem = new LinkedList<String>();
				for(int j=0;j<FilterDataSource.createCityItems()[i].length;j++)
				{
					cityItem.add(FilterDataSource.createCityItems()[i][j]);
				}
				city.put(i, cityItem);			
			}
		}
		else if (2 == dlg_type)
		{
			for(int i=0;i<FilterDataSource.createProvinceItemsWithLimit().length;i++)
			{
				province.add(FilterDataSource.createProvinceItemsWithLimit()[i]);
				LinkedList<String> cityItem = new LinkedList<String>();
				for(int j=0;j<FilterDataSource.createCityItemsWithLimit()[i].length;j++)
				{
					cityItem.add(FilterDataSource.createCityItemsWithLimit()[i][j]);
				}
				city.put(i, cityItem);			
			}
		}
		provinceListViewAdapter=new FilterTextAdapter(
				context,
				province,
				R.color.choose_eara_item_press_color,
				R.drawable.choose_area_item_selector);		
		// Half of the dimension, in the pixels that getDimension returns.
		provinceListViewAdapter.setTextSize(context.getResources().getDimension(R.dimen.tv_size_2)/2);
		provinceListView.setAdapter(provinceListViewAdapter);
		
		// The listener refers to cityListViewAdapter before it is assigned below; this works
		// because taps can only arrive after initView returns.
		provinceListViewAdapter.setOnItemClickListener(new FilterTextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int Position) {
				
				// Ignores positions that have no city list.
				if(Position<city.size()){
					
					mCurrentProvinceName = province.get(Position);
					
					//选择“同城”
					if(mCurrentProvinceName.equals("同城"))
					{
						// The same-city entry reports at once without touching the city column.
						if(mOnSelectListener!=null){
							
							mOnSelectListener.getValue(mCurrentProvinceName);
						}
					}
					else
					{
						childrenItem.clear();
						childrenItem.addAll(city.get(Position));
						cityListViewAdapter.notifyDataSetChanged();					
					} 
				}
			}
		});
		
		if(tEaraPosition<city.size()){
			childrenItem.addAll(city.get(tEaraPosition));
		}
		cityListViewAdapter=new FilterTextAdapter(
				context,
				childrenItem,
				R.color.choose_eara_item_press_color,
				R.drawable.choose_area_item_selector);
		
		cityListViewAdapter.setTextSize(context.getResources().getDimension(R.dimen.tv_size_2)/2);
		cityListView.setAdapter(cityListViewAdapter);
		
		cityListViewAdapter.setOnItemClickListener(new FilterTextAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int Position) {
				// For example, province P with city C reports "P C", while the 不限 entry reports
				// only "P".
				mCurrentCityName = childrenItem.get(Position);			
				if(mCurrentProvinceName.equals("")){
					mCurrentProvinceName = province.get(0);
				}				
				if(mOnSelectListener!=null){
					if(mCurrentCityName.equals("不限"))
					{
						mOnSelectListener.getValue(mCurrentProvinceName);					
					}
					else{
						mOnSelectListener.getValue(mCurrentProvinceName+" "+mCurrentCityName);
					}				
				}
			}
		});
		if(tBlockPosition<childrenItem.size()){
			mCurrentCityName = childrenItem.get(tBlockPosition);
		}
		// The starting text is the first city of the first province with 不限 removed, so an entry
		// of just 不限 becomes empty.
		if(mCurrentCityName.contains("不限")){
			mCurrentCityName = mCurrentCityName.replace("不限", "");
		}
		if (1 == tv_color)
		{
			provinceListViewAdapter.setTextColor(context.getResources().getColor(R.color.tv_blue));
			cityListViewAdapter.setTextColor(context.getResources().getColor(R.color.tv_blue));
		}
		else if (2 == tv_color)
		{
			provinceListViewAdapter.setTextColor(context.getResources().getColor(R.color.gray));
			cityListViewAdapter.setTextColor(context.getResources().getColor(R.color.gray));					
		}
		dlg.getWindow().setContentView(view);
	}
	
	public boolean isShowing()
	{
		return dlg.isShowing();
	}
	
	public void show()
	{
		dlg.show();
	}
	
	public void dismiss()
	{
		dlg.dismiss();
	}
	
	/**
	 * Unlike the listener text, this holds only the city part.
	 */
	public String getShowText(){
		return mCurrentCityName;
	}

	public void setOnSelectListener (OnItemSelectListener listener){
		
		this.mOnSelectListener = listener;
	}
	
	/**
	 * Receives the chosen area as a single string.
	 */
	public interface OnItemSelectListener{
		
		public void getValue(String text);
	}
}
