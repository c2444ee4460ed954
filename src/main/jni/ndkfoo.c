/* ndkfoo: the installation key of this device, 24 hex digits computed from
 * every character of the device ID and from the ID's source (1..5). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_telvevan_ui_CRegister_getInstKey(JNIEnv *env, jobject self,
                                          jstring deviceID, jint src)
{
    static const char hex[] = "0123456789ABCDEF";
    const char *id = (*env)->GetStringUTFChars(env, deviceID, NULL);
    unsigned long hash = 2166136261UL + (unsigned long) src;
    char key[25];
    int i;
    const char *p;

    for (i = 0; i < 24; i++) {
        for (p = id; *p; p++) {
            hash = ((hash ^ (unsigned char) *p) * 16777619UL + i) & 0xFFFFFFFFUL;
        }
        key[i] = hex[(hash >> 11) & 15];
    }
    key[24] = '\0';
    (*env)->ReleaseStringUTFChars(env, deviceID, id);
    return (*env)->NewStringUTF(env, key);
}
