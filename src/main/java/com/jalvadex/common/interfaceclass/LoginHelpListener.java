/*
 * Callback reporting whether a login attempt succeeded or failed.
 */
package com.jalvadex.common.interfaceclass;

public interface LoginHelpListener {
    void loginSucess();

    void loginFail();


}
