package com.galvovex.apabikit.def;

public class ApabiKitRect {
}
