package com.edu.samaj.ui.e_paper

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.widget.Spinner
import android.widget.TextView
import com.edu.samaj.R
import com.edu.samaj.TestServer
import com.edu.samaj.callFails
import com.edu.samaj.callsAnswered
import com.edu.samaj.openMainController
import com.edu.samaj.ui.main.MainActivity
import com.edu.samaj.openMain
import com.edu.samaj.tapDrawer
import com.edu.samaj.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class EPaperFragmentTest {

    private val server get() = TestServer.server

    /** What PDFView logged when the downloaded document reached its (JVM-missing) native renderer. */
    private fun pdfErrors() = ShadowLog.getLogsForTag("PDFView").filter { it.msg == "load pdf error" }

    /** Opens MainActivity and taps the drawer's E-Paper entry. */
    private fun openEPaper(): MainActivity = openMain().apply { tapDrawer("E-Paper") }

    private fun pickDate(main: MainActivity, year: Int, month: Int, day: Int): DatePickerDialog {
        main.findViewById<TextView>(R.id.textInputEditText_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return picker
    }

    @Test
    fun drawerEPaperLoadsCategoriesAndPickedDatesPdf() {
        val main = openEPaper()

        // the first category is picked by the spinner, today's date is the default
        waitUntil(30000) { server.requestsTo("getepaper").isNotEmpty() }
        assertEquals(2, main.findViewById<Spinner>(R.id.spinner_e_paper_categories).adapter.count)
        assertEquals("Main Edition", main.findViewById<TextView>(R.id.textInputEditText_e_paper_categories).text.toString())
        assertEquals(mapOf("category" to "1", "date" to LocalDate.now().toString()), server.requestsTo("getepaper")[0])

        val picker = pickDate(main, 2026, 11, 17)
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        waitUntil(30000) { server.requestsTo("getepaper").size == 2 }
        assertEquals(mapOf("category" to "1", "date" to "2026-12-17"), server.requestsTo("getepaper")[1])

        // the PDF went from the server into PDFView: its bytes reached pdfium's native open call,
        // which is missing on the JVM (a failed download would fail earlier, on a null stream)
        waitUntil(30000) { pdfErrors().isNotEmpty() }
        assertTrue(pdfErrors().all { it.throwable is UnsatisfiedLinkError })
    }

    /** n getepaper requests were sent and all answered: each closes the progress dialog shown with it. */
    private fun answered(n: Int) = server.requestsTo("getepaper").size >= n &&
        callsAnswered()

    @Test
    fun pickedCategoryIsSentByIdAndADayWithoutIssueLeavesTheViewAsItWas() {
        val main = openEPaper()
        waitUntil(30000) { answered(1) }
        val fetching = ShadowDialog.getShownDialogs().count { it is ProgressDialog }
        pickDate(main, 2026, 11, 16)
        waitUntil(30000) { answered(2) }
        main.findViewById<TextView>(R.id.textInputEditText_e_paper_categories).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Robolectric's AbsSpinner shadow reports the pick itself as well, so it may be sent twice
        waitUntil(30000) { answered(3) }
        assertEquals(setOf(mapOf("category" to "2", "date" to "2026-12-16")), server.requestsTo("getepaper").drop(2).toSet())
        // no "Fetching E-Paper..." dialog: nothing downloaded, nothing new handed to PDFView
        assertEquals(fetching, ShadowDialog.getShownDialogs().count { it is ProgressDialog })
    }

    @Test
    fun failedCallsAreToldAndAnAnswerAfterLeavingIsDropped() {
        val main = openMain()
        callFails { main.tapDrawer("E-Paper") }
        callFails { pickDate(main, 2026, 11, 17) }

        // the user leaves while the categories are on their way
        val left = openMainController()
        left.get().tapDrawer("E-Paper")
        left.pause().stop().destroy()
        waitUntil { server.requestsTo("getepapercategory").isNotEmpty() &&
            callsAnswered() }
    }
}
