/*
 * Shows one day's e-paper PDF for a chosen category in the fragment's PDF viewer. When the view is
 * created, the category list is requested, and its reply fills the spinner. Picking a spinner item
 * or a date schedules getEpaper one second later. getEpaper maps the shown category text back to
 * an id through categoriesDataList, formats the shown date as yyyy-MM-dd and requests the paper.
 * onSuccess tells the two replies apart by serviceUrl, and LoadPdfURL downloads the first returned
 * URL off the UI thread and hands the stream to pdfView.
 */
package com.edu.samaj.ui.e_paper

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.edu.samaj.R
import com.edu.samaj.model.EPaperCategoryResponseModel
import com.edu.samaj.model.GetEPaperCategoryResponseModel
import com.edu.samaj.model.GetEPaperResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.utils.NetworkCheck
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.textfield.TextInputEditText
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Receives the replies of both API services through ApiResponseListener, passing itself as the
 * listener in each connect call.
 */
class EPaperFragment : Fragment(), ApiResponseListener {
    private lateinit var progressBarEPaper: ProgressBar
    private lateinit var spinnerEPaperCategories: Spinner
    private lateinit var textInputEditTextEPaperCategories: TextInputEditText
    private lateinit var textInputEditTextDate: TextInputEditText
    private lateinit var pdfView: PDFView
    /**
     * Starts empty and is replaced by the category reply. Both the spinner adapter and the id
     * lookup in getEpaper read this list, so a spinner position indexes straight into it.
     */
    var categoriesDataList: List<EPaperCategoryResponseModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The ad SDK is initialised before the layout is inflated, ahead of the loadAd call made
        // in initViews.
        MobileAds.initialize(context)
        val viewRoot = inflater.inflate(R.layout.fragment_e_paper, container, false)

