// The start (test side): plays the Unity game's part for a calls file, one line at a time.
//   mvn -q test -Dtest=UnityGameRun -Dcalls=<file>
// Its name is not one of surefire's test patterns, so `mvn test` leaves it out.
package com.unity3d.player;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityGameRun {
    @Test
    public void run() throws Exception {
        UnityGame game = UnityGame.start();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                if (!line.isBlank()) {
                    System.out.println("> " + line);
                    game.exec(line);
                }
            }
        } finally {
            game.close();
        }
    }
}
