/*
 * Feeds a grid with the labels passed to setDatas, drawing each label as a text cell from
 * improve_info_grid_item whose width depends on the gender stored in SimpleLoveApplication. At
 * most one cell is highlighted. setSelection records the position and a flag, and while the flag
 * is true the chosen cell is drawn plain, so the grid first shows nothing selected. Because
 * getView reads the gender each time, the gender must be set before the grid is shown.
 */
package com.selronex.jianai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;

import java.util.List;

public class ImproveInfoFouthAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private List<String> dataBeans;

    /**
     * The highlighted position. It starts at 0, which is drawn plain until setSelection passes
     * false.
     */
    private int currentClick;

    private boolean isFirstCreated = true;

    public ImproveInfoFouthAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    public List<String> getDatas() {
        return dataBeans;
    }
    public void setDatas(List<String> beans) {
        this.dataBeans = beans;
    }


    /**
     * Only stores the values. Cells change when the grid next calls getView.
     */
    public void setSelection(int position,boolean isFirstCreated) {
        currentClick = position;
        this.isFirstCreated = isFirstCreated;
    }

    @Override
    public int getCount() {
        // An unset or empty list gives 0, so getView is not called before setDatas.
        if(dataBeans == null || dataBeans.size() == 0)
        {
            return 0;
        }
        return dataBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return dataBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read first because both the width choice and the text below depend on it.
        String data = dataBeans.get(position);
        ViewHolder viewHolder;
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.improve_info_grid_item,null);
            viewHolder = new ViewHolder();
            viewHolder.titelTextView = (TextView)convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Gender and width are read for every item shown, since a recycled view may have been made
        // for another item; gender must already be set, which UserChosenActivity does on confirm.
        // On a 1080 px wide screen, "500以上" is 432 px wide for "男", other items for "男" are
        // 104 px, and every item for any other gender is 108 px.
        if(SimpleLoveApplication.getAppInstance().getGender().equals("男"))
        {
            // Only under "男" does the "500以上" label get the wide 40% cell, which may fill most of
            // a row on its own.
            if(data.equals("500以上"))
            {
                // Height is 4.7% of screen height in all three branches, which is 90 px on a 1920
                // px tall screen.
                viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.4f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.047f)));

            }else {
                viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.097f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.047f)));

            }
        }else{
            // Any gender other than "男" gives every cell, including "500以上", the same 10% width.
            viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.1f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.047f)));
        }
        if (data != null) {
            viewHolder.titelTextView.setText(data);
            // Colours are set in every branch, because a recycled view may carry another
            // position's highlight.
            if (currentClick == position) {
                // While isFirstCreated is true, the chosen cell is gray on transparent like the
                // others.
                if (isFirstCreated) {
                    viewHolder.titelTextView.setTextColor(context.getResources().getColor(R.color.gray));
                    viewHolder.titelTextView.setBackgroundResource(R.color.full_transparent);

                } else {
                    // After a real selection the chosen cell is white text on red.
                    viewHolder.titelTextView.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.titelTextView.setBackgroundResource(R.color.text_color_red);

                }
            } else {
                viewHolder.titelTextView.setTextColor(context.getResources().getColor(R.color.gray));
                viewHolder.titelTextView.setBackgroundResource(R.color.full_transparent);

            }
        }

        return convertView;
    }

    class ViewHolder{
        TextView titelTextView;
    }
}
