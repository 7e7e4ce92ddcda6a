/*
 * Support for the thin stand-in libraries (not part of the library's jar).
 *
 * Each JNI entry point the Java side calls is one trampoline that hands the call on to a static
 * method of the same name in a Java stand-in class (stubs/java), with the object the native was
 * called on as the first argument. The class is looked up in JNI_OnLoad: the library is loaded by
 * the player's own class loader, so the stand-in classes are found beside it.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>

/* Removes the parentheses around a parameter or argument list. */
#define STANDIN_LIST(...) __VA_ARGS__

/*
 * One trampoline: Java_<CLS>_<SYM> calls <standin>.NAME(Object self, ...).
 * RT, KIND: JNI return type and the Call<KIND>Method to use; SIG: the rest of the Java method
 * signature after the leading Object; PARAMS / ARGS: parenthesised lists, each item starting
 * with a comma.
 */
#define STANDIN_FORWARD(CLS, RT, KIND, SYM, NAME, SIG, PARAMS, ARGS)                            \
    JNIEXPORT RT JNICALL Java_##CLS##_##SYM(JNIEnv *env, jobject self STANDIN_LIST PARAMS) {   \
        static jmethodID mid;                                                                  \
        if (mid == NULL)                                                                       \
            mid = (*env)->GetStaticMethodID(env, standin, NAME, "(Ljava/lang/Object;" SIG);    \
        if (mid == NULL)                                                                       \
            return (RT) 0;                                                                     \
        return (RT) (*env)->CallStatic##KIND##Method(env, standin, mid, self STANDIN_LIST ARGS); \
    }

/* A void trampoline. */
#define STANDIN_FORWARD_VOID(CLS, SYM, NAME, SIG, PARAMS, ARGS)                                 \
    JNIEXPORT void JNICALL Java_##CLS##_##SYM(JNIEnv *env, jobject self STANDIN_LIST PARAMS) { \
        static jmethodID mid;                                                                  \
        if (mid == NULL)                                                                       \
            mid = (*env)->GetStaticMethodID(env, standin, NAME, "(Ljava/lang/Object;" SIG);    \
        if (mid == NULL)                                                                       \
            return;                                                                            \
        (*env)->CallStaticVoidMethod(env, standin, mid, self STANDIN_LIST ARGS);               \
    }

/* The Java stand-in class, as a global reference; set by STANDIN_ONLOAD. */
static jclass standin;

/* JNI_OnLoad that finds the Java stand-in class CLASSNAME ("a/b/C"). */
#define STANDIN_ONLOAD(CLASSNAME)                                                              \
    JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {                            \
        JNIEnv *env;                                                                           \
        (void) reserved;                                                                       \
        if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)                      \
            return JNI_ERR;                                                                    \
        jclass cls = (*env)->FindClass(env, CLASSNAME);                                        \
        if (cls == NULL)                                                                       \
            return JNI_ERR;                                                                    \
        standin = (jclass) (*env)->NewGlobalRef(env, cls);                                     \
        (*env)->DeleteLocalRef(env, cls);                                                      \
        return JNI_VERSION_1_6;                                                                \
    }

#endif
