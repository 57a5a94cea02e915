/*
 * Main-window widget provider; its updates start MainWindowService with the widget ids.
 */
package com.taldalia.avatar.appwidget;

public class MainWindowProvider extends BaseWidgetProvider {
	private Class serviceClass = MainWindowService.class;

	@Override
	protected Class getProviderClass() {
		return serviceClass;
	}
}
