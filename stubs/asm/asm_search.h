/*
 * STAND-IN for the outside Active Shape Model face search library, which
 * can't be had. asm_search() hands the work on to Debian's dlib (frontal face
 * detector and its 68-point shape predictor) and answers the 68 landmarks in
 * the order of the ASM model the app was written for.
 */
#ifndef ASM_SEARCH_H
#define ASM_SEARCH_H

/* rgb: width * height pixels, 3 bytes each. The two model files are those of
 * the original library; dlib's own model is read instead. On a face found,
 * fills landmarks with x0, y0, x1, y1, ... x67, y67 and returns 1; else 0. */
int asm_search(const unsigned char *rgb, int width, int height,
               const char *model_file1, const char *model_file2, int landmarks[136]);

#endif
