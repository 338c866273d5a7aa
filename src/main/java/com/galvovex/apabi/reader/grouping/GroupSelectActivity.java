/*
 * Shows a full-screen list of groups read from the database, with the caller's current group
 * checked, and returns the tapped group to the caller. The caller's group id arrives in the
 * "CurGroupId" extra. A valid selection goes back in the same extra with result code
 * RESULTCODE_GROUPSELECTATV, and the activity finishes. Invalid or mismatched taps are only logged
 * and leave the screen open.
 */
package com.galvovex.apabi.reader.grouping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.database.DataBase;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class GroupSelectActivity extends Activity{
    protected static final String tag = "GroupSelectActivity";
    private ListView mGroupListView = null;
    private GroupSelectViewAdapter mGroupViewAdapter = null;
    /**
     * Same list object the adapter displays, so position lookups here match the rows.
     */
    private List<GroupRecord> mGroups = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.reusable_view_grouping_select, null);
        setContentView(layout);

        mGroupListView = (ListView) findViewById(R.id.view_group_list);
        mGroupListView.setVerticalScrollBarEnabled(false);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText( getString(R.string.group_title) );

        if(DataBase.getInstance().checkDataBaseOpen()){
            Log.e(tag, "open state expected,context of grouping atv is set to  database.");
            DataBase.getInstance().getFileGroupInfoTableManager().createTable();
        }

        mGroups = DataBase.getInstance().getAllGroupsOrderByOrder();
        // With no groups the screen stays blank: no adapter and no click listener are installed.
        if(  mGroups == null ){
            mGroups = new LinkedList<GroupRecord>();
            return;
        }

        // -1 is used when the extra is missing.
        long currentGroupId = getIntent().getExtras().getLong("CurGroupId", -1L);
        mGroupViewAdapter = new GroupSelectViewAdapter(this, mGroups, currentGroupId);
        mGroupListView.setAdapter(mGroupViewAdapter);

        //current group to top
        enusreCurrentGroupItemVisible();
        setItemClickListener();
    }
    
    private void setItemClickListener(){
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItemId returns the group id, so a mismatch means the list and
                // the adapter disagree about this row.
                if( mGroups.get( position ).getGroupId() != id ){
                    Log.e(tag, "wrong way !");
                    return;
                }
                if( !ConstantHolder.getInstance().isValidGroupId( id ) ){
                    Log.e(tag, "invalid group id");
                    return;
                }
                returnSelected( id );
            }
        };
        
        mGroupListView.setOnItemClickListener( listener );
    }
    
    private void returnSelected( long groupId ){
        // Checked again here because mReturnListener calls this directly with the adapter's
        // current id.
        if( !ConstantHolder.getInstance().isValidGroupId( groupId ) ){
            Log.e(tag, "invalid group id");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("CurGroupId", groupId);
        // The caller reads back this result code together with the "CurGroupId" extra.
        GroupSelectActivity.this.setResult(ActivityCode.RESULTCODE_GROUPSELECTATV, intent);
        finish();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the Umeng analytics session in step with the activity lifecycle; the onPause call
        // below is its pair.
        MobclickAgent.onResume( this );
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause( this );
    }

    View.OnClickListener mReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns the adapter's current group, which is the one passed in at start unless
            // changed through setCurrentGroupId.
            returnSelected( mGroupViewAdapter.getCurrentGroupId() );
        }
    };


    protected void enusreCurrentGroupItemVisible(){
        if( mGroupListView == null ){
            return;
        }

        int i = 0;
        int groupSize = mGroups.size();

        // Linear search for the current group's index. Example: ids [1, 5, 9] with current id 9
        // stop at i = 2, so row 2 is selected and scrolled into view.
        for(; i<groupSize && mGroups.get(i).getGroupId() != mGroupViewAdapter.getCurrentGroupId() ; ++i){

        }
        // If the current group is not in the list, nothing scrolls.
        if( i == groupSize ){
            return;
        }
        mGroupListView.setSelection( i );
    }

    protected void enusreTailGroupItemVisible(){
        if( mGroupListView == null ||  mGroups == null || mGroups.isEmpty() ){
            return;
        }
        // Scrolls so the last group row is selected.
        mGroupListView.setSelection(mGroups.size() - 1);
    }

}
