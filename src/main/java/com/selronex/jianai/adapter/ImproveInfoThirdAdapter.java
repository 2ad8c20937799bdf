/*
 * Feeds a grid with the labels passed to setWeights, drawing each label as a text cell from
 * improve_info_grid_item. The "75以上" cell is made wider than the rest. At most one cell is
 * highlighted. setSelection records the position and a flag, and while the flag is true the chosen
 * cell is drawn plain, so the grid first appears with nothing selected.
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

public class ImproveInfoThirdAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private List<String> weightBeans;

    /**
     * The highlighted position. It starts at 0, which is drawn plain until setSelection passes
     * false.
     */
    private int currentClick;

    private boolean isFirstCreated = true;

    public ImproveInfoThirdAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    public List<String> getWeights() {
        return weightBeans;
    }
    public void setWeights(List<String> weightBeans) {
        this.weightBeans = weightBeans;
    }


    /**
     * Only stores the values. Colours change when the grid next calls getView for each cell.
     */
    public void setSelection(int position,boolean isFirstCreated) {
        currentClick = position;
        this.isFirstCreated = isFirstCreated;
    }

    @Override
    public int getCount() {
        // An unset or empty list gives 0, so the grid asks for no cells before setWeights.
        if(weightBeans == null || weightBeans.size() == 0)
        {
            return 0;
        }
        return weightBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return weightBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the view is prepared, because the size chosen below depends on the label.
        String bean = weightBeans.get(position);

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
        // Size is set for every item shown, since a recycled view may have been made for another
        // item. On a 1080 x 1920 screen "75以上" is 162 x 90 px and the others 98 x 90 px.
        if(bean.equals("75以上"))
        {
            viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.15f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.047f)));
        }else {
            viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.091f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.047f)));
        }

        if (bean != null) {
            viewHolder.titelTextView.setText(bean);
            // Colours are set in every branch, because a recycled view may still carry another
            // position's highlight.
            if (currentClick == position) {
                // While isFirstCreated is true, the chosen cell is gray on transparent like every
                // other cell.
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
