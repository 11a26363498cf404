/*
 * STAND-IN for the outside Active Shape Model face search library (see
 * asm_search.h): the search is dlib's, the order of the points the ASM model's.
 */
#include "asm_search.h"

#include <dlib/image_processing.h>
#include <dlib/image_processing/frontal_face_detector.h>

static const char *DLIB_MODEL = "/usr/share/dlib/shape_predictor_68_face_landmarks.dat";

struct Models {
	dlib::frontal_face_detector detector;
	dlib::shape_predictor predictor;
	Models() : detector(dlib::get_frontal_face_detector()) {
		dlib::deserialize(DLIB_MODEL) >> predictor;
	}
};

/* ASM point -> dlib point (iBUG 300-W markup); -1: computed below */
static const int ORDER[68] = {
	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,	/* 0-14 jaw */
	-1, -1, -1, -1, -1, -1,			/* 15-20 image-right brow */
	-1, -1, -1, -1, -1, -1,			/* 21-26 image-left brow */
	36, -1, 39, -1, 37,				/* 27-31 image-left eye */
	45, -1, 42, -1, 44,				/* 32-36 image-right eye */
	27, 28, 31, 32, 33, 34, 35, 29, 30, 33, 30,	/* 37-47 nose, 39 and 43 its wings */
	48, 49, 50, 51, 52, 53, 54, 55, -1, 57, -1,	/* 48-58 outer lip */
	59, 60, 61, 62, 63, 64, 65, 66, 67	/* 59-67 inner lip */
};

static void set(int *lm, int i, double x, double y) {
	lm[2 * i] = (int)(x + 0.5);
	lm[2 * i + 1] = (int)(y + 0.5);
}

static void mid(int *lm, int i, const dlib::full_object_detection &s, int a, int b) {
	set(lm, i, (s.part(a).x() + s.part(b).x()) / 2.0, (s.part(a).y() + s.part(b).y()) / 2.0);
}

/* one brow: dlib's line of five points from outer to inner end becomes a closed
 * outline: outer end, lower edge (near outer, near inner), inner end, upper edge */
static void brow(int *lm, const dlib::full_object_detection &s, int first, int step,
                 int outer, int lowOuter, int lowInner, int inner, int upInner, int upOuter) {
	dlib::point o = s.part(first), in = s.part(first + 4 * step);
	double half = length(o - in) / 12.0;	/* half the brow's height */
	set(lm, outer, o.x(), o.y());
	set(lm, inner, in.x(), in.y());
	dlib::point a = s.part(first + step), b = s.part(first + 3 * step);
	set(lm, lowOuter, a.x(), a.y() + half);
	set(lm, lowInner, b.x(), b.y() + half);
	set(lm, upOuter, a.x(), a.y() - half);
	set(lm, upInner, b.x(), b.y() - half);
}

int asm_search(const unsigned char *rgb, int width, int height,
               const char *model_file1, const char *model_file2, int landmarks[136]) {
	(void)model_file1;
	(void)model_file2;
	static Models models;

	dlib::array2d<dlib::rgb_pixel> img(height, width);
	for (int y = 0; y < height; y++)
		for (int x = 0; x < width; x++) {
			const unsigned char *p = rgb + 3 * (y * width + x);
			img[y][x] = dlib::rgb_pixel(p[0], p[1], p[2]);
		}

	std::vector<std::pair<double, dlib::rectangle> > faces;
	models.detector(img, faces);
	if (faces.empty())
		return 0;
	/* the most confident face */
	size_t best = 0;
	for (size_t i = 1; i < faces.size(); i++)
		if (faces[i].first > faces[best].first)
			best = i;
	dlib::full_object_detection s = models.predictor(img, faces[best].second);

	for (int i = 0; i < 68; i++)
		if (ORDER[i] >= 0)
			set(landmarks, i, s.part(ORDER[i]).x(), s.part(ORDER[i]).y());
	/* jaw: dlib's 17 points resampled to 15, 7 the chin */
	for (int i = 0; i < 15; i++) {
		double t = i * 16.0 / 14.0;
		int k = (int)t;
		double f = t - k;
		if (k >= 16) { k = 15; f = 1.0; }
		set(landmarks, i, s.part(k).x() * (1 - f) + s.part(k + 1).x() * f,
		    s.part(k).y() * (1 - f) + s.part(k + 1).y() * f);
	}
	brow(landmarks, s, 17, 1, 21, 26, 25, 24, 23, 22);
	brow(landmarks, s, 26, -1, 15, 20, 19, 18, 17, 16);
	/* eyes: top of the upper lid, bottom of the lower lid */
	mid(landmarks, 28, s, 37, 38);
	mid(landmarks, 30, s, 40, 41);
	mid(landmarks, 33, s, 43, 44);
	mid(landmarks, 35, s, 46, 47);
	/* lower lip between the corners and its middle */
	mid(landmarks, 56, s, 55, 56);
	mid(landmarks, 58, s, 58, 59);
	return 1;
}
