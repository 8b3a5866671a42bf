/*
 * Stand-in for the native VPN core library `renvovel` and its sign-in server, for a JVM.
 * One JNI function for each `external fun` of com.dorvino.android.vpn.core.NativeRenvoVel.
 * It sends no traffic anywhere: it keeps what it is given and answers through the listener
 * methods of the NativeRenvoVel object it is handed, on the calling thread.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_PORTS 1024

static struct {
    char *api_version, *destination, *user_agent;   /* auth settings */
    int log_level, dns_proxing, udp_proxing, icmp_proxing;
    int ports[MAX_PORTS], port_count, has_ports;
    char *port_method;
    char *node_host;
    int node_port, default_type;
    char *subscription_acl, *adblock_acl;
    int fd;                                           /* the tun descriptor of the session */
} core = { .fd = -1 };

static void keep(JNIEnv *env, char **slot, jstring value) {
    free(*slot);
    *slot = NULL;
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    *slot = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void call(JNIEnv *env, jobject self, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, self, method, args);
    va_end(args);
}

static void callback(JNIEnv *env, jobject self, const char *name) {
    call(env, self, name, "()V");
}

static int empty(const char *s) { return s == NULL || *s == '\0'; }

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreAuthInit(
        JNIEnv *env, jobject self, jstring apiVersion, jstring destination, jstring userAgent,
        jobject assetManager) {
    keep(env, &core.api_version, apiVersion);
    keep(env, &core.destination, destination);
    keep(env, &core.user_agent, userAgent);
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreAuthGetToken(
        JNIEnv *env, jobject self, jstring credentials) {
    const char *chars = (*env)->GetStringUTFChars(env, credentials, NULL);
    if (empty(core.destination) || empty(chars)) {
        (*env)->ReleaseStringUTFChars(env, credentials, chars);
        jstring error = (*env)->NewStringUTF(env,
                empty(core.destination) ? "auth is not initialised" : "empty credentials");
        call(env, self, "onAuthError", "(Ljava/lang/String;)V", error);
        return;
    }
    size_t size = strlen(chars) + 16;
    char *refresh = malloc(size), *access = malloc(size);
    snprintf(refresh, size, "refresh.%s", chars);
    snprintf(access, size, "access.%s", chars);
    (*env)->ReleaseStringUTFChars(env, credentials, chars);
    jstring refreshToken = (*env)->NewStringUTF(env, refresh);
    jstring accessToken = (*env)->NewStringUTF(env, access);
    free(refresh);
    free(access);
    call(env, self, "onRefreshAccessToken", "(Ljava/lang/String;Ljava/lang/String;)V",
         refreshToken, accessToken);
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreAuthStop(
        JNIEnv *env, jobject self) {
    keep(env, &core.api_version, NULL);
    keep(env, &core.destination, NULL);
    keep(env, &core.user_agent, NULL);
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnInit(
        JNIEnv *env, jobject self, jint logLevel, jboolean dnsProxing, jboolean udpProxing,
        jboolean icmpProxing) {
    core.log_level = logLevel;
    core.dns_proxing = dnsProxing;
    core.udp_proxing = udpProxing;
    core.icmp_proxing = icmpProxing;
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnStart(
        JNIEnv *env, jobject self, jint fd) {
    if (empty(core.node_host) || fcntl(fd, F_GETFD) == -1) {
        callback(env, self, "onConnectionError");
        return;
    }
    core.fd = fd;
    callback(env, self, "onStarted");
    callback(env, self, "onConnectionSuccess");
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnStop(
        JNIEnv *env, jobject self) {
    if (core.fd != -1) close(core.fd);
    core.fd = -1;
    callback(env, self, "onStopped");
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnDone(
        JNIEnv *env, jobject self) {
    keep(env, &core.node_host, NULL);
    keep(env, &core.port_method, NULL);
    keep(env, &core.subscription_acl, NULL);
    keep(env, &core.adblock_acl, NULL);
    core.node_port = core.default_type = core.port_count = core.has_ports = 0;
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnSetPorts(
        JNIEnv *env, jobject self, jobject ports, jstring type) {
    keep(env, &core.port_method, type);
    core.has_ports = ports != NULL;
    core.port_count = 0;
    if (ports == NULL) return;
    jclass list = (*env)->FindClass(env, "java/util/List");
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID size = (*env)->GetMethodID(env, list, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    jmethodID intValue = (*env)->GetMethodID(env, integer, "intValue", "()I");
    jint count = (*env)->CallIntMethod(env, ports, size);
    for (jint i = 0; i < count && i < MAX_PORTS; i++) {
        jobject port = (*env)->CallObjectMethod(env, ports, get, i);
        core.ports[core.port_count++] = (*env)->CallIntMethod(env, port, intValue);
        (*env)->DeleteLocalRef(env, port);
    }
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnSetVPNNode(
        JNIEnv *env, jobject self, jstring host, jint port) {
    keep(env, &core.node_host, host);
    core.node_port = port;
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnSetDefaultType(
        JNIEnv *env, jobject self, jint connectionType) {
    core.default_type = connectionType;
}

JNIEXPORT void JNICALL Java_com_dorvino_android_vpn_core_NativeRenvoVel_coreVpnSetVPNAcl(
        JNIEnv *env, jobject self, jstring acl, jboolean isAppend) {
    keep(env, isAppend ? &core.adblock_acl : &core.subscription_acl, acl);
}
