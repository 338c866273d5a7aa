package com.galvovex.drmkit;

public class DmInt {
}
