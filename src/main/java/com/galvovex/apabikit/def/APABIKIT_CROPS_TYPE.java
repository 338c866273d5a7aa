package com.galvovex.apabikit.def;

public enum APABIKIT_CROPS_TYPE {
}
