// Stand-in of MCA (another mod; loaded only with --mods mca): its villager, which has a name and a profession of its own.
package mca.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class McaVillager extends Villager {
    private static final String[] NAMES = {"Ada", "Bram", "Cora"};
    private static final String[] PROFESSIONS = {"farmer", "librarian", "smith"};
    private static int spawned;
    private final String name;
    private final String profession;

    /** Each new villager takes the next name and profession in turn. */
    public McaVillager(EntityType<?> type, Level level) {
        super(type, level);
        name = NAMES[spawned % NAMES.length];
        profession = PROFESSIONS[spawned % PROFESSIONS.length];
        spawned++;
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    public String getProfession() { return profession; }
}
