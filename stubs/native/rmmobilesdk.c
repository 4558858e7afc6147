/*
 * Stand-in for the native device library rmmobilesdk (not the real library): thin JNI glue that
 * hands RMNetSDK.NAPIJsonCommand to the Java stand-in standin.device.DeviceRelay and writes its
 * out-values back the way the SDK's callers read them: the new handle into a2's Long, the answer
 * into the buffer (NUL-terminated) with its length into a4's Long, the secondary status into a5's
 * Long. The callbacks to RMNetSDK are made by the Java stand-in itself.
 */
#include <jni.h>
#include <string.h>

static jclass relay;            /* standin.device.DeviceRelay, a global ref */
static jmethodID command;       /* static byte[] command(String, byte[], long[]) */
static jfieldID longValue;      /* java.lang.Long.value */

/* Runs under the class loader that loaded the library (the app's, or Robolectric's sandbox). */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "standin/device/DeviceRelay");
    if (c == NULL) return JNI_ERR;
    relay = (*env)->NewGlobalRef(env, c);
    command = (*env)->GetStaticMethodID(env, relay, "command", "(Ljava/lang/String;[B[J)[B");
    jclass l = (*env)->FindClass(env, "java/lang/Long");
    if (command == NULL || l == NULL) return JNI_ERR;
    longValue = (*env)->GetFieldID(env, l, "value", "J");
    return longValue == NULL ? JNI_ERR : JNI_VERSION_1_6;
}

static jlong getLong(JNIEnv *env, jobject o, jlong dflt) {
    return o == NULL ? dflt : (*env)->GetLongField(env, o, longValue);
}

static void setLong(JNIEnv *env, jobject o, jlong v) {
    if (o != NULL) (*env)->SetLongField(env, o, longValue, v);
}

JNIEXPORT jlong JNICALL Java_com_symetia_rmmiddleware_RMNetSDK_NAPIJsonCommand(JNIEnv *env, jclass cls,
        jstring json, jobject a2, jbyteArray buf, jobject a4, jobject a5) {
    (void) cls;
    jsize cap = buf == NULL ? 0 : (*env)->GetArrayLength(env, buf);
    jlongArray io = (*env)->NewLongArray(env, 4);
    jlong in[4] = {0, getLong(env, a2, 0), getLong(env, a4, cap), getLong(env, a5, 0)};
    (*env)->SetLongArrayRegion(env, io, 0, 4, in);
    jbyteArray out = (*env)->CallStaticObjectMethod(env, relay, command, json, buf, io);
    if ((*env)->ExceptionCheck(env)) return -1;   /* the Java exception reaches the caller */
    jlong res[4];
    (*env)->GetLongArrayRegion(env, io, 0, 4, res);
    jsize n = out == NULL ? 0 : (*env)->GetArrayLength(env, out);
    if (n > cap - 1) n = cap > 0 ? cap - 1 : 0;
    if (cap > 0) {
        jbyte nul = 0;
        if (n > 0) {
            jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
            (*env)->SetByteArrayRegion(env, buf, 0, n, b);
            (*env)->ReleaseByteArrayElements(env, out, b, JNI_ABORT);
        }
        (*env)->SetByteArrayRegion(env, buf, n, 1, &nul);
    }
    setLong(env, a2, res[1]);
    setLong(env, a4, n);
    setLong(env, a5, res[3]);
    return res[0];
}
