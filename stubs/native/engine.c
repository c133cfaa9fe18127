/*
 * Stand-in for the game engine (libvizornative.so). The real engine is not part of this project.
 * Every native method of the Java platform layer is here; each one only records its call (the
 * method name and its arguments) through com.ellelin.enginestub.EngineCalls.record, where a run or
 * a test reads it. getLibraryAbi answers the ABI this library was built for.
 */
#include <jni.h>
#include <stdarg.h>

static JavaVM *vm;
static jclass recorder, objectClass, integerClass, longClass, floatClass, booleanClass;
static jmethodID recordMethod, integerOf, longOf, floatOf, booleanOf;

static jclass globalClass(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    jclass global = (jclass) (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
    JNIEnv *env;
    vm = javaVm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    recorder = globalClass(env, "com/ellelin/enginestub/EngineCalls");
    objectClass = globalClass(env, "java/lang/Object");
    integerClass = globalClass(env, "java/lang/Integer");
    longClass = globalClass(env, "java/lang/Long");
    floatClass = globalClass(env, "java/lang/Float");
    booleanClass = globalClass(env, "java/lang/Boolean");
    recordMethod = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    integerOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    longOf = (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;");
    floatOf = (*env)->GetStaticMethodID(env, floatClass, "valueOf", "(F)Ljava/lang/Float;");
    booleanOf = (*env)->GetStaticMethodID(env, booleanClass, "valueOf", "(Z)Ljava/lang/Boolean;");
    return JNI_VERSION_1_6;
}

#define I(v) (*env)->CallStaticObjectMethod(env, integerClass, integerOf, (jint) (v))
#define J(v) (*env)->CallStaticObjectMethod(env, longClass, longOf, (jlong) (v))
#define F(v) (*env)->CallStaticObjectMethod(env, floatClass, floatOf, (jdouble) (v))
#define Z(v) (*env)->CallStaticObjectMethod(env, booleanClass, booleanOf, (jboolean) (v))

/* Records one call: its name and its n arguments, each already a Java object. */
static void rec(JNIEnv *env, const char *name, int n, ...) {
    va_list args;
    jobjectArray array = (*env)->NewObjectArray(env, n, objectClass, NULL);
    va_start(args, n);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, array, i, va_arg(args, jobject));
    }
    va_end(args);
    (*env)->CallStaticVoidMethod(env, recorder, recordMethod, (*env)->NewStringUTF(env, name), array);
}

#define FN(cls, method) JNIEXPORT void JNICALL Java_com_ellelin_mobile_##cls##_##method

