package com.canhub.cropper;

/** Stand-in for the image cropper library's view (see CropImage): only the guideline setting. */
public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
