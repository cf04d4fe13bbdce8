package com.bririlia.fish

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start: runs the app under Robolectric against the API server named by -Dfish.api (default
 * http://127.0.0.1:8001), then reads user actions line by line from the file -Dactions names (see Host.act) and
 * prints the screen after each. Run through Maven (README); not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        if (System.getProperty("fish.api") == null) System.setProperty("fish.api", "http://127.0.0.1:8001")
        Host.start()
        println(Host.screen())
        val actions = System.getProperty("actions")?.let { File(it).readLines() } ?: emptyList()
        for (line in actions) {
            println("> $line")
            Host.act(line)
            println(Host.screen())
        }
    }
}
