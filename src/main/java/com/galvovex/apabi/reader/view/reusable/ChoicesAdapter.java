/*
 * Adapts a list of ChoiceDataDef entries to ListView rows, each showing the entry's label, with a
 * check mark on the entry whose optionStr matches the current choice. setChecked changes that
 * choice and redraws the rows through notifyDataSetChanged, and getView reuses recycled rows.
 */
package com.galvovex.apabi.reader.view.reusable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

import java.util.ArrayList;

public class ChoicesAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Never null: the constructors and setChecked store "" in place of null, so equals and
     * equalsIgnoreCase can always be called on it.
     */
    private String mCurChoice = "";
    private ArrayList<ChoiceDataDef> mChoices;
    
    public ChoicesAdapter(Context context, ArrayList<ChoiceDataDef> choices)
    {
        mContext = context;
        mChoices = choices;
    }

    public ChoicesAdapter(Context context, ArrayList<ChoiceDataDef> choices, String option)
    {
        this(context, choices);
        mCurChoice = (option == null ? "" : option);
    }

    public void setChecked(String option)
    {
        // A null option compares unequal here, so it clears the choice to "" and still refreshes
        // the rows.
        if (mCurChoice.equalsIgnoreCase(option))
        {
            return;
        }
        mCurChoice = (option == null ? "" : option);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return mChoices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mChoices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View listItemView;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItemView = (RelativeLayout) inflater.inflate(
                    R.layout.reusable_check_listitem, null);
        } else
        {
            listItemView = convertView;
        }

        TextView title = (TextView) listItemView.findViewById(R.id.title);
        title.setText(mChoices.get(position).showingStr);
        ImageView imageView = (ImageView) listItemView.findViewById(R.id.checkBox);
        // Every row whose optionStr equals the choice shows the mark, so duplicate options are
        // marked together; INVISIBLE keeps the icon's space so labels stay aligned.
        imageView.setVisibility(mCurChoice.equals(mChoices.get(position).optionStr) ? View.VISIBLE : View.INVISIBLE);
        
        return listItemView;
    }
}
