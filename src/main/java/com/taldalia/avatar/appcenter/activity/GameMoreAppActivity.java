/*
 * Reuses AppComplexCardActivity unchanged as a separately declared activity.
 */
package com.taldalia.avatar.appcenter.activity;

public class GameMoreAppActivity extends AppComplexCardActivity {

}
