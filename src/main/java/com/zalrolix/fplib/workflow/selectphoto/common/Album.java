/*
 * Holds one album's id, its name and its photos, which BaseGalleryProvider appends newest first.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import java.util.ArrayList;

/** A folder of photos; for local photos, one MediaStore bucket. */
public class Album {
    public String id;
    public String name;
    public final ArrayList<Photo> photos = new ArrayList<>();
}