/* android.NativeApp */
FN(android_NativeApp, onClassLoad)(JNIEnv *env, jclass c) { rec(env, "onClassLoad", 0); }
FN(android_NativeApp, onInit)(JNIEnv *env, jclass c) { rec(env, "onInit", 0); }
FN(android_NativeApp, onResume)(JNIEnv *env, jclass c) { rec(env, "onResume", 0); }
FN(android_NativeApp, onUnpause)(JNIEnv *env, jclass c) { rec(env, "onUnpause", 0); }
FN(android_NativeApp, onPause)(JNIEnv *env, jclass c) { rec(env, "onPause", 0); }
FN(android_NativeApp, onSuspend)(JNIEnv *env, jclass c) { rec(env, "onSuspend", 0); }
FN(android_NativeApp, onDraw)(JNIEnv *env, jclass c) { rec(env, "onDraw", 0); }
FN(android_NativeApp, onStop)(JNIEnv *env, jclass c) { rec(env, "onStop", 0); }
FN(android_NativeApp, onStart)(JNIEnv *env, jclass c) { rec(env, "onStart", 0); }
FN(android_NativeApp, onUpdate)(JNIEnv *env, jclass c) { rec(env, "onUpdate", 0); }
FN(android_NativeApp, callPerformGc)(JNIEnv *env, jclass c) { rec(env, "callPerformGc", 0); }
FN(android_NativeApp, fireMotion)(JNIEnv *env, jclass c) { rec(env, "fireMotion", 0); }
FN(android_NativeApp, onLowMemory)(JNIEnv *env, jclass c) { rec(env, "onLowMemory", 0); }
FN(android_NativeApp, onCanvasSizeChanged)(JNIEnv *env, jclass c, jint w, jint h) {
    rec(env, "onCanvasSizeChanged", 2, I(w), I(h));
}
FN(android_NativeApp, onCanvasCreated)(JNIEnv *env, jclass c, jint w, jint h, jint dpi, jfloat density) {
    rec(env, "onCanvasCreated", 4, I(w), I(h), I(dpi), F(density));
}
FN(android_NativeApp, onAccelerate)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {
    rec(env, "onAccelerate", 3, F(x), F(y), F(z));
}
FN(android_NativeApp, onRotate)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {
    rec(env, "onRotate", 3, F(x), F(y), F(z));
}
FN(android_NativeApp, addMotion)(JNIEnv *env, jclass c, jint id, jint key, jint value) {
    rec(env, "addMotion", 3, I(id), I(key), I(value));
}
FN(android_NativeApp, setupMotion)(JNIEnv *env, jclass c, jint id, jint mode, jint skip, jint delta, jlong delay) {
    rec(env, "setupMotion", 5, I(id), I(mode), I(skip), I(delta), J(delay));
}
FN(android_NativeApp, onNetworkStateChanged)(JNIEnv *env, jclass c, jint handle, jboolean state) {
    rec(env, "onNetworkStateChanged", 2, I(handle), Z(state));
}
FN(android_NativeApp, onResponse)(JNIEnv *env, jclass c, jint status, jbyteArray result, jstring message,
                                  jstring type, jint handle) {
    rec(env, "onResponse", 5, I(status), result, message, type, I(handle));
}
FN(android_NativeApp, onResponseFailed)(JNIEnv *env, jclass c, jint code, jint handle) {
    rec(env, "onResponseFailed", 2, I(code), I(handle));
}
FN(android_NativeApp, onInputListenerTextChanged)(JNIEnv *env, jclass c, jstring text) {
    rec(env, "onInputListenerTextChanged", 1, text);
}
FN(android_NativeApp, onInputListenerFinished)(JNIEnv *env, jclass c, jstring text) {
    rec(env, "onInputListenerFinished", 1, text);
}
JNIEXPORT jstring JNICALL Java_com_ellelin_mobile_android_NativeApp_getLibraryAbi(JNIEnv *env, jclass c) {
#if defined(__aarch64__)
    const char *abi = "arm64-v8a";
#elif defined(__x86_64__)
    const char *abi = "x86_64";
#elif defined(__arm__)
    const char *abi = "armeabi-v7a";
#elif defined(__i386__)
    const char *abi = "x86";
#else
    const char *abi = "unknown";
#endif
    rec(env, "getLibraryAbi", 0);
    return (*env)->NewStringUTF(env, abi);
}

/* Listeners that hand a result to the engine by its pointer. */
#define PTR0(cls, method) FN(cls, method)(JNIEnv *env, jobject o, jlong ptr) { rec(env, #method, 1, J(ptr)); }
#define PTR_S(cls, method) FN(cls, method)(JNIEnv *env, jobject o, jlong ptr, jstring s) { rec(env, #method, 2, J(ptr), s); }
#define PTR_I(cls, method) FN(cls, method)(JNIEnv *env, jobject o, jlong ptr, jint i) { rec(env, #method, 2, J(ptr), I(i)); }
#define PTR_Z(cls, method) FN(cls, method)(JNIEnv *env, jobject o, jlong ptr, jboolean z) { rec(env, #method, 2, J(ptr), Z(z)); }
#define PTR_A(cls, method) FN(cls, method)(JNIEnv *env, jobject o, jlong ptr, jobjectArray a) { rec(env, #method, 2, J(ptr), a); }

