package com.velnodex.b4umobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README (mvn -B test -Dtest=StartApp): starts the backend stand-in, launches the app
 * from its launcher under Robolectric and prints what the screen it reaches shows. Not run with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host().launch(null);
        host.await("the first screen", () -> !(host.activity() instanceof SplashScreen));
        host.run(3000);
        System.out.println("=== " + host.activity().getClass().getSimpleName() + " ===\n" + host.screen());
    }
}
