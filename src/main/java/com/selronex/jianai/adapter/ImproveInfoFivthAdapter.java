/*
 * Feeds a grid with the labels passed to setDatas, drawing each label as an equally sized text
 * cell from improve_info_grid_item. At most one cell is highlighted. setSelection records the
 * position and a flag, and while the flag is true the chosen cell is drawn plain too, so nothing
 * looks selected at first.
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

public class ImproveInfoFivthAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private List<String> dataBeans;

    /**
     * The highlighted position. It starts at 0, which is drawn plain while isFirstCreated is still
     * true.
     */
    private int currentClick;

    private boolean isFirstCreated = true;

    public ImproveInfoFivthAdapter(Context context) {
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
     * Only stores the values. Colours change when the grid next asks getView for each cell.
     */
    public void setSelection(int position,boolean isFirstCreated) {
        currentClick = position;
        this.isFirstCreated = isFirstCreated;
    }

    @Override
    public int getCount() {
        // An unset or empty list gives 0, so no cells are requested before setDatas.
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
        ViewHolder viewHolder;
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.improve_info_grid_item,null);
            viewHolder = new ViewHolder();
            viewHolder.titelTextView = (TextView)convertView.findViewById(R.id.text);
            // Size is set only when the view is first inflated and is not reset on reuse. That
            // holds here because every item gets the same size: 15% of width by 5.7% of height, or
            // 162 x 109 px on 1080 x 1920.
            viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.15f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.057f)));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        String data = dataBeans.get(position);
        if (data != null) {
            viewHolder.titelTextView.setText(data);
            // Colours are reset in every branch, because a recycled view may still show another
            // position's highlight.
            if (currentClick == position) {
                // While isFirstCreated is true, the chosen cell is gray on transparent like the
                // rest.
                if (isFirstCreated) {
                    viewHolder.titelTextView.setTextColor(context.getResources().getColor(R.color.gray));
                    viewHolder.titelTextView.setBackgroundResource(R.color.full_transparent);

                } else {
                    // Once a real selection is made, the chosen cell becomes white text on red.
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
