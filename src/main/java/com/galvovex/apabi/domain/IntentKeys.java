/*
 * String keys for a video path, a video rectangle and an entry activity.
 */
package com.galvovex.apabi.domain;

public class IntentKeys {

    public static final String VIDEO_PATH = "videoPath";
    public static final String VIDEO_RECT = "videoRect";
    public static final String ENTRY_ACTIVITY = "EntryActivity";

}
