/*
 * Stand-in for the native library "352" that com.android.m6.guestlogin.model.AI loads (the request
 * signer). The real algorithm is not recreated: yml returns the FNV-1a 64-bit hash, in hex, of
 * the values joined by '|', and prt returns its argument. Built by the Maven build into
 * target/native and put on java.library.path for tests and the start.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t fnv(uint64_t h, const char *s) {
    for (; *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

JNIEXPORT jstring JNICALL Java_com_android_m6_guestlogin_model_AI_yml(JNIEnv *env, jclass cls, jobjectArray values) {
    uint64_t h = 14695981039346656037ULL;
    jsize n = values == NULL ? 0 : (*env)->GetArrayLength(env, values);
    for (jsize i = 0; i < n; i++) {
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (i > 0) {
            h = fnv(h, "|");
        }
        if (value != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
            h = fnv(h, chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
            (*env)->DeleteLocalRef(env, value);
        }
    }
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_android_m6_guestlogin_model_AI_prt(JNIEnv *env, jclass cls, jstring value) {
    return value;
}
