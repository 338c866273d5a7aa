package com.galvovex.apabikit.view.compatibleapi;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/** a class to use multi touch apis of MotionEvent.
 *  we don't refer those apis directly in a class, but use dynamic calls for them.
 */
public class MultiTouchApiInvoker {
	
	// MAP for containing method existence.
	private static HashMap<String, Boolean> mMethodExistenceMap 
							= new HashMap<String, Boolean> ();

	// methods for existence check.
	public static final String FUNC_GET_POINTER_COUNT = "getPointerCount";
	public static final String FUNC_FIND_POINTER_INDEX = "findPointerIndex";
	public static final String FUNC_GET_POINTER_ID = "getPointerId";
	public static final String FUNC_GET_X_BY_INDEX = "getX";
	public static final String FUNC_GET_Y_BY_INDEX = "getY";

	/**
	 * Static cache for isMultiTouchSupported: mChecked is set once the check has run, and
	 * mSupported then holds its answer.
	 */
	private static boolean mChecked = false;
	private static boolean mSupported = false;
	
	/**
	 * Lazily created singleton: getInstance builds it on the first call and returns the same
	 * object afterwards.
	 */
	private static MultiTouchApiInvoker mInstance = null;
	/**
	 * Construction overwrites the ACTION_* defaults with the values MotionEvent itself declares.
	 */
	private MultiTouchApiInvoker() {
		retrieveActionMemberValues();
	}
	/*
	 * this will only be instantiated by getInstance() function.
	 */
	public static MultiTouchApiInvoker getInstance() {
		if ( mInstance == null ) {
			mInstance = new MultiTouchApiInvoker ();
		}
		return mInstance;
	}
	
	// 表示MotionEvent.getAction()返回值各组成部分的掩码.
	public int ACTION_MASK 	= 0xff; // 动作掩码
	/**
	 * Literal defaults; retrieveActionMemberValues replaces each of these during construction, but
	 * ACTION_MASK above keeps its literal value.
	 */
	public int ACTION_DOWN 	= 0x00;	// 当前手指进入屏幕 
	public int ACTION_UP 	= 0x01;	// 当前手指离开屏幕
	public int ACTION_MOVE 	= 0x02;	// 当前手指在屏幕移动
	public int ACTION_CANCEL  	= 0x03;	// 当前事件被取消
	public int ACTION_OUTSIDE 	= 0x04;	// 事件超出屏幕范围
	public int ACTION_POINTER_DOWN = 0x05;	// 已经有一个手指在屏幕上
														// 又一个手指进入屏幕
	public int ACTION_POINTER_1_DOWN = 0x05;	// pointer 1 is down.
	/**
	 * Variants for higher pointers carry the pointer index in bits 8-15, so 0x105 is POINTER_DOWN
	 * with index 1 and 0x205 is POINTER_DOWN with index 2.
	 */
	public int ACTION_POINTER_2_DOWN = 0x105;	// pointer 2 is down.
	public int ACTION_POINTER_3_DOWN = 0x205;	// pointer 3 is down.
	public int ACTION_POINTER_UP 	= 0x06;	// 手指离开屏幕, 但是仍然有手指在屏幕上
	public int ACTION_POINTER_1_UP 	= 0x06;	// pointer 1 is up.
	public int ACTION_POINTER_2_UP 	= 0x106;	// pointer 2 is up.
	public int ACTION_POINTER_3_UP 	= 0x206;	// pointer 3 is up.

	/**
	 * Together these extract the pointer index from an action, for example (0x205 & 0xff00) >> 8 =
	 * 2.
	 */
	public int ACTION_POINTER_ID_MASK 	= 0xff00;
	public int ACTION_POINTER_ID_SHIFT 	= 8;

	// strings of fields that we need.
	public final String FIELD_ACTION_DOWN = "ACTION_DOWN";
	public final String FIELD_ACTION_UP = "ACTION_UP";
	public final String FIELD_ACTION_MOVE = "ACTION_MOVE";
	public final String FIELD_ACTION_CANCEL = "ACTION_CANCEL";
	public final String FIELD_ACTION_OUTSIDE = "ACTION_OUTSIDE";
	public final String FIELD_ACTION_POINTER_DOWN = "ACTION_POINTER_DOWN";
	public final String FIELD_ACTION_POINTER_1_DOWN = "ACTION_POINTER_1_DOWN";
	public final String FIELD_ACTION_POINTER_2_DOWN = "ACTION_POINTER_2_DOWN";
	public final String FIELD_ACTION_POINTER_3_DOWN = "ACTION_POINTER_3_DOWN";
	public final String FIELD_ACTION_POINTER_UP = "ACTION_POINTER_UP";
	public final String FIELD_ACTION_POINTER_1_UP = "ACTION_POINTER_1_UP";
	public final String FIELD_ACTION_POINTER_2_UP = "ACTION_POINTER_2_UP";
	public final String FIELD_ACTION_POINTER_3_UP = "ACTION_POINTER_3_UP";
	public final String FIELD_ACTION_POINTER_ID_MASK = "ACTION_POINTER_ID_MASK";
	public final String FIELD_ACTION_POINTER_ID_SHIFT = "ACTION_POINTER_ID_SHIFT";
	
