/*
 * Action strings for migrating and deleting the database, visible only inside this package.
 */
package com.taldalia.avatarlauncher;

interface BroadcastActions {

    static final String ACTION_MIGRATE_DATABASE =
            "com.taldalia.avatarlauncher.action.MIGRATE_DATABASE";
    static final String ACTION_DELETE_DATABASE = "com.taldalia.avatarlauncher.action.DELETE_DATABASE";

}
