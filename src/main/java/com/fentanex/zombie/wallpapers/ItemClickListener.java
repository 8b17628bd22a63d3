/*
 * A single callback that opens the detail for the photo at a position.
 */
package com.fentanex.zombie.wallpapers;

public interface ItemClickListener {
    void openPhotoDetail(int position);
}
