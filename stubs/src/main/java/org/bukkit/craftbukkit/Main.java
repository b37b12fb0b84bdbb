// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

// Starts the server with the jars in plugins/: --version 1.8 ... 1.16 (default 1.16), --vault to add Vault
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String version = "1.16";
        boolean vault = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--version")) {
                version = args[++i];
            } else if (args[i].equals("--vault")) {
                vault = true;
            }
        }
        StandInServer server = StandInServer.create(version);
        server.start(new File("plugins"), vault);
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = in.readLine();
        while (line != null && console.run(line)) {
            line = in.readLine();
        }
        server.stop();
    }
}
