/*
 * fillmem: the native side of MainActivity. Each fillNmb takes N MB, writes to every page so that
 * the memory is really used, and keeps it for the life of the process; all of them, and
 * stringFromJNI, report how many MB the library holds.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static long heldMegas;

static jstring report(JNIEnv *env) {
    char text[24];
    snprintf(text, sizeof text, "%ld", __atomic_load_n(&heldMegas, __ATOMIC_SEQ_CST));
    return (*env)->NewStringUTF(env, text);
}

static jstring fill(JNIEnv *env, long megas) {
    size_t size = (size_t) megas << 20;
    char *block = malloc(size);
    if (block != NULL) {
        memset(block, 1, size);
        __atomic_add_fetch(&heldMegas, megas, __ATOMIC_SEQ_CST);
    }
    return report(env);
}

#define FILL(name, megas) JNIEXPORT jstring JNICALL \
    Java_me_empirical_android_application_fillmemory_MainActivity_##name(JNIEnv *env, jclass cls) { \
        return fill(env, megas); \
    }

FILL(fill1mb, 1)
FILL(fill10mb, 10)
FILL(fill50mb, 50)
FILL(fill100mb, 100)

JNIEXPORT jstring JNICALL
Java_me_empirical_android_application_fillmemory_MainActivity_stringFromJNI(JNIEnv *env, jclass cls) {
    return report(env);
}
