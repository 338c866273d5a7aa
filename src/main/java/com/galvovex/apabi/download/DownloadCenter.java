/*
 * Keeps the list of active download tasks so they can be found by type and meta ID, removed when
 * they finish, and stopped together. Adds and removals lock the list; lookups scan it by index.
 */
package com.galvovex.apabi.download;

import java.util.ArrayList;

public final class DownloadCenter
{
    /**
     * Task type codes returned by getTaskType; CustomDownloadTask uses APABI and QRCODE to choose
     * which user info to store.
     */
    public static final int DWONLOADTASK_NULL = 0;
    public static final int DWONLOADTASK_FANSHU = 1;
    public static final int DWONLOADTASK_APABI = 2;
    public static final int DWONLOADTASK_WAREHOUSE = 3;
    public static final int DOLOADTASK_LOCAL = 4;
    public static final int DWONLOADTASK_QRCODE = 5;

    private ArrayList<DownloadTask> mDownloadTasks = new ArrayList<DownloadTask>();

    /**
     * A null task is ignored; the result is true in every case.
     */
    public boolean addDownloadTask(DownloadTask task)
    {
        // 维护任务列表
        if (task != null) {
        	 try {
                 synchronized (mDownloadTasks)
                 {
                     mDownloadTasks.add(task);
                 }

             }
             catch (Exception e) {
                 e.printStackTrace();
             }
        }
        return true; 
    }

    /**
     * Removes the first task of the given type whose ID matches exactly, case-sensitively, unlike
     * the lookups. downloadID must not be null.
     */
    public void delDownloadTask(int taskType, String downloadID)
    {
        // 维护任务列表
        for (int i = 0; i < mDownloadTasks.size(); i++) {
            DownloadTask task = mDownloadTasks.get(i);
            if (task == null || task.getTaskType() != taskType)
                continue;
            if (downloadID.equals(task.getDownloadID())) {
               
            	 try {
                     synchronized (mDownloadTasks)
                     {
                    	 mDownloadTasks.remove(i);
                     }
                 }
                 catch (Exception e) {
                     e.printStackTrace();
                 }
             
                break;
            }
        }
    }

    public void delDownloadTask(DownloadTask task)
    {
        // 维护任务列表
    	 synchronized (mDownloadTasks)
         {
             mDownloadTasks.remove(task);
         }
    }

    /**
     * Matches type and ID ignoring case and returns the first hit, or null.
     */
    public DownloadTask getDownloadTask(int taskType, String downloadID)
    {
        for (int i = 0; i < mDownloadTasks.size(); i++) {
            DownloadTask task = mDownloadTasks.get(i);
            if (task == null || task.getTaskType() != taskType)
                continue;
            if (downloadID.equalsIgnoreCase(task.getDownloadID()))
                return task;
        }
        return null;
    }

    /**
     * Matches by ID alone, ignoring case; a null or empty ID returns null without scanning.
     */
    public DownloadTask getDownloadTask(String metaID)
    {
        if (metaID == null || metaID.length() == 0)
            return null;
        for (int i = 0; i < mDownloadTasks.size(); i++) {
            DownloadTask task = mDownloadTasks.get(i);
            if (task == null)
                continue;
            if (metaID.equalsIgnoreCase(task.getDownloadID()))
                return task;
        }
        return null;
    }

    public int getDownloadTaskSize()
    {
        if (mDownloadTasks == null)
            return -1;
        else
            return mDownloadTasks.size();
    }

    /**
     * Asks every task to stop, then empties the list, so later lookups find nothing.
     */
    public void onDestory()
    {
        if (mDownloadTasks == null || mDownloadTasks.size() == 0)
            return;

        for (DownloadTask task : mDownloadTasks)
            task.setStop(true);

        mDownloadTasks.clear();
    }
}
