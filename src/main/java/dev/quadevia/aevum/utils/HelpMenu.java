/*
 * Sends a paged command listing with eight entries per page. The header shows the current page out
 * of the total, an out-of-range page number is clamped, and a hint for the next page is added
 * except on the last page.
 */
package dev.quadevia.aevum.utils;

import java.util.List;

import org.bukkit.command.CommandSender;

public final class HelpMenu {

    private static final int PER_PAGE = 8;

    private HelpMenu() {}

    public static void send(CommandSender sender,
                             String rootCommand,
                             String title,
                             int page,
                             List<String> entries) {

        // An empty list still counts as one page. With 17 entries, ceil(17 / 8.0) = ceil(2.125)
        // gives 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) PER_PAGE));
        // Clamps to 1..totalPages, so page 0 or -2 shows page 1, and page 9 of 3 shows page 3.
        int current = Math.min(Math.max(page, 1), totalPages);

        int from = (current - 1) * PER_PAGE;
        // On page 3 of 17 entries, from is 16 and to is min(24, 17) = 17, so one entry is shown.
        int to = Math.min(from + PER_PAGE, entries.size());

        sender.sendMessage("");
        sender.sendMessage(ChatUtils.formatColor(" #8AE695&l" + title + " #648268∙ #7ea4ed&lᴄᴏᴍᴍᴀɴᴅs #648268(#D1FFD4" + current + "#648268/#D1FFD4" + totalPages + "#648268)"));
        sender.sendMessage(ChatUtils.formatColor(" #4D6350&m                                          &r"));

        for (int i = from; i < to; i++) {
            sender.sendMessage(ChatUtils.formatColor(" #648268∙ #D1FFD4" + entries.get(i)));
        }

        // The footer is only sent when a later page exists.
        if (current < totalPages) {
            sender.sendMessage("");
            sender.sendMessage(ChatUtils.formatColor(" #648268» #7ea4ed/" + rootCommand + " help " + (current + 1) + " #648268for more."));
        }

        sender.sendMessage("");
    }
}
