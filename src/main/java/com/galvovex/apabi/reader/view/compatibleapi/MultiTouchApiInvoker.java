/*
 * Reaches MotionEvent's multi-touch members through reflection. A singleton reads the action
 * constants from MotionEvent's public static fields once, and per-event helpers invoke
 * getPointerCount, getPointerId, findPointerIndex, getX and getY by name. Each reflective call
 * looks its method up anew, logs the stack trace and returns -1 when lookup or invocation throws.
 * getPtrIndex combines these calls with the action's pointer bits, while getAction and the
 * isMulti* predicates classify action codes. isMultiTouchSupported is static and caches whether a
 * no-argument getPointerCount exists.
 */
package com.galvovex.apabi.reader.view.compatibleapi;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 采用反射调用MotionEvent中支持多点触摸的方法，以兼容不提供这些方法的系统版本。
 */
public class MultiTouchApiInvoker {
    // 方法
    public static final String FUNC_GET_POINTER_COUNT = "getPointerCount";
    public static final String FUNC_FIND_POINTER_INDEX = "findPointerIndex";
    public static final String FUNC_GET_POINTER_ID = "getPointerId";
    /**
     * getX and getY are looked up with one int parameter, so these names reach the index-taking
     * overloads, not the no-argument ones.
     */
    public static final String FUNC_GET_X_BY_INDEX = "getX";
    public static final String FUNC_GET_Y_BY_INDEX = "getY";
    
    // 属性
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
     * Remembers each method name found by existsApiInMotionEvent; a lookup that throws is not
     * stored, so it is probed again on the next call.
     */
    private static HashMap<String, Boolean> mMethodExistenceMap = new HashMap<String, Boolean>();
    /**
     * mChecked turns true on the first isMultiTouchSupported call, after which mSupported is
     * returned without probing.
     */
    private static boolean mChecked = false;
    private static boolean mSupported = false;
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static MultiTouchApiInvoker mInstance = null;
    
    /**
     * Defaults before reflection, with the pointer index in bits 8–15 and the action in the low
     * byte, so 0x0105 is index 1 with action 5. The constructor replaces all of them except
     * ACTION_MASK, which stays 0xff.
     */
    public int ACTION_MASK = 0x000000ff;
    public int ACTION_DOWN = 0;
    public int ACTION_UP = 1;
    public int ACTION_MOVE = 2;
    public int ACTION_CANCEL = 3;
    public int ACTION_OUTSIDE = 4;
    public int ACTION_POINTER_DOWN = 5;
    public int ACTION_POINTER_1_DOWN = 5;
    public int ACTION_POINTER_2_DOWN = 0x00000105;
    public int ACTION_POINTER_3_DOWN = 0x00000205;
    
    public int ACTION_POINTER_UP = 6;
    public int ACTION_POINTER_1_UP = 6;
    public int ACTION_POINTER_2_UP = 0x00000106;
    public int ACTION_POINTER_3_UP = 0x00000206;
    
    
    public int ACTION_POINTER_ID_MASK = 0x0000ff00;
    public int ACTION_POINTER_ID_SHIFT = 8;
    
    private MultiTouchApiInvoker() {
        // Runs before the instance is handed out, so every field read through getInstance already
        // holds the reflected values.
        retrieveActionMemberValues();
    }
    
    public static MultiTouchApiInvoker getInstance() {
        if(mInstance == null) {
            mInstance = new MultiTouchApiInvoker();
        }
        return mInstance;
    }
    
