/*
 * Stand-in for the app's native core (libtariq): the native methods of TariqBle, TariqBleLink,
 * TariqDecoy and TariqViews. It keeps what it is given in named buffers, so that a run can read
 * it back as streams through TariqViews.nativeStreamRead:
 *   "seen"     one line "<address> <rssi>" per sighting (TariqBle.onSeen)
 *   "links"    one line "<type> <id> <address> <hex bytes or ->" per link event (TariqBleLink)
 *   "gone"     one line "<address>" per disconnect (TariqBle.onDisconnected)
 *   <address>  the last bytes that peer wrote (discWrite); its next read (discRead) gets them back
 *              from the request's offset on (TariqBle passes the offset as cap), null past the end
 *              or before any write
 * An unknown stream id reads as -1. The decoy handoff is 32 fresh bytes from /dev/urandom, handed
 * out once per process, then null.
 * Reports to the Java side: nativeAttach sets TariqBle.instance to the attached object.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct held {
    char *name;
    unsigned char *data;
    size_t len;
    struct held *next;
};

static struct held *store;
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static int handoff_taken;

/* The buffer called name; created empty if create is set, else NULL when missing. Under mutex. */
static struct held *find(const char *name, int create) {
    struct held *h;
    for (h = store; h; h = h->next)
        if (strcmp(h->name, name) == 0) return h;
    if (!create) return NULL;
    h = calloc(1, sizeof *h);
    h->name = strdup(name);
    h->next = store;
    store = h;
    return h;
}

/* Appends n bytes to name, or replaces its content with them. */
static void put(const char *name, const void *bytes, size_t n, int replace) {
    pthread_mutex_lock(&mutex);
    struct held *h = find(name, 1);
    if (replace) h->len = 0;
    h->data = realloc(h->data, h->len + n + 1);
    memcpy(h->data + h->len, bytes, n);
    h->len += n;
    pthread_mutex_unlock(&mutex);
}

static void put_line(const char *name, const char *line) {
    put(name, line, strlen(line), 0);
}

JNIEXPORT void JNICALL Java_com_velririo_app_TariqBle_nativeAttach(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID field = (*env)->GetStaticFieldID(env, cls, "instance", "Lcom/velririo/app/TariqBle;");
    if (field) (*env)->SetStaticObjectField(env, cls, field, self);
}

JNIEXPORT void JNICALL Java_com_velririo_app_TariqBle_nativeOnSeen(JNIEnv *env, jobject self, jstring address, jint rssi) {
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    char line[128];
    snprintf(line, sizeof line, "%s %d\n", a, (int) rssi);
    (*env)->ReleaseStringUTFChars(env, address, a);
    put_line("seen", line);
}

JNIEXPORT jbyteArray JNICALL Java_com_velririo_app_TariqBle_nativeDiscRead(JNIEnv *env, jobject self, jstring address, jint offset) {
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    jbyteArray out = NULL;
    pthread_mutex_lock(&mutex);
    struct held *h = find(a, 0);
    if (h && offset >= 0 && (size_t) offset <= h->len) {
        out = (*env)->NewByteArray(env, (jsize) (h->len - offset));
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) (h->len - offset), (const jbyte *) h->data + offset);
    }
    pthread_mutex_unlock(&mutex);
    (*env)->ReleaseStringUTFChars(env, address, a);
    return out;
}

JNIEXPORT jint JNICALL Java_com_velririo_app_TariqBle_nativeDiscWrite(JNIEnv *env, jobject self, jstring address, jbyteArray chunk) {
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    jsize n = (*env)->GetArrayLength(env, chunk);
    jbyte *bytes = (*env)->GetByteArrayElements(env, chunk, NULL);
    put(a, bytes, (size_t) n, 1);
    (*env)->ReleaseByteArrayElements(env, chunk, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, address, a);
    return 0;
}

JNIEXPORT void JNICALL Java_com_velririo_app_TariqBle_nativeOnDisconnected(JNIEnv *env, jobject self, jstring address) {
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    char line[128];
    snprintf(line, sizeof line, "%s\n", a);
    (*env)->ReleaseStringUTFChars(env, address, a);
    put_line("gone", line);
}

JNIEXPORT void JNICALL Java_com_velririo_app_TariqBleLink_nativeOnEvent(JNIEnv *env, jobject self, jint type, jlong id, jstring address, jbyteArray data) {
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    char *line = malloc(64 + strlen(a) + 2 * (size_t) n);
    int at = sprintf(line, "%d %lld %s ", (int) type, (long long) id, a);
    if (data) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        for (jsize i = 0; i < n; i++) at += sprintf(line + at, "%02x", (unsigned char) bytes[i]);
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    } else {
        at += sprintf(line + at, "-");
    }
    strcpy(line + at, "\n");
    put_line("links", line);
    free(line);
    (*env)->ReleaseStringUTFChars(env, address, a);
}

JNIEXPORT jbyteArray JNICALL Java_com_velririo_app_TariqDecoy_nativeTakeHandoff(JNIEnv *env, jclass cls) {
    unsigned char secret[32];
    pthread_mutex_lock(&mutex);
    int taken = handoff_taken;
    handoff_taken = 1;
    pthread_mutex_unlock(&mutex);
    if (taken) return NULL;
    FILE *random = fopen("/dev/urandom", "rb");
    size_t got = random ? fread(secret, 1, sizeof secret, random) : 0;
    if (random) fclose(random);
    if (got != sizeof secret) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, sizeof secret);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof secret, (const jbyte *) secret);
    memset(secret, 0, sizeof secret);
    return out;
}

JNIEXPORT jint JNICALL Java_com_velririo_app_TariqViews_nativeStreamRead(JNIEnv *env, jclass cls, jstring sid, jlong position, jbyteArray buf, jint limit) {
    const char *s = (*env)->GetStringUTFChars(env, sid, NULL);
    jint n = -1;
    pthread_mutex_lock(&mutex);
    struct held *h = find(s, 0);
    if (h && position >= 0 && limit >= 0) {
        size_t left = (size_t) position < h->len ? h->len - (size_t) position : 0;
        n = (jint) (left < (size_t) limit ? left : (size_t) limit);
        if (n > (*env)->GetArrayLength(env, buf)) n = (*env)->GetArrayLength(env, buf);
        (*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *) h->data + position);
    }
    pthread_mutex_unlock(&mutex);
    (*env)->ReleaseStringUTFChars(env, sid, s);
    return n;
}
