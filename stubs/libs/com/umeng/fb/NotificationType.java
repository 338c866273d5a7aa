// Stand-in for umeng feedback's notification kinds.
package com.umeng.fb;

public enum NotificationType {
    NotificationBar
}
