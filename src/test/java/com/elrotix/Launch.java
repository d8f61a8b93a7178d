package com.elrotix;

import org.junit.Test;

/**
 * The app's start: the host's part only. Robolectric is the host; AppTest starts the content server
 * stand-in and points the JVM's HTTP at it. Run with: mvn test -Dtest=Launch
 */
public class Launch extends AppTest {
    @Test
    public void launch() {
        OtrActivity activity = start();
        waitFor(() -> status().length() > 0);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Status: " + status());
    }
}
