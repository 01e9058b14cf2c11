/*
 * Fetches notifications from the server and lists them in a RecyclerView. On view creation it
 * relabels the host activity's shared toolbar, binds its views and, when a connection exists,
 * starts the request with itself as the listener. The reply comes back through onSuccess, which
 * gives a non-empty list to a new adapter only for the "getNotificationList" tag and an "ok"
 * status. Failures and exceptions become long toasts, but only while the fragment is attached and
 * visible.
 */
package com.edu.samaj.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edu.samaj.R
import com.edu.samaj.model.NotificationBodyResponseModel
import com.edu.samaj.model.NotificationListResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.utils.NetworkCheck

import java.util.ArrayList

class NotificationsFragment : Fragment(), ApiResponseListener
{
    // Assigned in initViews before the request is started there, so these lateinit fields are set
    // by the time any callback or helper reads them.
    private lateinit var recyclerviewNotifications:RecyclerView
    private lateinit var progressBarNotificationList:ProgressBar

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_notifications, container, false)
        setToolbar()
        initViews(view)
        return view
    }

    private fun setToolbar()
    {
        // The toolbar views belong to the host activity's layout, not this fragment's, so they are
        // looked up through requireActivity().
        val textViewToolbarTitle = requireActivity().findViewById<TextView>(R.id.textView_toolbar_title)
        val groupToolbarBack = requireActivity().findViewById<Group>(R.id.group_toolbar_back)
        val groupToolbarMenu = requireActivity().findViewById<Group>(R.id.group_toolbar_menu)

        groupToolbarBack.visibility = View.VISIBLE
        groupToolbarMenu.visibility = View.GONE

        textViewToolbarTitle.text = "Notifications"
    }

    private fun initViews(view: View)
    {
        progressBarNotificationList = view.findViewById(R.id.progressBarNotificationList)
        recyclerviewNotifications = view.findViewById(R.id.recyclerView_notifications)
        getNotificationList()
    }

    private fun getNotificationList()
    {
        // When offline, only a short toast is shown and the request is never retried, so the list
        // stays empty.
        if(NetworkCheck.isConnected(requireContext()))
        {
            NotificationListApiService().connect(requireContext(),this)
        }
        else
        {
            Toast.makeText(requireContext(),getString(R.string.please_check_internet_connection),Toast.LENGTH_SHORT).show()
        }
    }

    private fun setDataOnAdapter(notificationList: ArrayList<NotificationBodyResponseModel>)
    {
        // Each successful reply builds a fresh layout manager and adapter that replace any earlier
        // ones instead of updating them.
        val layoutManager = LinearLayoutManager(requireActivity())
        recyclerviewNotifications.layoutManager = layoutManager
        val adapter = NotificationRecyclerAdapter(requireContext(),notificationList)
        recyclerviewNotifications.adapter = adapter
    }

    private fun showProgressBar()
    {
        // Guards against a detached or hidden fragment, where requireActivity() would throw or the
        // views would no longer be on screen.
        if(isAdded && isVisible)
        {
            progressBarNotificationList.visibility = View.VISIBLE
            // FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches until
            // hideProgressBar clears it, so each show needs a matching hide.
            requireActivity().window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun hideProgressBar()
    {
        if(isAdded && isVisible)
        {
            progressBarNotificationList.visibility = View.GONE
            requireActivity().window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun onSuccess(tag: String?, response: SuperCastClass?)
    {
        // A null tag never matches, and case is ignored, so "GETNOTIFICATIONLIST" is handled the
        // same way.
        if(tag.equals("getNotificationList",true))
        {
            // The cast throws if the response is null or of another type; after it, response is
            // smart-cast for the lines below.
            response as NotificationListResponseModel
            val status = response.status!!
            // Any status other than "ok" is ignored with no message to the user.
            if(status.equals("ok",true))
            {
                val listNotifications = response.data!! as ArrayList<NotificationBodyResponseModel>
                // An empty list sets no adapter, so the RecyclerView stays blank.
                if(listNotifications.size>0)
                {
                    setDataOnAdapter(listNotifications)
                }
            }
        }
    }

    override fun onFailure(error: String?)
    {
        if(isAdded && isVisible)
        {
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onException(exception: String?)
    {
        if(isAdded && isVisible)
        {
            Toast.makeText(requireContext(), exception, Toast.LENGTH_LONG).show()
        }
    }
}
