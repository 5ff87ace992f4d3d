/*
 * Stand-in for the game's native engine (libgame.so), which can't be had here. It runs no game:
 * each call prints one line naming itself and what it got, through Java's System.out, and returns
 * a plain answer that lets the Java side go on.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define ENGINE(ret, name) JNIEXPORT ret JNICALL Java_jp_zalvilio_padChallenge_AppDelegate_##name

static void say(JNIEnv *env, const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* The characters of a Java string, or "null"; free with release. */
static const char *chars(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

ENGINE(jboolean, viewDidLoad)(JNIEnv *env, jobject self)
{
	say(env, "engine: viewDidLoad");
	return JNI_TRUE;
}

ENGINE(void, onSurfaceCreated)(JNIEnv *env, jobject self, jobject assets)
{
	say(env, "engine: onSurfaceCreated assets=%s", assets ? "given" : "null");
}

ENGINE(void, onSurfaceChanged)(JNIEnv *env, jobject self, jint screenWidth, jint screenHeight,
	jint designWidth, jint designHeight, jfloat offsetY, jfloat offsetX, jfloat viewWidth, jfloat viewHeight)
{
	say(env, "engine: onSurfaceChanged screen=%dx%d design=%dx%d offsets=%.1f,%.1f view=%.1fx%.1f",
		screenWidth, screenHeight, designWidth, designHeight, offsetY, offsetX, viewWidth, viewHeight);
}

ENGINE(void, onDrawFrame)(JNIEnv *env, jobject self)
{
	say(env, "engine: onDrawFrame");
}

ENGINE(void, onSurfacePause)(JNIEnv *env, jobject self)
{
	say(env, "engine: onSurfacePause");
}

ENGINE(void, texReloadAll)(JNIEnv *env, jobject self)
{
	say(env, "engine: texReloadAll");
}

ENGINE(void, applicationWillTerminate)(JNIEnv *env, jobject self, jboolean flag)
{
	say(env, "engine: applicationWillTerminate %s", flag ? "true" : "false");
}

ENGINE(void, handleOpenURL)(JNIEnv *env, jobject self, jstring scheme, jstring query)
{
	const char *s = chars(env, scheme), *q = chars(env, query);
	say(env, "engine: handleOpenURL scheme=%s query=%s", s, q);
	release(env, scheme, s);
	release(env, query, q);
}

ENGINE(void, ringerModeChanged)(JNIEnv *env, jobject self, jint mode)
{
	say(env, "engine: ringerModeChanged %d", mode);
}

ENGINE(jint, isInstallEnd)(JNIEnv *env, jobject self)
{
	say(env, "engine: isInstallEnd");
	return 1;
}

ENGINE(void, saveDataInstallUpdate)(JNIEnv *env, jobject self, jstring path)
{
	const char *p = chars(env, path);
	say(env, "engine: saveDataInstallUpdate %s", p);
	release(env, path, p);
}

ENGINE(jint, textFieldDidChange)(JNIEnv *env, jobject self, jstring text, jobject buffer)
{
	const char *t = chars(env, text);
	say(env, "engine: textFieldDidChange %s", t);
	release(env, text, t);
	jmethodID append = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, buffer), "append",
		"(Ljava/lang/String;)Ljava/lang/StringBuffer;");
	(*env)->CallObjectMethod(env, buffer, append, text);
	return 0;
}

ENGINE(jboolean, textFieldShouldChangeCharactersInRange)(JNIEnv *env, jobject self, jint start,
	jint count, jstring inserted, jstring previous)
{
	const char *i = chars(env, inserted), *p = chars(env, previous);
	say(env, "engine: textFieldShouldChangeCharactersInRange %d %d %s %s", start, count, i, p);
	release(env, inserted, i);
	release(env, previous, p);
	return JNI_TRUE;
}

ENGINE(jstring, padVulgarityCheck)(JNIEnv *env, jobject self, jstring text)
{
	const char *t = chars(env, text);
	say(env, "engine: padVulgarityCheck %s", t);
	release(env, text, t);
	return NULL;
}
