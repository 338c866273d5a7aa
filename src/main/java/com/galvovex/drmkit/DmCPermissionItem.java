package com.galvovex.drmkit;

public class DmCPermissionItem {
}
