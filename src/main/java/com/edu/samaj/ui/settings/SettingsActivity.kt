/*
 * Runs the settings screen: it sets up the toolbar and version label, attaches an action to each
 * settings row, and fetches the about-us, privacy and terms text from the network. onCreate calls
 * CommonUtils.checkAndSetDarkMode before inflating the layout, builds the bookmark view model,
 * then runs setupToolbar and initViews, and initViews ends by starting the fetch. The fetched
 * PrivacyPolicyResponseModel is the shared state: onSuccess stores it, and the three content rows
 * read it, showing a toast until it is set. Clearing bookmarks and clearing the cache share one
 * confirmation dialog. The night-mode row stores the user's choice in shared preferences and
 * recreates the activity.
 */
package com.edu.samaj.ui.settings

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.edu.samaj.R
import com.edu.samaj.model.PrivacyPolicyResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.bookmarked_news.BookmarkedNewsViewModel
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.CommonUtils
import com.edu.samaj.utils.NetworkCheck
import java.io.File

/**
 * Registers itself as the ApiResponseListener for the privacy fetch, so the onSuccess, onFailure
 * and onException overrides below get the results.
 */
class SettingsActivity : AppCompatActivity(), ApiResponseListener {

    /**
     * Used only by the clear-bookmarks dialog, where deleteAll removes every saved article.
     */
    private lateinit var bookmarkedNewsViewModel: BookmarkedNewsViewModel
    /**
     * Stays uninitialized until onSuccess sees a response with at least one non-blank text field,
     * so every reader checks isInitialized first.
     */
    private lateinit var privacyPolicyResponseModel: PrivacyPolicyResponseModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so that any theme or night-mode setting it applies is already
        // in place when the views are inflated.
        CommonUtils.checkAndSetDarkMode(this, this)
        setContentView(R.layout.activity_settings)

        bookmarkedNewsViewModel = ViewModelProvider(this).get(BookmarkedNewsViewModel::class.java)

