/*
 * Checks how the plugin handles its config file across starts, looking only at the written file
 * and the console. The first test starts with no file, so the defaults are written and printed to
 * the console. It then edits that text and restarts in the same folder to see the edits take
 * effect. The second test writes a potion list with one unknown effect and expects exactly one
 * error line, while the valid entries still load.
 */
package com.mirarix.DeathSwapPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnableTest extends ServerTestCase {
    @Test
    void writesDefaultsPrintsSettingsAndReadsEditsOnNextStart() throws Exception {
        start(null);
        String written = Files.readString(configFile().toPath());
        for (String line : List.of("maxGames: 100", "switchTimeTicks: 3600", "maxGameSize: 20", "pvpRound: -1", "- - FIRE_RESISTANCE\n  - '60'\n  - '255'"))
            assertTrue(written.contains(line), line);
        assertTrue(console().contains("§6§l[DeathSwapPlus] §r§bPVP ROUND: §fNONE"), console()::toString);

        // Editing the written text rather than replacing the file leaves switchTimeTicks at 3600,
        // and the restart must still report that value.
        Files.writeString(configFile().toPath(), written.replace("maxGameSize: 20", "maxGameSize: 2").replace("pvpRound: -1", "pvpRound: 3"));
        start(null);
        assertTrue(console().contains("§6§l[DeathSwapPlus] §r§bMAX  GAME SIZE: §f2"), console()::toString);
        assertTrue(console().contains("§6§l[DeathSwapPlus] §r§bPVP ROUND: §f3"), console()::toString);
        assertTrue(console().contains("§6§l[DeathSwapPlus] §r§bSWITCH TIME (TICKS): §f3600"), console()::toString);
    }

    @Test
    void badPotionEntryLogsCriticalErrorAndTheOthersLoad() throws Exception {
        start("potionEffects:\n- [NOPE, '60', '1']\n- [SPEED, '40', '1']\n- [FIRE_RESISTANCE, '60', '1', 'false', 'false', 'true']\n");
        assertEquals(1, console().stream().filter(line -> line.contains("CRITICAL ERROR! Fix the error in the config!")).count());
        String effects = console().stream().filter(line -> line.contains("SWAP POTION EFFECTS")).findFirst().orElseThrow();
        assertTrue(effects.contains("SPEED(40 ticks, amplifier 1"), effects);
        assertTrue(effects.contains("FIRE_RESISTANCE(60 ticks, amplifier 1, ambient false, particles false, icon true)"), effects);
    }
}
