// JNI side of com.zentetor.asm: the face landmarks and the mask helpers of MakeupMask.
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "asm_search.h"

typedef unsigned char uchar;

static int luma(jint p) {
	int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
	return (r * 299 + g * 587 + b * 114 + 500) / 1000;
}

// Gaussian of kernel size r and the given sigma, edges clamped
static void blur(const uchar *src, int w, int h, int r, double sigma, uchar *dst) {
	if (r < 1)
		r = 1;
	int half = r / 2;
	if (sigma <= 0)
		sigma = 0.3 * ((r - 1) * 0.5 - 1) + 0.8;
	double *k = new double[2 * half + 1];
	double sum = 0;
	for (int i = -half; i <= half; i++)
		sum += k[i + half] = exp(-(i * i) / (2 * sigma * sigma));
	for (int i = 0; i <= 2 * half; i++)
		k[i] /= sum;
	double *tmp = new double[(size_t)w * h];
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			double v = 0;
			for (int i = -half; i <= half; i++) {
				int xx = x + i < 0 ? 0 : (x + i >= w ? w - 1 : x + i);
				v += k[i + half] * src[(size_t)y * w + xx];
			}
			tmp[(size_t)y * w + x] = v;
		}
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			double v = 0;
			for (int i = -half; i <= half; i++) {
				int yy = y + i < 0 ? 0 : (y + i >= h ? h - 1 : y + i);
				v += k[i + half] * tmp[(size_t)yy * w + x];
			}
			int iv = (int)(v + 0.5);
			dst[(size_t)y * w + x] = (uchar)(iv > 255 ? 255 : iv);
		}
	delete[] tmp;
	delete[] k;
}

