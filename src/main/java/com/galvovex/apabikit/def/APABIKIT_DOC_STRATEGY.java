package com.galvovex.apabikit.def;

public enum APABIKIT_DOC_STRATEGY {
	DOC_FIXED,
	DOC_REFLOW
}
