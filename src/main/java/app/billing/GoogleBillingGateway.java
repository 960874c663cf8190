/*
 * Declares the store billing operations that an implementation provides. Each operation reports
 * its result through a callback rather than a return value, and close ends the gateway.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

/**
 * 支付 API 接口
 */
public interface GoogleBillingGateway {
   /**
    * Callbacks are Kotlin Function1 values, so a Java caller must return Unit.INSTANCE from them.
    */
   public void isSupported(final Context context, final Function1<Boolean, Unit> callback);

   public void getStoreCountryCode(final Context context, final Function1<String, Unit> callback);

   public void pay(final Activity activity, final String orderNo, final String url, final Function1<GooglePayResult, Unit> callback);

   public void restore(final Context context, final CoroutineScope scope, final Function1<GooglePayResult, Unit> callback);

   public void close();
}
