package com.galvovex.cebxkit;

public class CxGotoRDest {
}
