package com.galvovex.apabikit;

/**
 * Handed in by the kit's caller through setApabiKitDelegate.
 */
public interface ApabiKitSceneDelegate {
}
