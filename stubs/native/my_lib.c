/*
 * Stand-in for the app's native library my_lib (MyApplication loads it and declares getKeyOne).
 * The real library holds a hidden key; this stand-in gives none: getKeyOne always returns null.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_example_myapp_MyApplication_getKeyOne(JNIEnv *env, jclass cls, jstring push) {
  (void) env; (void) cls; (void) push;
  return NULL;
}
