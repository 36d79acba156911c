/*
 * Shown when the player has no profile photo, it offers two choices: upload a photo or play
 * anyway. Uploading passes a storage permission check and then a dialog that chooses between
 * camera and gallery. The camera writes into imageFile, while a gallery pick arrives as a content
 * URI in the result Intent. onActivityResult turns either one into a bitmap and hands it to
 * uploadImageToServer, which sends it as Base64 JPEG and opens FGUserPhotoActivity on success.
 * imageFile is the shared state that tells a camera result from a gallery one, so each result
 * clears it.
 */
package com.beldara.ui.modules.faces.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Base64
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Response
import com.android.volley.VolleyError
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraBaseActivity
import com.beldara.layouts.BeldaraProgressView
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.requests.PatchUserRequest
import com.beldara.utils.BitmapUtils
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_no_photo_actvity.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Date

class FGNoPhotoActvity : BeldaraBaseActivity() {

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    private val CAMERA_ACTIVITY_REQUEST = 101

    private val GALLERY_ACTIVITY_REQUEST = 102

    /**
     * Set by getCameraPic before the camera starts and nulled once a result is handled. A non-null
     * value in onActivityResult marks the result as a camera capture.
     */
    var imageFile : File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_photo_actvity)

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.faces_game_aqua, null)))
        supportActionBar?.setTitle("")

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().statusBarColor = resources.getColor(R.color.faces_game_aqua, null)

            btn_upload_photo.setElevation(0.0f)
        }

        btn_upload_photo.singleClick {
            showUploadDialog()
        }

        // Playing anyway goes to game setup when the user helper reports enough users, and to the
        // not-enough-users screen otherwise.
        btn_play_anyway.singleClick {

             val app = BeldaraApplication.get()

             if (app.userHelper.enoughUsersToPlay()) {
                 startActivity(Intent(this,FGSetupActivity::class.java))
             } else {
                 startActivity(Intent(this,FGNotEnoughUsersActivity::class.java))
             }

        }
    }

    /**
     * Codes 101 and 1000 are handled alike. A grant re-runs showUploadDialog, which now finds the
     * permission and shows the source dialog. A denial, or an empty result from an interrupted
     * request, shows a toast. Both requests in this class use 101.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            101 -> {
                if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    showUploadDialog()
                } else {
                    Toast.makeText(this, "External Storage Denied", Toast.LENGTH_LONG).show()
                }
            }
            1000 -> if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showUploadDialog()
            } else {
                Toast.makeText(this, "External Storage Denied", Toast.LENGTH_LONG).show()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Offers the upload_options array. Index 0 takes the camera path, and any other index opens
     * the gallery picker. The camera path checks the storage permission again, because
     * getCameraPic writes into public external storage.
     */
    private fun showAlertDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_title_upload_image)
                .setItems(R.array.upload_options) { dialog, which ->
                    dialog.dismiss()
                    if (which == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val hasWriteContacts = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            if (hasWriteContacts != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                        101)
                            } else {
                                getCameraPic()
                            }
                        } else {
                            getCameraPic()
                        }
                    } else {
                        val gallaryIntent = Intent(
                                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(gallaryIntent, GALLERY_ACTIVITY_REQUEST)
                    }
                }
        builder.create()
        builder.show()
    }

    /**
     * On API 23 and above the storage permission must be granted before the dialog appears.
     * Without it, a request goes out with code 101 and onRequestPermissionsResult comes back here
     * once it is granted. Older versions grant it at install time, so the dialog shows directly.
     */
    private fun showUploadDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val wPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (wPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        101)
            } else {
                showAlertDialog()
            }
        } else {
            showAlertDialog()
        }
    }

    /**
     * Launches the camera to capture a photo into a new file under Pictures/Beldara
     */
    private fun getCameraPic() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera saves straight into this file under Pictures/Beldara. Its name is the
        // current time in yyyy-MM-dd_hhmmss form followed by ".jpg".
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Beldara/"
        val myDirectory = File(dirPath)
        if (!myDirectory.exists()) {
            myDirectory.mkdirs()
        }
        val imagePath = dirPath + DateFormat.format("yyyy-MM-dd_hhmmss", Date()).toString() + ".jpg"
        imageFile = File(imagePath)
        // A failure to create the file is only logged, and the intent still goes out with this
        // file's URI.
        try {
            imageFile!!.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // EXTRA_OUTPUT makes the camera write the full image into this file instead of returning
        // it in the result Intent. This is why camera results are read from imageFile rather than
        // from data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile!!))
        startActivityForResult(cameraIntent, CAMERA_ACTIVITY_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CAMERA_ACTIVITY_REQUEST || requestCode == GALLERY_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                // Camera capture: the file is decoded with 512 by 512 arguments. imageFile is
                // cleared before the upload so a later gallery result is not mistaken for a camera
                // one.
                if (imageFile != null) {
                    val imageBitmap = BitmapUtils.decodeFile(this, Uri.fromFile(imageFile!!), 512, 512)
                    imageFile = null
                    uploadImageToServer(imageBitmap)
                } else {
                    // A gallery result with no Intent carries nothing to load, so it is dropped.
                    if (data == null) {
                        imageFile = null
                        return
                    }

                    val imageURI = data!!.data

                    // Resolve a file path for the picked content; fall back to Picasso if none
                    var imagePath: String? = null
                    // A null URI is sent into the catch by throwing, which leaves imagePath null
                    // so the Picasso branch below runs. Exceptions from the path lookup end up
                    // there too.
                    try {
                        if (imageURI != null) {
                            imagePath = getRealPathFromURI(imageURI)
                        } else {
                            throw NullPointerException()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // With no file path, Picasso loads the URI synchronously through get(), which
                    // cannot run on the main thread. The load therefore runs in doInBackground,
                    // and the upload follows in onPostExecute on the main thread. A failed load is
                    // logged and nothing is uploaded.
                    if (imagePath == null) {
                        object : AsyncTask<Void, Void, Bitmap?>() {

                            override fun doInBackground(vararg voids: Void): Bitmap? {
                                var bitmap: Bitmap? = null
                                try {
                                    bitmap = Picasso.get().load(imageURI).get()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                                return bitmap
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                if (result != null) {
                                    uploadImageToServer(result)
                                }
                            }
                        }.execute()
                    } else {
                        // A resolved path only selects this branch; the bitmap is still decoded
                        // from the original URI.
                        uploadImageToServer(BitmapUtils.decodeFile(this, imageURI, 512, 512))
                    }
                }
            } else {
                // A cancelled or failed result clears imageFile so the next result is not taken
                // for a camera capture.
                imageFile = null
            }
        }
    }

    /**
     * Queries the content resolver for the URI and reads the MediaStore DATA column of the first
     * row. When the resolver returns no cursor, the URI's own path is used instead. The cursor is
     * closed in finally even when reading throws, and any such throw reaches the caller's catch,
     * which leaves the path null.
     */
    private fun getRealPathFromURI(contentURI: Uri): String? {
        val result: String?
        val cursor = contentResolver.query(contentURI, null, null, null, null)
        if (cursor == null) {
            result = contentURI.path
        } else {
            try {
                cursor.moveToFirst()
                val idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                result = cursor.getString(idx)
            } finally {
                cursor.close()
            }
        }
        return result
    }

    /**
     * A null bitmap is ignored. Otherwise the bitmap is compressed to JPEG at quality 80,
     * Base64-encoded and sent with the current user ID in a PatchUserRequest whose third argument
     * is null.
     */
    private fun uploadImageToServer(_bitmap: Bitmap?) {

        if (_bitmap == null) {
            return
        }

        val bos = ByteArrayOutputStream()
        _bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
        val bArray = bos.toByteArray()
        // Base64.DEFAULT wraps its output with line breaks, so the encoded string spans several
        // lines.
        val encodedImage = Base64.encodeToString(bArray, Base64.DEFAULT)

        val patchUserRequest = PatchUserRequest(PrefsUtils.getCurrentUserID(), encodedImage, null)

        // The progress view is dismissed in both the success listener and the error listener.
        val progressView = BeldaraProgressView(this).apply {
            light("Uploading...")
        }

        BeldaraApplication.get().api.patchUser(patchUserRequest, Response.Listener<User> { user ->
            iv_proflle.scaleType = ImageView.ScaleType.FIT_XY

            // The response's "large" avatar URL is loaded into iv_proflle before
            // FGUserPhotoActivity starts. This activity stays on the back stack.
            Picasso.get().load(user.avatar_urls["large"]).into(iv_proflle)

            startActivity(Intent(this@FGNoPhotoActvity, FGUserPhotoActivity::class.java))

            progressView.dismiss()

        }, Response.ErrorListener { _: VolleyError? ->
            progressView.dismiss()
            Toast.makeText(this@FGNoPhotoActvity, resources.getText(R.string.error_network), Toast.LENGTH_LONG).show()
        })
    }

    override fun description(): String {
        return "Who's Who No Photo Screen"
    }
}
