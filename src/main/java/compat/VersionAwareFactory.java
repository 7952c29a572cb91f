/*
 * Supplies Kotlin's default Random: a thread-local implementation when the reported API level is N
 * or higher or cannot be read, and otherwise whatever the JDK7 base class returns. The level is
 * read once, when the nested holder class is first initialized, and all instances share it.
 */
package compat;

import android.os.Build;

import kotlin.random.Random;

public class VersionAwareFactory extends kotlin.internal.jdk7.JDK7PlatformImplementations {

    @Override
    public Random defaultPlatformRandom() {
        return isAtLeast(Build.VERSION_CODES.N) ? new kotlin.random.jdk8.PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }

    // An unknown SDK version counts as new enough.
    private boolean isAtLeast(int value) {
        Integer sdkInt = SdkVersion.sdkInt;
        return sdkInt == null || sdkInt >= value;
    }

    private static final class SdkVersion {
        public static final SdkVersion instance = new SdkVersion();
        public static final Integer sdkInt;

        // Reads Build.VERSION.SDK_INT reflectively; stays null when it is missing or not positive.
        static {
            Integer version;
            try {
                Object value;
                value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                version = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable e) {
                version = null;
            }
            sdkInt = version != null && version > 0 ? version : null;
        }
    }
}
