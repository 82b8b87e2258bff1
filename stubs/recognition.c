/*
 * Stand-in for the handwriting engine behind CallaLibrary (initXXRange, recognizeXX, predictionXX
 * for SC, JP and KO). Characters are classified by zinnia with Debian's tegaki models; the
 * gestures of StrokeData are matched here; predictions come from the word list of Debian's
 * python3-jieba. No model or word list is served for Korean, nor a word list for Japanese: those
 * calls answer nothing.
 */
#include <jni.h>
#include <iconv.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zinnia.h>

#define MAX_CANDIDATES 10
#define MAX_POINTS 2048
#define SAMPLES 32
#define GESTURE_BIT 0x400000
#define GESTURE_LIMIT 0.12

enum { SC, JP, KO, LANGUAGES };

static const char *models[LANGUAGES] = {
    "/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model",
    "/usr/share/tegaki/models/zinnia/handwriting-ja.model",
    NULL,
};
static const char *word_lists[LANGUAGES] = { "/usr/lib/python3/dist-packages/jieba/dict.txt", NULL, NULL };

struct language {
    zinnia_recognizer_t *recognizer;
    int tried;
    jlong range;
    jshort area[4];     /* writing area {0, 0, width, height}, width 0 when none was given */
    char **words;       /* most frequent first */
    int word_count;
    int words_tried;
};
static struct language languages[LANGUAGES];

/* The gestures of StrokeData, in its order, as polylines in a 200 by 200 box. */
#define GESTURES 9
static const jchar gesture_codes[GESTURES] = { 0x20, 0x09, 0x08, 0x0d, 0x1b, 0x1c, 0x1d, 0, 0x1e };
static const short lines[GESTURES][9] = {
    { 8, 20, 40, 20, 160, 180, 160, 180, 40 },   /* space */
    { 8, 30, 170, 30, 30, 170, 170, 170, 30 },   /* tab */
    { 6, 180, 100, 20, 100, 60, 60 },            /* backspace */
    { 6, 170, 30, 170, 150, 30, 150 },           /* enter */
    { 0 }, /* copy: arc 45 to 315 */
    { 6, 20, 170, 100, 30, 180, 170 },           /* paste */
    { 8, 170, 170, 30, 30, 30, 170, 170, 30 },   /* cut */
};
static const int arcs[GESTURES][2] = { [4] = { 45, 315 }, [7] = { 135, -135 }, [8] = { 90, 450 } };
static float templates[GESTURES][SAMPLES * 2];
static int templates_ready = 0;

