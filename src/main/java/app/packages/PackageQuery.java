/*
 * Wraps package manager calls on a stored context: application and package info, an app's label,
 * and whether a package belongs to a UID. The lookups throw NameNotFoundException for an unknown
 * package, while the ownership check returns a boolean instead.
 */
package app.packages;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import android.os.Build;

/**
 * Thin wrapper around package manager queries for a given context.
 */

public class PackageQuery
{
    public final Context context;

    public PackageQuery(Context ctxt)
    {
        this.context = ctxt;
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName)
            throws PackageManager.NameNotFoundException
    {
        // Fetches ApplicationInfo with no flags only to resolve the label, so an unknown package
        // throws before any label lookup.
        return context.getPackageManager().getApplicationLabel(
            context.getPackageManager().getApplicationInfo(packageName, 0)
        );
    }

    public PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public final boolean isPackageOwnedByUid(int uid, String packageName)
    {
        // API 19 and later ask AppOpsManager, while earlier versions scan the UID's package list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                AppOpsManager manager =
                        (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);

                if (manager == null)
                {
                    // Not caught by the SecurityException handler below, so a missing service
                    // propagates to the caller.
                    throw new NullPointerException(
                            "context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }

                // Throws SecurityException when the package does not belong to the UID, which maps
                // to false.
                manager.checkPackage(uid, packageName);

                return true;
            }
            catch (SecurityException e)
            {
                return false;
            }
        }
        else
        {
            PackageManager pm = this.context.getPackageManager();
            String[] packageNames = pm.getPackagesForUid(uid);

            // A null package name, or a UID with no packages, counts as not owned.
            if (packageName != null && packageNames != null)
            {
                // Exact, case-sensitive match against each package sharing the UID.
                for (int i =0; i < packageNames.length; i++)
                {
                    if (packageName.equals(packageNames[i]))
                    {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
