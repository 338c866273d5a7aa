package com.galvovex.drmkit;

public class DmCAgreement {
}
