// Stand-in for the native engine's handle table: a long handle per object.
package com.galvovex.enginestub;

import java.util.HashMap;
import java.util.Map;

final class FixedHandles {
	private static final Map<Long, Object> objects = new HashMap<>();
	private static long next = 0x1000;

	static synchronized long put(Object o) {
		objects.put(++next, o);
		return next;
	}

	static synchronized <T> T get(long handle, Class<T> type) {
		Object o = objects.get(handle);
		return type.isInstance(o) ? type.cast(o) : null;
	}

	static synchronized void remove(long handle) {
		objects.remove(handle);
	}
}
