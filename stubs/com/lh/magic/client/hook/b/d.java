// Stand-in for the cloning engine's phone-identity delegate (see LibCore): the device id,
// Bluetooth and Wi-Fi addresses a clone of the given user sees.
package com.lh.magic.client.hook.b;

public interface d {
    String a(String value, int userId);

    String b(String value, int userId);

    String c(String value, int userId);
}
