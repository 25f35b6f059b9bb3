/*
 * native-lib: the token and value encoding of util/EDProcess, shared with the server.
 * One plain reversible encoding (standard Base64) serves all three calls:
 * encKey(v) is the token for v, decKey(token, user, beta) accepts encKey(beta) or encKey(user),
 * encVal(v) encodes a request value that the server decodes.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char ALPHABET[] =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

/* Base64 of the string's UTF-8 bytes; "" for null. The caller frees the result. */
static char *encode(JNIEnv *env, jstring value) {
    const char *in = value ? (*env)->GetStringUTFChars(env, value, NULL) : "";
    size_t n = strlen(in), o = 0;
    char *out = malloc(4 * ((n + 2) / 3) + 1);
    for (size_t i = 0; i < n; i += 3) {
        unsigned long b = (unsigned char) in[i] << 16;
        if (i + 1 < n) b |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < n) b |= (unsigned char) in[i + 2];
        out[o++] = ALPHABET[(b >> 18) & 63];
        out[o++] = ALPHABET[(b >> 12) & 63];
        out[o++] = i + 1 < n ? ALPHABET[(b >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? ALPHABET[b & 63] : '=';
    }
    out[o] = '\0';
    if (value) (*env)->ReleaseStringUTFChars(env, value, in);
    return out;
}

static jstring encoded(JNIEnv *env, jstring value) {
    char *text = encode(env, value);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

/* True when token is the encoding of value (a null value never matches). */
static int matches(JNIEnv *env, const char *token, jstring value) {
    if (!value) return 0;
    char *text = encode(env, value);
    int same = strcmp(token, text) == 0;
    free(text);
    return same;
}

JNIEXPORT jstring JNICALL
Java_com_TalviMex_android_BetterThink_util_EDProcess_encKey(JNIEnv *env, jclass cls, jstring value) {
    return encoded(env, value);
}

JNIEXPORT jstring JNICALL
Java_com_TalviMex_android_BetterThink_util_EDProcess_encVal(JNIEnv *env, jclass cls, jstring value) {
    return encoded(env, value);
}

JNIEXPORT jboolean JNICALL
Java_com_TalviMex_android_BetterThink_util_EDProcess_decKey(JNIEnv *env, jclass cls, jstring token,
                                                            jstring user, jstring beta) {
    if (!token) return JNI_FALSE;
    const char *text = (*env)->GetStringUTFChars(env, token, NULL);
    int valid = matches(env, text, beta) || matches(env, text, user);
    (*env)->ReleaseStringUTFChars(env, token, text);
    return valid ? JNI_TRUE : JNI_FALSE;
}