	/**
	 * Reads each ACTION_* value by its field name and is called once, from the private
	 * constructor.
	 */
	private void retrieveActionMemberValues () {
		ACTION_DOWN	= getValueOfPublicStaticIntField(FIELD_ACTION_DOWN);
		ACTION_UP 	= getValueOfPublicStaticIntField(FIELD_ACTION_UP);
		ACTION_MOVE	= getValueOfPublicStaticIntField(FIELD_ACTION_MOVE);
		ACTION_CANCEL	= getValueOfPublicStaticIntField(FIELD_ACTION_CANCEL);
		ACTION_OUTSIDE   = getValueOfPublicStaticIntField(FIELD_ACTION_OUTSIDE);
		ACTION_POINTER_DOWN	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_DOWN);
		ACTION_POINTER_1_DOWN	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_1_DOWN);
		ACTION_POINTER_2_DOWN	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_2_DOWN);
		ACTION_POINTER_3_DOWN	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_3_DOWN);
		ACTION_POINTER_UP	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_UP);
		ACTION_POINTER_1_UP	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_1_UP);
		ACTION_POINTER_2_UP	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_2_UP);
		ACTION_POINTER_3_UP	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_3_UP);
		ACTION_POINTER_ID_MASK	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_ID_MASK);
		ACTION_POINTER_ID_SHIFT	= getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_ID_SHIFT);
	}
	/**
	 * The value shall be Int object.
	 */
	public int getValueOfPublicStaticIntField (String fieldName) {
		// Unboxes the Object returned by the lookup, so the named field has to hold an Integer.
		return (Integer)gatValueOfPublicStaticField(fieldName);
	}
	/**
	 * Reads a static field of MotionEvent by name (get with a null target); lookup or access
	 * errors are printed and swallowed, and the method then returns null.
	 */
	public Object gatValueOfPublicStaticField (String fieldName) {
		Object fv = null;
		Field f;
		try {
			f = MotionEvent.class.getField(fieldName);
			fv = f.get(null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fv;
	}
	/**
	 * With one pointer, takes the id at index order; with more, takes the id at the index encoded
	 * in the action bits, then turns that id back into an index with findPointerIndex. For
	 * example, action 0x105 with two pointers gives index 1, that pointer's id, and then the id's
	 * current index. A -1 from any failed reflective call passes straight through.
	 */
	public int getPtrIndex(MotionEvent e, int order) {
		int ptrIndex = -1;
		int action = e.getAction();
		// order is used only when there is a single pointer; with more, the index comes from the
		// action bits.
		int ptrId = getPointerId(e, order);
		int ptrCount = getPointerCount(e);
		if ( ptrCount > 1 ) {
			// with several pointers, take the id of the pointer index carried by the action.
			ptrId = getPointerId(e, (ACTION_POINTER_ID_MASK & action) >> ACTION_POINTER_ID_SHIFT);
		}
		
		ptrIndex = findPointerIndex(e, ptrId);
		return ptrIndex;
	}
	/**
	 * 返回去掉Pointer ID的Action, 并把POINTER_DOWN/POINTER_UP映射为DOWN/UP.
	 */
	public int getAction(MotionEvent e) {
		int action = e.getAction();
		action &= ACTION_MASK;
		// Codes 5 and 6 (POINTER_DOWN, POINTER_UP) become 0 and 1 (DOWN, UP); for 0x106, 0x106 &
		// 0xff = 6, and 6 - 5 = 1.
		if (action < 7 && action > 4) {
			action = action - 5;
		}
		return action;
	}
	
	/**
	 * Decides support by checking MotionEvent for a no-argument getPointerCount; only the first
	 * call does the lookup, and later calls return the cached flag.
	 */
	public static boolean isMultiTouchSupported () {
		if ( mChecked ) {
			return mSupported;
		}
		mChecked = true;
		mSupported = existsApiInMotionEvent(MultiTouchApiInvoker.FUNC_GET_POINTER_COUNT);
		return mSupported;
	}

	/**
	 * Only successful lookups are stored by name. SecurityException or NoSuchMethodException
	 * return false without storing, so such names are looked up again on the next call.
	 */
	private static boolean existsApiInMotionEvent (String methodName) {
		if ( mMethodExistenceMap.containsKey(methodName) ) {
			return mMethodExistenceMap.get(methodName).booleanValue();
		}
		
		Boolean exists = new Boolean(false);
		try {
			Method call = MotionEvent.class.getMethod(methodName);
			if ( call != null ) {
				exists = new Boolean (true);
			}
		} catch (SecurityException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		}
		mMethodExistenceMap.put(methodName, exists);
		return exists.booleanValue();
	}
	
	/**
	 * Goes through the no-argument helper, so a failed reflective call yields -1.
	 */
	public int getPointerCount (MotionEvent e) {
		return get_NoParam_IntReturn (e, FUNC_GET_POINTER_COUNT);
	}

	public int findPointerIndex (MotionEvent e, int pointer_id) {
		return get_OneIntParam_IntReturn (e, FUNC_FIND_POINTER_INDEX, pointer_id);
	}
	
	/**
	 * arg is a pointer index; the result is that pointer's id, or -1 on failure.
	 */
	public int getPointerId (MotionEvent e, int arg) {
		return get_OneIntParam_IntReturn (e, FUNC_GET_POINTER_ID, arg);
	}
	/**
	 * Calls MotionEvent.getX(int) by reflection and truncates the float toward zero; a failure
	 * gives -1.
	 */
	public int getX (MotionEvent e, int index) {
		return (int)get_NoParam_FloatReturn(e, "getX", index);
	}
	public int getY (MotionEvent e, int index) {
		return (int)get_NoParam_FloatReturn(e, "getY", index);
	}
	
	/**
	 * Looks up method(int) on MotionEvent on every call and invokes it on e. The result has to be
	 * an Integer, and any caught reflection error prints its trace and yields -1.
	 */
	private int get_OneIntParam_IntReturn (MotionEvent e, String method, int id) {
		try {
			Method call = MotionEvent.class.getMethod(method, 
								new Class[] {int.class});
			 Object ret = call.invoke(e, id);
			 return (Integer)ret;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return -1;
	}

	/**
	 * Same lookup and invocation as the int variant, but unboxes a Float; caught errors give
	 * -1.0f.
	 */
	public float get_OneIntParam_FloatReturn (MotionEvent e, String method, int id) {
		try {
			Method call = MotionEvent.class.getMethod(method, 
								new Class[] {int.class});
			 Object ret = call.invoke(e, id);
			 return (Float)ret;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	/**
	 * Invokes a no-argument method on e and unboxes an Integer; caught errors give -1.
	 */
	private int get_NoParam_IntReturn (MotionEvent e, String method) {
		try {
			Method call = MotionEvent.class.getMethod(method);
			 Object ret = call.invoke(e);
			 return (Integer)ret;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Looks up method(int), passes param and unboxes a Float, returning -1 on caught errors.
	 */
	private float get_NoParam_FloatReturn (MotionEvent e, String method, int param) {
		try {
			Method call = MotionEvent.class.getMethod(method, 
					new Class[] {int.class});
			 Object ret = call.invoke(e, param);
			 return (Float)ret;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Matches ACTION_UP, ACTION_POINTER_UP and the pointer-1 and pointer-2 up codes; the pointer-3
	 * up code does not match.
	 */
	public boolean isMultiTouchUp (int action) {
		return (action == ACTION_UP 
				|| action == ACTION_POINTER_UP
				|| action == ACTION_POINTER_1_UP
				|| action == ACTION_POINTER_2_UP);
	}
	
	/**
	 * Same as isMultiTouchUp without ACTION_UP, so only the pointer-up codes match.
	 */
	public boolean isStrictMultiTouchUp (int action) {
		return (action == ACTION_POINTER_2_UP
				|| action == ACTION_POINTER_1_UP
				|| action == ACTION_POINTER_UP);
	}
	/**
	 * Matches ACTION_DOWN, ACTION_POINTER_DOWN and the pointer-1 and pointer-2 down codes; a code
	 * reduced by getAction, such as 0x105 becoming 0, still matches through ACTION_DOWN.
	 */
	public boolean isMultiTouchDown (int action) {
		return (action == ACTION_DOWN
				|| action == ACTION_POINTER_DOWN
				|| action == ACTION_POINTER_1_DOWN
				|| action == ACTION_POINTER_2_DOWN);
	}
	/**
	 * Exact comparison against the reflected ACTION_MOVE value.
	 */
	public boolean isActionMove (int action) {
		return (action == ACTION_MOVE);
	}
}
