/*
 * Digests, in the constructor, the lists returned by the in-app and subscription purchase queries,
 * so every result is fixed once the object exists. Subscription purchases in the purchased state
 * become deduplicated ActiveSubscription entries, and their tokens are kept in the same order in
 * subscriptionIds. Purchased items of both lists become records tagged "inapp" or "subs" and pass
 * through PurchaseResultMapper.filterValidPurchases to form allPurchases. The given lists are
 * stored as received and not read again after construction.
 */
package billing2;

import com.android.billingclient.api.Purchase;

import app.billing2.ActiveSubscription;
import app.billing2.PurchaseItem;
import app.billing2.PurchaseRecord;
import app.billing2.PurchaseResultMapper;

import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class PurchaseProcessor {
    public final List<PurchaseItem> allPurchases;
    public final List<? extends Purchase> inAppPurchases;
    public final List<ActiveSubscription> subscriptionAccounts;
    public final List<? extends Purchase> subscriptionPurchases;
    public final List<String> subscriptionIds;

    public PurchaseProcessor(List<? extends Purchase> inAppPurchases, List<? extends Purchase> subscriptionPurchases) {
        Intrinsics.checkNotNullParameter(inAppPurchases, "inAppPurchases");
        Intrinsics.checkNotNullParameter(subscriptionPurchases, "subscriptionPurchases");

        this.inAppPurchases = inAppPurchases;
        this.subscriptionPurchases = subscriptionPurchases;

        // Accounts come only from subscription purchases. The steps use PurchasedPredicate (state
        // PURCHASED only) and PurchaseIdentityMapper (token plus account id, "" when absent). They also
        // use NonEmptyTokenPredicate and PurchaseTokenMapper, which keys them by purchase token.
        List<ActiveSubscription> accounts = SequencesKt.toList(
                SequencesKt.distinctBy(
                        SequencesKt.filter(
                                SequencesKt.map(
                                        SequencesKt.filter(
                                                CollectionsKt.asSequence(subscriptionPurchases),
                                                PurchasedPredicate.INSTANCE
                                        ),
                                        PurchaseIdentityMapper.INSTANCE
                                ),
                                NonEmptyTokenPredicate.INSTANCE
                        ),
                        PurchaseTokenMapper.INSTANCE
                )
        );
        // The sequence steps run lazily and once, when toList walks the purchases; distinctBy
        // keeps the first element for each key, so of two entries with the same key the earlier
        // one in subscriptionPurchases survives.
        this.subscriptionAccounts = accounts;

        // Tokens are copied in account order, so subscriptionIds and subscriptionAccounts line up
        // index by index; the initial capacity is the account count.
        List<String> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(accounts, 10));
        Iterator<ActiveSubscription> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            ids.add(iterator.next().getPurchaseToken());
        }
        this.subscriptionIds = ids;

        // In-app records come before subscription records in the list handed to
        // filterValidPurchases.
        this.allPurchases = PurchaseResultMapper.filterValidPurchases(
                CollectionsKt.plus(
                        toPurchaseRecords(inAppPurchases, "inapp"),
                        toPurchaseRecords(subscriptionPurchases, "subs")
                )
        );
    }

    public final List<String> getSubscriptionIds() {
        return this.subscriptionIds;
    }

    public final List<ActiveSubscription> getSubscriptionAccounts() {
        return this.subscriptionAccounts;
    }

    public final List<PurchaseItem> getAllPurchases() {
        return this.allPurchases;
    }

    // Maps purchased items to records tagged with the given product type
    public final List<PurchaseRecord> toPurchaseRecords(List<? extends Purchase> purchases, String productType) {
        // Works in two passes: the first keeps PURCHASED entries, the second builds one
        // PurchaseRecord per kept purchase from its token and its whole product list, so a
        // purchase of several products still gives one record; for example three purchases with
        // one pending give two records.
        List<Purchase> purchased = new ArrayList<>();
        Iterator<? extends Purchase> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            Purchase element = iterator.next();
            // Pending and unspecified purchases produce no record.
            if (element.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased.add(element);
            }
        }

        List<PurchaseRecord> records = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(purchased, 10));
        Iterator<Purchase> iterator2 = purchased.iterator();
        while (iterator2.hasNext()) {
            Purchase purchase = iterator2.next();
            String purchaseToken = purchase.getPurchaseToken();
            Intrinsics.checkNotNullExpressionValue(purchaseToken, "it.purchaseToken");
            List<String> products = purchase.getProducts();
            Intrinsics.checkNotNullExpressionValue(products, "it.products");
            records.add(new PurchaseRecord(purchaseToken, products, productType));
        }
        return records;
    }
}
