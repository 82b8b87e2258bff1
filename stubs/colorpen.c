/*
 * Stand-in for the colour pen renderer behind HWColorPaint (initializePen, preparePen,
 * prepareLine, getPoints, getPenColor). Indexes 0-14 are single colours; 100-112 are colour
 * schemes whose hue moves along the stroke, faster at a higher change rate. Round and square pens
 * stamp a rectangle around each point, the brush a slanted four-sided nib.
 */
#include <jni.h>
#include <math.h>

static const jint palette[15] = {
    0xff000000, 0xffe02020, 0xff20a020, 0xff2040e0, 0xffe0d020, 0xff20c0d0, 0xffd020c0,
    0xffff8000, 0xff8030c0, 0xff805020, 0xff808080, 0xffffffff, 0xffff80b0, 0xff203070,
    0xff808020,
};

/* Points stamped since the stroke began. */
static int progress = 0;

/* The pen is the object's own settings, so each paint keeps its pen. */
static jint field(JNIEnv *env, jobject pen, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, pen);
    return (*env)->GetIntField(env, pen, (*env)->GetFieldID(env, cls, name, "I"));
}

static jint hsv(double hue)
{
    double h = fmod(hue, 360.0) / 60.0, f = h - floor(h);
    int q = (int) (255 * (1 - f)), t = (int) (255 * f);
    int r, g, b;
    switch ((int) h) {
    case 0: r = 255; g = t; b = 0; break;
    case 1: r = q; g = 255; b = 0; break;
    case 2: r = 0; g = 255; b = t; break;
    case 3: r = 0; g = q; b = 255; break;
    case 4: r = t; g = 0; b = 255; break;
    default: r = 255; g = 0; b = q; break;
    }
    return (jint) (0xff000000u | (r << 16) | (g << 8) | b);
}

static jint color(JNIEnv *env, jobject pen)
{
    jint index = field(env, pen, "mColorIndex");
    if (index >= 0 && index < 15)
        return palette[index];
    /* Scheme k starts at its own hue and turns rate/10 degrees a point. */
    return hsv((index - 100) * 360.0 / 13 + progress * field(env, pen, "mChangeRate") / 10.0);
}

JNIEXPORT void JNICALL Java_com_gardanex_inputmethod_calla_HWColorPaint_initializePen(
        JNIEnv *env, jobject pen, jint style, jint colorIndex, jint width, jint rate)
{
    progress = 0;
}

JNIEXPORT void JNICALL Java_com_gardanex_inputmethod_calla_HWColorPaint_preparePen(
        JNIEnv *env, jobject pen)
{
    progress = 0;
}

JNIEXPORT void JNICALL Java_com_gardanex_inputmethod_calla_HWColorPaint_prepareLine(
        JNIEnv *env, jobject pen, jint sx, jint sy, jint ex, jint ey)
{
}

JNIEXPORT jint JNICALL Java_com_gardanex_inputmethod_calla_HWColorPaint_getPenColor(
        JNIEnv *env, jobject pen)
{
    return color(env, pen);
}

JNIEXPORT void JNICALL Java_com_gardanex_inputmethod_calla_HWColorPaint_getPoints(
        JNIEnv *env, jobject pen, jint x, jint y, jintArray points)
{
    jint out[10] = { 0 };
    jint r = field(env, pen, "mWidth") / 2 + 1;
    out[0] = color(env, pen);
    progress++;
    switch (field(env, pen, "mStyle")) {
    case 1:
    case 2:
        out[1] = 2;
        out[2] = x - r; out[3] = y - r; out[4] = x + r; out[5] = y + r;
        break;
    case 3:
        out[1] = 4;
        out[2] = x - r; out[3] = y + r / 2;
        out[4] = x + r / 2; out[5] = y - r;
        out[6] = x + r; out[7] = y - r / 2;
        out[8] = x - r / 2; out[9] = y + r;
        break;
    }
    (*env)->SetIntArrayRegion(env, points, 0, 10, out);
}
