package com.galvovex.commondef;

public class CommonInt {
}
