// JNI side of com.zentetor.imagepro: paints a product's colour by its weight mask.
#include <jni.h>

// Each pixel moves toward the colour by gamma * weight / 255; with highlight,
// the lips' highlights keep the original by (highlight / 255)^2. With dst, the
// result goes into dst where the weight is above 0; else it replaces src.
static void blend(JNIEnv *env, jintArray bufferPixels, jintArray dstPixels, jbyteArray weight,
		jbyteArray highlight, jint width, jint height, jdouble gamma, jint color) {
	jint *src = env->GetIntArrayElements(bufferPixels, NULL);
	jint *dst = dstPixels ? env->GetIntArrayElements(dstPixels, NULL) : NULL;
	jbyte *wt = env->GetByteArrayElements(weight, NULL);
	jbyte *hl = highlight ? env->GetByteArrayElements(highlight, NULL) : NULL;
	for (long i = 0; i < (long)width * height; i++) {
		int w = (unsigned char)wt[i];
		double a = gamma * w / 255.0;
		double keep = 0;
		if (hl) {
			keep = (unsigned char)hl[i] / 255.0;
			keep *= keep;
		}
		jint p = src[i];
		jint out = p & 0xFF000000;
		for (int shift = 0; shift <= 16; shift += 8) {
			int c = (p >> shift) & 0xFF;
			double v = c + (((color >> shift) & 0xFF) - c) * a;
			v = v * (1 - keep) + c * keep;
			out |= ((int)(v + 0.5) & 0xFF) << shift;
		}
		if (dst) {
			if (w > 0)
				dst[i] = out;
		} else
			src[i] = out;
	}
	if (hl)
		env->ReleaseByteArrayElements(highlight, hl, JNI_ABORT);
	env->ReleaseByteArrayElements(weight, wt, JNI_ABORT);
	if (dst)
		env->ReleaseIntArrayElements(dstPixels, dst, 0);
	env->ReleaseIntArrayElements(bufferPixels, src, dst ? JNI_ABORT : 0);
}

extern "C" {

JNIEXPORT void JNICALL Java_com_zentetor_imagepro_alphaBlendingEX(JNIEnv *env, jclass, jintArray bufferPixels,
		jintArray dstPixels, jbyteArray makeupWeight, jint width, jint height, jdouble gamma, jint color) {
	blend(env, bufferPixels, dstPixels, makeupWeight, NULL, width, height, gamma, color);
}

JNIEXPORT void JNICALL Java_com_zentetor_imagepro_alphaBlendingGD(JNIEnv *env, jclass, jintArray bufferPixels,
		jintArray dstPixels, jbyteArray makeupWeight, jint width, jint height, jdouble gamma, jint color) {
	blend(env, bufferPixels, dstPixels, makeupWeight, NULL, width, height, gamma, color);
}

JNIEXPORT void JNICALL Java_com_zentetor_imagepro_alphaBlendingEXRF(JNIEnv *env, jclass, jintArray bufferPixels,
		jintArray dstPixels, jbyteArray makeupWeight, jbyteArray makeupWeight1, jint width, jint height,
		jdouble gamma, jint color) {
	blend(env, bufferPixels, dstPixels, makeupWeight, makeupWeight1, width, height, gamma, color);
}

}