/* Resamples n points to SAMPLES points evenly spaced along the line, centred and scaled to 1. */
static void normalize(const float *xy, int n, float *out)
{
    float minx = xy[0], maxx = xy[0], miny = xy[1], maxy = xy[1], total = 0;
    for (int i = 1; i < n; i++) {
        total += hypotf(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
        minx = fminf(minx, xy[2 * i]); maxx = fmaxf(maxx, xy[2 * i]);
        miny = fminf(miny, xy[2 * i + 1]); maxy = fmaxf(maxy, xy[2 * i + 1]);
    }
    float scale = fmaxf(fmaxf(maxx - minx, maxy - miny), 1);
    float cx = (minx + maxx) / 2, cy = (miny + maxy) / 2, walked = 0;
    int seg = 1;
    for (int k = 0; k < SAMPLES; k++) {
        float target = total * k / (SAMPLES - 1), x = xy[2 * n - 2], y = xy[2 * n - 1];
        while (seg < n) {
            float len = hypotf(xy[2 * seg] - xy[2 * seg - 2], xy[2 * seg + 1] - xy[2 * seg - 1]);
            if (walked + len >= target && len > 0) {
                float t = (target - walked) / len;
                x = xy[2 * seg - 2] + t * (xy[2 * seg] - xy[2 * seg - 2]);
                y = xy[2 * seg - 1] + t * (xy[2 * seg + 1] - xy[2 * seg - 1]);
                break;
            }
            walked += len;
            seg++;
        }
        out[2 * k] = (x - cx) / scale;
        out[2 * k + 1] = (y - cy) / scale;
    }
}

static void build_templates(void)
{
    float xy[64];
    for (int g = 0; g < GESTURES; g++) {
        int n = 0;
        if (arcs[g][0] != arcs[g][1]) {
            int step = arcs[g][1] > arcs[g][0] ? 15 : -15;
            for (int a = arcs[g][0]; a != arcs[g][1] + step; a += step, n++) {
                xy[2 * n] = roundf(100 + 80 * cos(a * M_PI / 180));
                xy[2 * n + 1] = roundf(100 - 80 * sin(a * M_PI / 180));
            }
        } else {
            for (n = 0; n < lines[g][0] / 2; n++) {
                xy[2 * n] = lines[g][1 + 2 * n];
                xy[2 * n + 1] = lines[g][2 + 2 * n];
            }
        }
        normalize(xy, n, templates[g]);
    }
    templates_ready = 1;
}

/* The gesture index whose shape the stroke follows, or -1. */
static int match_gesture(const float *xy, int n)
{
    float sample[SAMPLES * 2], best = GESTURE_LIMIT;
    int found = -1;
    if (!templates_ready)
        build_templates();
    normalize(xy, n, sample);
    for (int g = 0; g < GESTURES; g++) {
        float sum = 0;
        for (int k = 0; k < SAMPLES; k++)
            sum += hypotf(sample[2 * k] - templates[g][2 * k], sample[2 * k + 1] - templates[g][2 * k + 1]);
        if (sum / SAMPLES < best) {
            best = sum / SAMPLES;
            found = g;
        }
    }
    return found;
}

/* The range bits that admit a character. */
static jlong range_bits(unsigned c)
{
    if ((c >= 0x4e00 && c <= 0x9fff) || (c >= 0x3400 && c <= 0x4dbf) || (c >= 0xf900 && c <= 0xfaff))
        return 0x3000;
    if (c >= 0x3041 && c <= 0x30ff && c != 0x30fb)
        return 0x10000;
    if ((c >= '0' && c <= '9') || (c >= 0xff10 && c <= 0xff19))
        return 0x100;
    if ((c >= 'A' && c <= 'Z') || (c >= 0xff21 && c <= 0xff3a))
        return 0x200;
    if ((c >= 'a' && c <= 'z') || (c >= 0xff41 && c <= 0xff5a))
        return 0x400;
    return 0x1;
}

/* The one UTF-16 unit that a UTF-8 string holds, or 0 when it holds another count. */
static unsigned single_unit(const unsigned char *s)
{
    unsigned c;
    int extra;
    if (s[0] < 0x80) { c = s[0]; extra = 0; }
    else if ((s[0] & 0xe0) == 0xc0) { c = s[0] & 0x1f; extra = 1; }
    else if ((s[0] & 0xf0) == 0xe0) { c = s[0] & 0x0f; extra = 2; }
    else return 0;
    for (int i = 1; i <= extra; i++) {
        if ((s[i] & 0xc0) != 0x80)
            return 0;
        c = (c << 6) | (s[i] & 0x3f);
    }
    return s[extra + 1] == 0 ? c : 0;
}

static void init_range(int lang, jlong range, JNIEnv *env, jshortArray option)
{
    languages[lang].range = range;
    memset(languages[lang].area, 0, sizeof languages[lang].area);
    if (option != NULL && (*env)->GetArrayLength(env, option) >= 4)
        (*env)->GetShortArrayRegion(env, option, 0, 4, languages[lang].area);
}

static jint recognize(int lang, JNIEnv *env, jshortArray line, jbyteArray result)
{
    struct language *l = &languages[lang];
    jsize len = (*env)->GetArrayLength(env, line), outlen = (*env)->GetArrayLength(env, result);
    jshort *ink = (*env)->GetShortArrayElements(env, line, NULL);
    static float xy[MAX_POINTS * 2];
    static int stroke_of[MAX_POINTS];
    int n = 0, strokes = 0, pen_down = 0;
    for (int i = 0; i + 1 < len && n < MAX_POINTS; i += 2) {
        if (ink[i] == -1) {
            if (ink[i + 1] == -1)
                break;
            if (pen_down)
                strokes++;
            pen_down = 0;
            continue;
        }
        float x = ink[i], y = ink[i + 1];
        if (l->area[2] > 0) {
            x = fminf(fmaxf(x, l->area[0]), l->area[2]);
            y = fminf(fmaxf(y, l->area[1]), l->area[3]);
        }
        xy[2 * n] = x;
        xy[2 * n + 1] = y;
        stroke_of[n++] = strokes;
        pen_down = 1;
    }
    if (pen_down)
        strokes++;
    (*env)->ReleaseShortArrayElements(env, line, ink, JNI_ABORT);

    jbyte out[2 + MAX_CANDIDATES * 2] = { (jbyte) 0xff, (jbyte) 0xfe };
    int count = 0;
    if (n == 0 || models[lang] == NULL || outlen < (jsize) sizeof out)
        return 0;
    (*env)->SetByteArrayRegion(env, result, 0, sizeof out, (jbyte[2 + MAX_CANDIDATES * 2]) { 0 });

    if (strokes == 1 && (l->range & GESTURE_BIT)) {
        int g = match_gesture(xy, n);
        if (g >= 0) {
            if (gesture_codes[g] == 0)
                return 0;
            out[2] = gesture_codes[g] & 0xff;
            out[3] = gesture_codes[g] >> 8;
            (*env)->SetByteArrayRegion(env, result, 0, 4, out);
            return 1;
        }
    }

    if (!l->tried) {
        l->tried = 1;
        l->recognizer = zinnia_recognizer_new();
        if (!zinnia_recognizer_open(l->recognizer, models[lang])) {
            zinnia_recognizer_destroy(l->recognizer);
            l->recognizer = NULL;
        }
    }
    if (l->recognizer == NULL)
        return 0;

    /* The ink is centred in a square a quarter larger than its longer side. */
    float minx = xy[0], maxx = xy[0], miny = xy[1], maxy = xy[1];
    for (int i = 1; i < n; i++) {
        minx = fminf(minx, xy[2 * i]); maxx = fmaxf(maxx, xy[2 * i]);
        miny = fminf(miny, xy[2 * i + 1]); maxy = fmaxf(maxy, xy[2 * i + 1]);
    }
    float side = fmaxf(maxx - minx, maxy - miny) * 1.25f + 1;
    float dx = (side - (maxx - minx)) / 2 - minx, dy = (side - (maxy - miny)) / 2 - miny;
    zinnia_character_t *character = zinnia_character_new();
    zinnia_character_set_width(character, (size_t) side);
    zinnia_character_set_height(character, (size_t) side);
    for (int i = 0; i < n; i++)
        zinnia_character_add(character, stroke_of[i], (int) (xy[2 * i] + dx), (int) (xy[2 * i + 1] + dy));
    zinnia_result_t *answer = zinnia_recognizer_classify(l->recognizer, character, 100);
    for (size_t i = 0; answer != NULL && i < zinnia_result_size(answer) && count < MAX_CANDIDATES; i++) {
        unsigned c = single_unit((const unsigned char *) zinnia_result_value(answer, i));
        if (c != 0 && (range_bits(c) & l->range)) {
            out[2 + 2 * count] = c & 0xff;
            out[3 + 2 * count] = c >> 8;
            count++;
        }
    }
    if (answer != NULL)
        zinnia_result_destroy(answer);
    zinnia_character_destroy(character);
    /* A single answer would be read as a gesture. */
    if (count < 2)
        return 0;
    (*env)->SetByteArrayRegion(env, result, 0, 2 + 2 * count, out);
    return count;
}

struct entry { char *word; long frequency; int line; };

static int by_frequency(const void *a, const void *b)
{
    const struct entry *x = a, *y = b;
    if (x->frequency != y->frequency)
        return x->frequency < y->frequency ? 1 : -1;
    return x->line - y->line;
}

static void load_words(struct language *l, const char *path)
{
    FILE *f = fopen(path, "r");
    char text[512], word[512];
    long frequency;
    int size = 0;
    struct entry *entries = NULL;
    l->words_tried = 1;
    if (f == NULL)
        return;
    while (fgets(text, sizeof text, f) != NULL) {
        if (sscanf(text, "%511s %ld", word, &frequency) != 2)
            continue;
        if (l->word_count == size) {
            size = size ? size * 2 : 4096;
            entries = realloc(entries, size * sizeof *entries);
        }
        entries[l->word_count] = (struct entry) { strdup(word), frequency, l->word_count };
        l->word_count++;
    }
    fclose(f);
    qsort(entries, l->word_count, sizeof *entries, by_frequency);
    l->words = malloc((l->word_count + 1) * sizeof *l->words);
    for (int i = 0; i < l->word_count; i++)
        l->words[i] = entries[i].word;
    free(entries);
}

static size_t convert(const char *to, const char *from, char *in, size_t inlen, char *out, size_t outlen)
{
    iconv_t cd = iconv_open(to, from);
    size_t left = outlen;
    if (cd == (iconv_t) -1)
        return 0;
    if (iconv(cd, &in, &inlen, &out, &left) == (size_t) -1)
        left = outlen;
    iconv_close(cd);
    return outlen - left;
}

static jint predict(int lang, JNIEnv *env, jbyteArray root, jbyteArray result)
{
    struct language *l = &languages[lang];
    jsize rootlen = (*env)->GetArrayLength(env, root), outlen = (*env)->GetArrayLength(env, result);
    char prefix[256] = { 0 }, unit[1024], *out = calloc(1, outlen > 2 ? outlen : 2);
    jbyte *in = (*env)->GetByteArrayElements(env, root, NULL);
    size_t prefixlen = convert("UTF-8", "UTF-16", (char *) in, rootlen, prefix, sizeof prefix - 1);
    (*env)->ReleaseByteArrayElements(env, root, in, JNI_ABORT);
    int count = 0;
    size_t used = 2;
    out[0] = (char) 0xff;
    out[1] = (char) 0xfe;
    if (word_lists[lang] != NULL && !l->words_tried)
        load_words(l, word_lists[lang]);
    for (int i = 0; prefixlen > 0 && i < l->word_count; i++) {
        const char *word = l->words[i];
        if (strncmp(word, prefix, prefixlen) != 0 || word[prefixlen] == 0)
            continue;
        char rest[600];
        snprintf(rest, sizeof rest, "%s\n", word + prefixlen);
        size_t size = convert("UTF-16LE", "UTF-8", rest, strlen(rest), unit, sizeof unit);
        if (size == 0 || used + size > (size_t) outlen)
            break;
        memcpy(out + used, unit, size);
        used += size;
        count++;
    }
    (*env)->SetByteArrayRegion(env, result, 0, outlen, (jbyte *) out);
    free(out);
    return count;
}

#define LANGUAGE_ENTRIES(NAME, LANG)                                                              \
JNIEXPORT void JNICALL Java_com_gardanex_inputmethod_calla_data_CallaLibrary_init##NAME##Range(    \
        JNIEnv *env, jclass cls, jshort type, jshort klass, jlong range, jshortArray option)       \
{ init_range(LANG, range, env, option); }                                                         \
JNIEXPORT jint JNICALL Java_com_gardanex_inputmethod_calla_data_CallaLibrary_recognize##NAME(      \
        JNIEnv *env, jclass cls, jshortArray line, jbyteArray result)                             \
{ return recognize(LANG, env, line, result); }                                                    \
JNIEXPORT jint JNICALL Java_com_gardanex_inputmethod_calla_data_CallaLibrary_prediction##NAME(     \
        JNIEnv *env, jclass cls, jbyteArray root, jbyteArray result)                              \
{ return predict(LANG, env, root, result); }

LANGUAGE_ENTRIES(SC, SC)
LANGUAGE_ENTRIES(JP, JP)
LANGUAGE_ENTRIES(KO, KO)
