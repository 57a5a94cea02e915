package com.taldalia.avatarlauncher;

/**
 * An item on its way onto the home screen from the widget list.
 */
public class PendingAddItemInfo extends ItemInfo {
}
