/*
 * Stand-in for the game's native library libhellolua (the Lua engine is not rebuilt): it defines
 * JNITools' native methods, each reporting its call and arguments through android.util.Log
 * (tag "hellolua").
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *call) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "hellolua"), (*env)->NewStringUTF(env, call));
}

JNIEXPORT void JNICALL Java_com_welvavex_JNI_JNITools_native360Login(JNIEnv *env, jclass cls, jstring userId, jint status) {
    const char *user = userId ? (*env)->GetStringUTFChars(env, userId, NULL) : NULL;
    char call[256];
    snprintf(call, sizeof call, "native360Login(%s, %d)", user ? user : "null", (int) status);
    if (user) (*env)->ReleaseStringUTFChars(env, userId, user);
    report(env, call);
}

JNIEXPORT void JNICALL Java_com_welvavex_JNI_JNITools_nativeUnlogined(JNIEnv *env, jclass cls) {
    report(env, "nativeUnlogined()");
}

JNIEXPORT void JNICALL Java_com_welvavex_JNI_JNITools_nativeGameUpdate(JNIEnv *env, jclass cls) {
    report(env, "nativeGameUpdate()");
}
