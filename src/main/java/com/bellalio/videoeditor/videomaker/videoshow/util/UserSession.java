package com.bellalio.videoeditor.videomaker.videoshow.util;

/**
 * Sign-in state. There is no sign-in service, so the state stays 0 (not signed in).
 */
public class UserSession {
    private static int loginState = 0;

    public static int getLoginState() {
        return loginState;
    }

    public static void logout() {
        loginState = 0;
    }
}
