package com.galvovex.apabikit.def;

public enum APABIKIT_IMAGEMAP_TYPE {
}