PTR_I(NativeAdsResultListener, onResult)
PTR_I(NativeOffersResultListener, onResult)
PTR0(api_NativeLoginListener, NativeonFail)
PTR0(api_NativeLoginListener, NativeonSuccess)
PTR0(api_NativeProfileListener, NativeonChanged)
PTR0(api_social_NativeSignInListener, NativeonFail)
PTR0(api_social_NativeSignInListener, NativeonSuccess)
PTR0(api_statistics_localytics_NativeSessionListener, NativeonSessionDidOpen)
PTR0(api_statistics_localytics_NativeSessionListener, NativeonSessionWillClose)
PTR_Z(api_statistics_localytics_NativeSessionListener, NativeonSessionWillOpen)
PTR0(api_popups_NativePopupButtonsHandler, NativeonConfirm)
PTR0(api_popups_NativePopupButtonsHandler, NativeonDismiss)
PTR0(api_notifications_NativeRemoteRegistrationListener, NativeonFail)
PTR_S(api_notifications_NativeRemoteRegistrationListener, NativeonSuccess)
PTR0(api_notifications_NativeLocalRegistrationListener, NativeonFail)
PTR0(api_notifications_NativeLocalRegistrationListener, NativeonSuccess)
PTR_A(api_billing_NativeQueryInfoListener, NativeonQueryInAppDetails)
PTR_S(api_billing_NativeQueryInfoListener, NativeonFailure)
PTR_A(api_billing_NativeBillingListener, NativeonPurchaseFlowFinished)
PTR_S(api_billing_NativeBillingListener, NativeonFailure)
FN(api_billing_NativeBillingListener, NativeonBillingServicePurchaseFinished)(JNIEnv *env, jclass c, jlong ptr,
                                                                             jstring status, jstring data) {
    rec(env, "NativeonBillingServicePurchaseFinished", 3, J(ptr), status, data);
}
PTR0(api_email_NativeComposeListener, NativeonMailComposeResultCancelled)
PTR0(api_email_NativeComposeListener, NativeonMailComposeResultFailed)
PTR0(api_email_NativeComposeListener, NativeonMailComposeResultSaved)
PTR0(api_email_NativeComposeListener, NativeonMailComposeResultSent)
FN(api_video_AndroidVideoPlayerBridge, onVideoResult)(JNIEnv *env, jclass c, jlong ptr, jstring name, jstring extra) {
    rec(env, "onVideoResult", 3, J(ptr), name, extra);
}
PTR_I(helpshift_HelpShiftSDK, unread_1messages_1count_1callback)
PTR_Z(helpshift_HelpShiftSDK, if_1conversation_1active_1callback)
PTR0(helpshift_NativeHelpShiftDelegate, NativesessionBegan)
PTR0(helpshift_NativeHelpShiftDelegate, NativesessionEnded)
PTR_S(helpshift_NativeHelpShiftDelegate, NativenewConversationStarted)
PTR0(helpshift_NativeHelpShiftDelegate, NativeconversationEnded)
PTR_S(helpshift_NativeHelpShiftDelegate, NativeuserRepliedToConversation)
PTR_I(helpshift_NativeHelpShiftDelegate, NativedidReceiveNotificationCount)
FN(helpshift_NativeHelpShiftDelegate, NativeuserCompletedCustomerSatisfactionSurvey)(JNIEnv *env, jobject o, jlong ptr,
                                                                                    jint rating, jstring feedback) {
    rec(env, "NativeuserCompletedCustomerSatisfactionSurvey", 3, J(ptr), I(rating), feedback);
}

/* crosspromo.CrossPromoProvider */
FN(crosspromo_CrossPromoProvider, native_1campaignItemsResponse)(JNIEnv *env, jobject o, jlong ptr, jlong handle,
                                                                  jint reason, jbyteArray products) {
    rec(env, "native_campaignItemsResponse", 4, J(ptr), J(handle), I(reason), products);
}
FN(crosspromo_CrossPromoProvider, native_1bannerImageResponse)(JNIEnv *env, jobject o, jlong ptr, jlong handle,
                                                                jint reason, jint width, jint height, jint bpp,
                                                                jbyteArray rgba) {
    rec(env, "native_bannerImageResponse", 7, J(ptr), J(handle), I(reason), I(width), I(height), I(bpp), rgba);
}
FN(crosspromo_CrossPromoProvider, native_1openProductResponse)(JNIEnv *env, jobject o, jlong ptr, jlong handle,
                                                                jboolean clicked) {
    rec(env, "native_openProductResponse", 3, J(ptr), J(handle), Z(clicked));
}

/* MarketToolsProvider */
FN(MarketToolsProvider, advertising_1info_1callback)(JNIEnv *env, jclass c, jlong ptr, jstring id, jboolean enabled) {
    rec(env, "advertising_info_callback", 3, J(ptr), id, Z(enabled));
}
