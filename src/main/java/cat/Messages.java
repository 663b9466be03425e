/*
 * Looks up UI strings in the "cat.messages" resource bundle, which is loaded once when the class
 * initializes.
 */
package cat;

import java.beans.Beans;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "cat.messages";

	private Messages() {
	}

	private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();

	private static ResourceBundle loadBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public static String getString(String key) {
		try {

			// At design time the bundle is reloaded on each call, so edits show up without
			// restarting.
			ResourceBundle bundle = Beans.isDesignTime() ? loadBundle()
					: RESOURCE_BUNDLE;
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped, for example "!title!", instead of throwing.
			return '!' + key + '!';
		}
	}
}