extern "C" {

JNIEXPORT jintArray JNICALL Java_com_zentetor_asm_detect(JNIEnv *env, jclass, jintArray pixels,
		jint w, jint h, jstring model1, jstring model2) {
	jint *pix = env->GetIntArrayElements(pixels, NULL);
	uchar *rgb = new uchar[(size_t)w * h * 3];
	for (size_t i = 0; i < (size_t)w * h; i++) {
		rgb[3 * i] = (pix[i] >> 16) & 0xFF;
		rgb[3 * i + 1] = (pix[i] >> 8) & 0xFF;
		rgb[3 * i + 2] = pix[i] & 0xFF;
	}
	env->ReleaseIntArrayElements(pixels, pix, JNI_ABORT);
	const char *m1 = env->GetStringUTFChars(model1, NULL);
	const char *m2 = env->GetStringUTFChars(model2, NULL);
	int lm[142];
	int found = asm_search(rgb, w, h, m1, m2, lm);
	env->ReleaseStringUTFChars(model1, m1);
	env->ReleaseStringUTFChars(model2, m2);
	delete[] rgb;
	if (!found)
		return NULL;

	// 69: the forehead, most of a brow-to-nose height above the brows
	double bx = 0, by = 0;
	for (int i = 15; i <= 26; i++) {
		bx += lm[2 * i] / 12.0;
		by += lm[2 * i + 1] / 12.0;
	}
	double nx = (lm[2 * 39] + lm[2 * 43]) / 2.0, ny = (lm[2 * 39 + 1] + lm[2 * 43 + 1]) / 2.0;
	double ux = bx - lm[2 * 7], uy = by - lm[2 * 7 + 1];	// chin -> brows: up the face
	double len = sqrt(ux * ux + uy * uy);
	ux /= len;
	uy /= len;
	double fh = (bx - nx) * ux + (by - ny) * uy;
	lm[2 * 69] = (int)(bx + ux * fh * 0.8 + 0.5);
	lm[2 * 69 + 1] = (int)(by + uy * fh * 0.8 + 0.5);
	// 68 and 70 above the jaw's ends, a tenth of the way in toward the middle of the face
	double cx = (lm[0] + lm[2 * 14]) / 2.0, cy = (lm[1] + lm[2 * 14 + 1]) / 2.0;
	const int side[2] = {0, 14};
	for (int j = 0; j < 2; j++) {
		double px = lm[2 * side[j]] + (cx - lm[2 * side[j]]) * 0.1;
		double py = lm[2 * side[j] + 1] + (cy - lm[2 * side[j] + 1]) * 0.1;
		double d = (bx - px) * ux + (by - py) * uy + fh * 0.4;
		lm[2 * (68 + 2 * j)] = (int)(px + ux * d + 0.5);
		lm[2 * (68 + 2 * j) + 1] = (int)(py + uy * d + 0.5);
	}
	jintArray result = env->NewIntArray(142);
	env->SetIntArrayRegion(result, 0, 142, lm);
	return result;
}

JNIEXPORT void JNICALL Java_com_zentetor_asm_getImg8(JNIEnv *env, jclass, jintArray pixels,
		jint w, jint h, jbyteArray gray) {
	jint *pix = env->GetIntArrayElements(pixels, NULL);
	jbyte *g = env->GetByteArrayElements(gray, NULL);
	for (size_t i = 0; i < (size_t)w * h; i++)
		g[i] = (jbyte)luma(pix[i]);
	env->ReleaseByteArrayElements(gray, g, 0);
	env->ReleaseIntArrayElements(pixels, pix, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_zentetor_asm_gaussianBlur(JNIEnv *env, jclass, jbyteArray gray,
		jint w, jint h, jint r, jint sigma, jbyteArray buf) {
	jbyte *g = env->GetByteArrayElements(gray, NULL);
	jbyte *b = env->GetByteArrayElements(buf, NULL);
	blur((uchar *)g, w, h, r, sigma, (uchar *)b);
	env->ReleaseByteArrayElements(buf, b, 0);
	env->ReleaseByteArrayElements(gray, g, JNI_ABORT);
}

// the region is drawn black on white: its weight is the inverted grey level, smoothed
JNIEXPORT void JNICALL Java_com_zentetor_asm_makeEGMask(JNIEnv *env, jclass, jbyteArray gray,
		jint w, jint h, jint r, jint sigma, jbyteArray buf) {
	jbyte *g = env->GetByteArrayElements(gray, NULL);
	jbyte *b = env->GetByteArrayElements(buf, NULL);
	size_t n = (size_t)w * h;
	uchar *inv = new uchar[n];
	for (size_t i = 0; i < n; i++)
		inv[i] = 255 - (uchar)g[i];
	blur(inv, w, h, r, sigma, (uchar *)b);
	delete[] inv;
	env->ReleaseByteArrayElements(buf, b, 0);
	env->ReleaseByteArrayElements(gray, g, JNI_ABORT);
}

// the lips' highlight weight: their brightness inside the lip drawing (black), 0 outside, smoothed
JNIEXPORT jint JNICALL Java_com_zentetor_asm_makeGrayEGMask(JNIEnv *env, jclass, jintArray pixels,
		jbyteArray skin_mask, jbyteArray gMask, jint w, jint h, jint r, jint sigma) {
	jint *pix = env->GetIntArrayElements(pixels, NULL);
	jbyte *s = env->GetByteArrayElements(skin_mask, NULL);
	jbyte *m = env->GetByteArrayElements(gMask, NULL);
	size_t n = (size_t)w * h;
	uchar *lips = new uchar[n];
	for (size_t i = 0; i < n; i++)
		lips[i] = (uchar)s[i] < 128 ? luma(pix[i]) : 0;
	blur(lips, w, h, r, sigma, (uchar *)m);
	delete[] lips;
	env->ReleaseByteArrayElements(gMask, m, 0);
	env->ReleaseByteArrayElements(skin_mask, s, JNI_ABORT);
	env->ReleaseIntArrayElements(pixels, pix, JNI_ABORT);
	return 0;
}

JNIEXPORT void JNICALL Java_com_zentetor_asm_setZero(JNIEnv *env, jclass, jbyteArray gray,
		jint w, jint h, jbyte threshold, jbyteArray buffer) {
	jbyte *g = env->GetByteArrayElements(gray, NULL);
	jbyte *b = env->GetByteArrayElements(buffer, NULL);
	for (size_t i = 0; i < (size_t)w * h; i++)
		if (g[i] == threshold)
			b[i] = 0;
	env->ReleaseByteArrayElements(buffer, b, 0);
	env->ReleaseByteArrayElements(gray, g, JNI_ABORT);
}

}
