/*
 * Feeds a list of group records to a ListView, one row per group, each showing a thumbnail, the
 * group name with its file count, and a check mark on the current group. Row ids are group ids, so
 * click handlers receive the group id directly. Each row's views and state are kept in a ViewTag
 * stored as the row's tag. Replacing the items or changing the current group id notifies the list
 * so that the rows are rebuilt.
 */
package com.galvovex.apabi.reader.grouping;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.database.DataBase;

import java.util.List;

public class GroupSelectViewAdapter extends BaseAdapter {

    private final static String tag = "GroupViewAdapter";
    private LayoutInflater mInflater;
    private List<GroupRecord> mItems;
    /**
     * -1 until a current group is passed to the constructor or set.
     */
    private long mCurrentGroupId = -1L;

    // CONSTRUCTOR BEGIN //
    public GroupSelectViewAdapter(Context context, List<GroupRecord> items) {
        this.mItems = items;
        this.mInflater = LayoutInflater.from(context);

    }
    
    public GroupSelectViewAdapter(Context context, List<GroupRecord> items, long currentGid) {
        this( context, items );
        mCurrentGroupId = currentGid;
    }
    // CONSTRUCTOR END //

    // PUBLIC INTERFACE BEGIN //
    /**
     * set groups to show. This function will cause view updated.
     * @param items new groups to show.
     */
    public void updateItems( List<GroupRecord> items ){
        this.mItems = items;
        this.notifyDataSetChanged();
    }

    public List<GroupRecord> getItems(){
        return mItems;
    }

    public void setCurrentGroupId( long currentGroupId ){
        // The same id causes no redraw.
        if( mCurrentGroupId == currentGroupId ){
            Log.w(tag, "current not changed");
            return;
        }
        mCurrentGroupId = currentGroupId;
        this.notifyDataSetChanged();
    }
    
    public long getCurrentGroupId(){
        return mCurrentGroupId;
    }
    // PUBLIC INTERFACE END //

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // A missing list or an out-of-range position gives null instead of throwing.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        } else {
            return mItems.get(position);
        }
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // Returns -1 for out-of-range positions; otherwise the group id, not the position.
        if( position < 0 || position >= mItems.size() ){
            return -1L;
        }
        return mItems.get( position ).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and holder are made on every call, so the holder's initialized flags start
        // false and check and setSpeicalThumbImage always apply their first value.
        View v = mInflater.inflate(R.layout.custom_group_listitem, null);
        ViewTag holder = new ViewTag();
        holder.setThumbImage((ImageView) v.findViewById(R.id.group_hint));
        holder.setGroupNameView((TextView) v.findViewById(R.id.group_title));
        holder.setCheckBoxView((ImageView) v.findViewById(R.id.group_checkBox));
        v.setTag( holder );

        // get data to show
        GroupRecord record = mItems.get(position);
        long groupId = record.getGroupId();
        // Groups that cannot be deleted get the special thumbnail.
        boolean isSpecialThumb= !ConstantHolder.getInstance().isDeletableGroup(groupId);
        holder.setPosition( position );
        holder.setGroupId( groupId );
        holder.setSpeicalThumbImage( isSpecialThumb );
        holder.check(groupId == mCurrentGroupId);

        // Runs one database count query for each row drawn.
        int sizeOfFilesInThisGroup = DataBase.getInstance().getFileInfoTableManager().getResultCountOfGroup(groupId);
        // Example: a group named "Novels" holding 12 files shows "Novels (12)".
        holder.setText( record.getGroupName()+" ("+ Integer.toString(sizeOfFilesInThisGroup) + ")" );
        return v;
    }

    // ---------------------------------------------------
    public static class ViewTag {
        /**
         * Lets setSpeicalThumbImage skip setting the same image again after its first call.
         */
        private boolean mThumbInitialized = false;
        private boolean mSpecialThumb = false;
        private boolean mCheckBoxVisibilityInitialized = false;
        private boolean mCheckBoxVisible;
        private long mGroupId;
        /**
         * -1 marks a holder whose position was never set; see isPositionSet.
         */
        private int mPosition = -1;

        private ImageView mThumb;
        private TextView mGroupName;
        private ImageView mCheckBox;

        public boolean isPositionSet(){
            return mPosition != -1;
        }

        public boolean canBeDeleted( ){
            // A group with the special thumbnail can be neither deleted nor renamed.
            return !mSpecialThumb;
        }

        public boolean canBeRenamed(){
            return !mSpecialThumb;
        }

        public void setThumbImage( ImageView thumb ){
            mThumb = thumb;
        }

        public void setGroupNameView( TextView groupNameView ){
            mGroupName = groupNameView;
        }

        public void setCheckBoxView( ImageView checkBox ){
            mCheckBox = checkBox;
        }

        private void setSpecialThumb(){
            mThumb.setImageResource(R.drawable.group_thumb_for_undeletable);
        }

        private void setCommonThumb(){
            mThumb.setImageResource(R.drawable.group_thumb_for_deletable);
        }

        public void check( boolean checked ){
            // Skips only after the first call, and only when the state is unchanged. INVISIBLE
            // rather than GONE keeps the check mark's space in the row.
            if( mCheckBoxVisibilityInitialized && checked == mCheckBoxVisible ){
                return;
            }
            mCheckBoxVisibilityInitialized = true;
            mCheckBox.setVisibility( checked? View.VISIBLE : View.INVISIBLE );
            mCheckBoxVisible = checked;
        }

        public void setSpeicalThumbImage( boolean isSpecialThumb ){
            if(  mThumbInitialized && mSpecialThumb == isSpecialThumb ){
                return;
            }
            mThumbInitialized = true;
            mSpecialThumb = isSpecialThumb;
            if( mSpecialThumb ){
                setSpecialThumb();
            } else {
                setCommonThumb();
            }
        }

        public void setText( String groupName ){
            mGroupName.setText( groupName );
        }

        public long getGroupId() {
            return mGroupId;
        }

        public void setGroupId(long mGroupId) {
            this.mGroupId = mGroupId;
        }

        public void setPosition( int position ){
            mPosition = position;
        }

        public int getPosition(){
            return mPosition;
        }
    }
    // ---------------------------------------------------
}
