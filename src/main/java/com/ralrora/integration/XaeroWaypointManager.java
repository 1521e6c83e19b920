/*
 * Keeps a per-level text file of claim markers. addClaimMarker appends one colon-separated line
 * for a chunk, and removeClaimMarker rewrites the file without the lines whose coordinate prefix
 * matches. Both find the file through getWaypointFile, and any I/O error is printed and otherwise
 * ignored.
 */
package com.ralrora.integration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Very simple server-side waypoint writer.
 * Writes colon separated entries into per-dimension .points files.
 */
public class XaeroWaypointManager {

    /**
     * Builds config/XaeroWaypoints/<world>/DIM<id>.points relative to the working directory and
     * creates the folder first. If creating the folder fails, the path is still returned and the
     * later write prints its own error.
     */
    private static Path getWaypointFile(ServerLevel level) {
        String worldName = level.m_7654_().m_129910_().m_5462_();
        String dim = "DIM" + level.m_46472_().m_135782_().m_135815_();
        Path dir = Paths.get("config", "XaeroWaypoints", worldName);
        try { Files.createDirectories(dir); } catch (IOException e) { e.printStackTrace(); }
        return dir.resolve(dim + ".points");
    }

    public static void addClaimMarker(ServerLevel level, ChunkPos pos, String teamId, int color, String teamTag) {
        Path file = getWaypointFile(level);
        int x = pos.m_151390_();
        int z = pos.m_151393_();
        // The y value is fixed at 64, and removeClaimMarker matches on that same 64, so the two
        // must change together. For example, color 0x3366FF splits into r 51, g 102, b 255.
        String name = teamTag + " Sector";
        // x:y:z:name:r:g:b followed by a fixed 2
        String entry = String.format("%d:%d:%d:%s:%d:%d:%d:%d%n",
                x, 64, z, name,
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 2);
        try {
            // CREATE with APPEND adds a new line even when one already exists for this chunk.
            Files.writeString(file, entry, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) { e.printStackTrace(); }
    }

    public static void removeClaimMarker(ServerLevel level, ChunkPos pos, String teamId) {
        Path file = getWaypointFile(level);
        if (!Files.exists(file)) return;
        try {
            List<String> lines = Files.readAllLines(file);
            int x = pos.m_151390_();
            int z = pos.m_151393_();
            // The trailing colon keeps x 5, z -3 ("5:64:-3:") from also matching a line for z -30.
            // Files.write then truncates the file and writes back only the kept lines.
            String coordStr = x + ":64:" + z + ":";
            List<String> kept = lines.stream().filter(l -> !l.startsWith(coordStr)).collect(Collectors.toList());
            Files.write(file, kept);
        } catch (IOException e) { e.printStackTrace(); }
    }
}
