package com.gardanex.inputmethod.calla.data;

import android.util.Log;

/**
 * Loads the native library and holds its entry points. The status flags are static and start
 * false.
 */
public class CallaLibrary {

    private static final String TAG = "CallaLibrary";

    /**
     * recognition library status
     * value set:
     *         false - load library fail
     *         true  - load library ok
     */
    public static boolean isRecognitionLibraryOk = false;

    /**
     * convertion library status
     * value set:
     *         false - load library fail
     *         true  - load library ok
     */
    public static boolean isConvertionLibraryOk = false;

    /**
     * extra MM library status
     * value set:
     *         false - load library fail
     *         true  - load library ok
     */
    public static boolean isExtraMMLibraryOk = false;

    /**
     * <APIs about auth check>
     */
    public static native boolean getDeviceID(byte[] deviceStr, byte[] id);
    public static native boolean checkID(byte[] auString, byte[] id, byte[] key, byte[] id2);
    public static native void sendEvent(int event, int param);
    /** </APIs about auth check> */

    /**
     * <APIs for SC recognition>
     */
    public static native void initSCRange(short disPixelX, short disPixelY, long rangeLineData, short[] pindex);
    public static native int recognizeSC(short[] line, byte[] recBuffs);
    public static native int predictionSC(byte[] assPath, byte[] assWord);
    /** </APIs for SC recognition> */

    /**
     * <APIs for ST recognition>
     */
    public static native void initSTRange(short disPixelX, short disPixelY, long rangeLineData, short[] pindex);
    public static native int recognizeST(short[] line, byte[] recBuffs);
    public static native int predictionST(byte[] assPath, byte[] assWord);
    /** </APIs for ST recognition> */

    /**
     * <APIs for JP recognition>
     */
    public static native void initJPRange(short disPixelX, short disPixelY, long rangeLineData, short[] pindex);
    public static native int recognizeJP(short[] line, byte[] recBuffs);
    public static native int predictionJP(byte[] assPath, byte[] assWord);
    /** </APIs for JP recognition> */

    /**
     * <APIs for KO recognition>
     */
    public static native void initKORange(short disPixelX, short disPixelY, long rangeLineData, short[] pindex);
    public static native int recognizeKO(short[] line, byte[] recBuffs);
    public static native int predictionKO(byte[] assPath, byte[] assWord);
    /** </APIs for KO recognition> */

    /**
     * <APIs for Auto converter>
     */
    public static native boolean autoConvert(byte[] chars, byte[] type, long rangeLineData);
    /** </APIs for Auto converter> */


    public static boolean loadLibrary(String library_path) {
        // Stays true unless loading throws one of the errors handled below.
        boolean loadOK = true;
        try {
            if (library_path == null) {
                // A null path returns false at once and skips the gc call below.
                return false;
            }

            // System.load needs an absolute file path, not a bare library name.
            System.load(library_path);
        } catch (UnsatisfiedLinkError e) {
            // An unreadable, missing or incompatible library is logged and reported as false,
            // never rethrown.
            loadOK = false;
            Log.e(TAG, "LoadLibrary failed:" + e.getMessage());
        } catch (SecurityException se) {
            loadOK = false;
            Log.e(TAG, "LoadLibrary failed:" + se.getMessage());
        } catch (Exception e) {
            //Do nothing
        }

        // Runs after every load attempt that was given a path, whether it succeeded or failed.
        System.gc();
        return loadOK;
    }
}
