package com.galvovex.cebxkit;

public class CxClickInfo {
}