        initViews(viewRoot)
        setToolbar()
        return viewRoot
    }


    private fun initViews(view: View) {
        // The category request goes out before the view fields below are assigned, so its reply
        // handler relies on those lateinit fields being set by the time it runs.
        getEpaperCategoryList()

        progressBarEPaper = view.findViewById(R.id.progressBarEPaper)
        spinnerEPaperCategories = view.findViewById(R.id.spinner_e_paper_categories)
        textInputEditTextEPaperCategories =
            view.findViewById(R.id.textInputEditText_e_paper_categories)
        textInputEditTextDate = view.findViewById(R.id.textInputEditText_date)
        pdfView = view.findViewById(R.id.pdfView)

        // The text field acts as the visible face of the spinner: tapping it opens the spinner's
        // list.
        textInputEditTextEPaperCategories.setOnClickListener {
            spinnerEPaperCategories.performClick()
        }

        spinnerEPaperCategories.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position matches categoriesDataList because the list and the adapter are
                    // set together in onSuccess. Setting the adapter normally selects position 0,
                    // so this runs once on first load and fetches the first category's paper for
                    // today. The name written here is what getEpaper matches back to an id.
                    textInputEditTextEPaperCategories.setText(categoriesDataList[position].category)

                    // Reload the e-paper shortly after a category is picked
                    Handler().postDelayed({
                        // activity is null once the fragment has left its screen: nothing reloads
                        activity?.runOnUiThread {
                            getEpaper()
                        }
                    }, 1000)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }


        textInputEditTextDate.setOnClickListener {
            val calendar = Calendar.getInstance()
            // The dialog opens on the date already in the field. If that text cannot be parsed,
            // the exception is printed and the picker opens on the current day instead.
            if (textInputEditTextDate.text!!.isNotBlank()) {
                try {
                    val dateFormat = SimpleDateFormat("dd MMM yyyy")
                    val date = dateFormat.parse(textInputEditTextDate.text.toString())
                    calendar.time = date
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            showDatePicker(calendar, textInputEditTextDate)
        }

        //Set current date as default
        val dateFormat = SimpleDateFormat("dd MMM yyyy")
        // The display pattern, a two-digit day, a short month name in the default locale and a
        // four-digit year, is shared with getEpaper's parser and the date picker's formatter, so
        // all three must stay the same.
        val calendar = Calendar.getInstance()
        val convertedDate: String = dateFormat.format(calendar.time)
        textInputEditTextDate.setText(convertedDate)

        //ADS
        val adView = view.findViewById<AdView>(R.id.adView_e_paper_fragment)
        // The ad view is made visible and its request is sent once per view creation.
        adView.visibility = View.VISIBLE
        adView.loadAd(AdRequest.Builder().build())

    }

    /**
     * Switches the activity's shared toolbar to the logo and menu group with this screen's title.
     * onResume calls it again, so the toolbar is restored each time the fragment returns to the
     * foreground.
     */
    private fun setToolbar() {
        val groupLogo = requireActivity().findViewById<Group>(R.id.group_toolbar_menu)
        val groupTitle = requireActivity().findViewById<Group>(R.id.group_toolbar_back)
        val tvTitle = requireActivity().findViewById<TextView>(R.id.textView_toolbar_title)
        tvTitle.text = resources.getString(R.string.e_paper)
        groupLogo.visibility = View.VISIBLE
        groupTitle.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        setToolbar()
    }

    /**
     * Without a connection, only a toast is shown and the spinner gets no items. The date picker
     * can still call getEpaper, which then finds no category id.
     */
    private fun getEpaperCategoryList() {
        if (NetworkCheck.isConnected(requireContext())) {
            GetEPaperCategoryApiService().connect(requireContext(), this)
        } else {
            Toast.makeText(
                requireContext(),
                this.getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The category id comes from a case-insensitive match of the field text against
     * categoriesDataList. If nothing matches, an empty id is sent.
     */
    fun getEpaper() {
        if (NetworkCheck.isConnected(requireContext())) {
            var categoryID = ""
            val selectedCategory = textInputEditTextEPaperCategories.text.toString()
            for (model in categoriesDataList) {
                if (model.category.equals(selectedCategory, true)) {
                    categoryID = model.id
                    break
                }
            }

            // The calendar starts at the current moment, and only a successful parse overwrites
            // it. A blank or unparsable field therefore requests today's paper. A parsed day 7 of
            // June is sent with the month and day as two digits each, in yyyy-MM-dd order.
            val convertedDate: String
            val calendar = Calendar.getInstance()
            val fromDateFormat = SimpleDateFormat("dd MMM yyyy")
            val toDateFormat = SimpleDateFormat("yyyy-MM-dd")
            if (textInputEditTextDate.text!!.isNotBlank()) {
                try {
                    val date = fromDateFormat.parse(textInputEditTextDate.text.toString())
                    calendar.time = date
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            convertedDate = toDateFormat.format(calendar.time)
            GetEPaperApiService().connect(requireContext(), categoryID, convertedDate, this)
        } else {
            Toast.makeText(
                requireContext(),
                this.getString(R.string.please_check_internet_connection),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onSuccess(serviceUrl: String?, response: SuperCastClass?) {
        // As in onFailure, a reply that arrives after the fragment has left the screen is dropped.
        if (!(isAdded && isVisible)) {
            return
        }
        // serviceUrl may be null, in which case both comparisons are false and the response is
        // ignored; the casts below assume each code arrives with its matching model type.
        if (serviceUrl.equals("getepapercategory", true)) {
            // The status check is case-insensitive. Any other status leaves the spinner unchanged
            // without telling the user.
            val dataModal = response as GetEPaperCategoryResponseModel
            val status = dataModal.status!!
            if (status.equals("Ok", true)) {
                //Set Spinner
                categoriesDataList = dataModal.data!!
                val categoriesAdapter = EPaperCategoryListAdapter(
                    requireContext(), categoriesDataList
                )
                spinnerEPaperCategories.adapter = categoriesAdapter
            }
        } else if (serviceUrl.equals("getepaper", true)) {
            val dataModal = response as GetEPaperResponseModel
            val status = dataModal.status!!
            if (status.equals("Ok", true)) {
                // Only the first entry's epaper URL is loaded. An empty data list leaves the
                // viewer showing whatever it already had.
                if (!dataModal.data!!.isNullOrEmpty() && dataModal.data!!.size > 0) {
                    // LoadPdfURL is an inner class, so the task writes into this fragment's
                    // pdfView. Each reply starts a new task.
                    LoadPdfURL(requireContext(), dataModal.data!![0].epaper).execute()
                }
            }
        }
    }

    /**
     * Shown as a long toast, and only while the fragment is attached and visible.
     */
    override fun onFailure(message: String?) {
        if (!(isAdded && isVisible)) {
            return
        } else {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handled in the same way as onFailure: a long toast while the fragment is visible, otherwise
     * nothing.
     */
    override fun onException(message: String?) {
        if (!(isAdded && isVisible)) {
            return
        } else {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Blocks touches on the whole window while the bar is shown. hideProgressBar clears the same
     * flag, so the two calls must be paired.
     */
    private fun showProgressBar() {
        if (!(isAdded && isVisible)) {
            return
        } else {
            progressBarEPaper.visibility = View.VISIBLE
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    private fun hideProgressBar() {
        if (!(isAdded && isVisible)) {
            return
        } else {
            progressBarEPaper.visibility = View.GONE
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Opens a date dialog on the given calendar's day. The chosen date is written to editText in
     * the display pattern and schedules a reload one second later.
     */
    fun showDatePicker(calendar: Calendar, editText: TextInputEditText) {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog =
            DatePickerDialog(
                requireContext(),
                DatePickerDialog.OnDateSetListener { _, pickedYear, pickedMonth, dayOfMonth ->
                    val pickedCalendar = Calendar.getInstance()
                    // Calendar's set(year, month, day) takes the zero-based month exactly as the
                    // dialog reports it. The time of day stays at the current moment.
                    pickedCalendar[pickedYear, pickedMonth] = dayOfMonth
                    val pickedDate = pickedCalendar.time
                    val sdf = SimpleDateFormat("dd MMM yyyy")
                    val formattedDate = sdf.format(pickedDate)
                    editText.setText(formattedDate)

                    // Reload the e-paper shortly after a date is picked
                    Handler().postDelayed({
                        // activity is null once the fragment has left its screen: nothing reloads
                        activity?.runOnUiThread {
                            getEpaper()
                        }
                    }, 1000)
                },
                year,
                month,
                day
            )
        // Days after today cannot be picked, so requests never ask for a future paper.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()
    }

    /**
     * Shows a non-cancellable progress dialog, opens the URL on a background thread, and passes
     * the resulting stream to pdfView on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoadPdfURL(val context: Context, val url: String) :
        AsyncTask<String, Void, InputStream>() {
        private val dialog = ProgressDialog(context)

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setTitle("Please wait")
            dialog.setMessage("Fetching E-Paper...")
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        /**
         * The URL comes from the constructor field. Only an HTTP 200 response yields a stream,
         * while any other status or an IOException yields null.
         */
        override fun doInBackground(vararg params: String?): InputStream? {
            var inputStream: InputStream? = null
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // The connection stays open here, because the stream is read later by pdfView
                    // rather than in this method.
                    inputStream = BufferedInputStream(connection.inputStream)
                }

            } catch (e: IOException) {
                return null
            }

            return inputStream
        }

        override fun onPostExecute(inputStream: InputStream?) {
            super.onPostExecute(inputStream)
            // Runs on the UI thread once the download step has finished; the dialog stays up until
            // load has been called. A failed download (null stream) is also told to the user.
            if (inputStream == null) {
                Toast.makeText(context, context.getString(R.string.server_data_not_found), Toast.LENGTH_LONG).show()
            }
            pdfView.fromStream(inputStream)
                .enableAnnotationRendering(true)
                .spacing(10)
                .enableAnnotationRendering(false)
                .enableAntialiasing(true).load()
            dialog.dismiss()

        }

    }

    /**
     * Each of the four lifecycle callbacks asks the runtime for a garbage collection after the
     * superclass call. System.gc and Runtime.gc make the same request.
     */
    override fun onStop() {
        super.onStop()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        System.gc()
        Runtime.getRuntime().gc()
    }

    override fun onDetach() {
        super.onDetach()
        System.gc()
        Runtime.getRuntime().gc()
    }

}
