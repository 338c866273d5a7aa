package com.galvovex.cebxkit;

public class CxMatrix {
}
