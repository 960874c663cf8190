/*
 * Immutable value object carrying a user name, path, universal link and integer program type. The
 * constructor rejects null strings. equals, hashCode and toString each cover all four fields, so
 * instances built from equal inputs compare and hash alike.
 */
package applet;

import kotlin.jvm.internal.Intrinsics;

public final class EtaWxAppletParams {
    public final String userName;
    public final String path;
    public final String universalLink;
    public final int programType;

    /**
     * Each string argument passes checkNotNullParameter before it is assigned, so a null fails at
     * construction time rather than later in equals or hashCode.
     */
    public EtaWxAppletParams(String userName, String path, String universalLink, int programType) {
        Intrinsics.checkNotNullParameter(userName, "userName");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(universalLink, "universalLink");
        this.userName = userName;
        this.path = path;
        this.universalLink = universalLink;
        this.programType = programType;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getProgramType() {
        return this.programType;
    }

    public final String getUserName() {
        return this.userName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EtaWxAppletParams)) {
            return false;
        }
        EtaWxAppletParams that = (EtaWxAppletParams) other;
        // Intrinsics.areEqual is a null-tolerant equals; the three strings are compared first, and
        // programType is compared last as a plain int.
        if (!Intrinsics.areEqual(this.userName, that.userName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.path, that.path)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.universalLink, that.universalLink)) {
            return false;
        }
        return this.programType == that.programType;
    }

    @Override
    public int hashCode() {
        String str = this.userName;
        // Uses a 31-multiplier fold: ((h(userName)*31 + h(path))*31 + h(universalLink))*31 +
        // programType, wrapping on int overflow. For example, string hashes 1, 2 and 3 with
        // programType 4 give ((31+2)*31+3)*31+4 = 31810.
        int result = str == null ? 0 : str.hashCode();
        int result2 = (31 * result) + (this.path == null ? 0 : this.path.hashCode());
        int result3 = (31 * result2) + (this.universalLink == null ? 0 : this.universalLink.hashCode());
        return (31 * result3) + Integer.hashCode(this.programType);
    }

    @Override
    public String toString() {
        return "EtaWxAppletParams(userName=" + this.userName + ", path=" + this.path + ", universalLink=" + this.universalLink + ", programType=" + this.programType + ")";
    }
}
