/*
 * Plain data filled by BaseGalleryProvider; the picker tells photos apart only by id, which it
 * keeps in its selection list.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

/**
 * One photo the picker offers. For local photos: id is the MediaStore id, uri is "file://" + the
 * file path, size is the file's byte count as a decimal string (may be empty when the store
 * doesn't know it), width and height are the pixel size (0 when unknown).
 */
public class Photo {
    public String id;
    public String uri;
    public String size;
    public int width;
    public int height;
    public Source source;
}
