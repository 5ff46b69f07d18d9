// Stand-in for the analytics SDK (not served by the registry): one named event with its values.
package analytics.sdk.core.api.event;

import android.os.Bundle;

public class AnalyticsEvent {

    private final String name;
    private final Bundle values = new Bundle();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public String getName() {
        return name;
    }

    public Bundle getValues() {
        return values;
    }
}
