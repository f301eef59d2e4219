// Stand-in for the Umeng push SDK (not served by any registry): the registration callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
