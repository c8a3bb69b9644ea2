#include <jni.h>

// The address of the survey API's session service, read by SplashActivity.sussionurl().
extern "C" JNIEXPORT jstring JNICALL
Java_com_mivenia_governance_SplashActivity_sussionurl(JNIEnv *env, jclass) {
    return env->NewStringUTF("https://api.example/governance/apidata/session.php");
}
