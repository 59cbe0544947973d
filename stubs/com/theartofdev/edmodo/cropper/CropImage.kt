// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which Maven Central does not
// serve: starts CropImageActivity for a picked image and reads its result.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    internal const val EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    internal const val EXTRA_WIDTH = "CROP_IMAGE_EXTRA_WIDTH"
    internal const val EXTRA_HEIGHT = "CROP_IMAGE_EXTRA_HEIGHT"
    internal const val EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT"
    internal const val EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR"

    @JvmStatic
    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    /** The cropped image's uri on success, the error otherwise; both null without data. */
    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult = ActivityResult(
        data?.getParcelableExtra(EXTRA_RESULT),
        data?.getSerializableExtra(EXTRA_ERROR) as Exception?
    )

    class ActivityBuilder internal constructor(private val source: Uri?) {
        private var width = 0
        private var height = 0

        /** There is no cropping screen here, so no guidelines to show. */
        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder = this

        /** The result is scaled down, keeping its proportions, to fit width x height. */
        fun setRequestedSize(width: Int, height: Int): ActivityBuilder = apply {
            this.width = width
            this.height = height
        }

        fun start(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, CropImageActivity::class.java)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_WIDTH, width)
                    .putExtra(EXTRA_HEIGHT, height),
                CROP_IMAGE_ACTIVITY_REQUEST_CODE
            )
        }
    }

    class ActivityResult(val uri: Uri?, val error: Exception?)
}