    private void retrieveActionMemberValues() {
        ACTION_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_DOWN);
        ACTION_UP = getValueOfPublicStaticIntField(FIELD_ACTION_UP);
        ACTION_MOVE = getValueOfPublicStaticIntField(FIELD_ACTION_MOVE);
        ACTION_CANCEL = getValueOfPublicStaticIntField(FIELD_ACTION_CANCEL);
        ACTION_OUTSIDE = getValueOfPublicStaticIntField(FIELD_ACTION_OUTSIDE);
        ACTION_POINTER_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_DOWN);
        ACTION_POINTER_1_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_1_DOWN);
        ACTION_POINTER_2_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_2_DOWN);
        ACTION_POINTER_3_DOWN = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_3_DOWN);
        ACTION_POINTER_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_UP);
        ACTION_POINTER_1_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_1_UP);
        ACTION_POINTER_2_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_2_UP);
        ACTION_POINTER_3_UP = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_3_UP);
        
        ACTION_POINTER_ID_MASK = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_ID_MASK);
        ACTION_POINTER_ID_SHIFT = getValueOfPublicStaticIntField(FIELD_ACTION_POINTER_ID_SHIFT);
    }
    
    /**
     * Unboxes the reflected value, so a field that could not be read arrives as null and throws
     * NullPointerException here, which propagates out of the constructor.
     */
    public int getValueOfPublicStaticIntField(String fieldName) {
        return (Integer)gatValueOfPublicStaticField(fieldName);
    }
    
    /**
     * Reads a public static field of MotionEvent, passing null as the receiver because the field
     * is static; each listed exception prints its stack trace and yields null.
     */
    public Object gatValueOfPublicStaticField(String fieldName) {
        try {
            Field f = MotionEvent.class.getField(fieldName);
            return f.get(null);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * For a pointer down or up with more than one pointer, the index comes from the action bits
     * instead of order. For example, action 0x0106 gives (0x0106 & 0xff00) >> 8 = 1. Returns -1
     * when a reflective call fails.
     */
    public int getPtrIndex(MotionEvent e, int order) {
        int action = e.getAction();
        // order goes to getPointerId as an index, and the resulting id is mapped back to an index
        // by findPointerIndex; either step gives -1 on failure.
        int ptrId = getPointerId(e, order);
        int ptrIndex = findPointerIndex(e, ptrId);
        // ACTION_MASK keeps the low byte, so 0x0106 becomes 6 and is compared with
        // ACTION_POINTER_UP; the higher bits matter only in the branch below.
        int maskedAction = action & ACTION_MASK;
        if (getPointerCount(e) > 1
                && (maskedAction == ACTION_POINTER_DOWN || maskedAction == ACTION_POINTER_UP)) {
            ptrIndex = (action & ACTION_POINTER_ID_MASK) >> ACTION_POINTER_ID_SHIFT;
        }
        return ptrIndex;
    }

    public int getAction(MotionEvent e) {
        // Reads the action directly rather than by reflection; for example 0x0105 masks to 5 and
        // then maps to 0.
        int action = e.getAction();
        action = action & ACTION_MASK;
        // 将多点按下/抬起(5、6)映射为按下/抬起(0、1)
        if (action < 7 && action > 4) {
            action = action - 5;
        }
        return action;
    }
    
    /**
     * Static, so it works without an instance; the first call fixes the answer for the process,
     * since mChecked is never reset.
     */
    public static boolean isMultiTouchSupported() {
        if (mChecked) {
            return mSupported;
        }
        mChecked = true;
        mSupported = existsApiInMotionEvent(FUNC_GET_POINTER_COUNT);
        return mSupported;
    }
    
    /**
     * Only the no-argument overload is looked up, so a name that exists solely with parameters
     * reports false.
     */
    private static boolean existsApiInMotionEvent(String methodName) {
        if (mMethodExistenceMap.containsKey(methodName)) {
            return mMethodExistenceMap.get(methodName);
        }
        Boolean exists = false;
        try {
            Method call = MotionEvent.class.getMethod(methodName);

            exists = (call != null);
        } catch (SecurityException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        }
        mMethodExistenceMap.put(methodName, exists);
        return exists;
    }
    
    public int getPointerCount(MotionEvent event) {
        return get_NoParam_IntReturn(event, FUNC_GET_POINTER_COUNT);
    }
    
    /**
     * Passes its argument to MotionEvent.findPointerIndex; a -1 from the platform and a failed
     * reflective call look the same.
     */
    public int findPointerIndex(MotionEvent event, int index) {
        return get_OneIntParam_IntReturn(event, FUNC_FIND_POINTER_INDEX, index);
    }
    
    /**
     * Passes its argument as an index to getPointerId, returning -1 on failure.
     */
    public int getPointerId(MotionEvent event, int index) {
        return get_OneIntParam_IntReturn(event, FUNC_GET_POINTER_ID, index);
    }


    /**
     * Invokes getX(int) reflectively and truncates toward zero, so 12.7 becomes 12; a failed call
     * gives -1.
     */
    public int getX(MotionEvent event, int index) {
        return (int) get_NoParam_FloatReturn(event, FUNC_GET_X_BY_INDEX, index);
    }
    
    public int getY(MotionEvent event, int index) {
        return (int) get_NoParam_FloatReturn(event, FUNC_GET_Y_BY_INDEX, index);
    }

    /**
     * Looks the method up by name with one int parameter on every call, then unboxes the Integer;
     * each caught exception is logged and leaves -1.
     */
    private int get_OneIntParam_IntReturn(MotionEvent event, String method, int id) {
        int ret = -1;
        Method call;
        try {
            call = MotionEvent.class.getMethod(method, new Class[]{int.class});
            ret = (Integer)call.invoke(event, id);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Float counterpart of the helper above, returning -1.0 when lookup or invocation throws.
     */
    public float get_OneIntParam_FloatReturn(MotionEvent event, String method, int id) {
        float ret = -1;
        Method call;
        try {
            call = MotionEvent.class.getMethod(method, new Class[]{int.class});
            ret = (Float)call.invoke(event, id);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }

    
    /**
     * Looks up the no-argument overload, as getPointerCount needs, and returns -1 on any caught
     * exception.
     */
    private int get_NoParam_IntReturn(MotionEvent event, String method) {
        int ret = -1;
        Method call;
        try {
            call = MotionEvent.class.getMethod(method);
            ret = (Integer)call.invoke(event);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Looks up the overload taking one int and passes param to it, as getX and getY need; failure
     * leaves -1.0.
     */
    private float get_NoParam_FloatReturn(MotionEvent event, String method, int param) {
        float ret = -1;
        Method call;
        try {
            call = MotionEvent.class.getMethod(method, new Class[] {int.class});
            ret = (Float)call.invoke(event, param);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }

    

    /**
     * Compares the whole action, not the masked one, against four up codes; ACTION_POINTER_3_UP is
     * not among them, so an up with index 2 in the high byte returns false.
     */
    public boolean isMultiTouchUp(int action) {
        return action == ACTION_UP 
                || action == ACTION_POINTER_UP 
                || action == ACTION_POINTER_1_UP
                || action == ACTION_POINTER_2_UP;
    }
    
    /**
     * Same set without ACTION_UP, so a single-finger release returns false; with the defaults
     * ACTION_POINTER_UP and ACTION_POINTER_1_UP are both 6.
     */
    public boolean isStrictMultiTouchUp(int action) {
        return action == ACTION_POINTER_2_UP 
                || action == ACTION_POINTER_1_UP 
                || action == ACTION_POINTER_UP;
    }

    /**
     * Down counterpart of isMultiTouchUp, also comparing the unmasked action and leaving out
     * ACTION_POINTER_3_DOWN.
     */
    public boolean isMultiTouchDown(int action) {
        return action == ACTION_DOWN 
                || action == ACTION_POINTER_DOWN 
                || action == ACTION_POINTER_1_DOWN 
                || action == ACTION_POINTER_2_DOWN;
    }
    
    /**
     * True only when the whole action equals ACTION_MOVE; any pointer bits set in it make the
     * result false.
     */
    public boolean isActionMove(int action) {
        return action == ACTION_MOVE;
    }
}
