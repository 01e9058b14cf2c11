/*
 * Collects a news heading, a description and up to three gallery images, and uploads them as a
 * multipart request. The activity sets up the form, and text watchers enable the submit button
 * once both fields hold text. The image strip is backed by a list whose last entry is an empty
 * slot until three images are filled. Picking an image goes through a permission check, then the
 * gallery, then onActivityResult, which fills the slot and appends the next one. On submit, the
 * number of filled slots picks one of four service calls, and the answers come back through the
 * ApiResponseListener callbacks.
 */
package com.edu.samaj.ui.news_suggestion

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edu.samaj.R
import com.edu.samaj.model.AddImageModel
import com.edu.samaj.model.NewsSuggestionResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import com.google.android.material.textfield.TextInputEditText

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Acts as its own ApiResponseListener, so every service call passes this twice: once as the
 * context and once as the callback target.
 */
class NewsSuggestionActivity : AppCompatActivity(), ApiResponseListener  {

    /**
     * Index of the slot that the next picked image fills; permissionCheck sets it before each
     * pick, and onActivityResult reads it.
     */
    private var position = 1

    /**
     * Slot list shown by the image strip; the same instance is given to the adapter, so changes
     * made here show up after a notify.
     */
    private lateinit var arrayList : ArrayList<AddImageModel>
    private lateinit var addImagesRecyclerAdapter: AddImagesRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_news_suggestion)

        setupToolbar()
        initViews()
    }

    private fun setupToolbar() {
        val groupToolbarBack = findViewById<Group>(R.id.group_toolbar_back)
        groupToolbarBack.visibility = View.VISIBLE
        val groupToolbarMenu = findViewById<Group>(R.id.group_toolbar_menu)
        groupToolbarMenu.visibility = View.GONE

        val textViewToolbarTitle = findViewById<TextView>(R.id.textView_toolbar_title)
        textViewToolbarTitle.text = "News Suggestion"

        val imageViewToolbarBack = findViewById<ImageView>(R.id.imageView_toolbar_back)
        imageViewToolbarBack.setOnClickListener { onBackPressed() }
    }

    fun initViews() {

        addTextChangeWatcher()

        // Pressing Done on the description keyboard runs the same path as tapping submit;
        // returning true consumes the action.
        findViewById<TextInputEditText>(R.id.editText_desc)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById<AppCompatButton>(R.id.button_submit).performClick()
                    return@setOnEditorActionListener true
                }
                false
            }

        // Both fields are checked again here because the Done action calls performClick directly,
        // which can reach this listener even while the button is disabled.
        findViewById<AppCompatButton>(R.id.button_submit).setOnClickListener {

            val editTextHeading = findViewById<TextInputEditText>(R.id.editText_heading)
            val heading = editTextHeading.text.toString().trim()

            // Checks the heading first and stops at the first blank field, so only one error shows
            // at a time.
            if (heading.isBlank()) {
                editTextHeading.error = getString(R.string.please_enter_news_heading)
                editTextHeading.requestFocus()
            } else {
                val editTextDesc = findViewById<TextInputEditText>(R.id.editText_desc)
                val desc = editTextDesc.text.toString().trim()

                if (desc.isBlank()) {
                    editTextDesc.error = getString(R.string.please_enter_news_description)
                    editTextDesc.requestFocus()
                } else {
                    CommonUtils.hideSoftKeyboard(this)
                    callNewsSuggestionAPI()
                }
            }
        }

        val linearLayoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_add_images)
        recyclerView.layoutManager = linearLayoutManager
        // Starts with one empty slot at index 0, which means no images; callNewsSuggestionAPI
        // relies on the list size to count images.
        arrayList = ArrayList()
        arrayList.add(AddImageModel(0, null, null))
        addImagesRecyclerAdapter = AddImagesRecyclerAdapter(this, arrayList)
        recyclerView.adapter = addImagesRecyclerAdapter
        recyclerView.isNestedScrollingEnabled = false
    }

    /**
     * Called after every edit of either field; the button is enabled only when both texts are
     * non-blank, for example "a" and " " keeps it gray and disabled.
     */
    fun changeButtonColor() {

        if (!findViewById<TextInputEditText>(R.id.editText_heading).text!!.isBlank() &&
            !findViewById<TextInputEditText>(R.id.editText_desc).text!!.isBlank()) {
            findViewById<AppCompatButton>(R.id.button_submit)
                .apply {
                    background = getDrawable(R.drawable.rectangle_rounded_black_shape)
                    isClickable = true
                    isEnabled = true
                }

        } else {
            findViewById<AppCompatButton>(R.id.button_submit)
                .apply {
                    background = getDrawable(R.drawable.rectangle_rounded_gray_shape)
                    isClickable = false
                    isEnabled = false
                }
        }
    }

    /**
     * Only afterTextChanged does work; the other two TextWatcher methods must be present to
     * satisfy the interface.
     */
    private fun addTextChangeWatcher() {

        findViewById<TextInputEditText>(R.id.editText_heading)
            .addTextChangedListener(object :TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    changeButtonColor()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })

        findViewById<TextInputEditText>(R.id.editText_desc)
            .addTextChangedListener(object :TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    changeButtonColor()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })
    }

    /**
     * Sends trimmed field values with the image slots, but only when NetworkCheck reports a
     * connection; otherwise it just shows a toast.
     */
    private fun callNewsSuggestionAPI() {
        // Needs stored login data with a non-null id, or the !! throws.
        val userId = CommonSharedPreference().getLoginDataSharedPref(this).id!!
        val headingValue = findViewById<TextInputEditText>(R.id.editText_heading).text.toString().trim()
        val descValue = findViewById<TextInputEditText>(R.id.editText_desc).text.toString().trim()

        if (NetworkCheck.isConnected(this)) {

                val userIdVal = createPartFromString(userId)
                val headingVal = createPartFromString(headingValue)
                val descVal = createPartFromString(descValue)

                // The list size encodes the count because an empty slot trails the filled ones
                // until the third is filled: size 1 means no images, size 2 means one, size 3 with
                // index 2 empty means two, and size 3 with all bitmaps means three. The no-image
                // call takes plain strings instead of multipart parts.
                val imageModels = addImagesRecyclerAdapter.arrayList

                val noOfImagesAdded = imageModels.size

                // Each image gets its own part name, image1 to image3, in slot order.
                if (noOfImagesAdded == 3 && imageModels[0].bitmap != null
                    && imageModels[1].bitmap != null && imageModels[2].bitmap != null) {
                    // All three images are added
                    val imgVal1 = prepareFilePartBitmap("image1",
                        imageModels[0].bitmap!!)
                    val imgVal2 = prepareFilePartBitmap("image2",
                        imageModels[1].bitmap!!)
                    val imgVal3 = prepareFilePartBitmap("image3",
                        imageModels[2].bitmap!!)

                    NewsSuggestionApiService().connectAllFieldsApi(this,
                        userIdVal, headingVal, descVal, imgVal1, imgVal2, imgVal3, this)

                } else if (noOfImagesAdded == 3 && imageModels[0].bitmap != null
                    && imageModels[1].bitmap != null && imageModels[2].bitmap == null) {
                    // Only 2 images were added..

                    val imgVal1 = prepareFilePartBitmap("image1", imageModels[0].bitmap!!)
                    val imgVal2 = prepareFilePartBitmap("image2", imageModels[1].bitmap!!)

                    NewsSuggestionApiService().connectDoubleImageApi(
                        this, userIdVal, headingVal, descVal, imgVal1, imgVal2, this)

                } else if (noOfImagesAdded == 2) {
                    // only 1 image added.

                    val imgVal1 = prepareFilePartBitmap("image1", imageModels[0].bitmap!!)

                    NewsSuggestionApiService().connectSingleImageApi(this, userIdVal, headingVal, descVal,
                        imgVal1, this)

                } else if (noOfImagesAdded == 1) {
                    // No images added.
                    NewsSuggestionApiService().connectNoImageApi(this, userId, headingValue, descValue,
                        this)
                }

        } else {
            Toast.makeText(this, getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT).show()
        }
    }

    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarNewsSuggestion).visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }


    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarNewsSuggestion).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onSuccess(serviceUrl: String?, response: SuperCastClass?) {

        // Only answers for the newsSuggestion service are handled, and only a message equal to
        // Submitted, ignoring case, counts as success; any other message does nothing.
        if (serviceUrl.equals("newsSuggestion", ignoreCase = true)) {
            val castedResponse = (response as NewsSuggestionResponseModel)
            // Assumes the response model carries a message; a null one makes the !! throw.
            val message = castedResponse.message!!

            if (message.equals("Submitted", ignoreCase = true)) { // News submitted successfully
                Toast.makeText(this,
                    "Your News Suggestion Submitted Successfully. Please wait for Approval",
                    Toast.LENGTH_SHORT).show()

                val intent = Intent(this, MainActivity::class.java)
                // Clearing the task and starting a new one makes MainActivity the only screen, so
                // back cannot return to the submitted form.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onFailure(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onException(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Request codes that tie the permission and gallery results back to the requests made in
     * permissionCheck and pickGalleryImage.
     */
    companion object {
        // image pick code
        private const val IMAGE_PICK_CODE = 1000;
        // Permission code
        private const val PERMISSION_CODE = 1001;
    }

    /**
     * Records the slot before any branch, because the permission dialog returns asynchronously and
     * the gallery result needs the slot later.
     */
    fun permissionCheck(positionTemp: Int) {
        position = positionTemp

        // Runtime permission requests exist only from Marshmallow on; older versions grant at
        // install, so they go straight to the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                val permission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                requestPermissions(permission, PERMISSION_CODE)
            } else {
                //permission already granted
                pickGalleryImage()
            }
        } else {
            //system OS is < Marshmallow
            pickGalleryImage()
        }
    }

    /**
     * ACTION_PICK with the image MIME type opens a chooser limited to images; the result arrives
     * in onActivityResult under IMAGE_PICK_CODE.
     */
    private fun pickGalleryImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, IMAGE_PICK_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            PERMISSION_CODE -> {
                // Opens the gallery only when the first result is a grant; a denial or an empty
                // result, as when the dialog is cancelled, leaves things as they are.
                if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                    pickGalleryImage()
                }
            }
        }
    }

    /**
     * Ignores cancelled picks and results from other requests.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == IMAGE_PICK_CODE) {
            val uri = data!!.data
            val inputStream = contentResolver.openInputStream(uri!!)
            // use closes the stream once decoding finishes, even if decoding throws.
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

            // The isInitialized guards skip the list and adapter updates if initViews has not yet
            // set them up.
            if (this::arrayList.isInitialized) {
                // Replaces the empty slot at position with the picked uri and bitmap, keeping the
                // model index equal to its list index.
                arrayList.set(position, AddImageModel(position, uri, bitmap))
            }

            // Adds a new empty slot only after slots 0 and 1, so the list never grows past three
            // entries; filling slot 2 leaves the size at 3.
            if (this::arrayList.isInitialized && position < 2) {
                arrayList.add(AddImageModel(position+1, null, null))
            }

            if (this::addImagesRecyclerAdapter.isInitialized) {
                addImagesRecyclerAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * MultipartBody.FORM is the multipart/form-data media type, so each plain value is sent as a
     * text form field.
     */
    private fun createPartFromString(descriptionString: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, descriptionString)
    }


    /**
     * Turns a bitmap into a file part by writing it to the app cache first, because the request
     * body is built from a file.
     */
    private fun prepareFilePartBitmap(partName: String, bmp: Bitmap): MultipartBody.Part {

        val bytes = ByteArrayOutputStream()
        // Quality 100 keeps full JPEG quality.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        val cacheDir = applicationContext.cacheDir
        // nextInt(9999) gives 0 to 9998, and "1" is appended, so 42 becomes temporary_file421.jpg.
        val filename = "temporary_file" + Random().nextInt(9999) + "1" + ".jpg"
        val file = File(cacheDir, filename)
        // An IOException is only printed, and the method goes on to build the part from the file.
        try {
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(bytes.toByteArray())
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val bodyFile =
            RequestBody.create("image/*".toMediaTypeOrNull(), file)

        // The form field is named after partName, with the cache file name sent as the upload file
        // name.
        return MultipartBody.Part.createFormData(partName, file.name, bodyFile)

    }

    private fun checkPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
    }
}
