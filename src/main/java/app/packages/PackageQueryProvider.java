/*
 * Lazily creates one shared PackageQuery on the application context of whichever context first
 * calls getOrCreate. Later calls return that instance and ignore their own context.
 */
package app.packages;

import android.content.Context;

public class PackageQueryProvider
{
    public static final PackageQueryProvider SHARED = new PackageQueryProvider();

    public PackageQuery cachedQuery = null;

    public final synchronized PackageQuery getOrCreate(Context ctxt)
    {
        if (this.cachedQuery == null) {
            // Falls back to the given context when no application context is returned.
            Context app_ctxt = ctxt.getApplicationContext() != null
                    ? ctxt.getApplicationContext() : ctxt;

            this.cachedQuery = new PackageQuery(app_ctxt);
        }

        return this.cachedQuery;
    }

    public static PackageQuery from(Context ctxt)
    {
        return SHARED.getOrCreate(ctxt);
    }
}
