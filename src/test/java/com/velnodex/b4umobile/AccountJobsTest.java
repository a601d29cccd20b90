package com.velnodex.b4umobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void launchWithoutStoredUserReachesTheLoggedOutScreen() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        System.out.println(host.awaitText("Categories"));
    }

    @Test
    public void launchWithStoredUserReachesMainActivity() {
        Host host = new Host();
        host.storedUser("971500000001", "password1");
        host.launch(null);
        host.awaitActivity(MainActivity.class);
        System.out.println(host.awaitText("Test User"));
    }
}
