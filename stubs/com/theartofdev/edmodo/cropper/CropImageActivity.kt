// Stand-in for Android Image Cropper's CropImageActivity (com.theartofdev.edmodo.cropper), which
// Maven Central does not serve: with no cropping screen, it reads the picked image, scales it down to
// the requested size, writes it as PNG to the cache and returns its uri.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_RESULT, crop()))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun crop(): Uri {
        val source = intent.getParcelableExtra<Uri>(CropImage.EXTRA_SOURCE) ?: throw IOException("No image given")
        var bitmap = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Unreadable image: $source")
        val width = intent.getIntExtra(CropImage.EXTRA_WIDTH, 0)
        val height = intent.getIntExtra(CropImage.EXTRA_HEIGHT, 0)
        if (width > 0 && height > 0) {
            val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()),
                    maxOf(1, (bitmap.height * scale).toInt()), true)
            }
        }
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
