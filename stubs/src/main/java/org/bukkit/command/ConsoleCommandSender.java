// Stand-in for the Bukkit/Spigot server API (not the real one): the server console; it prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
