/*
 * Stand-in for the output converter behind CallaLibrary.autoConvert. Bit 1 of the mask converts
 * simplified to traditional Chinese with OpenCC (s2t.json), bit 2 hiragana to katakana. The text
 * comes as Java's "utf-16" (a byte-order mark first) and goes back the same way, in a buffer of
 * the same length.
 */
#include <jni.h>
#include <iconv.h>
#include <stdlib.h>
#include <string.h>
#include <opencc/opencc.h>

static opencc_t s2t = (opencc_t) -1;

/* Converts len bytes between two iconv encodings; the result is NUL-padded, *outlen its size. */
static char *recode(const char *to, const char *from, const char *in, size_t len, size_t *outlen)
{
    iconv_t cd = iconv_open(to, from);
    if (cd == (iconv_t) -1)
        return NULL;
    size_t size = len * 4 + 8, left = size;
    char *out = calloc(1, size), *op = out, *ip = (char *) in;
    if (iconv(cd, &ip, &len, &op, &left) == (size_t) -1) {
        free(out);
        out = NULL;
    }
    iconv_close(cd);
    *outlen = size - left;
    return out;
}

JNIEXPORT jboolean JNICALL Java_com_gardanex_inputmethod_calla_data_CallaLibrary_autoConvert(
        JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dest, jlong mask)
{
    jsize srclen = (*env)->GetArrayLength(env, src);
    jsize destlen = (*env)->GetArrayLength(env, dest);
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    size_t len;
    char *text = recode("UTF-8", "UTF-16", (const char *) in, srclen, &len);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    if (text == NULL)
        return JNI_FALSE;

    if (mask & 1) {
        if (s2t == (opencc_t) -1)
            s2t = opencc_open("s2t.json");
        if (s2t == (opencc_t) -1) {
            free(text);
            return JNI_FALSE;
        }
        char *converted = opencc_convert_utf8(s2t, text, strlen(text));
        free(text);
        if (converted == NULL)
            return JNI_FALSE;
        text = strdup(converted);
        opencc_convert_utf8_free(converted);
    }

    unsigned char *units = (unsigned char *) recode("UTF-16BE", "UTF-8", text, strlen(text), &len);
    free(text);
    if (units == NULL)
        return JNI_FALSE;
    if (mask & 2) {
        for (size_t i = 0; i + 1 < len; i += 2) {
            unsigned unit = (units[i] << 8) | units[i + 1];
            if (unit >= 0x3041 && unit <= 0x3096) {
                unit += 0x60;
                units[i] = unit >> 8;
                units[i + 1] = unit & 0xff;
            }
        }
    }
    jboolean fits = (len + 2 == (size_t) destlen);
    if (fits) {
        jbyte mark[2] = { (jbyte) 0xfe, (jbyte) 0xff };
        (*env)->SetByteArrayRegion(env, dest, 0, 2, mark);
        (*env)->SetByteArrayRegion(env, dest, 2, len, (jbyte *) units);
    }
    free(units);
    return fits;
}
