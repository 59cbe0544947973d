// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which Maven Central does not
// serve: only the guideline setting the app passes to CropImage.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines { ON }
}
