/*
 * Handles Firebase Cloud Messaging callbacks. Each new token is saved to shared preferences and,
 * when online, uploaded with the device's ANDROID_ID through SendFCMTokenApiService, which reports
 * back to this same service through the ApiResponseListener callbacks. A non-empty data payload
 * becomes a system notification: the title is rendered as HTML, an image URL is downloaded for the
 * large icon, and a tap opens the news detail screen for type "news" or the splash screen
 * otherwise. On Android O and later the channel is created before the notification is posted to
 * it.
 */
package com.edu.samaj.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.widget.Toast
import androidx.core.text.HtmlCompat
import com.edu.samaj.R
import com.edu.samaj.model.SendFCMTokenResponseModel
import com.edu.samaj.networking.ApiResponseListener
import com.edu.samaj.networking.SuperCastClass
import com.edu.samaj.ui.news_detail.NewsDetailMainActivity
import com.edu.samaj.ui.send_token_to_server.SendFCMTokenApiService
import com.edu.samaj.ui.splash.SplashActivity
import com.edu.samaj.utils.CommonSharedPreference
import com.edu.samaj.utils.NetworkCheck
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import java.net.URL

class FirebaseNotificationService : FirebaseMessagingService(), ApiResponseListener {
    private val TAG = FirebaseNotificationService::class.simpleName

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is stored before the upload is tried, so it is kept even when offline or when
        // the request fails.
        CommonSharedPreference().setFirebaseTokenSharedPref(this@FirebaseNotificationService, token)
        sendTokenToServer(token)
        Log.d("onNewToken", "New FCM token received")
    }

    private fun sendTokenToServer(token: String) {
        val androidID: String =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        if (NetworkCheck.isConnected(this@FirebaseNotificationService)) {
            val sendFCMTokenApiService: SendFCMTokenApiService = SendFCMTokenApiService()
            // This service is passed as the listener, so the upload result comes back through
            // onSuccess, onFailure or onException below.
            sendFCMTokenApiService.connect(
                this@FirebaseNotificationService,
                token,
                androidID,
                this@FirebaseNotificationService
            )
        } else {
            // When offline, the token is not uploaded here. Only the stored copy remains. This runs
            // on a worker thread, so the toast is posted to the main thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    this@FirebaseNotificationService,
                    getString(R.string.please_check_internet_connection),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // Messages with an empty data map post nothing here.
        if (data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            // A missing key gives the text "null" from toString(), not a null. For image, that
            // text is not blank, so the URL parse fails inside getBitmapFromURL and the launcher
            // icon is kept.
            val dataTitle: String = remoteMessage.data["title"].toString()
            val dataType: String = remoteMessage.data["type"].toString()
            val dataImage: String = remoteMessage.data["image"].toString()
            val dataNewsId: String = remoteMessage.data["newsid"].toString()
            Log.d(TAG, "Message data title: $dataTitle")
            Log.d(TAG, "Message data type: $dataType")
            Log.d(TAG, "Message data image: $dataImage")
            Log.d(TAG, "Message data newsid: $dataNewsId")
            sendNotification(dataTitle, dataType, dataImage, dataNewsId)
        }
    }

    private fun sendNotification(title: String, type: String, image: String, newsid: String) {
        // Lower 28 bits of the current time, used as notification id and request code
        val notificationID: Int = (System.currentTimeMillis() and 0xfffffff).toInt()
        var notificationManager: NotificationManager
        var notificationBuilder: Notification.Builder

        // The launcher foreground is the default large icon and picture. It is replaced only when
        // the image URL decodes to a bitmap.
        var bmp: Bitmap? = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher_foreground
        )

        if (!image.isBlank() && getBitmapFromURL(image) != null) {
            bmp = getBitmapFromURL(image)
        }
        // Only type "news" opens the detail screen, with the id under both NewsId and nid and an
        // empty VideoURL. Every other type, including "null", opens the splash screen.
        val intent: Intent = when (type) {
            "news" -> Intent(this@FirebaseNotificationService, NewsDetailMainActivity::class.java)
                .putExtra("NewsId", newsid)
                .putExtra("nid", newsid)
                .putExtra("VideoURL", "")
            else -> Intent(this@FirebaseNotificationService, SplashActivity::class.java)
        }
        // If the target activity is already in the task, the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this@FirebaseNotificationService, notificationID, intent, PendingIntent.FLAG_ONE_SHOT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Creating a channel again with an existing id leaves its importance unchanged, so
            // running this on every message keeps user settings.
            val mChannel =
                NotificationChannel("BhilwaraHalchalPublicNotifications", name, importance)
            mChannel.description = description
            mChannel.enableVibration(true)
            mChannel.enableLights(true)
            notificationManager =
                this@FirebaseNotificationService.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
        val defaultSoundUri: Uri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        notificationBuilder = Notification.Builder(this@FirebaseNotificationService)
            .setContentText(toHtml(title))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setLargeIcon(bmp)
            .setContentIntent(pendingIntent)
        // News shows the HTML title as expandable text under a blank content title. Other types
        // show the bitmap expanded under a fixed title.
        if(type == "news"){
            notificationBuilder.setStyle(
                Notification.BigTextStyle()
                    .bigText(toHtml(title))
                    .setSummaryText(""))
            notificationBuilder.setContentTitle("")
        } else {
            notificationBuilder.setStyle(
                Notification.BigPictureStyle()
                    .bigPicture(bmp))
            notificationBuilder.setContentTitle("New Notification")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("BhilwaraHalchalPublicNotifications")
        }
        // notificationManager is assigned only in the O branch above, so it is fetched here for
        // every version.
        notificationManager =
            this@FirebaseNotificationService.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationID, notificationBuilder.build())
    }

    /**
     * Returns null for null or empty input. Otherwise it parses the input in legacy mode, using
     * the framework Html.fromHtml before N.
     */
    private fun toHtml(html: String?): Spanned? {
        if (html.isNullOrEmpty()) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    /**
     * The stream is closed by use. An IOException, including a malformed URL, yields null, and
     * decodeStream also returns null for undecodable data.
     */
    private fun getBitmapFromURL(src: String): Bitmap? {
        var bm: Bitmap? = null
        try {
            bm = URL(src).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (ioe: IOException) {
        }

        return bm
    }

    /**
     * Only a "SendFCMToken" result whose message equals "Ok" (both case-insensitive) sets the sent
     * flag. Any other response leaves the flag unchanged.
     */
    override fun onSuccess(method: String?, superCastClass: SuperCastClass?) {
        with(method) {
            if (this.equals("SendFCMToken", true)) {
                val sendFCMTokenResponseModel: SendFCMTokenResponseModel =
                    superCastClass as SendFCMTokenResponseModel
                if (sendFCMTokenResponseModel.message.equals("Ok", true)) {
                    CommonSharedPreference().setIsFCMTokenSend(this@FirebaseNotificationService, true)
                }
            }
        }
    }

    override fun onFailure(message: String?) {

    }

    override fun onException(message: String?) {

    }
}