        setupToolbar()
        initViews()
    }

    /**
     * Shows the back group and hides the menu group in the shared toolbar, so this screen offers
     * back navigation only.
     */
    private fun setupToolbar() {
        findViewById<Group>(R.id.group_toolbar_back).visibility = View.VISIBLE
        findViewById<Group>(R.id.group_toolbar_menu).visibility = View.GONE
        findViewById<TextView>(R.id.textView_toolbar_title).text = resources.getString(R.string.settings)
        findViewById<ImageView>(R.id.imageView_toolbar_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Attaches every row listener, then starts the content fetch last, so the rows can be tapped
     * before the data arrives.
     */
    fun initViews() {
        findViewById<TextView>(R.id.textView_app_version).text = getString(R.string.app_version, "4.0.71")

        // The night-mode row and its divider appear only on API 28 and above; on older devices
        // both are hidden and the toggle cannot be reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            findViewById<View>(R.id.view11).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraintLayout_night_mode).visibility = View.VISIBLE
            val commonSharedPreference = CommonSharedPreference()
            val nightModeDrawable = getDrawable(R.drawable.ic_action_night_mode)
            val dayModeDrawable = getDrawable(R.drawable.ic_action_day_mode)
            // Masks uiMode down to its night bits. When the system is already in night mode, the
            // night icon is shown no matter what the stored preferences say; otherwise the night
            // icon is shown only if the user has switched modes and chose dark.
            val mode = this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            when (mode) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    findViewById<ImageView>(R.id.imageView_night_mode).setImageDrawable(nightModeDrawable)
                }
                else -> {
                    if (commonSharedPreference.getIsDarkModeUserChangedSharedPref(this) && commonSharedPreference.getIsDarkModeOnSharedPref(
                            this
                        )
                    ) {
                        findViewById<ImageView>(R.id.imageView_night_mode).setImageDrawable(nightModeDrawable)
                    } else {
                        findViewById<ImageView>(R.id.imageView_night_mode).setImageDrawable(dayModeDrawable)
                    }
                }
            }

            findViewById<ConstraintLayout>(R.id.constraintLayout_night_mode).setOnClickListener {
                // The current mode is read from the icon being shown: the constantState of its
                // drawable is compared with the day drawable. A day icon means the tap switches to
                // dark, and any other icon switches to light.
                if (findViewById<ImageView>(R.id.imageView_night_mode).drawable.constantState == dayModeDrawable!!.constantState) {
                    shouldEnableDarkModeChangeImage(NewsDetailMainActivity.DarkModeConfig.YES, nightModeDrawable!!, dayModeDrawable, findViewById<ImageView>(R.id.imageView_night_mode))
                } else {
                    shouldEnableDarkModeChangeImage(NewsDetailMainActivity.DarkModeConfig.NO, nightModeDrawable!!, dayModeDrawable, findViewById<ImageView>(R.id.imageView_night_mode))
                }
            }
        } else {
            findViewById<View>(R.id.view11).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.constraintLayout_night_mode).visibility = View.GONE
        }

        // Both clear rows open the same dialog, and the Boolean decides what its clear button
        // does: false clears the cache, true deletes the bookmarks.
        findViewById<ConstraintLayout>(R.id.constraintLayout_clear_cache).setOnClickListener {
            showRemoveDialog(resources.getString(R.string.are_you_sure_you_want_to_clear_cache), false)
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout_clear_bookmarks).setOnClickListener {
            showRemoveDialog(resources.getString(R.string.are_you_sure_you_want_to_clear_your_bookmarked_news), true)
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout_send_feedback).setOnClickListener {
            sendFeedback()
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout_share_app).setOnClickListener {
            shareApp()
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout_rate_us).setOnClickListener {
            goToPlayStore()
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout_about_us).setOnClickListener {
            // The three content rows follow one pattern: if the model is loaded and the field has
            // text, that text goes to WebViewActivity as "content" with a localized title;
            // otherwise a toast is shown.
            if (this::privacyPolicyResponseModel.isInitialized && !privacyPolicyResponseModel.about_us.isNullOrBlank()) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("content", privacyPolicyResponseModel.about_us)
                intent.putExtra("ActivityTitle", resources.getString(R.string.about_us))
                startActivity(intent)
            } else {
                Toast.makeText(this, "No About Us Added", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout_privacy_policy).setOnClickListener {
            if (this::privacyPolicyResponseModel.isInitialized && privacyPolicyResponseModel.privacy_policy!!.isNotBlank()) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("content", privacyPolicyResponseModel.privacy_policy)
                intent.putExtra("ActivityTitle", resources.getString(R.string.privacy_policy))
                startActivity(intent)
            } else {
                Toast.makeText(this, "No Privacy Policy Added", Toast.LENGTH_SHORT).show()
            }

        }

        findViewById<ConstraintLayout>(R.id.constraintLayout_tnc).setOnClickListener {
            if (this::privacyPolicyResponseModel.isInitialized && !privacyPolicyResponseModel.terms_and_conditions.isNullOrBlank()) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("content", privacyPolicyResponseModel.terms_and_conditions)
                intent.putExtra("ActivityTitle", resources.getString(R.string.terms_amp_conditions))
                startActivity(intent)
            } else {
                Toast.makeText(this, "No Terms & Conditions Added", Toast.LENGTH_SHORT).show()
            }
        }

        // Called at the end of initViews, so each row already has its listener before any response
        // can arrive.
        getPrivacyPolicyData()
    }

    /**
     * When offline, no request is sent and the model is never set, so the content rows only show
     * their toasts until the screen is created again.
     */
    private fun getPrivacyPolicyData() {
        if (NetworkCheck.isConnected(this)) {
            PrivacyPolicyApiService().connect(this, this)
        } else {
            Toast.makeText(this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while the spinner is shown;
     * hideProgressBar must clear that flag, or the screen stays unresponsive.
     */
    private fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarSettings).visibility = View.VISIBLE
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.progressBarSettings).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Acts only on the "PrivacyPolicy" service URL, matched without regard to case, and casts the
     * response to PrivacyPolicyResponseModel.
     */
    override fun onSuccess(serviceUrl: String?, response: SuperCastClass?) {
        if (serviceUrl.equals("PrivacyPolicy", true)) {
            response as PrivacyPolicyResponseModel
            // The model is stored only if at least one of the three texts is non-blank. An
            // all-blank response leaves it unset, so the rows still show toasts.
            if (response.privacy_policy!!.isNotBlank() ||
                response.terms_and_conditions!!.isNotBlank() ||
                response.about_us!!.isNotBlank()
            ) {
                privacyPolicyResponseModel = response
            }
        }
    }

    /**
     * Failure and exception messages are shown as long toasts; the model stays as it was.
     */
    override fun onFailure(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onException(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds a dialog with no title on a transparent window from the dialog_delete_bookmark
     * layout. It can be cancelled with back or the close icon, and neither does any clearing.
     */
    private fun showRemoveDialog(message: String?, clearBookmark: Boolean) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_delete_bookmark)
        val textViewAreYouSure = dialog.findViewById<TextView>(R.id.textView_are_you_sure)
        val clearButton = dialog.findViewById<Button>(R.id.button_clear)
        val closeBtn = dialog.findViewById<ImageView>(R.id.imageView_close)
        textViewAreYouSure.text = message

        closeBtn.setOnClickListener {
            dialog.dismiss()
        }

        // The dialog is dismissed only after the chosen clear action has been started.
        clearButton.setOnClickListener {
            if (clearBookmark) {
                bookmarkedNewsViewModel.deleteAll()
            } else {
                deleteCache()
            }

            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Sends a plain-text share message containing the app name and a store link built from the
     * fixed package id, not from packageName at runtime.
     */
    private fun shareApp() {
        val link = "https://play.google.com/store/apps/details?id=" + "com.edu.samaj"
        val message = "Download ${resources.getString(R.string.app_name)} Official App and Read Exclusive and Latest News\n\n${link}"

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // FLAG_ACTIVITY_NEW_DOCUMENT lets the chooser's target open as its own document task.
            flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            putExtra(Intent.EXTRA_SUBJECT, "Share App")
            putExtra(Intent.EXTRA_TEXT, message)
        }
        startActivity(Intent.createChooser(intent, "Sharing App Via"))
    }

    /**
     * Tries the market: scheme first. If no app can handle it, ActivityNotFoundException triggers
     * a fallback to the https store page for the same package.
     */
    private fun goToPlayStore() {
        val appPackageName = packageName // package name of the app
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Opens a mail chooser with a subject and device details as the body, so the user can send
     * feedback.
     */
    private fun sendFeedback() {
        val appName = resources.getString(R.string.app_name)
        val metrics: DisplayMetrics = DisplayMetrics()
        // The values are raw pixels from DisplayMetrics, even though the text below labels them
        // dp, and height comes before width.
        this.windowManager.defaultDisplay.getMetrics(metrics)
        val heightPixels = metrics.heightPixels
        val widthPixels = metrics.widthPixels
        val model = Build.MODEL
        val version = getOSVersionName()
        val manufacturer = Build.MANUFACTURER
        // The leading blank lines leave space at the top of the mail body for the user to write
        // before the device details.
        val deviceInfo = """



Device Info :
Model Name : $model
Android OS Version : $version
Mobile Resolution : ${heightPixels}dp X ${widthPixels}dp
Manufacturer : $manufacturer
Application Version : 4.0.71
"""

        // The mailto: data with ACTION_SENDTO limits the chooser to email apps; the recipient,
        // subject and body are passed as extras.
        val intent = Intent(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))
            .apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                putExtra(Intent.EXTRA_SUBJECT, "Feedback For $appName Android App")
                putExtra(Intent.EXTRA_TEXT, deviceInfo)
            }

        startActivity(Intent.createChooser(intent, "Share Feedback Via"))
    }

    /**
     * Changes the app-wide night mode, saves the choice, updates the icon and then recreates the
     * activity. Any value other than YES or NO only marks the mode as user-changed before
     * recreating.
     */
    private fun shouldEnableDarkModeChangeImage(
        darkModeConfig: NewsDetailMainActivity.DarkModeConfig,
        nightModeDrawable: Drawable,
        dayModeDrawable: Drawable?,
        imageView: ImageView
    ) {
        // dark mode logic
        val commonSharedPreference = CommonSharedPreference()
        // This flag is what makes initViews trust the stored dark-mode value the next time it
        // runs.
        commonSharedPreference.setIsDarkModeUserChangedSharedPref(this, true)
        if (darkModeConfig == NewsDetailMainActivity.DarkModeConfig.YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            // setDefaultNightMode sets the mode for the whole process; applyDayNight asks this
            // activity's delegate to apply it now.
            delegate.applyDayNight()
            commonSharedPreference.setIsDarkModeOnSharedPref(this, true)
            imageView.setImageDrawable(nightModeDrawable)

            // set to dark mode
        } else if (darkModeConfig == NewsDetailMainActivity.DarkModeConfig.NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            delegate.applyDayNight()
            commonSharedPreference.setIsDarkModeOnSharedPref(this, false)
            imageView.setImageDrawable(dayModeDrawable)
            // set to normal mode
        }

        // Recreating rebuilds the screen, so initViews runs again and picks the icon from the new
        // configuration and stored preferences.
        recreate()
    }

    /**
     * Builds the OS description by reflection: it starts with the release string and adds the name
     * of each VERSION_CODES field whose value equals SDK_INT. For example, release "13" with
     * SDK_INT 33 and one matching field X gives "13, X, SDK=33".
     */
    private fun getOSVersionName(): String {
        val fields = Build.VERSION_CODES::class.java.fields
        val release = Build.VERSION.RELEASE
        var sb = StringBuilder()
        sb.append(release)
        for (field in fields) {
            val fieldName = field.name
            var fieldValue: Int = -1

            try {
                // These fields are static, so getInt ignores the object passed in. If reading
                // fails, the value stays -1 and cannot match SDK_INT.
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            // Each matching field is appended, so two constants with the same value would both be
            // added.
            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append(", ")
                sb.append(fieldName)
                sb.append(", ")
                sb.append("SDK=")
                sb.append(fieldValue)
            }
        }
        return sb.toString()
    }

    /**
     * Any exception from the recursive delete is caught and printed here, so a failed cache clear
     * does not reach the user.
     */
    private fun deleteCache() {
        try {
            deleteDir(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes depth-first: each child is removed before its parent, and the directory itself goes
     * last. This order is needed because File.delete only removes empty directories.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                // The first child that fails to delete stops the walk and returns false; later
                // siblings and the parent are left in place.
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            // Only reached when every child was deleted, so the directory is empty by now.
            return dir.delete()
        } else if (dir != null && dir.isFile) {
            return dir.delete()
        } else {
            // A null path, or one that is neither a directory nor a file (for example, it does not
            // exist), counts as a failure.
            return false
        }
    }
}
