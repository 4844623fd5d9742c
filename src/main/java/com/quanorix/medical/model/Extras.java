/*
 * Builds a record from JSON with an integer id and a list of Photo objects, skipping array entries
 * that are not objects, and hands the photos back ordered by position. buildItem is the only way
 * to fill an instance because both setters are private.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Extras {
    
    private int mId;
    private List<Photo> mPhotos;

    public int getId() {
        return mId;
    }

    private void setId(final int id) {
        this.mId = id;
    }

    public List<Photo> getPhotos() {
        // Sorts the stored list in place on every call, so the caller gets the same list object
        // reordered by ascending position; positions 3, 1, 2 come back as 1, 2, 3.
        Collections.sort(mPhotos, new Comparator<Photo>() {
            @Override
            public int compare(Photo first, Photo second) {
                return first.getPosition() - second.getPosition();
            }
        });
        return mPhotos;
    }

    private void setPhotos(final List<Photo> images) {
        this.mPhotos = images;
    }

    public static Extras buildItem(JsonObject object) {
        Extras extras = new Extras();
        extras.setId(object.get("id").getAsInt());
        final JsonArray photos = object.get("photos").getAsJsonArray();
        extras.setPhotos(parsePhotos(photos));
        return extras;
    }

    private static List<Photo> parsePhotos(final JsonArray photos) {
        final List<Photo> images = new ArrayList<Photo>();
        for (JsonElement element : photos) {
            if (!element.isJsonObject()) continue;
            final JsonObject objImage = (JsonObject) element;
            final Photo image = Photo.buildItem(objImage);
            images.add(image);
        }
        return images;
    }
}
