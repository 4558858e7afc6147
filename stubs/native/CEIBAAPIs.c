/*
 * Stand-in for the native push-platform client CEIBAAPIs (not the real library): thin JNI glue that
 * hands WelvorixAPIs' MVSP natives to the Java stand-in standin.platform.PushPlatform, which calls
 * the WelvorixAPIs instance's CommandCallback back itself. WelvorixAPIs' other natives have no
 * caller and are left out.
 */
#include <jni.h>

static jclass platform;         /* standin.platform.PushPlatform, a global ref */
static jmethodID login, logout, videoAddress, recvOnline, gpsSub, removeGpsSub;

/* Runs under the class loader that loaded the library (the app's, or Robolectric's sandbox). */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "standin/platform/PushPlatform");
    if (c == NULL) return JNI_ERR;
    platform = (*env)->NewGlobalRef(env, c);
    login = (*env)->GetStaticMethodID(env, platform, "login",
            "(Lcom/welvorix/apis/WelvorixAPIs;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;[Ljava/lang/String;)J");
    logout = (*env)->GetStaticMethodID(env, platform, "logout", "(J)I");
    videoAddress = (*env)->GetStaticMethodID(env, platform, "videoAddress", "(JLjava/lang/String;)Ljava/lang/String;");
    recvOnline = (*env)->GetStaticMethodID(env, platform, "startRecvDevOnline", "(J[Ljava/lang/Object;)I");
    gpsSub = (*env)->GetStaticMethodID(env, platform, "dynamicGpsSub", "(J[Ljava/lang/Object;)I");
    removeGpsSub = (*env)->GetStaticMethodID(env, platform, "removeDynamicGpsSub", "(J[Ljava/lang/Object;)I");
    if (!login || !logout || !videoAddress || !recvOnline || !gpsSub || !removeGpsSub) return JNI_ERR;
    return JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPLoginServer(JNIEnv *env, jobject self,
        jstring ip, jint port, jint nPlatform, jstring user, jstring pwd, jint lang, jstring clientId,
        jobjectArray externData, jint option) {
    (void) nPlatform; (void) lang; (void) clientId; (void) option;
    return (*env)->CallStaticLongMethod(env, platform, login, self, ip, port, user, pwd, externData);
}

JNIEXPORT jint JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPLogoutServer(JNIEnv *env, jobject self, jlong h) {
    (void) self;
    return (*env)->CallStaticIntMethod(env, platform, logout, h);
}

JNIEXPORT jstring JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPGetVideoipAndPort(JNIEnv *env, jobject self,
        jlong h, jstring deviceId) {
    (void) self;
    return (*env)->CallStaticObjectMethod(env, platform, videoAddress, h, deviceId);
}

JNIEXPORT jint JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPStartRecvDevOnline(JNIEnv *env, jobject self,
        jlong h, jobjectArray ids) {
    (void) self;
    return (*env)->CallStaticIntMethod(env, platform, recvOnline, h, ids);
}

JNIEXPORT jint JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPDynamicGpsSub(JNIEnv *env, jobject self,
        jlong h, jobjectArray ids) {
    (void) self;
    return (*env)->CallStaticIntMethod(env, platform, gpsSub, h, ids);
}

JNIEXPORT jint JNICALL Java_com_welvorix_apis_WelvorixAPIs_MVSPRemoveDynamicGPSSub(JNIEnv *env, jobject self,
        jlong h, jobjectArray ids) {
    (void) self;
    return (*env)->CallStaticIntMethod(env, platform, removeGpsSub, h, ids);
}
