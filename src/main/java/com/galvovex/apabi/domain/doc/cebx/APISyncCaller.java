/*
 * Runs kernel calls that initialize, query and destroy a CEBX file wrapper one at a time across
 * threads. All three methods lock on one static object, so they are serialized across every
 * wrapper instance, not per wrapper.
 */
package com.galvovex.apabi.domain.doc.cebx;

import com.galvovex.cebxkit.CEBXFileWrapper;

/**
 * 该类的所有方法内部均采用同步机制进行同步，用于保证各方法执行的原子性
 */
public final class APISyncCaller {
    /**
     * Shared by all methods: an init on one wrapper blocks an isInitialized call on another until
     * it returns.
     */
    private static Object mLock = new Object();

    public static boolean isInitialized(CEBXFileWrapper caller) {
        synchronized (mLock) {
            return caller.IsInitialized();
        }
    }

    public static boolean init(CEBXFileWrapper caller, String path, String path2, String path3) {
        synchronized (mLock) {
            return KernelCalls.init(caller, path, path2, path3);
        }
    }

    public static boolean unInit(CEBXFileWrapper caller) {
        synchronized (mLock) {
            return caller.Destroy();
        }
    }
}
