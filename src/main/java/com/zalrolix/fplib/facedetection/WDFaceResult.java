package com.zalrolix.fplib.facedetection;

/** Faces found on a picked photo. The picker runs no face detection, so it passes null. */
public class WDFaceResult {
}
