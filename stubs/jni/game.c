/*
 * Stand-in for the native renderer libgame, which this machine lacks. It draws nothing: it keeps
 * the colours and the orientation that it is given, returns them, and reports each call that it
 * receives, with its values, through android.util.Log under the tag "game".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define EVA(name) Java_com_privono_evasysmon_EvaSysMon_##name

static int colors[3][3];        /* type 0 front, 1 rear, 2 indicator; channels r, g, b */
static int orientation = 0;
static int orientation_known = 0;

static void report(JNIEnv *env, const char *fmt, ...)
{
	char msg[256];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "game");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void set_color(JNIEnv *env, const char *name, int type, jint r, jint g, jint b)
{
	colors[type][0] = r;
	colors[type][1] = g;
	colors[type][2] = b;
	report(env, "%s %d %d %d", name, r, g, b);
}

JNIEXPORT void JNICALL EVA(nativeSetFrontHexColor)(JNIEnv *env, jclass cls, jint r, jint g, jint b)
{
	set_color(env, "nativeSetFrontHexColor", 0, r, g, b);
}

JNIEXPORT void JNICALL EVA(nativeSetRearHexColor)(JNIEnv *env, jclass cls, jint r, jint g, jint b)
{
	set_color(env, "nativeSetRearHexColor", 1, r, g, b);
}

JNIEXPORT void JNICALL EVA(nativeSetIndicatorColor)(JNIEnv *env, jclass cls, jint r, jint g, jint b)
{
	set_color(env, "nativeSetIndicatorColor", 2, r, g, b);
}

JNIEXPORT jint JNICALL EVA(nativeGetColorByOptions)(JNIEnv *env, jclass cls, jint type, jint color)
{
	jint value = 0;
	if (type >= 0 && type < 3 && color >= 0 && color < 3)
		value = colors[type][color];
	report(env, "nativeGetColorByOptions %d %d = %d", type, color, value);
	return value;
}

JNIEXPORT void JNICALL EVA(nativeSetOrientation)(JNIEnv *env, jclass cls, jint value)
{
	orientation = value;
	orientation_known = 1;
	report(env, "nativeSetOrientation %d", value);
}

/* The renderer reads the saved orientation at its start: here, the first time it is asked. */
JNIEXPORT jint JNICALL EVA(nativeGetOrientation)(JNIEnv *env, jclass cls)
{
	if (!orientation_known) {
		jmethodID saved = (*env)->GetStaticMethodID(env, cls, "getSavedOrientation", "()I");
		orientation = (*env)->CallStaticIntMethod(env, cls, saved);
		orientation_known = 1;
	}
	report(env, "nativeGetOrientation = %d", orientation);
	return orientation;
}

JNIEXPORT void JNICALL EVA(setupOffsetX)(JNIEnv *env, jclass cls, jfloat offset_x)
{
	report(env, "setupOffsetX %g", offset_x);
}

JNIEXPORT void JNICALL EVA(setupDesiredWallapperSize)(JNIEnv *env, jclass cls, jfloat w, jfloat h)
{
	report(env, "setupDesiredWallapperSize %g %g", w, h);
}

JNIEXPORT void JNICALL EVA(setupSignalStrangthLevel)(JNIEnv *env, jclass cls, jint strength)
{
	report(env, "setupSignalStrangthLevel %d", strength);
}

JNIEXPORT void JNICALL EVA(nativeLicenseCheckPassed)(JNIEnv *env, jclass cls, jboolean passed,
		jstring signedData, jstring signature)
{
	const char *data = signedData ? (*env)->GetStringUTFChars(env, signedData, NULL) : NULL;
	const char *sig = signature ? (*env)->GetStringUTFChars(env, signature, NULL) : NULL;
	report(env, "nativeLicenseCheckPassed %s \"%s\" \"%s\"", passed ? "true" : "false",
	       data ? data : "", sig ? sig : "");
	if (data)
		(*env)->ReleaseStringUTFChars(env, signedData, data);
	if (sig)
		(*env)->ReleaseStringUTFChars(env, signature, sig);
}
