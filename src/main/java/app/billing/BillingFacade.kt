/*
 * Wraps an optional Google Play Billing gateway that is loaded by reflection on first use. Each
 * billing call either forwards to the gateway or, when the library is absent, answers its callback
 * at once with a fallback. Also opens the Play subscriptions page and closes the gateway if one
 * was ever created.
 */
package app.billing

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

class BillingFacade {
    // The gateway is only created when the Play Billing library is on the classpath.
    private val gateway = lazy<GoogleBillingGateway?> {
        val classLoader = BillingFacade::class.java.classLoader
        try {
            // Passing false for initialize checks that the class exists without running its static
            // initializers.
            Class.forName("com.android.billingclient.api.BillingClient", false, classLoader)
        } catch (error: ClassNotFoundException) {
            return@lazy null
        } catch (error: LinkageError) {
            // LinkageError covers a class that is found but cannot be linked, which is treated the
            // same as absence.
            return@lazy null
        }

        // Reached only after the billing library loaded; the class needs an accessible no-argument
        // constructor and must implement GoogleBillingGateway, or the cast throws.
        Class.forName("com.dorrerix.google.pay.GoogleBillingGatewayImpl", true, classLoader)
            .getDeclaredConstructor()
            .newInstance() as GoogleBillingGateway
    }

    fun getGateway(): GoogleBillingGateway? {
        return gateway.value
    }

    fun isSupported(context: Context?, callback: (Boolean) -> Unit) {
        val currentGateway = getGateway()
        if (currentGateway == null) {
            callback(false)
            return
        }
        currentGateway.isSupported(context, callback)
    }

    fun getStoreCountryCode(context: Context?, callback: (String) -> Unit) {
        val currentGateway = getGateway()
        if (currentGateway == null) {
            callback("")
            return
        }
        currentGateway.getStoreCountryCode(context, callback)
    }

    fun pay(activity: Activity?, orderNo: String, url: String, callback: (GooglePayResult) -> Unit) {
        val currentGateway = getGateway()
        if (currentGateway == null) {
            // With no gateway, the callback runs synchronously on the caller's thread with the
            // shared failure result.
            callback(unavailableResult())
            return
        }
        currentGateway.pay(activity, orderNo, url, callback)
    }

    fun restore(context: Context?, scope: CoroutineScope?, callback: (GooglePayResult) -> Unit) {
        val currentGateway = getGateway()
        if (currentGateway == null) {
            callback(unavailableResult())
            return
        }
        currentGateway.restore(context, scope, callback)
    }

    fun openSubscriptions(context: Context): Boolean {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/account/subscriptions"),
        )
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Returns false instead of throwing when no app handles the link or the launch is refused.
        return try {
            context.startActivity(intent)
            true
        } catch (error: ActivityNotFoundException) {
            false
        } catch (error: SecurityException) {
            false
        }
    }

    fun close() {
        // Checking isInitialized first avoids triggering the reflective load just to close.
        if (gateway.isInitialized()) {
            gateway.value?.close()
        }
    }

    /**
     * Shared failure value that pay and restore pass to their callbacks when there is no gateway.
     */
    fun unavailableResult(): GooglePayResult {
        return GooglePayResult(
            success = false,
            code = "1100",
            message = "Google Play Billing is unavailable",
        )
    }
}
