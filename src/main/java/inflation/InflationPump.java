package inflation;

import io.github.inflationx.viewpump.ViewPump;

/**
 * The app's entry to view inflation interceptors; it hands on to ViewPump, which
 * BaseActivity's ViewPumpContextWrapper applies to every inflated view.
 */
public final class InflationPump {
    private InflationPump() {
    }

    public static void init(ViewPump viewPump) {
        ViewPump.init(viewPump);
    }

    public static ViewPump.Builder builder() {
        return ViewPump.builder();
    }
}
