/*
 * Declares two callbacks: one receives a list of AutocompleteLocation results, the other reports a
 * boolean loading state.
 */
package com.taldalia.avatar.weather;

import com.taldalia.avatar.models.weather.AutocompleteLocation;

import java.util.List;

public interface AutocompleteCallback {

	public abstract void onResults(List<AutocompleteLocation> result);

	public abstract void onLoadingChanged(boolean loadingStatus);

}
