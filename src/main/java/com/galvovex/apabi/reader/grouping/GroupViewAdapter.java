/*
 * Binds a list of group records to list rows, each showing a thumbnail that marks whether the
 * group can be deleted, the group name with its file count, and a check mark on the current group.
 * Every row is freshly inflated and gets a ViewTag holding its views, group id and position. All
 * rows share one click listener and are registered for the activity's context menu, so handlers
 * can read the row's group from the tag. Changing the item list or the current group triggers a
 * redraw through notifyDataSetChanged.
 */
package com.galvovex.apabi.reader.grouping;

import android.app.Activity;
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

public class GroupViewAdapter extends BaseAdapter {
    private final static String tag = "GroupViewAdapter";

    /**
     * Per-row holder stored as the view's tag. The thumbnail and check-mark setters skip repeated
     * view updates by remembering the last applied value once it has been set at least once.
     */
    public static class ViewTag {
        private ImageView mThumb;
        private TextView mGroupName;
        private ImageView mCheckBox;
        private long mGroupId;
        private boolean mThumbInitialized = false;
        private boolean mSpecialThumb = false;
        private boolean mCheckBoxVisible;
        private boolean mCheckBoxVisibilityInitialized = false;
        private int mPosition = -1;

        public boolean isPositionSet() {
            return mPosition != -1;
        }

        /**
         * Both permissions come from the special-thumb flag, which getView sets for groups that
         * ConstantHolder reports as not deletable.
         */
        public boolean canBeDeleted() {
            return !mSpecialThumb;
        }

        public boolean canBeRenamed() {
            return !mSpecialThumb;
        }

        public void setThumbImage(final ImageView thumb) {
            mThumb = thumb;
        }

        public void setGroupNameView(final TextView groupNameView) {
            mGroupName = groupNameView;
        }

        public void setCheckBoxView(final ImageView checkBox) {
            mCheckBox = checkBox;
        }

        private void setSpecialThumb() {
            mThumb.setImageResource(R.drawable.group_thumb_for_undeletable);
        }

        private void setCommonThumb() {
            mThumb.setImageResource(R.drawable.group_thumb_for_deletable);
        }

        /**
         * The first call always applies; later calls with the same value return early. checked
         * chooses between the two visibility values passed to setVisibility.
         */
        public void check(final boolean checked) {
            if (mCheckBoxVisibilityInitialized && checked == mCheckBoxVisible) {
                return;
            }

            mCheckBoxVisibilityInitialized = true;

            mCheckBox.setVisibility(checked ? 0 : 4);

            mCheckBoxVisible = checked;
        }

        public void setSpeicalThumbImage(final boolean isSpecialThumb) {
            if (mThumbInitialized && mSpecialThumb == isSpecialThumb) {
                return;
            }

            mThumbInitialized = true;

            mSpecialThumb = isSpecialThumb;

            if (mSpecialThumb) {
                setSpecialThumb();
            } else {
                setCommonThumb();
            }

        }

        public void setText(final String groupName) {
            mGroupName.setText(groupName);
        }

        public long getGroupId() {
            return mGroupId;
        }

        public void setGroupId(final long groupId) {
            this.mGroupId = groupId;
        }

        public void setPosition(final int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    private List<GroupRecord> mItems;
    private LayoutInflater mInflater;
    private Activity mAtv = null;
    /**
     * Stays -1 until set, so no row is checked unless a group's id is -1.
     */
    private long mCurrentGroupId = -1;
    private View.OnClickListener mClickListener;

    public GroupViewAdapter(final Activity atv, final List<GroupRecord> items, final View.OnClickListener clickListener) {
        mItems = items;
        mInflater = LayoutInflater.from(atv);
        mAtv = atv;
        mClickListener = clickListener;
    }

    public GroupViewAdapter(final Activity atv, final List<GroupRecord> items, long currentGroupId,
            final View.OnClickListener clickListener) {
        this(atv, items, clickListener);
        mCurrentGroupId = currentGroupId;
    }

    public void updateItems(final List<GroupRecord> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public List<GroupRecord> getItems() {
        return mItems;
    }

    /**
     * Redraws only when the id actually changes, so the check mark moves to the new group's row.
     */
    public void setCurrentGroupId(final long currentGroupId) {
        if (mCurrentGroupId == currentGroupId) {
            Log.w(tag, "current not changed");
            return;
        }

        mCurrentGroupId = currentGroupId;
        notifyDataSetChanged();
    }

    public long getCurrentGroupId() {
        return mCurrentGroupId;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(final int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    /**
     * Reports the group id, not the position, as the item id; returns -1 for positions out of
     * range.
     */
    @Override
    public long getItemId(final int position) {
        if (position < 0 || position >= mItems.size()) {
            return -1;
        }
        return mItems.get(position).getGroupId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is not reused: each call inflates a new row and a new ViewTag, so the tag's
        // change tracking starts empty every time.
        View view = mInflater.inflate(R.layout.custom_group_listitem, null);

        ViewTag holder = new ViewTag();

        holder.setThumbImage((ImageView) view.findViewById(R.id.group_hint));

        holder.setGroupNameView((TextView) view.findViewById(R.id.group_title));

        holder.setCheckBoxView((ImageView) view.findViewById(R.id.group_checkBox));

        view.setTag(holder);

        GroupRecord record = mItems.get(position);

        final long groupId = record.getGroupId();

        boolean isSpecialThumb = !ConstantHolder.getInstance().isDeletableGroup(groupId);

        holder.setPosition(position);
        holder.setGroupId(groupId);
        holder.setSpeicalThumbImage(isSpecialThumb);
        holder.check(groupId == mCurrentGroupId);

        // The count is queried from the file info table for each row drawn; for a group with 5
        // files the label reads the name followed by (5).
        int sizeOfFilesInThisGroup = DataBase.getInstance().getFileInfoTableManager()
                .getResultCountOfGroup(groupId);
        holder.setText(record.getGroupName() + " (" + Integer.toString(sizeOfFilesInThisGroup) + ")");

        // Each row is registered for the context menu and given the shared listener, which can
        // read the group id and position through the ViewTag set above.
        mAtv.registerForContextMenu(view);

        view.setClickable(true);
        view.setOnClickListener(mClickListener);

        return view;
    }

    /**
     * Refuses positions out of range and groups that are not deletable. The record is removed from
     * mItems, which is the same list object the caller passed in, and the list is redrawn; nothing
     * is removed from the database here.
     */
    public boolean remove(final int position, final boolean updateView) {
        if (mItems == null) {
            return false;
        }
        if (position < 0 || position >= mItems.size()) {
            return false;
        }
        final GroupRecord record = mItems.get(position);
        final long groupId = record.getGroupId();
        if (!ConstantHolder.getInstance().isDeletableGroup(groupId)) {
            Log.w(tag, "do not delete for it is not deletable.");
            return false;
        }

        mItems.remove(position);

        notifyDataSetChanged();

        return true;
    }
}
