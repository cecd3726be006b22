/*
 * Stand-in for the native library erpaojni (no source of it exists): GetEPSignature reads the
 * signature through the activity's own getSignature() and logs it with android.util.Log.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_torteno_erzhanjuji_ErPaoShouActivity_GetEPSignature(JNIEnv *env, jobject activity) {
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID getSignature = (*env)->GetMethodID(env, cls, "getSignature", "()Ljava/lang/String;");
    jstring signature = (jstring) (*env)->CallObjectMethod(env, activity, getSignature);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "erpaojni"), signature);
}
