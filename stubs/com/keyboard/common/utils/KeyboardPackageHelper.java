// Stand-in for the keyboard's shared library, which can't be had: it names the package that holds
// the theme's resources, which is this app's own.
package com.keyboard.common.utils;

public class KeyboardPackageHelper {
    private static final KeyboardPackageHelper INSTANCE = new KeyboardPackageHelper();

    public static KeyboardPackageHelper getInstance() {
        return INSTANCE;
    }

    public String getPackageName() {
        return "cmcm.com.keyboard.themeapk";
    }
}
