/*
 * Feeds a grid with the option labels passed to setAges, drawing each label as a text cell from
 * improve_info_grid_item and highlighting at most one cell. The caller sets the list, then calls
 * setSelection with a position and a flag. While the flag is true, even the chosen cell is drawn
 * plain, so the grid first appears with nothing highlighted. The cell labelled "50以上" is wider
 * than the others.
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

public class ImproveInfoFirstAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private List<String> agesBeans;

    /**
     * The highlighted position. It starts at 0, which is drawn plain while isFirstCreated is still
     * true.
     */
    private int currentClick;

    private boolean isFirstCreated = true;

    public ImproveInfoFirstAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    public List<String> getAges() {
        return agesBeans;
    }
    public void setAges(List<String> agesBeans) {
        this.agesBeans = agesBeans;
    }


    /**
     * Only records the choice. Cells change colour the next time the grid calls getView for them.
     */
    public void setSelection(int position,boolean isFirstCreated) {
        currentClick = position;
        this.isFirstCreated = isFirstCreated;
    }

    @Override
    public int getCount() {
        // An unset or empty list gives 0, so the grid asks for no cells before setAges is called.
        if(agesBeans == null || agesBeans.size() == 0)
        {
            return 0;
        }
        return agesBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return agesBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String bean = agesBeans.get(position);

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
        // item. On a 1080 x 1920 screen "50以上" gets 162 x 90 px and the others 98 x 90 px.
        if(bean.equals("50以上"))
        {
            viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.15f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.047f)));
        }else {
            viewHolder.titelTextView.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.091f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.047f)));
        }

        if (bean != null) {
            viewHolder.titelTextView.setText(bean);
            // Text colour and background are set in every branch, because a recycled view may
            // still carry the highlight of another position.
            if (currentClick == position) {
                // On first display the selected cell looks like any other: gray text on a
                // transparent background.
                if (isFirstCreated) {
                    viewHolder.titelTextView.setBackgroundResource(R.color.full_transparent);
                    viewHolder.titelTextView.setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    // After a real selection the chosen cell is white text on red, which is the
                    // only highlighted look.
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
