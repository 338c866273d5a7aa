package com.galvovex.apabikit.def;

public enum APABIKIT_VIEW_LAYOUT {
}
