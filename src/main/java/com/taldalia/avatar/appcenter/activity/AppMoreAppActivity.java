/*
 * Uses AppSingleCardActivity's behavior unchanged, under its own activity class.
 */
package com.taldalia.avatar.appcenter.activity;

public class AppMoreAppActivity extends AppSingleCardActivity {
}
